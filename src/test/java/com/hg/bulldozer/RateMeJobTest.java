package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.utils.Tb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Random;

/** After a match at XP level 10 the rate-me prompt and its link; back at the power-ups the remove-ads prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class RateMeJobTest {

	@Test
	public void levelEndAtLevelTenAsksForRatingThenPowerUpsOfferRemovingAds() throws Exception {
		JobRun.powerUps();
		// Level 10 takes a player many matches; the test gives the XP of level 10 before this one.
		PC.setXP(PC.getNextLevelXP(10));
		JobRun.loading();
		JobRun.go();
		JobRun.levelEnd();
		run("frames 60");
		assertEquals("Do you like the game? Please rate it.", message());
		run("click button1");
		Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), rate.getDataString());

		// After a match with ads on and money to spare the power-ups offer removing the ads one time in
		// three; the test makes the draw come out so.
		Tb.rand = new Random() {
			@Override
			public int nextInt(int bound) {
				return bound == 3 ? 0 : super.nextInt(bound);
			}
		};
		JobRun.levelEndToPowerUps();
		run("frames 60");
		assertEquals("Remove the ads from the game?", message());
	}

	private static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}
}
