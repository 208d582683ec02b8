package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** Job 5: pickups are bought into the five crates and sold back; play takes them to the match. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class PowerUpsJobTest {

	@Test
	public void cratesFilledAtRandomAreSoldAndBoughtByTapAndPlayTakesThemToTheMatch() throws Exception {
		PowerUpSelection scene = JobRun.powerUps();
		run("frames 120");
		// with $8000 the scene fills all five crates at random, each for at most $1000
		int money = PC.getMoney();
		assertTrue(money >= 3000 && money < 8000);
		assertEquals(-1, types(scene).indexOf(-1));

		// a crate tapped sells its pickup back; a box tapped buys its pickup into the free crate
		int sold = scene.crates.get(0).type;
		JobRun.tap(scene.crates.get(0).graphic);
		assertEquals(-1, scene.crates.get(0).type);
		assertEquals(money + JobRun.PRICES.get(sold), PC.getMoney());

		int box = JobRun.boxInView(scene);
		int type = scene.items[box].getType();
		JobRun.tap(scene.sprites[box]);
		assertEquals(type, scene.crates.get(0).type);
		assertEquals(money + JobRun.PRICES.get(sold) - JobRun.PRICES.get(type), PC.getMoney());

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
