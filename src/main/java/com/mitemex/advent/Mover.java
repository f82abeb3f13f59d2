package com.mitemex.advent;

/**
 * Base for moving objects; each whole-unit position has a fixed-point copy scaled by 100000.
 */
class Mover {
	long posX, posY;
	int gridX, gridY;
	int velocityX, velocityY;
	int heading;
	long angle;
	int spin;
	// positions scaled by 100000 for fixed-point movement
	private long xLong, yLong;

	final void setPosition(long x, long y) {
		setX(x);
		setY(y);
	}

	final void setX(long x) {
		posX = x;
		xLong = (100000 * posX);
	}

	final void setY(long y) {
		posY = y;
		yLong = (100000 * posY);
	}

	final void setGrid(int w, int h) {
		gridX = w;
		gridY = h;
	}

	void tick() {
		advanceHeading();
		advanceY();
	}

	final void advanceHeading() {
		if (spin != 0) {
			// One wrap keeps angle within 0 to 36,000,000 only while a tick turns less than 360
			// degrees.
			angle += (long) (spin * GameScreen.step);
			if (angle >= 100000 * 360)
				angle -= 100000 * 360;
			if (angle < 0)
				angle = (100000 * 360) + angle;
			heading = (int) angle / 100000;
		}

		if (velocityX != 0) {
			xLong += (long) (velocityX * GameScreen.step);
			// Division truncates, so xLong 350000 gives posX 3 and sub-unit motion keeps
			// accumulating.
			posX = xLong / 100000;
		}
	}

	final void advanceY() {
		if (velocityY != 0) {
			yLong += (long) (velocityY * GameScreen.step);
			posY = yLong / 100000;
		}
	}
}
