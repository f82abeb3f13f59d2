// Stand-in for libGDX's TextureRegion under the shrunk name g2d.i: the game reads its texture, texture
// coordinates and size as fields, so it holds them itself.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;

public class i {
	/** texture */
	public Texture l;
	/** u, v, u2, v2 */
	public float m, n, o, p;
	/** region width and height in pixels */
	public int q, r;

	public i() {
	}

	/** isFlipX */
	public boolean c() {
		return m > o;
	}

	/** flip */
	public void a(boolean x, boolean y) {
		if (x) {
			float u = m;
			m = o;
			o = u;
		}
		if (y) {
			float v = n;
			n = p;
			p = v;
		}
	}

	/** split: cells of tileWidth x tileHeight, by row and column, from the top left */
	public i[][] a(int tileWidth, int tileHeight) {
		int rows = r / tileHeight;
		int columns = q / tileWidth;
		float uPerPixel = (o - m) / q;
		float vPerPixel = (p - n) / r;
		i[][] tiles = new i[rows][columns];
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				i tile = new i();
				tile.l = l;
				tile.m = m + column * tileWidth * uPerPixel;
				tile.o = tile.m + tileWidth * uPerPixel;
				tile.n = n + row * tileHeight * vPerPixel;
				tile.p = tile.n + tileHeight * vPerPixel;
				tile.q = tileWidth;
				tile.r = tileHeight;
				tiles[row][column] = tile;
			}
		}
		return tiles;
	}
}
