package com.mitemex.advent;

import com.badlogic.gdx.math.MathUtils;

final class Car extends Mover {
	int lane;
	boolean vertical;

	Car(long xx, long yy, int l, boolean v) {
		super();
		setPosition(xx * 90L, 90L * yy);
		lane = l;
		super.setGrid(lane * 90, 90);
		vertical = v;
		if (vertical)
			this.velocityY = 200;
		else
			this.velocityX = 200;
		// Only one axis is nonzero, so negating both just reverses direction, half the time.
		if (MathUtils.randomBoolean()) {
			this.velocityX = -this.velocityX;
			this.velocityY = -this.velocityY;
		}
	}
}
