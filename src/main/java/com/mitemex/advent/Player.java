package com.mitemex.advent;

class Player extends Mover {
	long spawnX, spawnY, spawnTime;
	int jumpCount, maxJumps, dashTimer, dashLength, gravityTicks,
			fallCounter, frame, hitPoints;
	long lastHitTime;
	int scoreBonus;
	boolean grounded, crouching, dashing, jumping;
	boolean paused, frozen, shouldRespawn, invincible;
	long startTime, endTime;
	int lives;
	int wallHits;
	int airTime, hopCount;
	int coins;

	Player() {
		super();
		spawnX = GameScreen.now;
		spawnY = GameScreen.now;
		spawnTime = GameScreen.now;
		paused = false;
		frozen = false;
		shouldRespawn = false;
		invincible = false;
		// Vertical motion happens only while jumping; see tick.
		velocityY = -600;
	}

	/**
	 * Sideways motion and turning need a nonzero velocityX, no freeze and no jump.
	 */
	@Override
	final void tick() {
		if (velocityX != 0) {
			if (!frozen)
				if (!jumping)
					advanceHeading();
		}
		if (jumping)
			advanceY();
	}
}
