/*
 * A saved character index 3 makes the title lead straight to the game modes. The test checks the
 * player named BUTCH and five NPCs, enters the quick match, comes back with the back button, and
 * then enters the tournament.
 */
package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.bulldozer.scenes.ChallengeSelectScene;
import com.hg.bulldozer.scenes.GameModeSelectionScene;
import com.hg.bulldozer.scenes.TournamentScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 2: a saved player goes forward from the title to the game modes, then to either mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class ReturningPlayerJobTest {

	@Test
	public void theSavedPlayerChoosesQuickMatchOrTournament() throws Exception {
		// The value is saved before the app starts, so the title reads it as a returning player's
		// choice.
		JobRun.savedBefore("PLAYERCHARACTER", 3);
		JobRun.title();
		JobRun.forward();
		assertTrue(running() instanceof GameModeSelectionScene);
		assertEquals("BUTCH", Game.player.name);
		assertEquals(5, Game.npcs.size());

		Play.tapFrame("gamemode_match.png");
		run("frames 30");
		JobRun.forward();
		assertTrue(running() instanceof ChallengeSelectScene);

		Play.tapFrame("screens_button_back.png");
		// 120 frames let the back transition finish before the scene is checked.
		run("frames 120");
		assertTrue(running() instanceof GameModeSelectionScene);
		// the tournament has the focus on entry
		JobRun.forward();
		assertTrue(running() instanceof TournamentScene);
		// Mode 1 here is the tournament, and its player is the saved character 3.
		assertEquals(1, Game.currentGameMode);
		assertEquals(3, Game.tour.getPlayer());
	}
}
