package com.mitemex.advent;

import com.badlogic.gdx.math.MathUtils;

final class Car extends Mover {
	int length;
	boolean vertical;

	Car(long xx, long yy, int l, boolean v) {
		super();
		setPosition(xx * 90L, 90L * yy);
		length = l;
		super.setSize(length * 90, 90);
		vertical = v;
		if (vertical)
			this.speedY = 200;
		else
			this.speedX = 200;
		// Only one axis is nonzero, so negating both just reverses direction, half the time.
		if (MathUtils.randomBoolean()) {
			this.speedX = -this.speedX;
			this.speedY = -this.speedY;
		}
	}
}
