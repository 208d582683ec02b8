package com.hg.bulldozer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.scenes.GameModeSelectionScene;
import com.hg.bulldozer.scenes.LevelEndScene;
import com.hg.bulldozer.scenes.PowerUpSelection;
import com.hg.bulldozer.scenes.TournamentScene;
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
		Play.start();
		Play.exec("frames 300", System.out);
		for (String button : new String[] { "play", "play", "back", "play" }) { // fighter, quick match, modes, tournament
			Play.tapFrame("screens_button_" + button + ".png");
			Play.exec("frames 90", System.out);
		}
		assertTrue(Play.dump(), running() instanceof TournamentScene);
		// Four won matches are not playable here: the tournament is moved on to its last opponent as
		// LevelEndScene moves it on after each win.
		for (int i = 0; i < 4; i++)
			Game.tour.nextOpponent();
		Play.tapFrame("screens_button_play.png");
		Play.exec("frames 90", System.out);
		Play.tapFrame("screens_button_play.png");
		Play.exec("frames 260", System.out);
		Play.tapFrame("loadingscreen_speedometer_play.png");
		Play.exec("frames 30", System.out);
		while (Popup.isActive) {
			Play.exec("tap 400 240", System.out);
			Play.exec("frames 30", System.out);
		}
		// A script cannot outscore the last opponent; its target is put below the idle player's 0.
		Game.currentEnemy.estimatedPoints = -1;
		for (int i = 0; i < 60 && !(running() instanceof LevelEndScene); i++)
			Play.exec("frames 60", System.out);
		int money = PC.getMoney();
		for (int i = 0; i < 10 && !(running() instanceof TournamentWonScene); i++) {
			Play.tapFrame("screens_button_play.png");
			Play.exec("frames 120", System.out);
		}
		assertTrue(Play.dump(), running() instanceof TournamentWonScene);
		assertEquals(money + PowerUpSelection.prices.get(111), PC.getMoney());
		assertTrue(Game.unlockedItems.get("UNLOCK_LIGHT_SABERS"));
		assertEquals(1, Savegame.getIntValueByKey("UNLOCK_LIGHT_SABERS", 0));
		Play.exec("tap 400 240", System.out);
		Play.exec("frames 90", System.out);
		assertTrue(Play.dump(), running() instanceof GameModeSelectionScene);
		Play.tapFrame("screens_button_play.png");
		Play.exec("frames 90", System.out);
		Play.tapFrame("screens_button_play.png");
		Play.exec("frames 120", System.out);
		PowerUpSelection shop = (PowerUpSelection) running();
		assertEquals(111, shop.crates.get(0).type);
		assertEquals(money, PC.getMoney());
	}

	private static CCScene running() {
		return CCDirector.sharedDirector().runningScene();
	}
}
