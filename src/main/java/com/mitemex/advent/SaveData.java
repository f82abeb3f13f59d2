/*
 * Keeps each save slot's progress arrays and the settings in static fields, and stores them in
 * libGDX Preferences under keys that start with a name and a dot. The static block runs on the
 * first use of the class: it reads lastName, falling back to playerName, and loads under that
 * name, so Gdx.app must be set before anything touches SaveData. save writes every field under a
 * given name and records that name as lastName; load reads all fields back under lastName.
 * SLOT_NAMES, slotValues() and SLOT_DEFAULTS are matched by index, so their orders must agree.
 */
package com.mitemex.advent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Progress per save slot, and the settings, kept in libGDX Preferences under a player's name. The
 * first use loads what the last run saved, under the name it saved last.
 */
final class SaveData {
	/**
	 * SLOTS sizes every per-slot array and the first dimension of bestTimes; LEVELS sets its
	 * second dimension and how many level keys save and load loop over.
	 */
	private static final int SLOTS = 3, LEVELS = 100;
	static int currentSlot;
	static String playerName = "local";
	static String lastName;
	static int soundVolume, musicVolume, selectedIndex, levelsDone;
	/**
	 * Eight x,y pairs; save and load loop over savedPoints.length, so changing the 8 changes how
	 * many keys they use.
	 */
	static int[][] savedPoints = new int[8][2];
	static int[] levelsUnlocked = new int[SLOTS], healthCount = new int[SLOTS], energyAmount = new int[SLOTS],
			score = new int[SLOTS], upgradeA = new int[SLOTS], upgradeB = new int[SLOTS], upgradeC = new int[SLOTS],
			totalStars = new int[SLOTS], statJumps = new int[SLOTS], statShots = new int[SLOTS],
			statShots2 = new int[SLOTS], statCoinsA = new int[SLOTS], statCoinsB = new int[SLOTS],
			statKills = new int[SLOTS], statKillsA = new int[SLOTS], statKillsB = new int[SLOTS],
			statKillsC = new int[SLOTS], statKillsD = new int[SLOTS], statKillsE = new int[SLOTS];
	// bestTimes holds the best star count per level, indexed by level - 1.
	static int[][] bestTimes = new int[SLOTS][LEVELS];
	/**
	 * Entry i names the array that slotValues() returns at index i, and SLOT_DEFAULTS[i] is that
	 * array's default. A key is prefix + name + slot, e.g. "local.score2"; a new array must go in
	 * the same position in all three places.
	 */
	private static final String[] SLOT_NAMES = {"levelsUnlocked", "healthCount", "energyAmount", "score", "upgradeA",
			"upgradeB", "upgradeC", "totalStars", "statJumps", "statShots", "statShots2", "statCoinsA", "statCoinsB",
			"statKills", "statKillsA", "statKillsB", "statKillsC", "statKillsD", "statKillsE"};
	// A new player starts on level 1 with 5 lives and full energy.
	private static final int[] SLOT_DEFAULTS = {1, 5, 5000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	static {
		// lastName is stored without any prefix, so this read works before any name is known.
		lastName = preferences().getString("lastName", playerName);
		load();
	}

	private SaveData() {
	}

	private static Preferences preferences() {
		return Gdx.app.getPreferences("com.mitemex.advent");
	}

	/**
	 * Returns the arrays themselves, so load's writes into values[i][slot] change the static
	 * fields. The array is built on each call, so it always reflects the current field references.
	 */
	private static int[][] slotValues() {
		return new int[][] {levelsUnlocked, healthCount, energyAmount, score, upgradeA, upgradeB, upgradeC, totalStars,
				statJumps, statShots, statShots2, statCoinsA, statCoinsB, statKills, statKillsA, statKillsB, statKillsC,
				statKillsD, statKillsE};
	}

	/**
	 * Writes everything under the given name, which the next start loads.
	 */
	static void save(String name) {
		Preferences preferences = preferences();
		// With name "local", the sound volume goes under "local.soundVolume".
		String prefix = name + ".";
		preferences.putInteger(prefix + "currentSlot", currentSlot);
		preferences.putInteger(prefix + "soundVolume", soundVolume);
		preferences.putInteger(prefix + "musicVolume", musicVolume);
		preferences.putInteger(prefix + "selectedIndex", selectedIndex);
		preferences.putInteger(prefix + "levelsDone", levelsDone);
		for (int point = 0; point < savedPoints.length; point++) {
			preferences.putInteger(prefix + "savedPointX" + point, savedPoints[point][0]);
			preferences.putInteger(prefix + "savedPointY" + point, savedPoints[point][1]);
		}
		int[][] values = slotValues();
		for (int slot = 0; slot < SLOTS; slot++) {
			for (int i = 0; i < SLOT_NAMES.length; i++) {
				preferences.putInteger(prefix + SLOT_NAMES[i] + slot, values[i][slot]);
			}
			for (int level = 0; level < LEVELS; level++) {
				// The dot separates slot from level, so slot 1, level 12 is stored under
				// "bestTimes1.12".
				preferences.putInteger(prefix + "bestTimes" + slot + "." + level, bestTimes[slot][level]);
			}
		}
		// Only the preferences entry changes here; the static lastName keeps its old value, so a
		// later load() in the same run reads under the old name until lastName is set.
		preferences.putString("lastName", name);
		// Without flush the puts may not reach storage.
		preferences.flush();
	}

	/**
	 * Reads everything saved under lastName; what was never saved takes its default.
	 */
	static void load() {
		Preferences preferences = preferences();
		String prefix = lastName + ".";
		currentSlot = preferences.getInteger(prefix + "currentSlot", 0);
		soundVolume = preferences.getInteger(prefix + "soundVolume", 10);
		musicVolume = preferences.getInteger(prefix + "musicVolume", 10);
		selectedIndex = preferences.getInteger(prefix + "selectedIndex", 0);
		levelsDone = preferences.getInteger(prefix + "levelsDone", 0);
		for (int point = 0; point < savedPoints.length; point++) {
			savedPoints[point][0] = preferences.getInteger(prefix + "savedPointX" + point, 0);
			savedPoints[point][1] = preferences.getInteger(prefix + "savedPointY" + point, 0);
		}
		int[][] values = slotValues();
		for (int slot = 0; slot < SLOTS; slot++) {
			for (int i = 0; i < SLOT_NAMES.length; i++) {
				// A key that was never saved takes its default, e.g. healthCount 5, energyAmount
				// 5000 and levelsUnlocked 1.
				values[i][slot] = preferences.getInteger(prefix + SLOT_NAMES[i] + slot, SLOT_DEFAULTS[i]);
			}
			for (int level = 0; level < LEVELS; level++) {
				bestTimes[slot][level] = preferences.getInteger(prefix + "bestTimes" + slot + "." + level, 0);
			}
		}
	}
}
