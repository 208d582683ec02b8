package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCDirector;
import com.hg.bulldozer.objects.NPC;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.scenes.GameModeSelectionScene;
import com.hg.bulldozer.scenes.MenuScene;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.Savegame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/** Progress kept across a restart: fighter, tournament, opponents, money, XP, unlocks, sound and vibration. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class ProgressRestartJobTest {

	@Test
	public void savedProgressAndSettingsAreReadBackAfterARestart() throws Exception {
		JobRun.tournament();
		run("menu settings_vibra", "menu settings_sound", "click music_checkbox",
				"click sound_settings_ok", "frames 10");
		int fighter = Game.player.character, money = PC.getMoney(), xp = PC.getXP(), enemy = Game.tour.getCurrentEnemy();
		ArrayList<Integer> enemies = new ArrayList<Integer>(Game.tour.getEnemies());
		ArrayList<NPC> opponents = new ArrayList<NPC>(Game.npcs);

		// One JVM cannot start the app a second time: CCDirector goes on with its running scene and
		// Savegame, Game, PC and Sound keep their values in statics. So the files are kept as the
		// start command keeps them (Play.stop) and put back as Play.start puts them, the statics a new
		// process starts without are dropped, Main.onCreate's reads run, and the user goes from a new
		// title screen through its Play button to the mode screen, which reads the tournament.
		File kept = Files.createTempDirectory("h10j").toFile();
		System.setProperty("play.data", kept.getPath());
		Play.stop();
		File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "savegame.plist");
		Files.copy(new File(kept, "files/savegame.plist").toPath(), save.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ReflectionHelpers.setStaticField(Savegame.class, "savegame", null);
		PC.setMoneyUpdate(-PC.getMoney());
		PC.setXP(0);
		Game.unlockedItems.clear();
		Game.npcs.clear();
		Game.player = null;
		Game.tour = null;
		Sound.musicEnabled = true;
		Main.hasVibra = true;
		Savegame.onAppStart();
		Savegame.loadSavedSettings();
		CCDirector.sharedDirector().replaceScene(MenuScene.node(MenuScene.class));
		run("frames 300");
		JobRun.forward();
		assertTrue(Play.dump(), running() instanceof GameModeSelectionScene);

		assertEquals(fighter, Game.player.character);
		assertEquals(money, PC.getMoney());
		assertEquals(xp, PC.getXP());
		assertFalse(Game.unlockedItems.get("UNLOCK_LIGHT_SABERS"));
		assertFalse(Sound.musicEnabled);
		assertTrue(Sound.sfxEnabled);
		assertFalse(Main.hasVibra);
		assertEquals(enemies, Game.tour.getEnemies());
		assertEquals(enemy, Game.tour.getCurrentEnemy());
		assertEquals(fighter, Game.tour.getPlayer());
		for (int i = 0; i < opponents.size(); i++)
			assertEquals(opponents.get(i).seed, Game.npcs.get(i).seed);
	}
}
