package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hg.bulldozer.objects.Popup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Part 5: the first match shows the controls hint, then the game-goals hint; taps close them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class MatchHintPopupsJobTest {

	@Test
	public void firstMatchShowsHowToPlayPopupsOneAndTwoWhichCloseOnTap() throws Exception {
		JobRun.powerUps();
		JobRun.loading();
		Play.tapFrame("loadingscreen_speedometer_play.png");
		run("frames 30");
		assertTrue(Popup.isActive);
		Play.tapFrame("hint_1.png");
		run("frames 30");
		assertNull(Play.find(running(), "hint_1.png"));
		Play.tapFrame("hint_2.png");
		run("frames 30");
		assertFalse(Popup.isActive);
		assertNull(Play.find(running(), "hint_2.png"));
		assertFalse(Game.showHintScreens);
		run("frames 210");
		assertTrue(Game.isIngame);
		assertNotNull(Play.find(running(), "hud_button_pause.png"));
	}
}
