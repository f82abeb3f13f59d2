package com.mitemex.advent;

import com.badlogic.gdx.graphics.Color;

final class Fader {
	boolean reverse, looping;
	Color tint = new Color();
	boolean done = false;
	float speed = 0.02f;
	boolean active;

	Fader() {
		resetTint();
		active = false;
	}

	/**
	 * Opaque black: red, green and blue zero, alpha one.
	 */
	final void resetTint() {
		tint.r = 0;
		tint.g = 0;
		tint.b = 0;
		tint.a = 1f;
	}

	/**
	 * Leaves the tint unchanged and clears the done, reverse and looping flags.
	 */
	final void start(float s) {
		done = false;

		speed = s;
		active = true;
		reverse = false;
		looping = false;

	}
}
