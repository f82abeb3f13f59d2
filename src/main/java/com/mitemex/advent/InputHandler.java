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
	    GameScreen.inputReleased[ptr] = true;
	    GameScreen.inputPressed[ptr] = false;
	    GameScreen.inputDown[ptr] = false;
		GameScreen.touchX[ptr] = (int) GameScreen.unscaleForInput(x);
		// Flips y against screenHeight: with height 800, a y of 100 is stored as 700.
		GameScreen.touchY[ptr] = (int) GameScreen.unscaleForInput(GameScreen.screenHeight - y);
		return false;
	}

	@Override
	public final boolean a(int x, int y, int ptr) {
	    GameScreen.inputReleased[ptr] = false;
	    GameScreen.inputPressed[ptr] = true;
	    GameScreen.inputDown[ptr] = false;
		GameScreen.touchX[ptr] = (int) GameScreen.unscaleForInput(x);
		GameScreen.touchY[ptr] = (int) GameScreen.unscaleForInput(GameScreen.screenHeight - y);
		return false;
	}

	@Override
	public final boolean c(int x, int y, int ptr) {
	    GameScreen.inputReleased[ptr] = false;
	    GameScreen.inputPressed[ptr] = false;
	    GameScreen.inputDown[ptr] = true;
		GameScreen.touchX[ptr] = (int) GameScreen.unscaleForInput(x);
		GameScreen.touchY[ptr] = (int) GameScreen.unscaleForInput(GameScreen.screenHeight - y);
		return false;
	}

	@Override
	public final boolean a(int keycode) {
		// back key
		if (4 == keycode) {
			// Handled before the pause check, so it works while paused.
			GameScreen.requestBack(owner);
		}
		if (!owner.paused) {
			// arrow keys: up, down, left, right
			if (keycode == 19) {
				owner.jumpTarget.pressed = owner.jumpTarget.held = true;
			}
			if (keycode == 20) {
				owner.fireTarget.pressed = owner.fireTarget.held = true;
			}
			if (keycode == 21) {
				owner.leftTarget.pressed = owner.leftTarget.held = true;
			}
			if (keycode == 22) {
				owner.rightTarget.pressed = owner.rightTarget.held = true;
			}

            // Called for every key press while not paused, arrows or not.
            GameScreen.enableKeyboardControl(owner);
		}
		return false;
	}

	@Override
	public final boolean b(int keycode) {
		// Release clears the arrow flags even while paused, so keys cannot stay set after a pause.
		if (keycode == 19) {
			owner.jumpTarget.pressed = owner.jumpTarget.held = false;
		}
		if (keycode == 20) {
			owner.fireTarget.pressed = owner.fireTarget.held = false;
		}
		if (keycode == 21) {
			owner.leftTarget.pressed = owner.leftTarget.held = false;
		}
		if (keycode == 22) {
			owner.rightTarget.pressed = owner.rightTarget.held = false;
		}

		return false;
	}

}
