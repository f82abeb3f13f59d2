package com.mitemex.advent;

/**
 * The block the hero pushes; preciseX and targetX are scaled by 100000.
 */
final class PushedBlock {
	long x, y, preciseX, targetX;
	int speedX, tile;
}
