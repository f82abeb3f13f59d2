package com.mitemex.advent;

final class Energy {
	int state, value, max;
	long time;

	Energy() {
		super();
		state = 0;
		time = 0;
		value = 5000;
		max = 5000;
	}

	final void activate() {
		state = 1;
		time = 1;
	}

	/**
	 * Clamps to 0 through 5000, whatever max holds.
	 */
	final void setValue(int v) {
		this.value = v;
		if (this.value < 0)
			this.value = 0;
		if (this.value > 5_000)
			this.value = 5_000;
	}

	final void addValue(int v) {
		if (v < 0)
			GameScreen.hasBossSeen = false;
		// Under godMode or cheatsOn, negative deltas are ignored and only gains apply.
		if (v >= 0 || (!GameScreen.godMode && !GameScreen.cheatsOn)) {
			this.value += v;
			this.setValue(this.value);
		}
	}
}
