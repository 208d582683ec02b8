package com.hg.bulldozer;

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
		MatchRun.toLoadingScreen();
		Play.tapFrame("loadingscreen_speedometer_play.png");
		Play.exec("frames 30", System.out);
		assertTrue(Popup.isActive);
		Play.tapFrame("hint_1.png");
		Play.exec("frames 30", System.out);
		assertNull(Play.find(MatchRun.running(), "hint_1.png"));
		Play.tapFrame("hint_2.png");
		Play.exec("frames 30", System.out);
		assertFalse(Popup.isActive);
		assertNull(Play.find(MatchRun.running(), "hint_2.png"));
		assertFalse(Game.showHintScreens);
		Play.exec("frames 210", System.out);
		assertTrue(Game.isIngame);
		assertNotNull(Play.find(MatchRun.running(), "hud_button_pause.png"));
	}
}
