package com.hg.bulldozer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.scenes.LevelEndScene;
import com.hg.bulldozer.utils.Savegame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Part 3: the clock runs out, LevelEndScene counts the result, adds and saves money and XP; a tap skips the count. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class MatchEndJobTest {

	@Test
	public void timeUpOpensLevelEndWithScoreOpponentAndSavedRewardAndTapSkipsCounting() throws Exception {
		MatchRun.toLoadingScreen();
		int xp = PC.getXP(), money = PC.getMoney();
		MatchRun.play();
		Play.exec("drag 400 240 " + MatchRun.DRAGS[MatchRun.buildingDirection()] + " 5", System.out);
		for (int i = 0; i < 60 && !(MatchRun.running() instanceof LevelEndScene); i++)
			Play.exec("frames 60", System.out);
		LevelEndScene end = (LevelEndScene) MatchRun.running();
		int total = LevelScore.currentLevelScore + LevelScore.timeBonus;
		assertTrue(total > 0);
		assertTrue(Play.dump().contains(Game.currentEnemy.estimatedPoints + "\""));

		Play.exec("tap 100 100", System.out);
		Play.exec("frames 2", System.out);
		assertEquals(Integer.toString(total), ((CCLabelAtlas) ReflectionHelpers.getField(end, "labelScore")).string());
		boolean won = total > Game.currentEnemy.estimatedPoints;
		assertEquals(won, ReflectionHelpers.getField(end, "levelWon"));
		assertEquals(xp + total, PC.getXP());
		assertTrue(PC.getMoney() >= money + (won ? Game.currentEnemy.reward : 0) + total / 50);
		NSDictionary saved = NSDictionary.dictionaryWithContentsOfFile(RuntimeEnvironment.getApplication(), "savegame.plist");
		assertEquals(PC.getXP(), saved.getIntValue(Savegame.SAVEGAME_XP));
		assertEquals(PC.getMoney(), saved.getIntValue(Savegame.SAVEGAME_MONEY));
	}
}
