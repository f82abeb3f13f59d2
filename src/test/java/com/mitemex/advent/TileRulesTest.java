package com.mitemex.advent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import java.util.ArrayList;
import org.junit.jupiter.api.Test;

/**
 * Tile classes as the hero and the enemies meet them: which tiles let a body through sideways, on
 * the way up and on the way down, and what is read outside the map.
 */
class TileRulesTest {

	@Test
	void theHeroWalksThroughPlatformsAndLaddersButNotSolidTilesOrTheMapEdge() {
		Game game = Game.start(
				"  S=H J",
				"######################");
		Boss hero = game.hero();
		// Platform (24) and ladder (23) tiles let it through; a slope's lower half (12) stops it,
		// and so does the map's left edge, read as -1.
		game.key(22, true);
		assertTrue(game.until(() -> hero.x == 495, 2));
		game.frames(10);
		assertEquals(495, hero.x);
		game.key(22, false);
		game.key(21, true);
		assertTrue(game.until(() -> hero.x == 45, 2));
		game.frames(10);
		assertEquals(45, hero.x);
	}

	@Test
	void jumpsPassThroughPlatformsButBumpIntoSolidCeilings() {
		Game game = Game.start(
				"      ###",
				"  ==",
				"  S",
				"######################");
		Boss hero = game.hero();
		// Up through the platform tiles and down onto them.
		game.key(19, true);
		game.frame();
		game.key(19, false);
		assertTrue(game.until(() -> hero.falling, 1));
		assertTrue(game.until(() -> hero.onGround, 1));
		assertEquals(335, hero.y);
		// Off them, under the solid tiles, a jump ends early (in the open it tops 330).
		game.key(22, true);
		assertTrue(game.until(() -> hero.x > 585 && hero.y == 155, 2));
		game.key(22, false);
		game.key(19, true);
		long top = 0;
		for (int i = 0; i < 60; i++) {
			game.frame();
			top = Math.max(top, hero.y);
		}
		assertTrue(top > 200 && top < 270, "top " + top);
	}

	@Test
	void fallsPassThroughPickupsAndStopOnLadderTops() {
		Game game = Game.start(
				"  S",
				"",
				"  c",
				"",
				"",
				"  H",
				"  H",
				"  H",
				"  H",
				"######################");
		Boss hero = game.hero();
		// It falls through the coin, taking it, and lands on the ladder top in row 4.
		assertTrue(game.until(() -> hero.onGround, 2));
		assertEquals(515, hero.y);
		assertFalse(hero.climbing);
		assertEquals(1, (int) game.get("coinsCollected"));
		// It landed once: the coin did not stop it on the way.
		verify(game.sounds[25], times(1)).play(anyFloat());
	}

	@Test
	void enemiesWalkThroughLaddersAndTurnAtPlatformTiles() {
		Game game = Game.start(
				" S   z  H   =",
				"######################");
		// Walking away from the hero, out of its sight, the skull passes the ladder and turns at the
		// platform tile.
		Player skull = game.<ArrayList<Player>>get("enemies").get(0);
		skull.facingLeft = false;
		skull.facingRight = true;
		skull.speedX = 100;
		assertTrue(game.until(() -> skull.facingLeft, 7));
		assertTrue(skull.x > 810 && skull.x < 1080, "x " + skull.x);
	}
}
