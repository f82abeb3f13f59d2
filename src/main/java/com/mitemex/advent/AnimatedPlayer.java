package com.mitemex.advent;

/**
 * Adds frame arrays only; all movement comes from Player.
 */
final class AnimatedPlayer extends Player {
	AnimFrame[] idleFrames, runFrames, jumpFrames, fallFrames;
}
