/*
 * Turns libGDX touch and key events into shared input state. Each touch event stores the pointer's
 * position, unscaled with y counted upward, and sets one of three per-pointer flags. Arrow keys
 * set or clear pressed and held on the owner's four targets. Escape and back go to
 * GameScreen.requestBack, and every handler returns false so other processors still get the event.
 */
package com.mitemex.advent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

final class InputHandler extends InputAdapter {
	final GameScreen owner;

	InputHandler(GameScreen owner) {
		this.owner = owner;
	}

	@Override
	public final boolean touchDown(int x, int y, int ptr, int button) {
	    // Each touch event leaves exactly one of the three flags true for this pointer, and ptr
	    // indexes every array, so it must be within their length.
	    GameScreen.inputReleased[ptr] = true;
	    GameScreen.inputPressed[ptr] = false;
	    GameScreen.inputDown[ptr] = false;
		GameScreen.touchX[ptr] = (int) GameScreen.unscaleForInput(x);
		// Touch y counts from the top, so subtracting it from screenHeight makes it count from the
		// bottom before unscaling.
		GameScreen.touchY[ptr] = (int) GameScreen.unscaleForInput(GameScreen.screenHeight - y);
		return false;
	}

	@Override
	public final boolean touchUp(int x, int y, int ptr, int button) {
	    GameScreen.inputReleased[ptr] = false;
	    GameScreen.inputPressed[ptr] = true;
	    GameScreen.inputDown[ptr] = false;
		GameScreen.touchX[ptr] = (int) GameScreen.unscaleForInput(x);
		GameScreen.touchY[ptr] = (int) GameScreen.unscaleForInput(GameScreen.screenHeight - y);
		return false;
	}

	@Override
	public final boolean touchDragged(int x, int y, int ptr) {
	    GameScreen.inputReleased[ptr] = false;
	    GameScreen.inputPressed[ptr] = false;
	    GameScreen.inputDown[ptr] = true;
		GameScreen.touchX[ptr] = (int) GameScreen.unscaleForInput(x);
		GameScreen.touchY[ptr] = (int) GameScreen.unscaleForInput(GameScreen.screenHeight - y);
		return false;
	}

	@Override
	public final boolean keyDown(int keycode) {
		// A desktop has no back key, so Escape stands for it; as on a phone, a back key the game does
		// not catch also leaves the program.
		if (keycode == Input.Keys.ESCAPE) {
			if (!Gdx.input.isCatchKey(Input.Keys.BACK)) {
				Gdx.app.exit();
			}
			// Rewriting the code lets the back branch below handle Escape as well.
			keycode = Input.Keys.BACK;
		}
		// back key
		if (keycode == Input.Keys.BACK) {
			GameScreen.requestBack(owner);
		}
		// Arrow presses are dropped while paused, but keyUp still clears them, so no target stays
		// held.
		if (!owner.paused) {
			// arrow keys: up, down, left, right
			if (keycode == Input.Keys.UP) {
				owner.jumpTarget.pressed = owner.jumpTarget.held = true;
			}
			if (keycode == Input.Keys.DOWN) {
				owner.fireTarget.pressed = owner.fireTarget.held = true;
			}
			if (keycode == Input.Keys.LEFT) {
				owner.leftTarget.pressed = owner.leftTarget.held = true;
			}
			if (keycode == Input.Keys.RIGHT) {
				owner.rightTarget.pressed = owner.rightTarget.held = true;
			}

            // Runs on any key press while unpaused, not only arrows.
            GameScreen.enableKeyboardControl(owner);
		}
		return false;
	}

	@Override
	public final boolean keyUp(int keycode) {
		if (keycode == Input.Keys.UP) {
			owner.jumpTarget.pressed = owner.jumpTarget.held = false;
		}
		if (keycode == Input.Keys.DOWN) {
			owner.fireTarget.pressed = owner.fireTarget.held = false;
		}
		if (keycode == Input.Keys.LEFT) {
			owner.leftTarget.pressed = owner.leftTarget.held = false;
		}
		if (keycode == Input.Keys.RIGHT) {
			owner.rightTarget.pressed = owner.rightTarget.held = false;
		}

		return false;
	}

}
