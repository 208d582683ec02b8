/*
 * Runs a new user into a first match, pauses it with the HUD button and resumes, pauses again with
 * the back key and restarts to the power-ups, then plays the next match and quits it from the
 * pause menu. The restart's filled crates stand for the pickups still left in the match, and the
 * sum of their shop prices is what the quit must pay back.
 */
package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.bulldozer.layers.HudLayer;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.objects.Pickup;
import com.hg.bulldozer.scenes.ChallengeSelectScene;
import com.hg.bulldozer.scenes.PowerUpSelection;
import com.hg.bulldozer.utils.Crate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Part 4: pause by button and back key; resume, restart to the power-ups, quit with a refund. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class MatchPauseJobTest {

	@Test
	public void pauseResumesRestartsToPowerUpsAndQuitsWithUnusedPickupsRefunded() throws Exception {
		JobRun.powerUps();
		JobRun.loading();
		JobRun.go();
		Play.tapFrame("hud_button_pause.png");
		run("frames 20");
		assertTrue(HudLayer.isPaused);
		// The clock's reading while paused; after 70 more frames it must not have moved.
		int left = JobRun.game().getHudLayer().timer.getRemainingTime();
		run("frames 70");
		assertEquals(left, JobRun.game().getHudLayer().timer.getRemainingTime());
		Play.tapFrame("pause_button_play.png");
		run("frames 20");
		assertFalse(HudLayer.isPaused);

		run("key BACK", "frames 20");
		assertTrue(HudLayer.isPaused);
		// Pickups still in the level at the restart; each should come back as one filled crate.
		int pickups = Pickup.pickupsLeft.size();
		Play.tapFrame("pause_button_repeat.png");
		JobRun.waitFor("screens_button_play.png");
		assertTrue(running() instanceof PowerUpSelection);
		// the unused pickups wait in the crates; quitting the next match pays back their prices
		int filled = 0, refund = 0;
		for (Crate crate : ((PowerUpSelection) running()).crates)
			if (crate.type != -1) {
				filled++;
				refund += JobRun.PRICES.get(crate.type);
			}
		assertEquals(pickups, filled);
		assertTrue(refund > 0);

		run("frames 60");
		JobRun.loading();
		JobRun.go();
		run("key BACK", "frames 20");
		// Read after the pause and before the exit, so the refund is the only change the last
		// check allows.
		int money = PC.getMoney();
		Play.tapFrame("pause_button_exit.png");
		for (int i = 0; i < 50 && !(running() instanceof ChallengeSelectScene); i++)
			run("frames 10");
		assertTrue(running() instanceof ChallengeSelectScene);
		assertEquals(money + refund, PC.getMoney());
	}
}
