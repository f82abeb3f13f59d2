// Stand-in for libGDX's Sound under the shrunk name b.c: hands each call on to the real Sound.
package com.badlogic.gdx.b;

import com.badlogic.gdx.audio.Sound;

public final class c {
	private final Sound sound;

	public c(Sound sound) {
		this.sound = sound;
	}

	/** play at this volume */
	public void a(float volume) {
		sound.play(volume);
	}

	/** dispose */
	public void b() {
		sound.dispose();
	}
}
