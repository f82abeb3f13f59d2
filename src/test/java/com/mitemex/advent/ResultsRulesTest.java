package com.mitemex.advent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Stars and score on finishing: a category with nothing in it gives no star, the 1000-a-star bonus
 * comes only with a first clear, the best stars are kept, and after the last level play wraps to
 * level 1. The test map is listed after the shipped levels.
 */
class ResultsRulesTest {

	/** Walks to the exit, first left to the coin if asked, and waits for the results. */
	private static void finish(Game game, boolean coin) {
		if (coin) {
			game.key(21, true);
			assertTrue(game.until(() -> (int) game.get("coinsCollected") == 1, 1));
			game.key(21, false);
		}
		game.key(22, true);
		assertTrue(game.until(() -> GameScreen.showResults, 4));
		game.key(22, false);
	}

	@Test
	void onlyCategoriesWithSomethingGiveStarsAndTheLastLevelWrapsToTheFirst() {
		Game game = Game.start("  S c  E", "######################");
		int level = game.get("levelNumber");
		game.set("lastLevel", level);
		finish(game, false);
		// All coins taken; no enemies and no chests give no stars of their own.
		assertEquals(1, SaveData.bestTimes[0][level - 1]);
		assertEquals(1, SaveData.totalStars[0]);
		assertEquals(1, SaveData.upgradeC[0]);
		// The last level unlocks nothing and pays no bonus; play goes on with level 1.
		assertEquals(1, (int) game.get("levelNumber"));
		assertEquals(1, SaveData.levelsUnlocked[0]);
		assertEquals(10, SaveData.score[0]);
	}

	@Test
	void onlyAFirstClearPaysTheBonusAndTheBestStarsAreKept() {
		Game game = Game.start("  c S   E", "######################");
		int level = game.get("levelNumber");
		game.set("lastLevel", level + 1);
		finish(game, true);
		assertEquals(1010, SaveData.score[0]);
		assertEquals(level + 1, SaveData.levelsUnlocked[0]);
		// Played again without the coin: no star, and the best stays 1.
		replay(game, level);
		finish(game, false);
		assertEquals(1, SaveData.bestTimes[0][level - 1]);
		assertEquals(1010, SaveData.score[0]);
		// Again with the coin: a star, but no bonus.
		replay(game, level);
		finish(game, true);
		assertEquals(1020, SaveData.score[0]);
		assertEquals(2, SaveData.totalStars[0]);
	}

	/** Picks the test level again from the results, as level select would. */
	private static void replay(Game game, int level) {
		game.set("levelNumber", level);
		game.tap(960, 190);
		assertTrue(game.until(() -> (boolean) game.get("inGame") && !GameScreen.showResults, 2));
	}
}
