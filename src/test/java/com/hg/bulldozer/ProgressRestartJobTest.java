package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.android.dlc.PaidBilling;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.scenes.GameModeSelectionScene;
import com.hg.bulldozer.scenes.MenuScene;
import com.hg.bulldozer.scenes.TournamentScene;
import com.hg.bulldozer.sound.Sound;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Progress kept when the app is closed and started again: fighter, money, tournament, opponents, music and vibration. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class ProgressRestartJobTest {

	@Test
	public void whatARunChangedIsReadBackWhenTheAppStartsAgainAfterBackOnTheTitle() throws Exception {
		// a new user picks BUTCH (one board left of the middle) and buys the $77000 pack in the shop
		JobRun.title();
		JobRun.forward();
		JobRun.swipe(500, 440, 260, 440);
		JobRun.forward();
		JobRun.forward();
		Play.tapFrame("pickupscreen_market_button.png");
		run("frames 60");
		PaidBilling.set(true);
		run("tap 400 240", "frames 20");
		Play.tapFrame("screens_button_back.png");
		// back from the power-ups (which sells their crates back) and the quick match, on to a tournament
		run("frames 60", "key BACK", "frames 120", "key BACK", "frames 120");
		JobRun.forward();
		assertTrue(running() instanceof TournamentScene);
		ArrayList<Integer> enemies = new ArrayList<Integer>(Game.tour.getEnemies());
		int enemy = Game.tour.getCurrentEnemy();
		long[] seeds = Game.npcs.stream().mapToLong(npc -> npc.seed).toArray();
		// back to the title, music and vibration off, and BACK closes the app
		run("key BACK", "frames 120", "key BACK", "frames 120");
		assertTrue(running() instanceof MenuScene);
		run("menu settings_vibra", "menu settings_sound", "click music_checkbox", "click sound_settings_ok", "frames 10");
		run("key BACK");
		assertTrue(MainGroup.instance.isFinishing());

		// Android keeps the process and starts MainGroup again
		Play.start();
		run("frames 60");
		JobRun.forward();
		assertTrue(Play.dump(), running() instanceof GameModeSelectionScene);
		assertEquals(3, Game.player.character);
		assertEquals(8000 + 77000, PC.getMoney());
		assertFalse(Sound.musicEnabled);
		assertFalse(Main.hasVibra);
		assertEquals(3, Game.tour.getPlayer());
		assertEquals(enemies, Game.tour.getEnemies());
		assertEquals(enemy, Game.tour.getCurrentEnemy());
		assertEquals(5, Game.npcs.size());
		for (int i = 0; i < seeds.length; i++)
			assertEquals(seeds[i], Game.npcs.get(i).seed);
	}
}
