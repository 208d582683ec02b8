package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.bulldozer.scenes.ChallengeSelectScene;
import com.hg.bulldozer.scenes.CharacterCreationScene;
import com.hg.bulldozer.scenes.MenuScene;
import com.hg.bulldozer.scenes.SplashScene;
import com.hg.bulldozer.utils.Savegame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 1: the splash gives way to the title; a new user goes forward, picks a fighter in the carousel and is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class FirstStartJobTest {

	@Test
	public void theFighterSwipedToTheMiddleBecomesTheSavedPlayer() throws Exception {
		Play.start();
		run("frames 2");
		assertTrue(running() instanceof SplashScene);
		run("frames 300");
		assertTrue(running() instanceof MenuScene);
		JobRun.forward();
		assertTrue(running() instanceof CharacterCreationScene);
		assertEquals(6, Game.npcs.size());

		// OAKLAND is in the middle at first; one board to the left brings BUTCH
		JobRun.swipe(500, 440, 260, 440);
		// a double tap makes one player
		Play.tapFrame("screens_button_play.png");
		Play.tapFrame("screens_button_play.png");
		run("frames 60");

		// nothing chose a game mode yet, so the code goes on to the quick match
		assertTrue(running() instanceof ChallengeSelectScene);
		assertEquals("BUTCH", Game.player.name);
		assertEquals(5, Game.npcs.size());
		assertEquals(3, JobRun.saved().getIntValue("PLAYERCHARACTER"));
		assertEquals(8000, JobRun.saved().getIntValue(Savegame.SAVEGAME_MONEY));
	}
}
