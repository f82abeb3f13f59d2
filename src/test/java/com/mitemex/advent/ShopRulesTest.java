/*
 * Builds on ScreensTest.toShop to check refused purchases and the OK button. shop sets the saved
 * energy before the level loads, then waits until the bar shows it, so each test starts from a
 * known value.
 */
package com.mitemex.advent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import org.junit.jupiter.api.Test;

/** Shop prices and refusals beyond the purchases of the shop test. */
class ShopRulesTest {

	private static Game shop(int energy) {
		Game game = new Game();
		game.frame();
		SaveData.energyAmount[0] = energy;
		ScreensTest.toShop(game);
		Energy bar = game.get("energy");
		assertTrue(game.until(() -> bar.value == energy, 1));
		return game;
	}

	@Test
	void refusesTooFewGemsOrStarsAndCoinsAtFullEnergy() {
		Game game = shop(4000);
		Energy energy = game.get("energy");
		SaveData.upgradeA[0] = 10;
		SaveData.upgradeB[0] = 24;
		SaveData.upgradeC[0] = 4;
		// At 4000 energy, 24 of upgradeB and 4 of upgradeC buy nothing, and upgradeA's 10 is
		// refused once the bar is full; each refusal plays sound 24, three in all.
		game.tap(960, 540);
		assertEquals(24, SaveData.upgradeB[0]);
		assertEquals(4000, energy.target);
		game.tap(1210, 540);
		assertEquals(4, SaveData.upgradeC[0]);
		assertEquals(5, SaveData.healthCount[0]);
		energy.add(1000);
		assertTrue(game.until(() -> energy.value == 5000, 1));
		game.tap(710, 540);
		assertEquals(10, SaveData.upgradeA[0]);
		verify(game.sounds[24], times(3)).play(anyFloat());
	}

	@Test
	void okReturnsToResultsKeepingTheEnergy() {
		Game game = shop(1000);
		Energy energy = game.get("energy");
		energy.add(500);
		assertTrue(game.until(() -> energy.value == 1500, 1));
		// OK leaves the shop for the results and saves the bar's 1500.
		game.tap(960, 180);
		assertFalse(ScreensTest.flag(game, "showShop"));
		assertTrue(GameScreen.showResults);
		assertEquals(1500, SaveData.energyAmount[0]);
	}
}
