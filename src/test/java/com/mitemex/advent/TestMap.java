/*
 * Encodes character rows into the bytes the game loads as a map: a four-byte size header, then
 * four full layers from 3 down to 0, each with one byte a cell and the top row first.
 */
package com.mitemex.advent;

import java.io.ByteArrayOutputStream;

/**
 * Writes a map in the format loadLevel reads from rows of characters, one a cell, top row first.
 */
final class TestMap {
	// character, layer, tile
	private static final Object[][] LEGEND = {{'#', 1, 1}, {'m', 1, 16}, {'%', 1, 17}, {'/', 1, 10}, {'\\', 1, 11},
			{'J', 1, 12}, {'L', 1, 13}, {'b', 1, 19}, {'B', 1, 20}, {'p', 1, 21}, {'P', 1, 22}, {'H', 1, 23},
			{'=', 1, 24}, {'e', 1, 25}, {'f', 1, 26}, {'g', 1, 27}, {'c', 1, 28}, {'d', 1, 29}, {'F', 1, 30},
			{'k', 1, 31}, {'C', 1, 32}, {'x', 1, 35}, {'K', 1, 56}, {'E', 1, 82}, {'^', 0, 54}, {'h', 3, 83},
			{'v', 3, 84}, {'1', 3, 85}, {'2', 3, 86}, {'3', 3, 87}, {'4', 3, 88}, {'5', 3, 89}, {'6', 3, 90},
			{'S', 3, 91}, {'|', 3, 92}, {'z', 3, 93}, {'Z', 3, 94}, {'o', 3, 95}, {'a', 3, 96}, {'w', 3, 97},
			{'X', 3, 98}};

	private TestMap() {
	}

	static byte[] build(String... rows) {
		int height = rows.length;
		int width = rows[0].length();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Width and height go out as little-endian 16-bit values; write keeps only the low byte of
		// its argument.
		out.write(width & 0xff);
		out.write(width >> 8);
		out.write(height & 0xff);
		out.write(height >> 8);
		for (int layer = 3; layer >= 0; layer--) {
			for (String row : rows) {
				for (int col = 0; col < width; col++) {
					out.write(tile(row.charAt(col), layer));
				}
			}
		}
		return out.toByteArray();
	}

	private static int tile(char cell, int layer) {
		// The first entry for a character decides, and it gives its tile only in its own layer:
		// 'S' gives 91 in layer 3 and 0 in layers 0 to 2, and an unlisted character such as a
		// space gives 0 in every layer.
		for (Object[] entry : LEGEND) {
			if ((Character) entry[0] == cell) {
				return (Integer) entry[1] == layer ? (Integer) entry[2] : 0;
			}
		}
		return 0;
	}
}
