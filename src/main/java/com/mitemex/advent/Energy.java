package com.mitemex.advent;

final class Energy {
	int value, target, rate;
	long precise;

	Energy() {
		super();
		value = 0;
		precise = 0;
		target = 5000;
		rate = 5000;
	}

	final void reset() {
		value = 1;
		precise = 1;
	}

	/**
	 * Clamps to 0 through 5000, whatever rate holds.
	 */
	final void set(int v) {
		this.target = v;
		if (this.target < 0)
			this.target = 0;
		if (this.target > 5_000)
			this.target = 5_000;
	}

	final void add(int v) {
		if (v < 0)
			GameScreen.hasBossSeen = false;
		// Under showResults or levelComplete, negative deltas are ignored and only gains apply.
		if (v >= 0 || (!GameScreen.showResults && !GameScreen.levelComplete)) {
			this.target += v;
			this.set(this.target);
		}
	}
}
