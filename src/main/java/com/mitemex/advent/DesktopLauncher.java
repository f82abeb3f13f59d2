package com.mitemex.advent;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the desktop build in a 16:9 window, with the desktop stand-ins for ads and game services.
 */
public final class DesktopLauncher {

	private DesktopLauncher() {
	}

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Advent");
		config.setWindowedMode(1280, 720);
		new Lwjgl3Application(new GameScreen(new DesktopAds(), new DesktopGameServices()), config);
	}
}
