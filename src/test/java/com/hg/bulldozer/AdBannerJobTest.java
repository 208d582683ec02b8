package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.hg.android.dlc.PaidBilling;
import com.hg.bulldozer.scenes.ShopScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** With ads on the banner fades in at Go and out at the match's end; after removing the ads none shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class AdBannerJobTest {

	@Test
	public void bannerFadesInAtGoAndOutAtTheEndOnlyWhileAdsAreOn() throws Exception {
		JobRun.powerUps();
		assertTrue(Main.showAds);
		assertEquals(View.GONE, JobRun.banner().getVisibility());
		JobRun.loading();
		JobRun.go();
		assertEquals(View.VISIBLE, JobRun.banner().getVisibility());
		assertEquals(1f, JobRun.banner().getAlpha(), 0.01f);

		JobRun.levelEnd();
		assertEquals(View.GONE, JobRun.banner().getVisibility());

		// ads removed in the shop (the billing stand-in made paid by the test), then the next match
		JobRun.levelEndToPowerUps();
		PaidBilling.set(true);
		Play.tapFrame("pickupscreen_market_button.png");
		run("frames 60");
		assertTrue(running() instanceof ShopScene);
		JobRun.swipeTo(7);
		run("tap 400 240", "frames 20", "click button1", "frames 10");
		assertFalse(Main.showAds);
		assertEquals(0, JobRun.saved().getIntValue("IAPP_NO_ADS"));
		Play.tapFrame("screens_button_back.png");
		run("frames 60");
		JobRun.loading();
		JobRun.go();
		assertEquals(View.GONE, JobRun.banner().getVisibility());
	}
}
