/*
 * Walks the menu screens with JobRun, going forward by each screen's own next step and back by the
 * BACK key, and checks after each step which scene the director runs. It also checks that leaving
 * power-up selection gives back the money spent there, and that BACK on the main menu finishes the
 * activity.
 */
package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.scenes.ChallengeSelectScene;
import com.hg.bulldozer.scenes.CharacterCreationScene;
import com.hg.bulldozer.scenes.GameModeSelectionScene;
import com.hg.bulldozer.scenes.MenuScene;
import com.hg.bulldozer.scenes.PowerUpSelection;
import com.hg.bulldozer.scenes.TournamentScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 6: the back key on each menu screen, as the screens' code sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class BackKeyJobTest {

	@Test
	public void backLeadsFromEachMenuScreenToItsParent() throws Exception {
		JobRun.title();
		forward(CharacterCreationScene.class);
		back(MenuScene.class);
		forward(CharacterCreationScene.class);
		forward(ChallengeSelectScene.class);
		forward(PowerUpSelection.class);
		// Reaching the power-up screen has already spent part of the starting 8000.
		assertTrue(PC.getMoney() < 8000);
		// leaving the power-ups sells the crates back
		back(ChallengeSelectScene.class);
		assertEquals(8000, PC.getMoney());
		back(GameModeSelectionScene.class);
		forward(TournamentScene.class);
		back(GameModeSelectionScene.class);
		back(MenuScene.class);

		// BACK on the main menu is the only press here that finishes MainGroup's activity.
		assertFalse(MainGroup.instance.isFinishing());
		run("key BACK");
		assertTrue(MainGroup.instance.isFinishing());
	}

	/**
	 * JobRun.forward moves on one screen; the running scene's class must match exactly, and a
	 * subclass would fail.
	 */
	private static void forward(Class<?> to) throws Exception {
		JobRun.forward();
		assertEquals(to, running().getClass());
	}

	private static void back(Class<?> to) throws Exception {
		// The 120 frames let the transition back finish before the running scene is read.
		run("key BACK", "frames 120");
		assertEquals(to, running().getClass());
	}
}
