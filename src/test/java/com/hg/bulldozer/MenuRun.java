package com.hg.bulldozer;

import android.view.MotionEvent;

import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.support.GLThread;
import com.hg.bulldozer.utils.Savegame;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the menu job tests: lines of the start example, a finger's swipe, the saved game. */
public class MenuRun {

	public static void run(String... lines) throws Exception {
		for (String line : lines)
			Play.exec(line, System.out);
	}

	public static CCScene running() {
		return CCDirector.sharedDirector().runningScene();
	}

	/**
	 * A swipe as a finger makes it (the start example's drag has one move): 10 px a frame from
	 * x1,y1 to x2,y2 (screen pixels), held still at the end so it does not fling.
	 */
	public static void swipe(float x1, float y1, float x2, float y2) throws Exception {
		int steps = (int) (Math.hypot(x2 - x1, y2 - y1) / 10);
		GLThread.touch(Main.instance.renderer, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= steps; i++) {
			GLThread.touch(Main.instance.renderer, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps,
					y1 + (y2 - y1) * i / steps);
			run("frames 1");
		}
		GLThread.touch(Main.instance.renderer, MotionEvent.ACTION_MOVE, x2, y2);
		run("frames 1");
		GLThread.touch(Main.instance.renderer, MotionEvent.ACTION_UP, x2, y2);
		run("frames 60");
	}

	/**
	 * Writes the saved file of an earlier run (keys and values in pairs) before Play.start(): one
	 * JVM holds one start of the app, so the returning player's file is written here, in the game's
	 * own format, for the game to read at its start as on a second run.
	 */
	public static void savedBefore(Object... keysAndValues) {
		NSDictionary d = new NSDictionary();
		// the six opponents as the first run's character creation saves them
		for (int i = 0; i < 6; i++) {
			d.setObject(Savegame.ENEMY + i + Savegame.SEED, 1000L + i);
			d.setObject(Savegame.ENEMY + i + Savegame.LEVEL, 1L);
			d.setObject(Savegame.ENEMY + i + Savegame.CHARACTER, (long) i);
			d.setObject(Savegame.ENEMY + i + Savegame.HOUSETYPE, (long) (i % 3));
		}
		for (int i = 0; i < keysAndValues.length; i += 2)
			d.setObject((String) keysAndValues[i], ((Integer) keysAndValues[i + 1]).longValue());
		d.writeToFile(RuntimeEnvironment.getApplication(), "savegame.plist");
	}

	/** The game's saved file, as the game reads it. */
	public static NSDictionary saved() {
		return NSDictionary.dictionaryWithContentsOfFile(RuntimeEnvironment.getApplication(), "savegame.plist");
	}
}
