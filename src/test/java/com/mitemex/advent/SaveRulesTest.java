/*
 * Checks SaveData's per-name rules by reflection over its static fields, where every non-final
 * int, int array and two-dimensional int array counts as a saved number. fill gives each of them a
 * distinct value and numbers reads them back as one flat list. Comparing lists after a load then
 * shows whether any slot was kept, reset or swapped.
 */
package com.mitemex.advent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** SaveData: what a new name starts with, and what each name keeps. */
class SaveRulesTest {

	/** Every saved number, in field order. */
	private static List<Integer> numbers() throws IllegalAccessException {
		List<Integer> numbers = new ArrayList<>();
		// Static fields are read with a null receiver, final fields are skipped, and fields of
		// other types, such as the String lastName, add nothing to the list.
		for (Field field : SaveData.class.getDeclaredFields()) {
			if (Modifier.isFinal(field.getModifiers())) {
				continue;
			}
			Object value = field.get(null);
			if (value instanceof Integer number) {
				numbers.add(number);
			} else if (value instanceof int[] row) {
				Arrays.stream(row).forEach(numbers::add);
			} else if (value instanceof int[][] rows) {
				Arrays.stream(rows).flatMapToInt(Arrays::stream).forEach(numbers::add);
			}
		}
		return numbers;
	}

	/** Gives every saved number a value of its own, counting up from start. */
	private static void fill(int start) throws IllegalAccessException {
		for (Field field : SaveData.class.getDeclaredFields()) {
			if (Modifier.isFinal(field.getModifiers())) {
				continue;
			}
			Object value = field.get(null);
			// Arrays are written in place through the reference that field.get returned, so only a
			// plain int field needs setInt; start keeps counting across fields, so fill(7) gives
			// the first slot 7, the next 8, and no two slots share a value.
			if (value instanceof Integer) {
				field.setInt(null, start++);
			} else if (value instanceof int[] row) {
				for (int i = 0; i < row.length; i++) {
					row[i] = start++;
				}
			} else if (value instanceof int[][] rows) {
				for (int[] row : rows) {
					for (int i = 0; i < row.length; i++) {
						row[i] = start++;
					}
				}
			}
		}
	}

	@Test
	void aNewNameStartsOnLevelOneWithFiveLivesFullEnergyAndFullVolume() throws IllegalAccessException {
		new Game();
		fill(7);
		SaveData.lastName = "nobody";
		// The name was never saved, so load must overwrite every filled value; fill(7) ensured
		// none was zero beforehand.
		SaveData.load();
		assertArrayEquals(new int[] {1, 1, 1}, SaveData.levelsUnlocked);
		assertArrayEquals(new int[] {5, 5, 5}, SaveData.healthCount);
		assertArrayEquals(new int[] {5000, 5000, 5000}, SaveData.energyAmount);
		assertEquals(10, SaveData.soundVolume);
		assertEquals(10, SaveData.musicVolume);
		for (int[] slots : new int[][] {SaveData.levelsUnlocked, SaveData.healthCount, SaveData.energyAmount}) {
			Arrays.fill(slots, 0);
		}
		SaveData.soundVolume = SaveData.musicVolume = 0;
		assertTrue(numbers().stream().allMatch(number -> number == 0), numbers().toString());
	}

	@Test
	void eachNameKeepsItsOwnAndTheLastSavedNameIsRemembered() throws IllegalAccessException {
		new Game();
		fill(1000);
		List<Integer> anna = numbers();
		SaveData.save("anna");
		fill(5000);
		List<Integer> ben = numbers();
		SaveData.save("ben");
		assertEquals("ben", Gdx.app.getPreferences("com.mitemex.advent").getString("lastName"));
		// load reads lastName, whoever plays.
		SaveData.playerName = "ben";
		SaveData.lastName = "anna";
		SaveData.load();
		assertEquals(anna, numbers());
		SaveData.lastName = "ben";
		SaveData.load();
		assertEquals(ben, numbers());
	}
}
