package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.hg.bulldozer.layers.ObjectLayer;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.scenes.PowerUpSelection;
import com.hg.bulldozer.utils.Crate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: pickups are bought into the five crates and sold back; play takes them to the match. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class PowerUpsJobTest {

	@Test
	public void buySellAndTheMoneyAndCrateChecks() throws Exception {
		PowerUpSelection scene = JobRun.powerUps();
		run("frames 120");
		// with $8000 the scene fills all five crates at random, each for at most $1000
		int money = PC.getMoney();
		assertTrue(money >= 3000 && money < 8000);
		assertEquals(-1, types(scene).indexOf(-1));

		int box = JobRun.boxInView(scene);
		int price = scene.items[box].getPrice();
		JobRun.tap(scene.sprites[box]);
		assertEquals("crates full", money, PC.getMoney());

		int sold = scene.crates.get(0).type;
		JobRun.tap(scene.crates.get(0).graphic);
		assertEquals(-1, scene.crates.get(0).type);
		assertEquals(money + PowerUpSelection.prices.get(sold), PC.getMoney());

		// a player is low on money only after many matches: the test spends it at once
		PC.setMoneyUpdate(100 - PC.getMoney());
		JobRun.tap(scene.sprites[box]);
		assertEquals(100, PC.getMoney());
		assertEquals(-1, scene.crates.get(0).type);
		Dialog broke = ShadowDialog.getLatestDialog();
		assertTrue(broke.isShowing());
		run("click iDontWantMoneyForFree");

		PC.setMoneyUpdate(1000);
		JobRun.tap(scene.sprites[box]);
		assertEquals(1100 - price, PC.getMoney());
		assertEquals(scene.items[box].getType(), scene.crates.get(0).type);

		List<Integer> bought = types(scene);
		Play.tapFrame("screens_button_play.png");
		run("frames 90");
		assertTrue(running() instanceof GameScene);
		assertEquals(bought, ObjectLayer.selectedPickupsFromMenu);
	}

	private static List<Integer> types(PowerUpSelection scene) {
		List<Integer> types = new ArrayList<Integer>();
		for (Crate crate : scene.crates)
			types.add(crate.type);
		return types;
	}
}
