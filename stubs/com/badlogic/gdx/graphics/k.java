// Stand-in for libGDX's Pixmap under the shrunk name graphics.k: decodes an image through the real Pixmap.
package com.badlogic.gdx.graphics;

public final class k {
	final Pixmap pixmap;

	/** Decodes length bytes of an encoded image, from offset 0. */
	public k(byte[] bytes, int length) {
		pixmap = new Pixmap(bytes, 0, length);
	}

	/** dispose */
	public void b() {
		pixmap.dispose();
	}
}
