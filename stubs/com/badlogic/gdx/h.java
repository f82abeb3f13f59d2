// Stand-in for libGDX's Gdx under the shrunk name h: each field hands on to the real Gdx.app, Gdx.graphics,
// Gdx.audio, Gdx.input, Gdx.files and Gdx.gl as they are when it is called.
package com.badlogic.gdx;

public final class h {
	public static final AppHandle a = new AppHandle();
	public static final GraphicsHandle b = new GraphicsHandle();
	public static final AudioHandle c = new AudioHandle();
	public static final InputHandle d = new InputHandle();
	public static final FilesHandle e = new FilesHandle();
	public static final com.badlogic.gdx.graphics.e g = new com.badlogic.gdx.graphics.e();

	private h() {
	}

	public static final class AppHandle {
		/** exit */
		public void d() {
			Gdx.app.exit();
		}
	}

	public static final class GraphicsHandle {
		/** width */
		public int a() {
			return Gdx.graphics.getWidth();
		}

		/** height */
		public int b() {
			return Gdx.graphics.getHeight();
		}
	}

	public static final class AudioHandle {
		/** newSound */
		public com.badlogic.gdx.b.c a(com.badlogic.gdx.c.a file) {
			return new com.badlogic.gdx.b.c(Gdx.audio.newSound(file.handle));
		}

		/** newMusic */
		public com.badlogic.gdx.b.a b(com.badlogic.gdx.c.a file) {
			return new com.badlogic.gdx.b.a(Gdx.audio.newMusic(file.handle));
		}
	}

	public static final class InputHandle {
		/** isTouched */
		public boolean a() {
			return Gdx.input.isTouched();
		}

		/** catches the back key, or lets it through */
		public void a(boolean catchBack) {
			Gdx.input.setCatchKey(Input.Keys.BACK, catchBack);
		}

		/**
		 * setInputProcessor. A desktop has no back key, so Escape stands for it; as on a phone, a back
		 * key the game does not catch also leaves the program.
		 */
		public void a(final o processor) {
			Gdx.input.setInputProcessor(new InputAdapter() {
				@Override
				public boolean keyDown(int keycode) {
					if (keycode == Input.Keys.ESCAPE && !Gdx.input.isCatchKey(Input.Keys.BACK)) {
						Gdx.app.exit();
					}
					return processor.a(keycode == Input.Keys.ESCAPE ? Input.Keys.BACK : keycode);
				}

				@Override
				public boolean keyUp(int keycode) {
					return processor.b(keycode == Input.Keys.ESCAPE ? Input.Keys.BACK : keycode);
				}

				@Override
				public boolean touchDown(int x, int y, int pointer, int button) {
					return processor.b(x, y, pointer);
				}

				@Override
				public boolean touchUp(int x, int y, int pointer, int button) {
					return processor.a(x, y, pointer);
				}

				@Override
				public boolean touchDragged(int x, int y, int pointer) {
					return processor.c(x, y, pointer);
				}
			});
		}
	}

	public static final class FilesHandle {
		/** internal */
		public com.badlogic.gdx.c.a a(String path) {
			return new com.badlogic.gdx.c.a(Gdx.files.internal(path));
		}
	}
}
