/*
 * Drives each screen through a real Game with mocked libGDX services, feeding input through key,
 * tap and game.input and advancing time with frame, frames and until. flag reads a boolean field
 * of the game by name, pressBack sends key 4 down and up, and toShop plays MAP to its exit and
 * opens the shop, which ShopRulesTest reuses. SaveData is static, so tests set its slots directly
 * before acting and read them afterwards, while Mockito checks the music, ads, sounds and gl
 * mocks.
 */
package com.mitemex.advent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;

/** One test for each screen of the game and for saving and the back key, driven as the launcher joins the game. */
class ScreensTest {
	// The hero spawns at column 2, row 1; the exit is three cells to the right.
	static final String[] MAP = {"#                    #", "#                    #", "#                    #",
			"#                    #", "#                    #", "#                    #", "#                    #",
			"#                    #", "#                    #", "#                    #", "# S  E               #",
			"######################"};

	static boolean flag(Game game, String name) {
		return game.get(name);
	}

	static void pressBack(Game game) {
		game.key(4, true);
		game.key(4, false);
		game.frame();
	}

	/** Plays MAP, walks onto the exit and opens the shop from the results. */
	static void toShop(Game game) {
		game.play(MAP);
		game.key(22, true);
		assertTrue(game.until(() -> GameScreen.levelComplete, 3));
		game.key(22, false);
		assertTrue(game.until(() -> GameScreen.showResults, 3));
		game.tap(760, 190);
		assertTrue(flag(game, "showShop"));
	}

	private static long draws(Game game) {
		// Counts every glDrawElements call recorded on the mocked GL since the game was built, so
		// callers compare a total taken before with one taken after.
		return mockingDetails(game.gl).getInvocations().stream().filter(call -> call.getMethod().getName().equals("glDrawElements")).count();
	}

	/** The spawn marker (91) in a map file's top layer, as column and row counted from the bottom. */
	private static int[] spawn(byte[] map) {
		// Width and height are two little-endian bytes each, as TestMap writes them.
		int width = map[0] & 0xff | (map[1] & 0xff) << 8, height = map[2] & 0xff | (map[3] & 0xff) << 8;
		// Only the first layer's width * height cells are scanned; a byte above 127 starts a run
		// whose length is the next byte, and the low seven bits of either kind give the tile.
		for (int at = 4, cell = 0; cell < width * height;) {
			int value = map[at] & 0xff;
			if ((value & 127) == 91) {
				// For MAP, the S in top row 10, column 2 is cell 222 of a 22-wide, 12-high grid,
				// giving column 222 % 22 = 2 and row 12 - 1 - 10 = 1.
				return new int[] {cell % width, height - 1 - cell / width};
			}
			cell += value > 127 ? map[at + 1] & 0xff : 1;
			at += value > 127 ? 2 : 1;
		}
		return null;
	}

	@Test
	void start() {
		Game game = new Game();
		game.frame();
		ArrayList<String> names = game.get("levelNames");
		verify(Gdx.files).internal("level/" + names.get(0));
		int[] spawn = spawn(Gdx.files.internal("level/" + names.get(0)).readBytes());
		// The hero is centred on its spawn cell with 90 units a cell: a spawn at column 2, row 1
		// gives x 2 * 90 + 45 = 225 and y 155, the values other tests read for MAP.
		assertEquals(spawn[0] * 90 + 45, game.hero().x);
		assertEquals(spawn[1] * 90 + 65, game.hero().y);
		long before = draws(game), clock = GameScreen.nowTime;
		game.frames(60);
		// At least one draw call a frame, and the clock moved on while the main menu stayed the
		// only screen open.
		assertTrue(draws(game) >= before + 60);
		assertTrue(GameScreen.nowTime > clock);
		assertTrue(GameScreen.mainMenuOpen);
		assertFalse(flag(game, "inGame") || flag(game, "levelSelectOpen") || flag(game, "settingsOpen"));
		verify(game.music).setLooping(true);
		verify(game.music).setVolume(SaveData.musicVolume / 10f);
		verify(game.music).play();
	}

	@Test
	void mainMenuPanel() {
		Game game = new Game();
		// The spy replaces the game's gameServices so each panel button can be verified against
		// it.
		DesktopGameServices services = spy(game.services);
		game.set("gameServices", services);
		game.frames(60);
		SaveData.levelsUnlocked[0] = 4;
		game.tap(92, 202);
		assertTrue(game.until(() -> flag(game, "menuReady"), 2));
		game.tap(92, 500);
		verify(services).openRating();
		// Buttons change with sign-in state: the tap at 950 signs in, then shows achievements; the
		// tap at 800 shows the leaderboard while signed in and signs in again once signed out.
		game.tap(92, 950);
		verify(services).signIn();
		game.frame();
		// Signing in changes the player: progress is saved and reloaded under the services' id.
		assertEquals("desktop-player", SaveData.lastName);
		// Progress is stored under keys prefixed with the player id, so slot 0 of levelsUnlocked
		// becomes desktop-player.levelsUnlocked0, and the reload sets levelNumber to the 4
		// unlocked.
		assertEquals(4, Gdx.app.getPreferences("com.mitemex.advent").getInteger("desktop-player.levelsUnlocked0"));
		assertEquals(4, (int) game.get("levelNumber"));
		game.tap(92, 950);
		verify(services).showAchievements();
		game.tap(92, 800);
		verify(services).showLeaderboard();
		game.tap(92, 650);
		verify(services).signOut();
		game.frame();
		assertEquals("local", SaveData.lastName);
		game.tap(92, 800);
		verify(services, times(2)).signIn();
		game.tap(92, 650);
		verify(services, times(2)).signOut();
		game.tap(92, 350);
		verify(Gdx.app).exit();
		game.tap(92, 202);
		// verify without a count demands exactly one call, so this proves that the tap at 500 no
		// longer reaches the rating button once the panel is closed.
		assertTrue(game.until(() -> (int) game.get("menuState") == 0, 3));
		game.tap(92, 500);
		verify(services).openRating();
	}

	@Test
	void settings() {
		Game game = new Game();
		game.frames(60);
		game.tap(1822, 202);
		assertTrue(game.until(() -> flag(game, "settingsOpen") && ((Fader) game.get("fader")).idle, 3));
		game.tap(200, 980);
		game.tap(200, 980);
		assertEquals(1, SaveData.soundVolume);
		// The first music tap stops the music; the second sets volume 1, seen as setVolume(0.1f),
		// and plays it again, the second play after the one at start-up.
		game.tap(500, 980);
		verify(game.music).stop();
		game.tap(500, 980);
		assertEquals(1, SaveData.musicVolume);
		verify(game.music).setVolume(0.1f);
		verify(game.music, times(2)).play();
		Vertices[] layouts = game.get("layouts");
		for (int i = 0; i < 3; i++) {
			game.tap(800, 980);
		}
		drag(game, 150, 200, 400, 300);
		assertEquals(400, layouts[3].xs[0]);
		game.tap(1100, 980);
		assertEquals(layouts[0].xs[0], layouts[3].xs[0]);
		// Layout 3 was the one dragged, so three more taps bring the index round to 2.
		for (int i = 0; i < 3; i++) {
			game.tap(800, 980);
		}
		assertEquals(2, (int) game.get("layoutIndex"));
		drag(game, 150, 200, 400, 300);
		game.tap(1820, 980);
		assertTrue(game.until(() -> GameScreen.mainMenuOpen, 3));
		assertEquals(2, SaveData.selectedIndex);
		assertEquals(400, SaveData.savedPoints[0][0]);
		assertEquals(300, SaveData.savedPoints[0][1]);
		assertEquals(2, (int) game.get("layoutIndex"));
	}

	/** Drags the first finger in steps of 50 from one point to another, in design units from the bottom left. */
	private static void drag(Game game, int fromX, int fromY, int toX, int toY) {
		// Design y counts up from the bottom of a 1080-high screen while touch y counts down. Each
		// step goes a fifth of the way, so from (150, 200) to (400, 300) the first step lands at x
		// 200, touch y 1080 - 200 - 20 = 860.
		game.input.touchDown(fromX, 1080 - fromY, 0, 0);
		for (int step = 1; step <= 5; step++) {
			game.input.touchDragged(fromX + (toX - fromX) * step / 5, 1080 - fromY - (toY - fromY) * step / 5, 0);
			game.frame();
		}
		game.input.touchUp(toX, 1080 - toY, 0, 0);
		game.frame();
	}

	private static void openLevelSelect(Game game) {
		assertTrue(game.until(() -> GameScreen.mainMenuOpen && ((Fader) game.get("fader")).idle, 2));
		game.tap(960, 540);
		assertTrue(game.until(() -> flag(game, "levelSelectOpen") && ((Fader) game.get("fader")).idle, 3));
	}

	@Test
	void levelSelect() {
		Game game = new Game();
		ArrayList<String> names = game.get("levelNames");
		// Filler names pad the list to 17 so that level 16 can be selected; it stays locked and is
		// not played here.
		while (names.size() < 17) {
			names.add("extra" + names.size() + ".map");
		}
		game.set("lastLevel", names.size() - 1);
		SaveData.levelsUnlocked[0] = 15;
		SaveData.levelsDone = 8;
		openLevelSelect(game);
		// This tap selects 16, one past the 15 unlocked, so the start tap at 560, 770 leaves level
		// select open.
		game.tap(1490, 190);
		assertEquals(16, (int) game.get("levelNumber"));
		game.tap(560, 770);
		game.frames(60);
		assertTrue(flag(game, "levelSelectOpen"));
		assertFalse(flag(game, "inGame"));
		game.tap(430, 190);
		assertEquals(1, (int) game.get("levelNumber"));
		game.tap(560, 770);
		assertFalse(flag(game, "inGame"));
		assertTrue(game.until(() -> flag(game, "inGame"), 2));
		// Each start adds to levelsDone: the start from 8 to 9 shows no advert, and the second
		// start below, reaching 10, shows one.
		verify(game.ads, never()).showInterstitial(any());
		pressBack(game);
		pressBack(game);
		openLevelSelect(game);
		game.tap(560, 770);
		assertTrue(game.until(() -> flag(game, "inGame"), 2));
		assertEquals(10, SaveData.levelsDone);
		verify(game.ads).showInterstitial(any());
	}

	@Test
	void shop() {
		Game game = new Game();
		game.frame();
		SaveData.energyAmount[0] = 1000;
		SaveData.healthCount[0] = 8;
		toShop(game);
		Energy energy = game.get("energy");
		SaveData.upgradeA[0] = 10;
		SaveData.upgradeB[0] = 25;
		SaveData.upgradeC[0] = 10;
		// upgradeA's 10 buys 200 energy, 1000 to 1200; the next tap, with none left, is refused
		// with sound 24.
		game.tap(710, 540);
		assertEquals(0, SaveData.upgradeA[0]);
		assertEquals(1200, energy.target);
		game.tap(710, 540);
		verify(game.sounds[24]).play(anyFloat());
		assertEquals(1200, energy.target);
		// Spending 25 of upgradeB fills the bar to 5000; with the bar full, the same purchase is
		// refused and the 25 kept.
		game.tap(960, 540);
		assertEquals(0, SaveData.upgradeB[0]);
		assertTrue(game.until(() -> energy.value == 5000, 2));
		SaveData.upgradeB[0] = 25;
		game.tap(960, 540);
		assertEquals(25, SaveData.upgradeB[0]);
		verify(game.sounds[24], times(2)).play(anyFloat());
		game.tap(1210, 540);
		assertEquals(9, SaveData.healthCount[0]);
		game.tap(1210, 540);
		assertEquals(0, SaveData.upgradeC[0]);
		assertEquals(9, SaveData.healthCount[0]);
	}

	@Test
	void pause() {
		Game game = new Game();
		game.frame();
		game.play(MAP);
		Energy energy = game.get("energy");
		energy.add(-1500);
		assertTrue(game.until(() -> energy.value == 3500, 1));
		game.tap(1820, 930);
		assertTrue(game.screen.paused);
		long clock = GameScreen.nowTime;
		game.frames(30);
		assertEquals(clock, GameScreen.nowTime);
		game.tap(1160, 490);
		assertFalse(game.screen.paused);
		game.key(21, true);
		game.frames(30);
		game.key(21, false);
		assertTrue(game.hero().x < 225);
		pressBack(game);
		assertTrue(game.screen.paused);
		// This pause button restarts the level: one frame later the hero is back at x 225, and the
		// current 3500 energy has been saved.
		game.tap(960, 490);
		game.frame();
		assertFalse(game.screen.paused);
		assertEquals(225, game.hero().x);
		assertEquals(3500, SaveData.energyAmount[0]);
		energy.add(-500);
		assertTrue(game.until(() -> energy.value == 3000, 1));
		pressBack(game);
		game.tap(760, 490);
		assertTrue(game.until(() -> GameScreen.mainMenuOpen, 1));
		assertFalse(flag(game, "inGame"));
		assertEquals(3000, SaveData.energyAmount[0]);
	}

	@Test
	void saving() {
		Game game = new Game();
		game.frame();
		game.play(MAP);
		SaveData.levelsUnlocked[0] = 6;
		SaveData.bestTimes[0][4] = 3;
		SaveData.soundVolume = 3;
		SaveData.musicVolume = 4;
		SaveData.selectedIndex = 2;
		SaveData.savedPoints[0][0] = 400;
		// Calling the libGDX pause lifecycle directly both pauses play and writes SaveData, as the
		// zeroing and reload below show.
		game.screen.pause();
		assertTrue(game.screen.paused);
		SaveData.levelsUnlocked[0] = SaveData.bestTimes[0][4] = SaveData.soundVolume = SaveData.musicVolume = 0;
		SaveData.selectedIndex = SaveData.savedPoints[0][0] = 0;
		SaveData.load();
		assertEquals(6, SaveData.levelsUnlocked[0]);
		assertEquals(3, SaveData.bestTimes[0][4]);
		assertEquals(3, SaveData.soundVolume);
		assertEquals(4, SaveData.musicVolume);
		assertEquals(2, SaveData.selectedIndex);
		assertEquals(400, SaveData.savedPoints[0][0]);
	}

	@Test
	void back() {
		Game game = new Game();
		game.frames(60);
		game.tap(1822, 202);
		assertTrue(game.until(() -> flag(game, "settingsOpen") && ((Fader) game.get("fader")).idle, 3));
		// Back closes settings and level select, pauses a running level, leaves a pause for the
		// main menu, and goes from shop to results and from results on to play.
		pressBack(game);
		assertTrue(game.until(() -> GameScreen.mainMenuOpen, 3));
		openLevelSelect(game);
		pressBack(game);
		assertTrue(game.until(() -> GameScreen.mainMenuOpen, 3));
		game.play(MAP);
		pressBack(game);
		assertTrue(game.screen.paused);
		pressBack(game);
		assertTrue(game.until(() -> GameScreen.mainMenuOpen, 1));
		toShop(game);
		pressBack(game);
		assertTrue(GameScreen.showResults);
		pressBack(game);
		assertTrue(game.until(() -> flag(game, "inGame") && !GameScreen.showResults, 3));
		game.play(MAP);
		((Energy) game.get("energy")).add(-5000);
		assertTrue(game.until(() -> flag(game, "showLostLife"), 4));
		pressBack(game);
		assertTrue(game.until(() -> !flag(game, "showLostLife") && flag(game, "inGame"), 3));
		// With one life left the drain ends the game, and back from game over reaches the main
		// menu with lives reset to 5.
		SaveData.healthCount[0] = 1;
		((Energy) game.get("energy")).add(-5000);
		assertTrue(game.until(() -> flag(game, "showGameOver"), 4));
		pressBack(game);
		assertTrue(game.until(() -> GameScreen.mainMenuOpen, 3));
		assertEquals(5, SaveData.healthCount[0]);
	}
}
