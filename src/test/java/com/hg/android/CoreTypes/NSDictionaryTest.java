/*
 * Checks the NSDictionary file round trip under Robolectric: typed values written to a plist come
 * back with their types, and a file never written reads as null.
 */
package com.hg.android.CoreTypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NSDictionaryTest {

	/**
	 * Both the write and the read take this context, so the same file name reaches the same stored
	 * file.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Savegame stores boxed longs, floats and booleans and reads them back after a restart. */
	@Test
	public void savegameValuesSurviveWriteAndRead() {
		NSDictionary saved = new NSDictionary();
		saved.setObject("SAVEGAME_MONEY", 8000L);
		// This value is above the int range (1300000000123 > 2147483647), so it checks that a long
		// is not cut down to an int on the way through the file.
		saved.setObject("ENEMY0SEED", 1300000000123L);
		saved.setObject("sfxBar", 0.8f);
		saved.setObject("vibra", false);
		// The characters < and & have a meaning in markup, and the string must come back
		// unchanged.
		saved.setObject("NAME", "a < b & c");
		saved.writeToFile(context, "savegame.plist");

		NSDictionary read = NSDictionary.dictionaryWithContentsOfFile(context, "savegame.plist");
		assertEquals(8000, read.getIntValue("SAVEGAME_MONEY"));
		assertEquals(1300000000123L, read.objectForKey("ENEMY0SEED"));
		assertEquals(0.8f, read.getFloatValue("sfxBar"), 0);
		assertTrue(read.objectForKey("vibra") != null && !read.getBooleanValue("vibra"));
		assertEquals("a < b & c", read.getStringValue("NAME"));
		// A key never written gives null from objectForKey but 0 from getIntValue.
		assertNull(read.objectForKey("MusicBar"));
		assertEquals(0, read.getIntValue("MusicBar"));
	}

	/** A first run has no savegame: the read gives null, so Savegame starts an empty one. */
	@Test
	public void missingFileGivesNull() {
		assertNull(NSDictionary.dictionaryWithContentsOfFile(context, "nothing.plist"));
	}
}
