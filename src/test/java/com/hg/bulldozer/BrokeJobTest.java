package com.hg.bulldozer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.scenes.PowerUpSelection;
import com.hg.bulldozer.scenes.ShopScene;
import com.sponsorpay.sdk.android.publisher.OfferWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Buying a power-up without the money: the "not enough money" dialog and its three buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class BrokeJobTest {

	@Test
	public void brokeDialogRefusesOffersFreeMoneyOrOpensTheShop() throws Exception {
		Play.start();
		Play.exec("frames 300", System.out);
		Play.tapFrame("screens_button_play.png");
		Play.exec("frames 90", System.out);
		Play.tapFrame("screens_button_play.png");
		Play.exec("frames 90", System.out);
		// A new player has $8000; spending it all takes many matches, so the test empties the purse.
		PC.setMoneyUpdate(-PC.getMoney());
		Play.tapFrame("screens_button_play.png");
		Play.exec("frames 90", System.out);
		assertTrue(PowerUpPath.running() instanceof PowerUpSelection);

		Dialog broke = buyPowerUp();
		Play.exec("click iDontWantMoneyForFree", System.out);
		assertFalse(broke.isShowing());
		assertTrue(PowerUpPath.running() instanceof PowerUpSelection);

		buyPowerUp();
		Play.exec("click getMoneyForFree", System.out);
		assertEquals(OfferWallActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		buyPowerUp();
		Play.exec("click getMoneyByPaying", System.out);
		Play.exec("frames 60", System.out);
		assertTrue(PowerUpPath.running() instanceof ShopScene);
		assertEquals(0, PC.getMoney());
	}

	private static Dialog buyPowerUp() throws Exception {
		// the list scrolls; tap the cheapest power-up box that is on the screen
		for (String icon : new String[] { "power", "gravity", "boost", "dynamite", "timebonus", "shovel", "x2" }) {
			CCNode n = Play.find(PowerUpPath.running(), "pickupicon_" + icon + ".png");
			CGPoint c = n.convertToWorldSpace(CGGeometry.CGPointMake(n.contentSize().width / 2, n.contentSize().height / 2));
			if (c.x > 0 && c.x < 300 && c.y > 60 && c.y < 420) {
				Play.exec("tap " + c.x + " " + (480 - c.y), System.out);
				break;
			}
		}
		Play.exec("frames 30", System.out);
		Dialog broke = ShadowDialog.getLatestDialog();
		assertTrue(Play.dump(), broke != null && broke.isShowing() && broke.findViewById(R.id.getMoneyByPaying) != null);
		return broke;
	}
}
