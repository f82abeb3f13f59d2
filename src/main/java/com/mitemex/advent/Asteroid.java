package com.mitemex.advent;

import com.badlogic.gdx.math.MathUtils;

final class Asteroid extends Mover {
	int bounceSpeed, kind;
	boolean landed;

	Asteroid(long x, long y, int kind) {
		super();
		super.setSize(90, 90);
		// Half the 90-unit grid, 45, is added to each coordinate.
		setPosition(width / 2 + x, height / 2 + y);
		this.kind = kind;
		bounceSpeed = MathUtils.random(600, 1200);
		speedX = MathUtils.random(50, 300);
		if (MathUtils.randomBoolean())
			speedX = -speedX;
		speedY = bounceSpeed;
		landed = false;
	}

	@Override
	final void update() {
		if (!landed) {
			super.update();
			// Integer math: a step of 1000 lowers speedY by 40, and a step under 25 lowers it
			// by nothing.
			speedY -= GameScreen.frameDelta * 4000 / 100000;
			if (speedY < -800)
				speedY = -800;
		}
	}
}
