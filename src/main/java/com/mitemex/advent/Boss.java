package com.mitemex.advent;

final class Boss extends Mover {

	boolean facingLeft, facingRight, jumping, climbing, falling, standing, onGround,
			running, slashing, onPlatform, celebrating, dead;
	int frame, damage;
	private long startX, startY, tickAcc;
	long fallStart, climbEnd, lastTrapHit;
	boolean checkpointSet;

	Boss() {
		super();
		damage = 300;
		setSize(90 , 130);
		checkpointSet = false;
	}

	@Override
	final void update() {
		this.move();
		this.fall();
		if (this.jumping || this.falling) {
			this.speedY -= (1800) * GameScreen.frameDelta / 100000;
			if (this.speedY < -600)
				this.speedY = -600;
			// fall skips a zero speed, so -1 keeps a falling hero moving.
			if (this.speedY == 0)
				this.speedY = -1;
		}
		if (!this.dead || this.frame < 14) {
			this.tickAcc += GameScreen.frameDelta;
			// Counts a frame per 6000 time units while off a ladder or moving; subtracting keeps the
			// remainder.
			if (this.tickAcc > 6000) {
				if (!this.climbing || this.speedY != 0) {
					this.frame++;
				}

				this.tickAcc -= 6000;
			}

			// Frames restart after more than 5 when falling without a slash, or more than 11 when not
			// dead.
			if ((this.falling && this.frame > 5 && !this.slashing)
					|| this.frame > 11 && !this.dead) {
				this.frame = 0;
				if (this.slashing)
					this.slashing = false;
				if (this.celebrating && !GameScreen.levelComplete)
					this.celebrating = false;
			}
		}
	}

	/**
	 * Must come before respawn, which moves the hero back to these coordinates.
	 */
	final void setSpawn(long x, long y) {
		this.startX = x;
		this.startY = y;
	}

	final void respawn() {
		// setPosition updates the fixed-point copies too.
		this.setPosition(this.startX, this.startY);
		this.speedX = 0;
		this.speedY = 0;
		this.frame = 0;
		this.dead = false;
		this.onGround = true;
		this.running = false;
		this.facingRight = true;
		this.facingLeft = false;
		this.lastTrapHit = 0;
		this.slashing = false;
		this.onPlatform = false;
		this.celebrating = false;
		this.climbing = false;
		this.fallStart = GameScreen.nowTime;
		this.climbEnd = GameScreen.nowTime;
		this.lastTrapHit = GameScreen.nowTime;
		this.tickAcc = 0;

	}

}
