package com.mitemex.advent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;

/**
 * One short test for each part of play, each on a map of its own.
 */
class PlayTest {

	@Test
	void moving() {
		Game game = Game.start(
				"                #",
				"   S            #",
				"   H            #",
				"   H        /####",
				"   H       /L####",
				"###########L######");
		Boss hero = game.hero();
		// Arrow keys: down climbs the ladder under the feet; up jumps, catches it, climbs, and on
		// the top jumps and lands again.
		game.key(20, true);
		assertTrue(game.until(() -> hero.climbing, 0.5));
		assertTrue(game.until(() -> hero.onGround && hero.y == 155, 3));
		game.key(20, false);
		game.key(19, true);
		assertTrue(game.until(() -> hero.climbing, 0.5));
		assertTrue(game.until(() -> hero.onGround && hero.y == 425, 3));
		assertTrue(game.until(() -> hero.jumping, 0.5));
		game.key(19, false);
		assertTrue(game.until(() -> hero.y > 550, 1));
		assertTrue(game.until(() -> hero.onGround && hero.y == 425, 2));
		assertTrue(game.screen.keyboardControl);
		// A finger resting on the right control leaves keyboard mode and runs the hero off the
		// ladder top, down to the ground, up the slope and onto the plateau, where lifting it stops.
		// (Play started without the menu, which places the controls, so the test places it.)
		game.screen.rightTarget.x = 450;
		game.screen.rightTarget.y = 200;
		game.input.touchDown(450, 880, 0, 0);
		assertTrue(game.until(() -> hero.falling, 1));
		assertFalse(game.screen.keyboardControl);
		assertTrue(game.until(() -> hero.onGround && hero.y == 155, 1));
		assertTrue(game.until(() -> hero.y == 335, 3));
		game.input.touchUp(450, 880, 0, 0);
		game.frames(2);
		long x = hero.x;
		game.frames(20);
		assertEquals(x, hero.x);
		// Touching again runs it on until the wall stops it.
		game.input.touchDown(450, 880, 0, 0);
		assertTrue(game.until(() -> hero.x == 1395, 2));
		game.frames(20);
		assertEquals(1395, hero.x);
	}

	@Test
	void fighting() {
		Game game = Game.start(
				"XSa  Z    b",
				"######################");
		game.set("bossLevel", true);
		ArrayList<Player> enemies = game.get("enemies");
		Player boss = enemies.get(0);
		Player archer = enemies.get(1);
		Player zombie = enemies.get(2);
		// The boss, which would take 17 slashes, stands still facing away with one slash of health;
		// the archer, too close to shoot, stands still too.
		boss.health = 300;
		boss.speedX = archer.speedX = 0;
		boss.facingLeft = true;
		boss.facingRight = false;
		Energy energy = game.get("energy");
		ArrayList<Asteroid> items = game.get("items");
		// Both stand in front of the hero: a slash hurts only the first, the boss, which drops 50
		// items and opens the exit.
		game.key(20, true);
		assertTrue(game.until(() -> boss.dead, 2));
		assertEquals(300, archer.health);
		assertEquals(50, items.size());
		assertEquals(82, game.tile(16, 9));
		// The zombie comes running and strikes, the hero slashes on, and the corpses are counted
		// 3 s after their deaths.
		assertTrue(game.until(() -> energy.target < 5000, 3));
		assertTrue(game.until(() -> zombie.dead && archer.dead, 8));
		assertTrue(game.until(() -> enemies.isEmpty(), 4));
		assertEquals(3, SaveData.statKills[0]);
		// A slash breaks tile 19 into loot.
		game.key(20, false);
		game.key(22, true);
		assertTrue(game.until(() -> game.hero().x == 855, 3));
		game.key(22, false);
		game.key(20, true);
		assertTrue(game.until(() -> game.tile(10, 1) != 19, 1));
		assertTrue(game.tile(10, 1) > 24);
	}

	@Test
	void theWorld() {
		Game game = Game.start(
				" |   | 5 | ^     p",
				"  ################",
				" S",
				" v                z",
				" #                #");
		Boss hero = game.hero();
		Energy energy = game.get("energy");
		Player skull = game.<ArrayList<Player>>get("enemies").get(0);
		// The hero rides the lift up and down, with no input.
		game.frames(20);
		assertTrue(hero.onPlatform);
		assertTrue(game.until(() -> Math.abs(hero.y - 245) > 60, 1));
		// Held right, it steps off onto the shelf once the lift is high enough, then meets the saw,
		// the spikes (which throw it up), and a block, pushed off the shelf onto the skull below.
		game.key(22, true);
		assertTrue(game.until(() -> hero.y == 425 && hero.x > 200, 3));
		assertTrue(game.until(() -> energy.target == 4200, 3));
		assertTrue(game.until(() -> hero.jumping, 2));
		assertEquals(3200, energy.target);
		assertTrue(game.until(() -> skull.health < 900, 4));
		assertEquals(0, game.tile(17, 4));
		// Then it walks off after it, past the pillar and out of the map, which kills it.
		assertTrue(game.until(() -> hero.dead, 4));
		assertTrue(hero.y < 0);
	}

	@Test
	void pickupsAndHud() {
		Game game = Game.start(
				"    #           #",
				"    #           #",
				"    #           #",
				"    #           #",
				"    #S cdeC kK  #",
				"######################");
		Boss hero = game.hero();
		Energy energy = game.get("energy");
		energy.set(3000);
		ArrayList<Asteroid> items = game.get("items");
		// Walking right takes a coin, a gem, 200 energy, a key and a checkpoint, and passes the
		// chest, closed without a key.
		game.key(22, true);
		assertTrue(game.until(() -> hero.x == 1395, 3));
		assertEquals(1, (int) game.get("coinsCollected"));
		assertEquals(1, (int) game.get("gemsCollected"));
		assertEquals(3200, energy.target);
		assertEquals(1, (int) game.get("keysHeld"));
		assertEquals(57, game.tile(13, 1));
		assertTrue(hero.checkpointSet);
		assertEquals(32, game.tile(10, 1));
		// Back left, the key opens it, and it spills 15 items, which bounce, land and are collected
		// as the hero walks over them.
		game.key(22, false);
		game.key(21, true);
		assertTrue(game.until(() -> game.tile(10, 1) == 33, 2));
		assertEquals(0, (int) game.get("keysHeld"));
		assertEquals(15, items.size());
		for (int pass = 0; pass < 6 && !items.isEmpty(); pass++) {
			long wall = pass % 2 == 0 ? 495 : 1395;
			assertTrue(game.until(() -> hero.x == wall, 4));
			game.key(pass % 2 == 0 ? 21 : 22, false);
			game.key(pass % 2 == 0 ? 22 : 21, true);
			game.frame();
		}
		assertTrue(items.isEmpty());
		assertEquals((int) game.get("coinsTotal"), (int) game.get("coinsCollected"));
		assertEquals((int) game.get("gemsTotal"), (int) game.get("gemsCollected"));
		assertTrue((int) game.get("coinsCollected") + (int) game.get("gemsCollected") > 2);
	}

	@Test
	void finishing() {
		// A wider map is loaded first, so that it can be listed again as the level after the test
		// level.
		Game game = Game.start("S", "########################");
		game.play(Game.map(
				"          c",
				"",
				"",
				"",
				"",
				"  S E k C",
				"######################"));
		int level = game.get("levelNumber");
		ArrayList<String> names = game.get("levelNames");
		names.add(names.get(level - 1));
		game.set("lastLevel", level + 1);
		// The exit does nothing while the chest is closed.
		game.key(22, true);
		assertTrue(game.until(() -> (boolean) game.get("exitWarned"), 1));
		assertTrue(game.until(() -> game.tile(8, 1) == 33, 2));
		assertFalse(GameScreen.levelComplete);
		game.key(22, false);
		game.key(21, true);
		assertTrue(game.until(() -> GameScreen.showResults, 4));
		// One star, for the only chest: coins are left and there are no enemies. A first clear
		// pays 1000 a star on top of the key (20 and 50 for the checkpoint it sets) and the chest
		// (50), unlocks the next level and submits the score.
		assertEquals(1, SaveData.bestTimes[0][level - 1]);
		assertEquals(1120, SaveData.score[0]);
		assertEquals(1120, game.services.score);
		assertEquals(level + 1, SaveData.levelsUnlocked[0]);
		game.key(21, false);
		game.tap(960, 190);
		assertTrue(game.until(() -> game.<Level>get("level").width == 24, 2));
		assertFalse(GameScreen.showResults);
		assertEquals(level + 1, (int) game.get("levelNumber"));
	}

	/** Walks the hero into a hole, which empties its energy, and waits for the screen that follows. */
	private static void fallOut(Game game, int key, String screen) {
		game.key(key, true);
		assertTrue(game.until(() -> game.hero().dead, 3));
		game.key(key, false);
		assertTrue(game.until(() -> (boolean) game.get(screen), 2));
	}

	@Test
	void losing() {
		Game game = Game.start(
				"   S  K",
				"  ######  ############");
		Boss hero = game.hero();
		Energy energy = game.get("energy");
		// Without a checkpoint, a lost life restarts the level from the start with full energy.
		fallOut(game, 21, "showLostLife");
		assertEquals(4, SaveData.healthCount[0]);
		game.tap(960, 410);
		assertTrue(game.until(() -> !hero.dead, 2));
		assertEquals(315, hero.x);
		assertEquals(5000, energy.target);
		// Past the checkpoint, the retry starts from it.
		fallOut(game, 22, "showLostLife");
		assertEquals(3, SaveData.healthCount[0]);
		game.tap(960, 410);
		assertTrue(game.until(() -> !hero.dead, 2));
		assertTrue(hero.x > 500 && hero.x < 600 && hero.y == 155);
		// Losing the last life ends the game, which resets score, currency and energy.
		SaveData.healthCount[0] = 1;
		SaveData.score[0] = 500;
		SaveData.upgradeA[0] = SaveData.upgradeB[0] = SaveData.upgradeC[0] = 7;
		SaveData.energyAmount[0] = 100;
		fallOut(game, 22, "showGameOver");
		game.tap(960, 320);
		assertTrue(game.until(() -> GameScreen.mainMenuOpen, 2));
		assertEquals(5, SaveData.healthCount[0]);
		assertEquals(0, SaveData.score[0] + SaveData.upgradeA[0] + SaveData.upgradeB[0] + SaveData.upgradeC[0]);
		assertEquals(5000, SaveData.energyAmount[0]);
	}

	@Test
	void achievements() {
		Game game = Game.start(
				"  S c  E",
				"######################");
		SaveData.statCoinsA[0] = 1000;
		// The 1001st coin unlocks number 7; finishing without a hit given or taken adds 2 and 14.
		game.key(22, true);
		assertTrue(game.until(() -> !game.services.achievements.isEmpty(), 1));
		assertEquals("[7]", game.services.achievements.toString());
		assertTrue(game.until(() -> GameScreen.levelComplete, 1));
		game.frame();
		assertEquals("[2, 7, 14]", game.services.achievements.toString());
	}
}
