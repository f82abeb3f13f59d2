package com.mitemex.advent;

final class Projectile extends Mover {
	int col, row;
	long spawnTime;

	Projectile(long x, long y, int c, int r) {
		super();
		// Cells are 90 units apart, while the 80 by 80 grid is smaller.
		setPosition(x * 90L, 90L * y);
		this.velocityY = -500;
		this.col = c;
		this.row = r;
		spawnTime = GameScreen.now;
		super.setGrid(80, 80);
	}
}
