// Stand-in for libGDX's Texture under the shrunk name graphics.p: hands each call on to the real Texture.
package com.badlogic.gdx.graphics;

public final class p {
	public final Texture texture;

	public p(k pixmap) {
		texture = new Texture(pixmap.pixmap);
	}

	/** dispose */
	public void b() {
		texture.dispose();
	}

	/** width */
	public int c() {
		return texture.getWidth();
	}

	/** height */
	public int d() {
		return texture.getHeight();
	}
}
