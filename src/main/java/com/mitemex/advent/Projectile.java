package com.mitemex.advent;

final class Projectile extends Mover {
	int layer, tile;
	long startTime;

	Projectile(long x, long y, int c, int r) {
		super();
		// Cells are 90 units apart, while the 80 by 80 box is smaller.
		setPosition(x * 90L, 90L * y);
		this.speedY = -500;
		this.layer = c;
		this.tile = r;
		startTime = GameScreen.nowTime;
		super.setSize(80, 80);
	}
}
