// Stand-in for libGDX's InputProcessor under the shrunk name o: the calls the game implements. h.d.a(o) hands
// them on from a real InputProcessor.
package com.badlogic.gdx;

public interface o {

	/** keyDown */
	boolean a(int keycode);

	/** keyUp */
	boolean b(int keycode);

	/** touchDown */
	boolean b(int x, int y, int pointer);

	/** touchUp */
	boolean a(int x, int y, int pointer);

	/** touchDragged */
	boolean c(int x, int y, int pointer);
}
