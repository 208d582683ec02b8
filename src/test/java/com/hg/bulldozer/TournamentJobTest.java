/*
 * Starts from a save holding a tournament in progress for character 2, and checks that the
 * tournament scene resumes with the saved enemy order and current enemy. It then taps the player's
 * portrait: rejecting the popup keeps the tournament, while accepting goes to character creation,
 * and coming forward from there starts a fresh five-enemy tournament whose first enemy is current
 * and saved.
 */
package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.scenes.CharacterCreationScene;
import com.hg.bulldozer.scenes.TournamentScene;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 4: the saved tournament resumes; changing the fighter warns first and drops it only on yes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class TournamentJobTest {

	@Test
	public void aTournamentInProgressResumesAndIsLostOnlyOnYes() throws Exception {
		// OAKLAND has beaten BUTCH (3), the first of five, and faces RICK (4) next: winning a
		// match takes minutes of play, so the earlier run's file says so.
		JobRun.savedBefore("PLAYERCHARACTER", 2, "TOURNAMENTPLAYER", 2, "TOURNAMENTENEMYCHARACTER0", 3,
				"TOURNAMENTENEMYCHARACTER1", 4, "TOURNAMENTENEMYCHARACTER2", 0, "TOURNAMENTENEMYCHARACTER3", 5,
				"TOURNAMENTENEMYCHARACTER4", 1, "TOURNAMENTCURRENTENEMY", 4);
		JobRun.title();
		JobRun.forward();
		Play.tapFrame("gamemode_tournament.png");
		run("frames 120");
		assertTrue(running() instanceof TournamentScene);
		assertEquals(Arrays.asList(3, 4, 0, 5, 1), Game.tour.getEnemies());
		assertEquals(4, Game.tour.getCurrentEnemy());
		assertNotNull(Play.find(running(), "tournament_portrait_frame_x.png"));

		// The player's own portrait, found by the player's frame name, asks through a popup before
		// anything changes.
		Play.tapFrame(Game.player.frameName);
		run("frames 30");
		assertTrue(Popup.isActive);
		Play.tapFrame("popup_reject.png");
		run("frames 30");
		assertFalse(Popup.isActive);
		assertTrue(running() instanceof TournamentScene);
		// Rejecting leaves the current enemy at 4.
		assertEquals(4, Game.tour.getCurrentEnemy());

		Play.tapFrame(Game.player.frameName);
		run("frames 30");
		Play.tapFrame("popup_accept.png");
		run("frames 60");
		assertTrue(running() instanceof CharacterCreationScene);
		JobRun.forward();
		assertTrue(running() instanceof TournamentScene);
		// The new list again has five enemies, its first is current, and that choice is already in
		// the save.
		assertEquals(5, Game.tour.getEnemies().size());
		assertEquals((int) Game.tour.getEnemies().get(0), Game.tour.getCurrentEnemy());
		assertEquals(Game.tour.getCurrentEnemy(), JobRun.saved().getIntValue("TOURNAMENTCURRENTENEMY"));
	}
}
