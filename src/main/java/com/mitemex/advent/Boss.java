package com.mitemex.advent;

final class Boss extends Mover {

	boolean visible, active, stunned, grounded, launched, shielded, spawned,
			wasHit, wasJumping, flipped, stuck, finished;
	int hops, phaseLength;
	private long startX, startY, tickAcc;
	long phaseTimerA, phaseTimerB, lastTime;
	boolean initialized;

	Boss() {
		super();
		phaseLength = 300;
		setGrid(90 , 130);
		initialized = false;
	}

	@Override
	final void tick() {
		this.advanceHeading();
		this.advanceY();
		if (this.stunned || this.launched) {
			this.velocityY -= (1800) * GameScreen.step / 100000;
			if (this.velocityY < -600)
				this.velocityY = -600;
			// advanceY skips a zero velocity, so -1 keeps a falling boss moving.
			if (this.velocityY == 0)
				this.velocityY = -1;
		}
		if (!this.finished || this.hops < 14) {
			this.tickAcc += GameScreen.step;
			// Counts a hop per 6000 step units while airborne or moving; subtracting keeps the
			// remainder.
			if (this.tickAcc > 6000) {
				if (!this.grounded || this.velocityY != 0) {
					this.hops++;
				}

				this.tickAcc -= 6000;
			}

			// Hops reset after more than 5 when launched without a jump, or more than 11 when not
			// finished.
			if ((this.launched && this.hops > 5 && !this.wasJumping)
					|| this.hops > 11 && !this.finished) {
				this.hops = 0;
				if (this.wasJumping)
					this.wasJumping = false;
				if (this.stuck && !GameScreen.cheatsOn)
					this.stuck = false;
			}
		}
	}

	/**
	 * Must come before reset, which moves the boss back to these coordinates.
	 */
	final void setStart(long x, long y) {
		this.startX = x;
		this.startY = y;
	}

	final void reset() {
		// setPosition updates the fixed-point copies too.
		this.setPosition(this.startX, this.startY);
		this.velocityX = 0;
		this.velocityY = 0;
		this.hops = 0;
		this.finished = false;
		this.spawned = true;
		this.wasHit = false;
		this.active = true;
		this.visible = false;
		this.lastTime = 0;
		this.wasJumping = false;
		this.flipped = false;
		this.stuck = false;
		this.grounded = false;
		this.phaseTimerA = GameScreen.now;
		this.phaseTimerB = GameScreen.now;
		this.lastTime = GameScreen.now;
		this.tickAcc = 0;

	}

}
