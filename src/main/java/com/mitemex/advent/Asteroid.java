package com.mitemex.advent;

import com.badlogic.gdx.math.MathUtils;

final class Asteroid extends Mover {
	int speed, kind;
	boolean destroyed;

	Asteroid(long xx, long yy, int i) {
		super();
		super.setGrid(90, 90);
		// Half the 90-unit grid, 45, is added to each coordinate.
		setPosition(gridX / 2 + xx, gridY / 2 + yy);
		kind = i;
		speed = MathUtils.random(600, 1200);
		velocityX = MathUtils.random(50, 300);
		if (MathUtils.randomBoolean())
			velocityX = -velocityX;
		velocityY = speed;
		destroyed = false;
	}

	@Override
	final void tick() {
		if (!destroyed) {
			super.tick();
			// Integer math: a step of 1000 lowers velocityY by 40, and a step under 25 lowers it
			// by nothing.
			velocityY -= GameScreen.step * 4000 / 100000;
			if (velocityY < -800)
				velocityY = -800;
		}
	}
}
