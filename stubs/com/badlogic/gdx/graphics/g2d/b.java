// Stand-in for libGDX's SpriteBatch under the shrunk name g2d.b: the game fills its vertices and runs begin
// and end itself, reading and writing these fields; each flush hands the vertices on to a real SpriteBatch.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;

public final class b {
	private static final int SPRITES = 1000;
	/** drawing */
	public boolean f;
	/** vertices: x, y, packed colour, u and v for each corner, 20 floats a sprite */
	public final float[] a_3 = new float[SPRITES * 20];
	/** index into the vertices */
	public int b;
	/** last texture */
	public Texture c;
	/** packed colour */
	public float m = Color.WHITE_FLOAT_BITS;
	/** render calls */
	public int n;
	/** shader */
	public final ShaderProgram k;
	/** custom shader */
	public ShaderProgram l;
	/** combined, projection and transform matrices */
	public final Matrix4 i = new Matrix4();
	public final Matrix4 h_2 = new Matrix4();
	public final Matrix4 g = new Matrix4();
	/** blending disabled */
	public boolean j_2;
	private final SpriteBatch batch = new SpriteBatch(SPRITES);

	public b() {
		h_2.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		k = batch.getShader();
	}

	/** flush */
	public void a() {
		if (b == 0) {
			return;
		}
		n++;
		batch.setProjectionMatrix(h_2);
		batch.setTransformMatrix(g);
		if (j_2) {
			batch.disableBlending();
		} else {
			batch.enableBlending();
		}
		batch.begin();
		batch.draw(c, a_3, 0, b);
		batch.end();
		b = 0;
	}

	/** flush and switch texture */
	public void a(Texture texture) {
		a();
		c = texture;
	}

	/** draw a region at (x, y), sized width x height */
	public void a(i region, float x, float y, float width, float height) {
		use(region.l);
		float right = x + width;
		float top = y + height;
		put(x, y, region.m, region.p);
		put(x, top, region.m, region.n);
		put(right, top, region.o, region.n);
		put(right, y, region.o, region.p);
	}

	/** draw the texture's (0, 0, srcWidth, srcHeight) at (x, 0), sized width x height */
	public void a(Texture texture, float x, float width, float height, int srcWidth, int srcHeight) {
		use(texture);
		float u2 = (float) srcWidth / texture.getWidth();
		float v = (float) srcHeight / texture.getHeight();
		put(x, 0, 0, v);
		put(x, height, 0, 0);
		put(x + width, height, u2, 0);
		put(x + width, 0, u2, v);
	}

	/** setColor */
	public void a(float red, float green, float blue, float alpha) {
		m = Color.toFloatBits(red, green, blue, alpha);
	}

	/** dispose */
	public void b() {
		batch.dispose();
	}

	/** Before a draw: flushes when the texture changes or the vertices are full. */
	private void use(Texture texture) {
		if (!f) {
			throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
		}
		if (texture != c) {
			a(texture);
		} else if (b == a_3.length) {
			a();
		}
	}

	private void put(float x, float y, float u, float v) {
		a_3[b++] = x;
		a_3[b++] = y;
		a_3[b++] = m;
		a_3[b++] = u;
		a_3[b++] = v;
	}
}
