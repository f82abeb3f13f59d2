/*
 * Checks how GameScreen reads the level list and map files, working through Game and reflection.
 * serve points Gdx.files.internal at a temporary file, load adds a name and requests a load on the
 * next frame, and run writes the run-length tile format. The tests cover level.cat parsing, runs
 * filling rows from the top row across row and layer ends, the objects initLevel builds from
 * marker characters, and a missing map leaving the old level in play.
 */
package com.mitemex.advent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.doReturn;

import com.badlogic.gdx.Gdx;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The level list, the map file format, and what initLevel builds from a map. */
class LevelLoadingRulesTest {
	/**
	 * The counts expected below are 3 platforms, saws of kinds 1 to 6, 6 enemies, 2 coins, 1 gem,
	 * 2 keys and 1 chest.
	 */
	private static final String[] MARKERS = {"######################", "#                    #",
			"# hhh  vv   |  hv    #", "#                    #", "# 1 2 3 4 5 6        #", "#                    #",
			"#                    #", "#                    #", "#                    #", "#                    #",
			"#S ccdkkC zZoawX     #", "######################"};

	/** Makes Gdx.files.internal("level/" + name) read these bytes. */
	private static void serve(String name, byte[] bytes) throws IOException {
		File file = File.createTempFile("level", ".tmp");
		Files.write(file.toPath(), bytes);
		// doReturn stubs the spy that Game installs as Gdx.files without calling its real
		// internal() while stubbing.
		doReturn(Gdx.files.absolute(file.getPath())).when(Gdx.files).internal("level/" + name);
	}

	/** Starts play on the named level, as level select would. */
	private static void load(Game game, String name) {
		ArrayList<String> names = game.get("levelNames");
		names.add(name);
		game.set("levelNumber", names.size() - 1);
		GameScreen.mainMenuOpen = false;
		game.set("loadLevelRequested", true);
		game.frame();
	}

	/** Writes a tile count times, as runs of at most 255, or as a lone byte for one. */
	private static void run(ByteArrayOutputStream out, int tile, int count) {
		// A byte with the high bit set starts a run and the next byte is its length. For example,
		// a count of 600 is written as runs of 255, 255 and 90, so tiles must be below 128.
		for (; count > 255; count -= 255) {
			out.write(tile | 0x80);
			out.write(255);
		}
		if (count == 1) {
			out.write(tile);
		} else {
			out.write(tile | 0x80);
			out.write(count);
		}
	}

	@Test
	void theListHoldsOneNameACrlfLineAndLastLevelIsTheHighestIndex() throws Exception {
		Game game = new Game();
		// Each CRLF line is one name, and lastLevel becomes the highest index, here 2.
		serve("level.cat", "menu.map\r\nlevel 1.map\r\nboss.map\r\n".getBytes());
		game.call("loadLevelList");
		assertEquals(List.of("menu.map", "level 1.map", "boss.map"), game.get("levelNames"));
		assertEquals(2, (int) game.get("lastLevel"));
		// A path to a file that does not exist leaves the list empty and lastLevel at -1.
		doReturn(Gdx.files.absolute(new File(Game.SAVES, "none").getPath())).when(Gdx.files).internal("level/level.cat");
		game.call("loadLevelList");
		assertTrue(((List<?>) game.get("levelNames")).isEmpty());
		assertEquals(-1, (int) game.get("lastLevel"));
	}

	@Test
	void runsFillRowsTopRowFirstAcrossRowAndLayerEnds() throws Exception {
		int width = 300, cells = width * 12;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The header gives width 44 + 1 × 256 = 300 and height 12, as the asserts below expect.
		out.write(new byte[] {44, 1, 12, 0});
		// Layer 3: the spawn in the second row from the bottom, then zeros through layer 2.
		run(out, 0, 10 * width + 2);
		run(out, 91, 1);
		run(out, 0, 2 * cells - 10 * width - 3);
		// Layer 1: a lone 5, ones on to the second row, empty rows, then a solid bottom row.
		run(out, 5, 1);
		// With the lone 5, this covers width + 10 cells: all of row 0 and columns 0 to 9 of row 1,
		// as tiles[1][9] and tiles[1][10] check.
		run(out, 1, width + 9);
		run(out, 0, cells - 2 * width - 10);
		run(out, 1, width);
		run(out, 0, cells);
		Game game = new Game();
		// This first frame resets the menu; running it after the load would undo the load.
		game.frame();
		serve("runs.map", out.toByteArray());
		load(game, "runs.map");
		Level level = game.get("level");
		assertEquals(width, level.width);
		assertEquals(12, level.height);
		int[][] tiles = level.tiles[1];
		assertEquals(5, tiles[0][0]);
		assertEquals(1, tiles[0][width - 1]);
		assertEquals(1, tiles[1][9]);
		assertEquals(0, tiles[1][10]);
		assertEquals(0, tiles[10][150]);
		assertEquals(1, tiles[11][150]);
		// The spawn sits in column 2, so x is 2 × 90 + 45 = 225; y is one row of 90 up plus 65.
		assertEquals(225, game.hero().x);
		assertEquals(155, game.hero().y);
	}

	@Test
	void initLevelBuildsObjectsFromMarkersErasesThemAndCountsPickups() throws Exception {
		Game game = new Game();
		game.frame();
		game.play(MARKERS);
		game.set("keysHeld", 3);
		game.hero().checkpointSet = true;
		// Reloading the same level directly should clear the keys and checkpoint set above, as the
		// asserts near the end check.
		Method loadLevel = GameScreen.class.getDeclaredMethod("loadLevel", int.class);
		loadLevel.setAccessible(true);
		loadLevel.invoke(game.screen, (int) game.get("levelNumber"));
		List<Car> platforms = game.get("platforms");
		assertEquals(3, platforms.size());
		// Each row holds x, y, length and a vertical flag. Row 2 from the top of 12 is row 9 from
		// the bottom, giving y = 9 × 90 = 810.
		long[][] cars = {{180, 810, 3, 0}, {630, 810, 2, 1}, {1350, 810, 2, 0}};
		for (int i = 0; i < 3; i++) {
			Car car = platforms.get(i);
			assertEquals(List.of(cars[i][0], cars[i][1], cars[i][2], cars[i][3]), List.of(car.x, car.y, (long) car.length, car.vertical ? 1L : 0L));
		}
		List<Trap> traps = game.get("traps");
		long[][] saws = {{269, 675}, {360, 675}, {585, 630}, {765, 719}, {945, 675}, {1125, 675}};
		for (int i = 0; i < 6; i++) {
			assertEquals(List.of(i + 1L, saws[i][0], saws[i][1]), List.of((long) traps.get(i).kind, traps.get(i).x, traps.get(i).y));
		}
		assertEquals(6, traps.size());
		List<Player> enemies = game.get("enemies");
		for (int i = 0; i < 6; i++) {
			assertEquals(i, enemies.get(i).type);
		}
		assertEquals(List.of(980L, 160L), List.of(enemies.get(0).x, enemies.get(0).y));
		assertEquals(List.of(1475L, 230L), List.of(enemies.get(5).x, enemies.get(5).y));
		assertEquals(List.of(6, 6, 2, 1, 2, 1, 0), List.of(enemies.size(), game.get("enemiesTotal"), game.get("coinsTotal"),
				game.get("gemsTotal"), game.get("keysRemaining"), game.get("chestsTotal"), game.get("keysHeld")));
		assertEquals(List.of(135L, 155L), List.of(game.hero().x, game.hero().y));
		assertFalse(game.hero().checkpointSet);
		Level level = game.get("level");
		for (int row = 0; row < 12; row++) {
			for (int col = 0; col < 22; col++) {
				// Layer 3 ends up all zeros except row 2, column 12, where the | marker sits.
				assertEquals(row == 2 && col == 12 ? 92 : 0, level.tiles[3][row][col], row + "," + col);
			}
		}
	}

	@Test
	void aMissingMapLeavesTheOldOneInPlay() {
		Game game = new Game();
		game.frame();
		game.play(MARKERS);
		Level level = game.get("level");
		int[][][] tiles = level.tiles;
		List<Player> enemies = new ArrayList<>(game.<List<Player>>get("enemies"));
		// The map file is missing, so the tiles array, the width and the enemies must all stay as
		// they were, and play continues.
		load(game, "missing.map");
		assertSame(tiles, level.tiles);
		assertEquals(22, level.width);
		assertEquals(enemies, game.get("enemies"));
		assertTrue(ScreensTest.flag(game, "inGame"));
	}
}
