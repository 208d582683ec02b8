/*
 * Enters the shop from the power-ups and checks its seven boards by frame name. A tap in the
 * screen centre buys the board in view: unpaid it changes nothing and leaves no queued item, while
 * paid it adds $77000 to both money and save. Page 5 starts the offer wall activity, and page 6
 * unlocks all pickups without touching money.
 */
package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hg.android.dlc.PaidBilling;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.scenes.ShopScene;
import com.hg.bulldozer.utils.Configuration;
import com.hg.bulldozer.utils.Savegame;
import com.sponsorpay.sdk.android.publisher.OfferWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The shop from the power-up screen: its boards, an unpaid purchase, then paid ones credited once each. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class ShopJobTest {

	@Test
	public void shopShowsItsBoardsAndCreditsOnlyPaidPurchasesOnce() throws Exception {
		JobRun.powerUps();
		Play.tapFrame("pickupscreen_market_button.png");
		run("frames 60");
		assertTrue(running() instanceof ShopScene);
		for (String board : new String[] { "money_1", "money_2", "money_3", "money_4", "sponsorpay", "powerups", "ads" })
			assertNotNull(board, Play.find(running(), "market_package_" + board + ".png"));
		String shop = Play.dump();
		assertTrue(shop, shop.contains("A safe full of money."));

		// page 4, the biggest money pack: unpaid, the store's "cancelled" frees it again and credits nothing
		int money = PC.getMoney();
		// The tap at 400,240 is the middle of the 800 by 480 screen, where the board in view sits.
		tapBoard();
		assertEquals(money, PC.getMoney());
		assertNull(ShadowToast.getLatestToast());
		// No purchase of buy_money_04 may stay queued once it has been cancelled.
		assertFalse(Main.instance.iapHelper.isItemQueued("buy_money_04"));

		// From here on, purchases count as paid, as the asserts below expect.
		PaidBilling.set(true);
		tapBoard();
		// The credit must land both in the live money and in the saved value.
		assertEquals(money + 77000, PC.getMoney());
		assertEquals(money + 77000, JobRun.saved().getIntValue(Savegame.SAVEGAME_MONEY));

		JobRun.swipeTo(5); // the offer wall
		// Clearing the started activities makes the next one read come from this tap.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		tapBoard();
		Intent wall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OfferWallActivity.class.getName(), wall.getComponent().getClassName());

		JobRun.swipeTo(6); // unlock all
		tapBoard();
		assertTrue(Main.instance.pickupsAreUnlocked);
		for (String key : Configuration.SPONSOR_PAY_UNLOCKS)
			assertEquals(key, 1, JobRun.saved().getIntValue(key));
		assertEquals(1, JobRun.saved().getIntValue("IAPP_ALL_PICKUPS_UNLOCKED"));
		// Unlocking leaves money at the earlier total, so the paid pack was credited once only.
		assertEquals(money + 77000, PC.getMoney());
	}

	private static void tapBoard() throws Exception {
		// Toasts are reset so one from an earlier tap cannot satisfy later checks; 20 frames let
		// the purchase run through.
		ShadowToast.reset();
		run("tap 400 240", "frames 20");
	}
}
