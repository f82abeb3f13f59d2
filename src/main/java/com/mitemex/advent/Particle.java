package com.mitemex.advent;

import com.badlogic.gdx.math.MathUtils;

/**
 * A piece of debris: it scatters, spins and falls, and is finished once below floorY.
 */
final class Particle extends Mover {
	com.badlogic.gdx.graphics.g2d.i region;
	long floorY;
	boolean finished;

	Particle() {
		super();
		setSize(22, 22);
		speedX = MathUtils.random(-150, 150);
		speedY = MathUtils.random(100, 500);
		spin = MathUtils.random(-720, 720);
		finished = false;
	}

	final void setSpawn(long x, long y) {
		setPosition(x, y);
	}

	@Override
	final void update() {
		super.update();
		speedY -= GameScreen.frameDelta * 1800 / 100000;
		if (y < floorY)
			finished = true;
	}
}
