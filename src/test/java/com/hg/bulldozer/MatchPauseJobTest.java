package com.hg.bulldozer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.bulldozer.layers.HudLayer;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.objects.Pickup;
import com.hg.bulldozer.scenes.ChallengeSelectScene;
import com.hg.bulldozer.scenes.PowerUpSelection;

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
		MatchRun.toLoadingScreen();
		MatchRun.play();
		Play.tapFrame("hud_button_pause.png");
		Play.exec("frames 20", System.out);
		assertTrue(HudLayer.isPaused);
		int left = MatchRun.game().getHudLayer().timer.getRemainingTime();
		Play.exec("frames 70", System.out);
		assertEquals(left, MatchRun.game().getHudLayer().timer.getRemainingTime());
		Play.tapFrame("pause_button_play.png");
		Play.exec("frames 20", System.out);
		assertFalse(HudLayer.isPaused);

		Play.exec("key BACK", System.out);
		Play.exec("frames 20", System.out);
		assertTrue(HudLayer.isPaused);
		int pickups = Pickup.pickupsLeft.size();
		Play.tapFrame("pause_button_repeat.png");
		MatchRun.waitFor("screens_button_play.png");
		assertTrue(MatchRun.running() instanceof PowerUpSelection);
		assertEquals(pickups, ((PowerUpSelection) MatchRun.running()).crates.stream().filter(c -> c.type != -1).count());

		Play.exec("frames 60", System.out);
		Play.tapFrame("screens_button_play.png");
		MatchRun.waitFor("loadingscreen_speedometer_play.png");
		MatchRun.play();
		Play.exec("key BACK", System.out);
		Play.exec("frames 20", System.out);
		int money = PC.getMoney(), refund = Pickup.getMoneyFromLeftPickups();
		assertTrue(refund > 0);
		Play.tapFrame("pause_button_exit.png");
		for (int i = 0; i < 50 && !(MatchRun.running() instanceof ChallengeSelectScene); i++)
			Play.exec("frames 10", System.out);
		assertTrue(MatchRun.running() instanceof ChallengeSelectScene);
		assertEquals(money + refund, PC.getMoney());
	}
}
