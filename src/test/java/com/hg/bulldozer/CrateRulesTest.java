package com.hg.bulldozer;

import static org.junit.Assert.assertEquals;

import com.hg.bulldozer.objects.BuyableItem;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.scenes.PowerUpSelection;
import com.hg.bulldozer.utils.Crate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The power-up screen's crate rules: full crates charge nothing, an empty crate refunds nothing, a sold one its price. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class CrateRulesTest {

	@Test
	public void fullCratesChargeNothingAnEmptyCrateRefundsNothingASoldCrateRefundsItsPickupsPrice() throws Exception {
		// with $8000 the screen has filled all five crates at random
		PowerUpSelection scene = JobRun.powerUps();
		int money = PC.getMoney();
		List<Integer> full = types(scene);
		for (BuyableItem item : scene.items)
			if (item.available)
				scene.buy(item);
		assertEquals(money, PC.getMoney());
		assertEquals(full, types(scene));

		// each pickup on the list, sold from a crate, brings its price back; the emptied crate nothing
		Crate crate = scene.crates.get(0);
		crate.clicked(null);
		money += JobRun.PRICES.get(full.get(0));
		assertEquals(money, PC.getMoney());
		for (Map.Entry<Integer, Integer> price : JobRun.PRICES.entrySet()) {
			crate.clicked(null);
			assertEquals(money, PC.getMoney());
			crate.setType(price.getKey(), false);
			crate.clicked(null);
			money += price.getValue();
			assertEquals("pickup " + price.getKey(), money, PC.getMoney());
		}
	}

	private static List<Integer> types(PowerUpSelection scene) {
		List<Integer> types = new ArrayList<Integer>();
		for (Crate crate : scene.crates)
			types.add(crate.type);
		return types;
	}
}
