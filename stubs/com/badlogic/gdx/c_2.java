// Stand-in for libGDX's ApplicationAdapter under the shrunk name c_2: it is the real ApplicationListener that
// the backend drives, and hands each call on to the shrunk method the game overrides.
package com.badlogic.gdx;

public abstract class c_2 implements ApplicationListener {

	/** create */
	public void a() {
	}

	/** render */
	public void b() {
	}

	/** pause */
	public void c() {
	}

	/** resume */
	public void d() {
	}

	/** dispose */
	public void e() {
	}

	@Override
	public void create() {
		a();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void render() {
		b();
	}

	@Override
	public void pause() {
		c();
	}

	@Override
	public void resume() {
		d();
	}

	@Override
	public void dispose() {
		e();
	}
}
