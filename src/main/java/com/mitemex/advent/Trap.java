package com.mitemex.advent;

/**
 * A spinning saw. Kinds 1, 2 and 6 run up and down, kinds 3, 4 and 5 sideways; updateGame turns them.
 */
final class Trap extends Mover {
	int kind;

	Trap(long x, long y, int kind) {
		super();
		setPosition(x, y);
		// The box overlaps() tests is a little smaller than the 100 by 100 drawing.
		setSize(80, 80);
		this.kind = kind;
		if (kind == 1 || kind == 2 || kind == 6)
			speedY = 200;
		else
			speedX = 200;
		spin = 720;
	}
}
