/*
 * Takes a new user through the power-ups into a match's loading layer and checks what it shows:
 * both fighters' frames and at least one tip. Then a first match's two hint popups close on taps
 * in order, and 3-2-1-Go clears the loading layer and sets the clock running.
 */
package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.bulldozer.layers.HudLayer;
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.scenes.GameScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Part 1: the match opens behind the loading layer, Play appears, a first match's hints close on taps, 3-2-1-Go starts the clock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class MatchStartJobTest {

	@Test
	public void loadingLayerShowsBothFightersAndATipThenTheFirstMatchHintsCloseOnTapsAndGoStartsTheClock() throws Exception {
		JobRun.powerUps();
		JobRun.loading();
		assertTrue(running() instanceof GameScene);
		assertNotNull(Play.find(running(), Game.player.frameName));
		assertNotNull(Play.find(running(), Game.currentEnemy.frameName));
		String shown = Play.dump();
		boolean hint = false;
		// Looks up HINT1 to HINT25 in R.string by reflection and passes if the dump holds any one
		// of them as a quoted text, since the layer shows a single tip.
		for (int i = 1; i <= 25; i++)
			hint |= shown.contains("\"" + ResHandler.getString(R.string.class.getField("HINT" + i).getInt(null)) + "\"");
		assertTrue(hint);
		// Play on the loading layer brings up the first-match hints before the countdown.
		Play.tapFrame("loadingscreen_speedometer_play.png");
		run("frames 30");
		// a first match shows the controls hint, then the game-goals hint; taps close them
		assertTrue(Popup.isActive);
		Play.tapFrame("hint_1.png");
		run("frames 30");
		assertNull(Play.find(running(), "hint_1.png"));
		Play.tapFrame("hint_2.png");
		run("frames 30");
		assertFalse(Popup.isActive);
		assertNull(Play.find(running(), "hint_2.png"));
		assertFalse(Game.showHintScreens);

		// 3-2-1-Go takes the loading layer away
		for (int i = 0; i < 100 && Play.find(running(), "loadingscreen_background_top.png") != null; i++)
			run("frames 10");
		// The loop above waits at most 100 times 10 frames for the countdown to take the layer
		// away.
		assertNull(Play.find(running(), "loadingscreen_background_top.png"));
		assertTrue(Game.isIngame);
		assertNotNull(Play.find(running(), "hud_button_pause.png"));
		assertFalse(HudLayer.isPaused);
		// Seventy frames later the remaining time must be smaller, so the clock runs once Go has
		// shown.
		int left = JobRun.game().getHudLayer().timer.getRemainingTime();
		run("frames 70");
		assertTrue(JobRun.game().getHudLayer().timer.getRemainingTime() < left);
	}
}
