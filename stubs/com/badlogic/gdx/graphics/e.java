// Stand-in for libGDX's GL20 under the shrunk name graphics.e: the four calls the game makes, handed on to the
// real Gdx.gl.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Gdx;

public final class e {

	public void glClearColor(float red, float green, float blue, float alpha) {
		Gdx.gl.glClearColor(red, green, blue, alpha);
	}

	public void glClear(int mask) {
		Gdx.gl.glClear(mask);
	}

	public void glDepthMask(boolean flag) {
		Gdx.gl.glDepthMask(flag);
	}

	public void glDisable(int capability) {
		Gdx.gl.glDisable(capability);
	}
}
