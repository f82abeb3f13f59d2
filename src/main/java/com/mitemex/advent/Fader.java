package com.mitemex.advent;

import com.badlogic.gdx.graphics.Color;

final class Fader {
	boolean idle, fadedIn;
	Color color = new Color();
	boolean fadedOut = false;
	float step = 0.02f;
	boolean active;

	Fader() {
		reset();
		active = false;
	}

	/**
	 * Opaque black: red, green and blue zero, alpha one.
	 */
	final void reset() {
		color.r = 0;
		color.g = 0;
		color.b = 0;
		color.a = 1f;
	}

	/**
	 * Leaves the color unchanged and clears the fadedOut, idle and fadedIn flags.
	 */
	final void start(float step) {
		fadedOut = false;

		this.step = step;
		active = true;
		idle = false;
		fadedIn = false;

	}
}
