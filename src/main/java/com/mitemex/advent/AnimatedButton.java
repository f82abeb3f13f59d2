package com.mitemex.advent;

/**
 * Sizes a button over time: animate(from, to, ms) runs from one percentage of the base size to
 * another, and pulse() grows it to 130% and back. Times come from GameScreen.nowTime.
 */
final class AnimatedButton {
	int width, height;
	com.badlogic.gdx.graphics.g2d.i region;
	boolean started, animating, looping;
	int maxAngle, minAngle;
	private final int baseWidth, baseHeight;
	private int from, to;
	private long startTime, duration;

	AnimatedButton(int width, int height) {
		super();
		baseWidth = this.width = width;
		baseHeight = this.height = height;
	}

	AnimatedButton(com.badlogic.gdx.graphics.g2d.i region) {
		this(region.q, region.r);
		this.region = region;
	}

	final void animate(int fromPercent, int toPercent, int ms) {
		from = fromPercent;
		to = toPercent;
		// 100 time units make a millisecond.
		duration = ms * 100L;
		startTime = GameScreen.nowTime;
		started = true;
		animating = true;
		update();
	}

	final void update() {
		if (!animating)
			return;
		long elapsed = GameScreen.nowTime - startTime;
		if (elapsed >= duration) {
			elapsed = duration;
			animating = false;
		}
		int percent = (int) (from + (to - from) * elapsed / duration);
		width = baseWidth * percent / 100;
		height = baseHeight * percent / 100;
		// A looping animation runs back once it reaches its end.
		if (!animating && looping) {
			looping = false;
			animate(to, from, (int) (duration / 100));
		}
	}

	final void reset() {
		started = false;
		animating = false;
	}

	final void pulse() {
		looping = true;
		animate(100, 130, 150);
	}
}
