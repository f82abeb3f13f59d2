// Stand-in for libGDX's Music under the shrunk name b.a: hands each call on to the real Music.
package com.badlogic.gdx.b;

import com.badlogic.gdx.audio.Music;

public final class a {
	private final Music music;

	public a(Music music) {
		this.music = music;
	}

	/** setVolume */
	public void a(float volume) {
		music.setVolume(volume);
	}

	/** play */
	public void a() {
		music.play();
	}

	/** stop */
	public void c() {
		music.stop();
	}

	/** setLooping(true) */
	public void d() {
		music.setLooping(true);
	}

	/** dispose */
	public void b() {
		music.dispose();
	}
}
