package com.mitemex.advent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Landing: a fall of more than 1.5 s costs its duration / 200 in energy, a shorter one nothing,
 * and a fall onto a slope ends on its surface.
 */
class LandingRulesTest {

	@Test
	void onlyFallsOverOneAndAHalfSecondsCostEnergy() {
		String[] rows = new String[18];
		java.util.Arrays.fill(rows, "");
		rows[0] = " S";
		rows[14] = "####";
		rows[17] = "######################";
		Game game = Game.start(rows);
		Boss hero = game.hero();
		Energy energy = game.get("energy");
		// The hero starts in the air, 13 rows above the ledge: about 2 s of falling.
		long start = hero.fallStart;
		assertTrue(hero.falling);
		assertTrue(game.until(() -> !hero.falling, 3));
		long duration = GameScreen.nowTime - start;
		assertTrue(duration > 150000);
		assertEquals(duration / 200, 5000 - energy.target);
		// Walking off the ledge, 3 rows down, costs nothing.
		int target = energy.target;
		game.key(22, true);
		assertTrue(game.until(() -> hero.falling, 1));
		assertTrue(game.until(() -> hero.onGround && hero.y == 155, 2));
		assertEquals(target, energy.target);
	}

	@Test
	void aFallOntoASlopeEndsOnItsSurface() {
		Game game = Game.start(
				"  S",
				"",
				"",
				"",
				"  /",
				"######################");
		Boss hero = game.hero();
		assertTrue(game.until(() -> hero.onGround, 2));
		game.frames(5);
		// Halfway across the rising tile in row 1, its surface is 45 above the row.
		assertEquals(90 + 45 + 65, hero.y);
	}
}
