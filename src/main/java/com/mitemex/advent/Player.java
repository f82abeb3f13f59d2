package com.mitemex.advent;

class Player extends Mover {
	long lastTurn, lastAttack, lastStrike;
	int type, walkSpeed, runSpeed, sightRange, meleeRange,
			rangedMinDistance, frame, health;
	long turnDelay;
	int damage;
	boolean facingLeft, facingRight, walking, unsupported;
	boolean dead, attacking, running, shotPending;
	long animTime, deathTime;
	int meleeCooldown;
	int rangedCooldown;
	int attackSound, shotSound;
	int missileType;

	Player() {
		super();
		lastTurn = GameScreen.nowTime;
		lastAttack = GameScreen.nowTime;
		lastStrike = GameScreen.nowTime;
		dead = false;
		attacking = false;
		running = false;
		shotPending = false;
		// Vertical motion happens only while unsupported; see update.
		speedY = -600;
	}

	/**
	 * Sideways motion and turning need a nonzero speedX, no attack and a support underneath.
	 */
	@Override
	final void update() {
		if (speedX != 0) {
			if (!attacking)
				if (!unsupported)
					move();
		}
		if (unsupported)
			fall();
	}
}
