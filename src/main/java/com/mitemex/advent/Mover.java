package com.mitemex.advent;

/**
 * Base for moving objects; each whole-unit position has a fixed-point copy scaled by 100000.
 */
class Mover {
	long x, y;
	int width, height;
	int speedX, speedY;
	int angle;
	long preciseAngle;
	int spin;
	// positions scaled by 100000 for fixed-point movement
	private long xLong, yLong;

	final void setPosition(long x, long y) {
		setX(x);
		setY(y);
	}

	final void setX(long x) {
		this.x = x;
		xLong = (100000 * this.x);
	}

	final void setY(long y) {
		this.y = y;
		yLong = (100000 * this.y);
	}

	final void setSize(int w, int h) {
		width = w;
		height = h;
	}

	void update() {
		move();
		fall();
	}

	final void move() {
		if (spin != 0) {
			// One wrap keeps preciseAngle within 0 to 36,000,000 only while a tick turns less than
			// 360 degrees.
			preciseAngle += (long) (spin * GameScreen.frameDelta);
			if (preciseAngle >= 100000 * 360)
				preciseAngle -= 100000 * 360;
			if (preciseAngle < 0)
				preciseAngle = (100000 * 360) + preciseAngle;
			angle = (int) preciseAngle / 100000;
		}

		if (speedX != 0) {
			xLong += (long) (speedX * GameScreen.frameDelta);
			// Division truncates, so xLong 350000 gives x 3 and sub-unit motion keeps
			// accumulating.
			x = xLong / 100000;
		}
	}

	final void fall() {
		if (speedY != 0) {
			yLong += (long) (speedY * GameScreen.frameDelta);
			y = yLong / 100000;
		}
	}
}
