package com.mitemex.advent;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.IntBuffer;
import java.nio.file.Files;
import org.mockito.ArgumentCaptor;

/**
 * Runs GameScreen as the launcher joins it, on a 1920 x 1080 screen with a mocked GL: create(),
 * then frames through render() on a clock that moves 1/60 s a frame, input through InputHandler.
 * Sounds and music are mocks, and a test can bring maps of its own (see play).
 */
final class Game {
	static final File SAVES = newFolder();
	final DesktopAds ads = spy(new DesktopAds());
	final DesktopGameServices services = new DesktopGameServices();
	final GameScreen screen = new GameScreen(ads, services);
	final InputProcessor input;
	final GL20 gl = mock(GL20.class);
	final Music music = mock(Music.class);
	final Sound[] sounds = new Sound[27];
	private int soundIndex;
	private final HeadlessFiles files = spy(new HeadlessFiles());

	private static File newFolder() {
		try {
			return Files.createTempDirectory("advent-saves").toFile();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	Game() {
		GdxNativesLoader.load();
		Gdx.app = mock(Application.class);
		when(Gdx.app.getPreferences(anyString()))
				.thenAnswer(call -> new HeadlessPreferences(Gdx.files.absolute(new File(SAVES, call.getArgument(0)).getPath())));
		Gdx.files = files;
		Gdx.audio = mock(Audio.class);
		when(Gdx.audio.newSound(any())).thenAnswer(call -> sounds[soundIndex++] = mock(Sound.class));
		when(Gdx.audio.newMusic(any())).thenReturn(music);
		Gdx.graphics = mock(Graphics.class);
		when(Gdx.graphics.getWidth()).thenReturn(1920);
		when(Gdx.graphics.getHeight()).thenReturn(1080);
		Gdx.input = mock(Input.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		Gdx.gl = Gdx.gl20 = gl;
		// Each game starts from a new player's progress and a menu with no screen open.
		new File(SAVES, "com.mitemex.advent").delete();
		SaveData.lastName = SaveData.playerName = "local";
		SaveData.load();
		GameScreen.levelComplete = GameScreen.showResults = false;
		set("settingsOpen", false);
		set("levelSelectOpen", false);
		screen.create();
		ArgumentCaptor<InputProcessor> processor = ArgumentCaptor.forClass(InputProcessor.class);
		verify(Gdx.input).setInputProcessor(processor.capture());
		input = spy(processor.getValue());
		// Gdx.input.isTouched() answers true from a finger's touchDown to its touchUp.
		boolean[] touched = new boolean[1];
		doAnswer(call -> {
			touched[0] = true;
			return call.callRealMethod();
		}).when(input).touchDown(anyInt(), anyInt(), anyInt(), anyInt());
		doAnswer(call -> {
			touched[0] = false;
			return call.callRealMethod();
		}).when(input).touchUp(anyInt(), anyInt(), anyInt(), anyInt());
		when(Gdx.input.isTouched()).thenAnswer(call -> touched[0]);
	}

	/** One frame, 1/60 s after the last. */
	void frame() {
		set("pausedTotal", (Long) get("pausedTotal") - 1667);
		screen.render();
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** Runs frames until the condition holds, at most the given number of seconds of game time. */
	boolean until(java.util.function.BooleanSupplier condition, double seconds) {
		for (int i = 0; i < seconds * 60; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			frame();
		}
		return condition.getAsBoolean();
	}

	/** A tap at a point in design units (pixels here), measured from the bottom left. */
	void tap(float x, float y) {
		input.touchDown((int) x, (int) (1080 - y), 0, 0);
		frame();
		input.touchUp((int) x, (int) (1080 - y), 0, 0);
		frame();
	}

	/** A map given by its bottom rows (top first), padded with empty cells to at least 22 wide and 12 high. */
	static String[] map(String... rows) {
		String[] map = new String[Math.max(12, rows.length)];
		int width = 22;
		for (String row : rows) {
			width = Math.max(width, row.length());
		}
		for (int i = 0; i < map.length; i++) {
			int row = i - map.length + rows.length;
			map[i] = String.format("%-" + width + "s", row < 0 ? "" : rows[row]);
		}
		return map;
	}

	/** A new game playing such a map (its first frame, the menu reset, is run first, or it would undo the load). */
	static Game start(String... rows) {
		Game game = new Game();
		game.frame();
		game.play(map(rows));
		return game;
	}

	/** The main layer's tile at a column and a row counted from the bottom. */
	int tile(int col, int row) {
		Level level = get("level");
		return level.tiles[1][level.height - 1 - row][col];
	}

	/**
	 * Starts play on a map of the test's own, drawn a character a cell with the top row first (see
	 * TestMap), as if it had been picked in level select.
	 */
	void play(String... rows) {
		try {
			File map = File.createTempFile("test", ".map");
			Files.write(map.toPath(), TestMap.build(rows));
			doReturn(Gdx.files.absolute(map.getPath())).when(files).internal("level/" + map.getName());
			java.util.ArrayList<String> names = get("levelNames");
			names.add(map.getName());
			set("levelNumber", names.size() - 1);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		GameScreen.mainMenuOpen = false;
		set("loadLevelRequested", true);
		frame();
	}

	void key(int keycode, boolean down) {
		if (down) {
			input.keyDown(keycode);
		} else {
			input.keyUp(keycode);
		}
	}

	@SuppressWarnings("unchecked")
	<T> T get(String name) {
		try {
			return (T) field(name).get(screen);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets a field of the screen, or a static one. */
	void set(String name, Object value) {
		try {
			field(name).set(screen, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(String name) throws NoSuchFieldException {
		Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	Object call(String name) {
		try {
			Method method = GameScreen.class.getDeclaredMethod(name);
			method.setAccessible(true);
			return method.invoke(screen);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	Boss hero() {
		return get("hero");
	}
}
