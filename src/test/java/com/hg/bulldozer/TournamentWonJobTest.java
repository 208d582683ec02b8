package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.scenes.GameModeSelectionScene;
import com.hg.bulldozer.scenes.PowerUpSelection;
import com.hg.bulldozer.scenes.TournamentWonScene;
import com.hg.bulldozer.utils.Savegame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Winning the last tournament match: the prize pickup is unlocked and waits free in a crate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class TournamentWonJobTest {

	@Test
	public void winningTheLastMatchUnlocksTheLightSabersFreeInTheFirstCrate() throws Exception {
		JobRun.tournament();
		// Four won matches are not playable here: the tournament is moved on to its last opponent as
		// LevelEndScene moves it on after each win.
		for (int i = 0; i < 4; i++)
			Game.tour.nextOpponent();
		JobRun.forward();
		JobRun.loading();
		JobRun.go();
		// A script cannot outscore the last opponent; its target is put below the idle player's 0.
		Game.currentEnemy.estimatedPoints = -1;
		JobRun.levelEnd();
		int money = PC.getMoney();
		for (int i = 0; i < 10 && !(running() instanceof TournamentWonScene); i++)
			JobRun.forward();
		assertTrue(Play.dump(), running() instanceof TournamentWonScene);
		assertEquals(money + PowerUpSelection.prices.get(111), PC.getMoney());
		assertTrue(Game.unlockedItems.get("UNLOCK_LIGHT_SABERS"));
		assertEquals(1, Savegame.getIntValueByKey("UNLOCK_LIGHT_SABERS", 0));
		run("tap 400 240", "frames 90");
		assertTrue(Play.dump(), running() instanceof GameModeSelectionScene);
		JobRun.forward();
		JobRun.forward();
		PowerUpSelection shop = (PowerUpSelection) running();
		assertEquals(111, shop.crates.get(0).type);
		assertEquals(money, PC.getMoney());
	}
}
