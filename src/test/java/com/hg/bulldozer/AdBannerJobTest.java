package com.hg.bulldozer;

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
		PowerUpPath.start();
		assertTrue(Main.showAds);
		assertEquals(View.GONE, PowerUpPath.banner().getVisibility());
		PowerUpPath.toGo();
		assertEquals(View.VISIBLE, PowerUpPath.banner().getVisibility());
		assertEquals(1f, PowerUpPath.banner().getAlpha(), 0.01f);

		PowerUpPath.toLevelEnd();
		assertEquals(View.GONE, PowerUpPath.banner().getVisibility());

		// ads removed in the shop (the billing stand-in made paid by the test), then the next match
		PowerUpPath.levelEndToPowerUps();
		PaidBilling.set(true);
		Play.tapFrame("pickupscreen_market_button.png");
		Play.exec("frames 60", System.out);
		assertTrue(PowerUpPath.running() instanceof ShopScene);
		PowerUpPath.swipeTo(7);
		Play.exec("tap 400 240", System.out);
		Play.exec("frames 20", System.out);
		Play.exec("click button1", System.out);
		Play.exec("frames 10", System.out);
		assertFalse(Main.showAds);
		Play.tapFrame("screens_button_back.png");
		Play.exec("frames 60", System.out);
		PowerUpPath.toGo();
		assertEquals(View.GONE, PowerUpPath.banner().getVisibility());
	}
}
