package com.mitemex.advent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The fade b() steps every frame, and the screens that act only once it is over. */
class FadeRulesTest {

	@Test
	void stepsEachFrameAndFlagsTheEndOncePast() {
		Game game = new Game();
		game.frames(60);
		Fader fader = game.get("fader");
		fader.start(-0.5f);
		assertFalse(fader.idle || fader.fadedIn);
		game.frame();
		assertEquals(0.5f, fader.color.r);
		game.frame();
		// Reaching 0 is not yet past it.
		assertEquals(0f, fader.color.r);
		assertFalse(fader.idle || fader.fadedOut);
		game.frame();
		assertTrue(fader.idle && fader.fadedOut && !fader.active);
		assertEquals(0f, fader.color.g + fader.color.b);
		assertEquals(1f, fader.color.a);
		fader.start(0.5f);
		game.frames(2);
		assertEquals(1f, fader.color.r);
		assertFalse(fader.idle || fader.fadedIn);
		game.frame();
		assertTrue(fader.idle && fader.fadedIn && !fader.active);
		assertEquals(3f, fader.color.r + fader.color.g + fader.color.b);
	}

	@Test
	void screensWaitForTheFade() {
		Game game = new Game();
		game.frames(2);
		// The menu fades in at the start and takes no tap meanwhile.
		game.tap(960, 540);
		game.frames(60);
		assertFalse(ScreensTest.flag(game, "levelSelectOpen"));
		game.tap(960, 540);
		int frames = 0;
		while (!ScreensTest.flag(game, "levelSelectOpen") && frames < 100) {
			assertTrue(GameScreen.mainMenuOpen);
			game.frame();
			frames++;
		}
		assertTrue(frames >= 48 && frames <= 52, "frames " + frames);
		// Level select fades in and takes no level meanwhile; picked once it is idle, the level
		// loads only once the fade-out is over.
		game.tap(560, 770);
		game.frames(60);
		assertFalse(ScreensTest.flag(game, "inGame"));
		game.tap(560, 770);
		game.frames(45);
		assertFalse(ScreensTest.flag(game, "inGame"));
		game.frames(10);
		assertTrue(ScreensTest.flag(game, "inGame"));
	}
}
