package com.mitemex.advent;

final class Target extends Mover {

	boolean hit, active, done;

	Target() {
		super();
		setGrid(200, 200);
	}

	Target(float x, float y) {
		super();
		// Sets posX and posY directly, so the fixed-point copies stay zero until setPosition.
		this.posX = (long) x;
		this.posY = (long) y;
		setGrid(100, 100);
		hit = false;
		active = false;
		done = false;
	}

}
