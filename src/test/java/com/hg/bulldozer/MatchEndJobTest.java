package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.objects.Pickup;
import com.hg.bulldozer.scenes.LevelEndScene;
import com.hg.bulldozer.utils.Savegame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Part 3: the clock runs out, LevelEndScene counts the result, adds and saves money and XP; a tap skips the count. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class MatchEndJobTest {

	@Test
	public void timeUpOpensLevelEndWithScoreOpponentAndSavedRewardAndTapSkipsCounting() throws Exception {
		JobRun.powerUps();
		JobRun.loading();
		int xp = PC.getXP(), money = PC.getMoney();
		JobRun.go();
		run("drag 400 240 " + JobRun.DRAGS[JobRun.buildingDirection()] + " 5");
		LevelEndScene end = JobRun.levelEnd();
		int total = LevelScore.currentLevelScore + LevelScore.timeBonus;
		assertTrue(total > 0);
		assertTrue(Play.dump().contains(Game.currentEnemy.estimatedPoints + "\""));

		run("tap 100 100", "frames 2");
		assertEquals(Integer.toString(total), ((CCLabelAtlas) ReflectionHelpers.getField(end, "labelScore")).string());
		boolean won = total > Game.currentEnemy.estimatedPoints;
		assertEquals(won, ReflectionHelpers.getField(end, "levelWon"));
		assertEquals(xp + total, PC.getXP());
		// the reward of a win, $75 a gold nugget, $250 a level gained, $1 for 50 points and the prices
		// of the pickups left in the level
		int left = 0;
		for (int type : Pickup.pickupsLeft)
			left += JobRun.PRICES.get(type);
		assertEquals(money + (won ? Game.currentEnemy.reward : 0) + 75 * LevelScore.goldNuggetsCollected
				+ 250 * (level(xp + total) - level(xp)) + total / 50 + left, PC.getMoney());
		assertEquals(PC.getXP(), JobRun.saved().getIntValue(Savegame.SAVEGAME_XP));
		assertEquals(PC.getMoney(), JobRun.saved().getIntValue(Savegame.SAVEGAME_MONEY));
	}

	/** The XP level: level 2 at 800 XP, and each level needs 1500 XP more than the one before. */
	private static int level(int xp) {
		int level = 1;
		for (int need = 800, step = 800; xp >= need; need += step) {
			level++;
			step += 1500;
		}
		return level;
	}
}
