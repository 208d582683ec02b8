package com.hg.bulldozer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.bulldozer.objects.ClockObject;
import com.hg.bulldozer.objects.NPC;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.objects.Tournament;
import com.hg.bulldozer.sound.AudioPlayer;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.Savegame;
import com.hg.bulldozer.utils.Tb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The game's rules that the jobs rest on: the stick's angle, saved numbers, XP levels and the clock, the tournament, stopping sounds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameRulesTest {

	@Before
	public void setUp() {
		// as Main.onCreate does first: the saved file lives in the app's context
		ResHandler.setContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void theStickAngleGoesClockwiseFromUpOnAndBetweenTheAxes() {
		// a drag of dx, dy (y up) from the stick's middle, and its angle
		float[][] drags = { { 0, 1, 0 }, { 1, 1, 45 }, { 1, 0, 90 }, { 1, -1, 135 }, { 0, -1, 180 }, { -1, -1, 225 },
				{ -1, 0, 270 }, { -1, 1, 315 }, { 1, 2, 26.565f }, { -2, -1, 243.435f } };
		for (float[] drag : drags)
			assertEquals(drag[0] + "," + drag[1], drag[2], Tb.getDegree(drag[0], drag[1]), 0.001);
	}

	@Test
	public void aSavedSeedBeyondTheIntRangeIsReadBackWhole() {
		// an opponent's seed is a clock time in milliseconds
		long seed = 1765000000123L;
		Savegame.save(Savegame.ENEMY + 0 + Savegame.SEED, seed);
		assertEquals(seed, Savegame.getLongValueByKey(Savegame.ENEMY + 0 + Savegame.SEED, 0));
		assertEquals(7, Savegame.getLongValueByKey(Savegame.ENEMY + 9 + Savegame.SEED, 7));
	}

	@Test
	public void xpLevelsStepUpByFifteenHundredMoreEachAndTheClockGivesFiveSecondsALevelUpToAMinute() throws Exception {
		// level n + 1 is reached at 800 + 2300 + ... + (1500 n - 700) = 750 n^2 + 50 n XP
		for (int level = 1; level <= 9; level++) {
			int xp = 750 * level * level + 50 * level;
			assertEquals(xp, PC.getNextLevelXP(level));
			PC.setXP(xp - 1);
			assertEquals(level, PC.getXpLevel());
			PC.setXP(xp);
			assertEquals(level + 1, PC.getXpLevel());
			// a match lasts 25 s and 5 s a level, at most 60 s
			ClockObject clock = ClockObject.newTimer(0, 0, null);
			clock.setTime();
			assertEquals(Math.min(60, 25 + 5 * (level + 1)), clock.getRemainingTime());
		}
		PC.setXP(0);
		assertEquals(1, PC.getXpLevel());
	}

	@Test
	public void aWinMovesTheTournamentOnTheLastOpponentEndsItAndANewOneIsDrawnWithoutThePlayer() {
		// six fighters; the player drives number 2
		Game.npcs.clear();
		for (int i = 0; i < 6; i++) {
			NPC fighter = new NPC();
			fighter.character = i;
			Game.npcs.add(fighter);
		}
		Game.player = PC.createPC(Game.npcs.remove(2));

		Integer[] order = { 3, 4, 0, 5, 1 };
		Tournament tour = Tournament.createTournamentBySave(3, new ArrayList<Integer>(Arrays.asList(order)), 2);
		for (int i = 1; i < 5; i++) {
			assertFalse(tour.nextOpponent());
			assertEquals((int) order[i], tour.getCurrentEnemy());
		}
		assertTrue(tour.nextOpponent());

		// what a loss (and a won tournament) leaves: a new draw of the five others, from its first
		Tournament drawn = new Tournament();
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 3, 4, 5)), new HashSet<Integer>(drawn.getEnemies()));
		assertEquals(5, drawn.getEnemies().size());
		assertEquals((int) drawn.getEnemies().get(0), drawn.getCurrentEnemy());
	}

	@Test
	public void stoppingAllSoundsStopsEachOneThatPlays() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Sound.init();
		// the announcers of a combo that runs out as the match ends
		for (int announcer : new int[] { R.raw.announcer_impressive, R.raw.announcer_dominating, R.raw.announcer_monster })
			Sound.startSound(AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Sfx, announcer));
		assertEquals(3, Sound.activeSounds.size());
		Sound.stopAllSounds();
		assertEquals(0, Sound.activeSounds.size());
	}
}
