/*
 * Builds a mover on 90-unit grid cells, length cells wide, moving at speed 200 along one axis.
 */
package com.mitemex.advent;

import com.badlogic.gdx.math.MathUtils;

final class Car extends Mover {
	int length;
	boolean vertical;

	Car(long col, long row, int length, boolean vertical) {
		super();
		setPosition(col * 90L, 90L * row);
		this.length = length;
		super.setSize(length * 90, 90);
		this.vertical = vertical;
		if (vertical)
			this.speedY = 200;
		else
			this.speedX = 200;
		// Only one axis speed is nonzero, so negating both just reverses direction.
		if (MathUtils.randomBoolean()) {
			this.speedX = -this.speedX;
			this.speedY = -this.speedY;
		}
	}
}
