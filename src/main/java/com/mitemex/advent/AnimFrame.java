package com.mitemex.advent;

/**
 * One trimmed frame of a pack: its region, trimmed size, original size and offsets.
 */
final class AnimFrame {
	com.badlogic.gdx.graphics.g2d.i region;
	int width, height, originalWidth, originalHeight;
	int offsetX, offsetY, flippedOffsetX;
}
