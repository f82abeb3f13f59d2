package com.mitemex.advent;

final class InputHandler implements com.badlogic.gdx.o {
	final GameScreen owner;

	private InputHandler(GameScreen owner) {
		super();
		this.owner = owner;
	}

	InputHandler(GameScreen owner, byte b) {
		this(owner);
	}

	@Override
	public final boolean b(int x, int y, int ptr) {
	    // Exactly one of the three pointer flags is true per pointer; ptr indexes the arrays
	    // directly.
	    GameScreen.pointerDown[ptr] = true;
	    GameScreen.pointerUp[ptr] = false;
	    GameScreen.pointerDragged[ptr] = false;
		GameScreen.touchX[ptr] = (int) GameScreen.FloatToInt(x);
		// Flips y against screenHeight: with height 800, a y of 100 is stored as 700.
		GameScreen.touchY[ptr] = (int) GameScreen.FloatToInt(GameScreen.screenHeight - y);
		return false;
	}

	@Override
	public final boolean a(int x, int y, int ptr) {
	    GameScreen.pointerDown[ptr] = false;
	    GameScreen.pointerUp[ptr] = true;
	    GameScreen.pointerDragged[ptr] = false;
		GameScreen.touchX[ptr] = (int) GameScreen.FloatToInt(x);
		GameScreen.touchY[ptr] = (int) GameScreen.FloatToInt(GameScreen.screenHeight - y);
		return false;
	}

	@Override
	public final boolean c(int x, int y, int ptr) {
	    GameScreen.pointerDown[ptr] = false;
	    GameScreen.pointerUp[ptr] = false;
	    GameScreen.pointerDragged[ptr] = true;
		GameScreen.touchX[ptr] = (int) GameScreen.FloatToInt(x);
		GameScreen.touchY[ptr] = (int) GameScreen.FloatToInt(GameScreen.screenHeight - y);
		return false;
	}

	@Override
	public final boolean a(int keycode) {
		// back key
		if (4 == keycode) {
			// Handled before the pause check, so it works while paused.
			owner.handleBackKey();
		}
		if (!GameScreen.paused) {
			// arrow keys: up, down, left, right
			if (keycode == 19) {
				owner.keyUp.active = owner.keyUp.done = true;
			}
			if (keycode == 20) {
				owner.keyDown.active = owner.keyDown.done = true;
			}
			if (keycode == 21) {
				owner.keyLeft.active = owner.keyLeft.done = true;
			}
			if (keycode == 22) {
				owner.keyRight.active = owner.keyRight.done = true;
			}

            // Called for every key press while not paused, arrows or not.
            owner.handlePlayingInputDown();
		}
		return false;
	}

	@Override
	public final boolean b(int keycode) {
		// Release clears the arrow flags even while paused, so keys cannot stay set after a pause.
		if (keycode == 19) {
			owner.keyUp.active = owner.keyUp.done = false;
		}
		if (keycode == 20) {
			owner.keyDown.active = owner.keyDown.done = false;
		}
		if (keycode == 21) {
			owner.keyLeft.active = owner.keyLeft.done = false;
		}
		if (keycode == 22) {
			owner.keyRight.active = owner.keyRight.done = false;
		}

		return false;
	}

}
