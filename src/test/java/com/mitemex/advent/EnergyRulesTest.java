package com.mitemex.advent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Energy: the bar moves gradually toward its target, which stays within 0..5000; damage is ignored
 * once the level is over, and an empty bar kills.
 */
class EnergyRulesTest {

	@Test
	void theBarMovesGraduallyToItsTarget() {
		Game game = Game.start("  S ^", "######################");
		Energy energy = game.get("energy");
		// A level starts with the bar almost empty, filling toward the saved 5000.
		assertTrue(energy.value > 1 && energy.value < 1000, "value " + energy.value);
		assertTrue(game.until(() -> energy.value == 5000, 1.5));
		// The spikes take 1000 from the target; the bar follows over several frames.
		game.key(22, true);
		assertTrue(game.until(() -> energy.target == 4000, 1));
		game.frame();
		assertTrue(energy.value > 4000 && energy.value < 5000, "value " + energy.value);
		assertTrue(game.until(() -> energy.value == 4000, 0.5));
	}

	@Test
	void theTargetStaysWithinEmptyAndFullAndAnEmptyBarKills() {
		Game game = Game.start("  S x ^", "######################");
		Energy energy = game.get("energy");
		Boss hero = game.hero();
		game.key(22, true);
		assertTrue(game.until(() -> (int) game.get("levelScore") == 10, 1));
		assertEquals(5000, energy.target);
		energy.set(500);
		assertTrue(game.until(() -> hero.jumping, 1));
		assertEquals(0, energy.target);
		assertTrue(game.until(() -> hero.dead, 1));
	}

	@Test
	void damageIsIgnoredOnceTheLevelIsOver() {
		Game game = Game.start(" |SE  5 |", "######################");
		Energy energy = game.get("energy");
		Boss hero = game.hero();
		long start = hero.lastTrapHit;
		game.key(22, true);
		assertTrue(game.until(() -> GameScreen.levelComplete, 1));
		assertTrue(game.until(() -> hero.lastTrapHit > start, 4));
		assertEquals(5000, energy.target);
	}
}
