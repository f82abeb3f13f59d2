package com.mitemex.advent;

final class Projectile extends Mover {
	int layer, tile;
	long startTime;

	Projectile(long x, long y, int layer, int tile) {
		super();
		// Cells are 90 units apart, while the 80 by 80 box is smaller.
		setPosition(x * 90L, 90L * y);
		this.speedY = -500;
		this.layer = layer;
		this.tile = tile;
		startTime = GameScreen.nowTime;
		super.setSize(80, 80);
	}
}
