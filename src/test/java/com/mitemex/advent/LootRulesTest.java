package com.mitemex.advent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import org.junit.jupiter.api.Test;

/**
 * Loot and the item totals: coins and gems that loot and chests add raise the totals the stars are
 * counted against, and items lost below the map lower them again. Loot is random, so each test
 * checks the totals against what actually came out.
 */
class LootRulesTest {

	@Test
	void lootFromBrokenTilesRaisesTheTotals() {
		Game game = Game.start(
				" bSB",
				"######################");
		// Tile 20 leaves a coin, an energy pickup or an enemy; this seed makes it a coin, and the
		// tile 19 after it a gem.
		com.badlogic.gdx.math.MathUtils.random.setSeed(2);
		game.key(20, true);
		assertTrue(game.until(() -> game.tile(3, 1) != 20, 1.5));
		int coins = game.tile(3, 1) == 28 ? 1 : 0;
		assertEquals(coins, (int) game.get("coinsTotal"));
		assertEquals(game.<ArrayList<Player>>get("enemies").size(), (int) game.get("enemiesTotal"));
		// Tile 19 leaves a coin, a gem or an energy pickup.
		game.key(20, false);
		game.key(21, true);
		game.frame();
		game.key(21, false);
		game.key(20, true);
		assertTrue(game.until(() -> game.tile(1, 1) != 19, 1.5));
		assertEquals(coins + (game.tile(1, 1) == 28 ? 1 : 0), (int) game.get("coinsTotal"));
		assertEquals(game.tile(1, 1) == 29 ? 1 : 0, (int) game.get("gemsTotal"));
	}

	@Test
	void chestItemsRaiseTheTotalsAndItemsLostBelowTheMapLowerThem() {
		// The hero falls through a key and then the chest it opens; there is no floor.
		Game game = Game.start(
				"  S",
				"",
				"  k",
				"",
				"  C",
				"",
				"",
				"",
				"",
				"",
				"");
		ArrayList<Asteroid> items = game.get("items");
		assertTrue(game.until(() -> game.tile(2, 6) == 33, 1));
		assertEquals(items.stream().filter(item -> item.kind == 28).count(), (int) game.get("coinsTotal"));
		assertEquals(items.stream().filter(item -> item.kind == 29).count(), (int) game.get("gemsTotal"));
		assertTrue((int) game.get("coinsTotal") + (int) game.get("gemsTotal") > 0);
		assertTrue(game.until(items::isEmpty, 3));
		assertEquals(0, (int) game.get("coinsTotal") + (int) game.get("gemsTotal"));
	}
}
