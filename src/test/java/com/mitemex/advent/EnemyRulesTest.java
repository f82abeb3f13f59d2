package com.mitemex.advent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import org.junit.jupiter.api.Test;

/**
 * Enemy decisions and attacks: what an enemy sees, how long it waits after a turn, when it strikes
 * and when it shoots, and where its missiles end.
 */
class EnemyRulesTest {

	/** Turns an enemy to one side; with a speed of 0 it stays where it is. */
	private static Player face(Game game, int index, boolean left, int speed) {
		Player enemy = game.<ArrayList<Player>>get("enemies").get(index);
		enemy.facingLeft = left;
		enemy.facingRight = !left;
		enemy.speedX = left ? -speed : speed;
		return enemy;
	}

	@Test
	void enemiesTurnToAHeroTheySeeOnlyAfterTheirTurnDelay() {
		Game game = Game.start(
				"    z",
				"   ########",
				"  S z  z",
				"######################");
		// All walk away from the hero: one within sight, one too far, one a level higher.
		Player near = face(game, 0, false, 100);
		Player far = face(game, 1, false, 100);
		Player above = face(game, 2, false, 100);
		assertTrue(game.until(() -> near.facingLeft, 1.5));
		assertTrue(GameScreen.nowTime > near.lastTurn + near.turnDelay);
		assertTrue(far.facingRight && above.facingRight);
		// Patrolling, the one above turns back at the end of its shelf.
		assertTrue(game.until(() -> above.facingLeft, 7));
		assertTrue(above.x < 990);
	}

	@Test
	void enemiesStrikeOnlyUpCloseAndShootOnlyFromAfar() {
		Game game = Game.start(
				" z S a",
				"######################");
		// The skull has no missile; the archer, too close to shoot, has no strike.
		Player archer = face(game, 1, true, 0);
		Energy energy = game.get("energy");
		ArrayList<Coin> missiles = game.get("missiles");
		assertTrue(game.until(() -> energy.target < 5000, 3));
		assertEquals(4000, energy.target);
		game.frames(120);
		assertTrue(missiles.isEmpty());
		assertEquals(0, energy.target % 1000);
		assertFalse(archer.attacking);
	}

	@Test
	void missilesHitTheHeroOrStopAtTiles() {
		Game game = Game.start(
				"  a  #S   a",
				"######################");
		face(game, 0, false, 0);
		face(game, 1, true, 0);
		Energy energy = game.get("energy");
		ArrayList<Coin> missiles = game.get("missiles");
		assertTrue(game.until(() -> missiles.size() == 2, 3));
		assertTrue(game.until(() -> energy.target < 5000, 2));
		// One arrow hit the hero; the other ended at the wall, which stays.
		assertEquals(4300, energy.target);
		assertTrue(missiles.isEmpty());
		Level level = game.get("level");
		assertEquals(1, level.tiles[1][10][5]);
	}
}
