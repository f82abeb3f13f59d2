package com.mitemex.advent;

final class Target extends Mover {

	boolean hit, pressed, held;

	Target() {
		super();
		setSize(200, 200);
	}

	Target(float x, float y) {
		super();
		// Sets x and y directly, so the fixed-point copies stay zero until setPosition.
		this.x = (long) x;
		this.y = (long) y;
		setSize(100, 100);
		hit = false;
		pressed = false;
		held = false;
	}

}
