/*
 * Checks the quick-match carousel. From the title two forward steps reach a three-page carousel;
 * each page's opponent is found by its frame and its reward label checked, the VS sign and its
 * sound player must exist, then a swipe changes the page and play leads to the power-ups with that
 * page's opponent.
 */
package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.bulldozer.objects.NPC;
import com.hg.bulldozer.scenes.ChallengeSelectScene;
import com.hg.bulldozer.scenes.PowerUpSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Job 3: three opponents with their rewards and the VS sign; the one chosen is fought. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class QuickMatchJobTest {

	@Test
	public void theOpponentSwipedToTheMiddleIsTheOneFought() throws Exception {
		JobRun.title();
		JobRun.forward();
		JobRun.forward();
		ChallengeSelectScene scene = (ChallengeSelectScene) running();

		assertEquals(3, scene.carousel.children().size());
		for (CCNode page : scene.carousel.children()) {
			NPC npc = null;
			// The page's opponent is the last NPC whose frame is found visible in it; a page
			// showing none leaves npc null and the next line fails.
			for (NPC n : Game.npcs)
				if (Play.find(page, n.frameName) != null)
					npc = n;
			// The reward label must end in a dollar sign and the amount, as "$500" for a reward of
			// 500.
			assertTrue(reward(page).endsWith("$" + npc.reward));
		}
		assertNotNull(Play.find(scene, "challenge_vs.png"));
		// the sign's bounce called Main.startVersusSound, which keeps its player
		assertNotNull(ReflectionHelpers.getField(Main.instance, "versus"));

		CCNode first = scene.carousel.currentPage();
		// The swipe from x 600 to 520 at y 440 must change the current page, which the next assert
		// checks.
		JobRun.swipe(600, 440, 520, 440);
		CCNode chosen = scene.carousel.currentPage();
		assertNotSame(first, chosen);
		Play.tapFrame("screens_button_play.png");
		run("frames 60");
		assertTrue(running() instanceof PowerUpSelection);
		// The enemy the game chose must be the one on the chosen page, in game mode 0.
		assertNotNull(Play.find(chosen, Game.currentEnemy.frameName));
		assertEquals(0, Game.currentGameMode);
	}

	/**
	 * Searches only the page's direct children and returns the first label with a "$" in it; the
	 * empty result fails the endsWith check.
	 */
	private static String reward(CCNode page) {
		for (CCNode n : page.children())
			if (n instanceof CCLabelTTF && ((CCLabelTTF) n).string().contains("$"))
				return ((CCLabelTTF) n).string();
		return "";
	}
}
