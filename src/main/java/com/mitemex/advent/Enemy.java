/*
 * A Player subtype that adds four AnimFrame arrays for walking, running, attacking and dying.
 */
package com.mitemex.advent;

final class Enemy extends Player {
	AnimFrame[] walkFrames, runFrames, attackFrames, deadFrames;
}
