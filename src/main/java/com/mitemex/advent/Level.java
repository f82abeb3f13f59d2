/*
 * Holds a map's size, its layer count and a three-level array of tiles.
 */
package com.mitemex.advent;

final class Level {
	int width, height, layerCount;
	int[][][] tiles;
}
