/*
 * Reaches power-up selection with an empty purse, then taps a power-up box three times to open the
 * not-enough-money dialog and presses each of its buttons in turn. One button only closes the
 * dialog, one starts the offer wall activity, and one opens the shop with the money still at zero.
 */
package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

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
		JobRun.title();
		// Together with the next forward step, these lead from the title to power-up selection.
		JobRun.forward();
		JobRun.forward();
		// A new player has $8000; spending it all takes many matches, so the test empties the purse.
		PC.setMoneyUpdate(-PC.getMoney());
		JobRun.forward();
		assertTrue(running() instanceof PowerUpSelection);

		Dialog broke = buyPowerUp();
		run("click iDontWantMoneyForFree");
		assertFalse(broke.isShowing());
		assertTrue(running() instanceof PowerUpSelection);

		buyPowerUp();
		run("click getMoneyForFree");
		// The next started activity is read from the application's shadow, and its component must
		// name the offer wall class.
		assertEquals(OfferWallActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		buyPowerUp();
		run("click getMoneyByPaying", "frames 60");
		assertTrue(running() instanceof ShopScene);
		// Opening the shop leaves the balance at the zero set above.
		assertEquals(0, PC.getMoney());
	}

	private static Dialog buyPowerUp() throws Exception {
		PowerUpSelection scene = (PowerUpSelection) running();
		// boxInView gives the index of a box shown on screen, and tapping its sprite tries to buy
		// that power-up with no money.
		JobRun.tap(scene.sprites[JobRun.boxInView(scene)]);
		Dialog broke = ShadowDialog.getLatestDialog();
		// The latest dialog must be showing and must hold the getMoneyByPaying button, which marks
		// it as the not-enough-money dialog; when this fails, Play.dump() is the message.
		assertTrue(Play.dump(), broke != null && broke.isShowing() && broke.findViewById(R.id.getMoneyByPaying) != null);
		return broke;
	}
}
