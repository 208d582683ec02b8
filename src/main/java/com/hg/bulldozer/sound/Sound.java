/*
 * Keeps every game sound as a static AudioPlayer, creates them all in init(), and gives the rest
 * of the game static helpers to start, stop, pause and resume them. Three collections track what
 * is playing: activeSounds is filled through the onSoundStarted/onSoundStopped/onSoundFinished
 * callbacks, activeSfx holds players added explicitly through addToActiveSfx, and pickupSounds is
 * replayed or cleared alongside activeSfx. currentBackgroundMusic is the one player treated as
 * background music; startSound and setBGM replace it, and stopSound and clearSounds null it. The
 * players stay null until init() has run, so it must come before any other call here.
 */
package com.hg.bulldozer.sound;

import android.util.Log;

import com.hg.bulldozer.Game;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.R;
import com.hg.bulldozer.layers.HudLayer;
import com.hg.bulldozer.scenes.SplashScene;
import com.hg.bulldozer.sound.AudioPlayer.PlayerType;
import com.hg.bulldozer.sound.AudioPlayer.SoundType;
import com.hg.bulldozer.sound.SoundAction.CCSequenceEx;
import com.hg.bulldozer.sound.SoundAction.CCSoundFadeAndStop;
import com.hg.bulldozer.sound.SoundAction.CCSoundPlay;
import com.hg.bulldozer.sound.SoundAction.CCSoundStartWithFade;
import com.hg.bulldozer.utils.Tb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Sound {
	// Default volumes
	public static final float DEFAULT_SFX_VOLUME = 0.75f;
	public static final float DEFAULT_MUSIC_VOLUME = 0.5f;
	
	/**
	 * The player currently treated as background music; onSystemPause pauses it and onSystemResume
	 * plays it, or picks a new one when it is null.
	 */
	public static AudioPlayer currentBackgroundMusic = null;
	public static AudioPlayer menu_loop;
	public static AudioPlayer countdown;
	public static AudioPlayer bulldozer_atmo;
	public static AudioPlayer money_counter;
	public static AudioPlayer money_counter_done;
	public static AudioPlayer score_counter;
	public static AudioPlayer bulldozer_move;
	public static AudioPlayer comboLoop;
	public static AudioPlayer boost;
	public static AudioPlayer hoverDozer;
	/**
	 * The ingame loop last chosen by startRandomSound, so the next pick from soundpoolIngameLoops
	 * is a different track.
	 */
	public static AudioPlayer lastMusic;

	public static AudioPlayer lightsaber;
	public static AudioPlayer machinegun;
	public static AudioPlayer stamp;
	public static AudioPlayer wipe;
	public static AudioPlayer pickupMachinegun;
	public static AudioPlayer pickupMegadozer;

	// SFX
	public static AudioPlayer barrel_boom;
	public static AudioPlayer shopItemSell;
	public static AudioPlayer shopItemBuy;
	public static AudioPlayer goldRubble;
	public static AudioPlayer levelup;

	public static AudioPlayer impact_loud;
	/**
	 * Stopped on system pause and replayed by resumeAllAdditionalSoundPoolSounds;
	 * stopAllAdditionalSoundPoolSounds stops and clears it.
	 */
	public static HashMap<Integer, AudioPlayer> pickupSounds = new HashMap<Integer, AudioPlayer>();

	/**
	 * Set true by onSystemPause and false by onSystemResume; stays true when onSystemResume
	 * returns early.
	 */
	public static boolean isPaused = false;
	/**
	 * Players added through addToActiveSfx; addToActiveSfx, resumeAllAdditionalSoundPoolSounds and
	 * removeUnnecessarySounds lock on this list while touching it.
	 */
	public static ArrayList<AudioPlayer> activeSfx = new ArrayList<AudioPlayer>();
	/**
	 * removeUnnecessarySounds disposes and drops each entry that is no longer playing.
	 */
	public static ArrayList<AudioPlayer> bombWire = new ArrayList<AudioPlayer>();

	public static boolean sfxEnabled = true;
	public static boolean musicEnabled = true;

	private static boolean mSoundEnabled = true;

	public static boolean enableOverrides = false;
	public static String overrideRoot = null;

	/**
	 * Clearing both lists first means a second init() starts with no tracked players; the pools
	 * are refilled with put on the same keys, so they are replaced rather than grown.
	 */
	public static void init() {
		currentBackgroundMusic = null;

		activeSounds.clear();
		activeSfx.clear();

		loadSounds();
	}

	/**
	 * Same as the two-argument form with the chosen player also added to activeSfx.
	 */
	public static void startRandomSound(HashMap<Integer, AudioPlayer> soundPool) {
		startRandomSound(soundPool, true);
	}

	/**
	 * Picks a random key in 0..size-1, which works because every pool uses keys 0 through size-1
	 * with no gaps. For the ingame loops it rerolls until the pick differs from lastMusic; with
	 * the two loops, the first call accepts either (lastMusic is null) and each later call gets
	 * the other track. Ingame loops are background music, so they are never added to activeSfx.
	 */
	public static void startRandomSound(HashMap<Integer, AudioPlayer> soundPool, boolean doAddToActiveSfx) {
		int v = 0;

		if (soundPool.equals(Sound.soundpoolIngameLoops))
		{
			do {
				v = Tb.rand.nextInt(soundPool.size());
			}
			while (soundPool.get(v).equals(lastMusic));

			lastMusic = soundPool.get(v);
		}
		else v = Tb.rand.nextInt(soundPool.size());

		startSound(soundPool.get(v));
		if (!soundPool.equals(Sound.soundpoolIngameLoops))
		{
			if (doAddToActiveSfx)
				addToActiveSfx(soundPool.get(v));
		}
	}

	/**
	 * The SoundType given to each player decides which enable flag and volume canPlaySound checks
	 * for it; the looping players are set here once and keep that flag.
	 */
	private static void loadSounds() {
		initSoundpools();

		bulldozer_atmo = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.bulldozer_atmo);
		bulldozer_atmo.setIsLooping(true);
		countdown = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Music, R.raw.announcer_countdown);
		menu_loop = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Music, R.raw.menu_loop);
		menu_loop.setIsLooping(true);

		pickupMachinegun = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.pickup_machinegun);
		pickupMegadozer = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.pickup_shovel);

		comboLoop = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.combochant);

		goldRubble = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.gold_rubble);
		shopItemBuy = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.shop_buy);
		shopItemSell = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.item_deselect);
		money_counter_done = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.money_counter_done);
		money_counter = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.money_counter);
		score_counter = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.score_counter);
		stamp = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.stamp);
		wipe = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.wipe);

		levelup = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.levelup);

		// Although played through SoundPool, this is typed as Music, so music settings, not sfx
		// settings, decide whether it plays and updateSettings pauses rather than stops it.
		bulldozer_move = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Music, R.raw.bulldozer_move);

		barrel_boom = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.barrel_boom);

		impact_loud = AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_impact_loud);
	}

	/**
	 * Walks keys 0..size-1, so it expects the pool's keys to run from 0 without gaps; null entries
	 * are skipped, and only players that report isPlaying are stopped.
	 */
	public static void stopPool(
			HashMap<Integer, AudioPlayer> poolData) {
		
		for (int i = 0; i < poolData.size(); i++)
		{
			if (poolData.get(i) != null)
				if (poolData.get(i).isPlaying())
				poolData.get(i).stop();
		}
	}

	/**
	 * Each pool maps consecutive integer keys from 0 to a variant of one sound, so random picks
	 * and index loops can address every entry.
	 */
	public static HashMap<Integer, AudioPlayer> soundpoolImpact = new HashMap<Integer, AudioPlayer>();
	public static HashMap<Integer, AudioPlayer> soundpoolImpactRubble = new HashMap<Integer, AudioPlayer>();
	public static HashMap<Integer, AudioPlayer> soundpoolImpactBackward = new HashMap<Integer, AudioPlayer>();
	public static HashMap<Integer, AudioPlayer> soundpoolCrashSounds = new HashMap<Integer, AudioPlayer>();
	public static HashMap<Integer, AudioPlayer> soundpoolButtonSounds = new HashMap<Integer, AudioPlayer>();
	public static HashMap<Integer, AudioPlayer> soundpoolMeteorSounds = new HashMap<Integer, AudioPlayer>();
	public static HashMap<Integer, AudioPlayer> soundpoolIngameLoops = new HashMap<Integer, AudioPlayer>();
	public static HashMap<Integer, AudioPlayer> soundpoolPickupCheer = new HashMap<Integer, AudioPlayer>();
	public static int crashSounds = 0;

	/**
	 * Both ingame loops are flagged as background music, so starting one through startSound stops
	 * the other and takes over currentBackgroundMusic.
	 */
	private static void initSoundpools() {
		soundpoolPickupCheer.put(0, AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.pickup_1));
		soundpoolPickupCheer.put(1, AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.pickup_2));

		soundpoolIngameLoops.put(0, AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Music, R.raw.music_ingame_1));
		soundpoolIngameLoops.get(0).setIsLooping(true);
		soundpoolIngameLoops.get(0).setIsBackgroundMusic(true);
		
		soundpoolIngameLoops.put(1, AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Music, R.raw.music_ingame_2));
		soundpoolIngameLoops.get(1).setIsLooping(true);
		soundpoolIngameLoops.get(1).setIsBackgroundMusic(true);

		soundpoolCrashSounds.put(0, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.crash_0));
		soundpoolCrashSounds.put(1, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.crash_1));
		soundpoolCrashSounds.put(2, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.crash_2));
		soundpoolCrashSounds.put(3, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.crash_3));
		soundpoolCrashSounds.put(4, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.crash_4));
		soundpoolCrashSounds.put(5, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.crash_5));
		soundpoolCrashSounds.put(6, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.crash_6));
		soundpoolCrashSounds.put(7, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.crash_7));
		soundpoolCrashSounds.put(8, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.crash_8));

		soundpoolImpact.put(0, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_impact_0));
		soundpoolImpact.put(1, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_impact_1));
		soundpoolImpact.put(2, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_impact_2));
		soundpoolImpact.put(3, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_impact_3));
		soundpoolImpact.put(4, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_impact_4));
		soundpoolImpact.put(5, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_impact_5));
		soundpoolImpact.put(6, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_impact_6));
		soundpoolImpact.put(7, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_impact_7));
		soundpoolImpact.put(8, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_impact_8));
		soundpoolImpact.put(9, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_impact_9));
		
		soundpoolImpact.put(10, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_impact_10));
		soundpoolImpact.put(11, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_impact_11));

		// Insertion order does not matter; rubble_3 sits at key 0, so the keys still cover 0..2 as
		// startRandomSound requires.
		soundpoolImpactRubble.put(1, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_rubble_1));
		soundpoolImpactRubble.put(2, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_rubble_2));
		soundpoolImpactRubble.put(0, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_rubble_3));
		
		soundpoolMeteorSounds.put(0, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.meteor_1));
		soundpoolMeteorSounds.put(1, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.meteor_2));
		soundpoolMeteorSounds.put(2, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.meteor_3));
		soundpoolMeteorSounds.put(3, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.meteor_4));

		soundpoolImpactBackward.put(1, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_backward_1));
		soundpoolImpactBackward.put(2, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_backward_2));
		soundpoolImpactBackward.put(0, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.bulldozer_backward_3));

		soundpoolButtonSounds.put(0, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.button_0));
		soundpoolButtonSounds.put(1, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.button_1));
		soundpoolButtonSounds.put(2, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.button_2));
		soundpoolButtonSounds.put(3, AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, R.raw.button_3));
	}

	/**
	 * Registry of started players that pause, resume, volume and settings updates walk over.
	 */
	public static ArrayList<AudioPlayer> activeSounds = new ArrayList<AudioPlayer>();

	static public void onSoundStarted(AudioPlayer sound) {
		// The contains check keeps a single entry per player, so a second start does not make it
		// resume twice.
		if (!activeSounds.contains(sound)) {
			activeSounds.add(sound);
		}
	}

	static public void onSoundStopped(AudioPlayer sound) {
		activeSounds.remove(sound);
	}

	static public void onSoundFinished(AudioPlayer sound) {
		activeSounds.remove(sound);
	}

	/**
	 * Pauses rather than stops most sounds so onSystemResume can continue them from where they
	 * were.
	 */
	static public void onSystemPause() {
		if (Main.debugVersion)
			Log.d("BD", "Sound.onSystemPause()");

		Sound.isPaused = true;

		/* Pause all active sounds and the background music. */
		for (int i = 0; i < activeSounds.size(); i++) {
			activeSounds.get(i).pause();
		}

		if (currentBackgroundMusic != null) {
			currentBackgroundMusic.pause();
		}

		// Stamp, wipe and button clicks are stopped instead of paused so they are not replayed on
		// resume.
		stopNotResumingSounds();

		/* Pause sfx, stop pickup sounds */
		pauseAllAdditionalSoundPoolSounds();
	}

	private static void stopNotResumingSounds() {
		stopSound(stamp);
		stopSound(wipe);
		for (int i = 0; i < soundpoolButtonSounds.size(); i++) //click buttons
		{
			stopSound(soundpoolButtonSounds.get(i));
		}
	}
	
	/**
	 * activeSfx entries and the combo loop are paused, while pickup sounds are stopped outright.
	 */
	private static void pauseAllAdditionalSoundPoolSounds() {
		Iterator<AudioPlayer> iterator = Sound.activeSfx.iterator();
		AudioPlayer temp = null;
		while (iterator.hasNext()) //Sfx loop
		{
			temp = iterator.next();
			temp.pause();
		}
		
		for (Iterator<AudioPlayer> it = Sound.pickupSounds.values().iterator(); it.hasNext(); ) {
			temp = it.next();
			stopSound(temp);
		}
		
		Sound.comboLoop.pause();
	}

	/**
	 * Returns early while the splash has not finished loading or the HUD is paused outside the
	 * level intro, leaving everything paused and isPaused true.
	 */
	static public void onSystemResume() {
		//Never do anything in pause or resume methods if these criteria are met:
		if (!SplashScene.hasLoaded || (HudLayer.isPaused && !HudLayer.levelIntroIsRunning)) {
			if (Main.debugVersion)
				Log.d("BD", "Sound.onSystemResume(): return");
			return;
		}

		if (Main.debugVersion)
			Log.d("BD", "Sound.onSystemResume()");
		
		// Without background music a new one is chosen: outside the game, the first run of the app
		// creates a looping intro, tracks it in activeSfx and makes it currentBackgroundMusic;
		// later menu visits reuse menu_loop; ingame a random loop is started. The play() calls
		// here do not pass through canPlaySound.
		if (Sound.currentBackgroundMusic != null)
		{
			currentBackgroundMusic.play();	
		}
		else
		{
			if (!Game.isIngame)
			{
				if (Main.wasEverInGameDuringAppRun == false)
				{
					AudioPlayer intro = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Music, R.raw.music_intro);
					intro.setIsLooping(true);
					Sound.startSound(intro);
					addToActiveSfx(intro);
					Sound.currentBackgroundMusic = intro;
				}
				else
				{
					Sound.currentBackgroundMusic = menu_loop;
					currentBackgroundMusic.play();
				}
			}
			else
			{
				startRandomSound(soundpoolIngameLoops);
			}
		}

		Sound.isPaused = false;

		/* Simply resume the sound where possible. Otherwise it was probably completed or stopped already. */
		for (int i = 0; i < activeSounds.size(); i++) {
			AudioPlayer sound = activeSounds.get(i);
			if (canPlaySound(sound)) {
				sound.play();
			}
		}
	}

	public static void addToActiveSfx(AudioPlayer temp) {
		synchronized (Sound.activeSfx)
		{
			Sound.activeSfx.add(temp);
		}
	}

	/**
	 * Plays every non-null entry of activeSfx and pickupSounds, holding each collection's lock
	 * while iterating it.
	 */
	public static void resumeAllAdditionalSoundPoolSounds() {
		AudioPlayer temp = null;
		
		synchronized(Sound.activeSfx)
		{
			for (Iterator<AudioPlayer> it = Sound.activeSfx.iterator(); it.hasNext(); ) {
				temp = it.next();
				
				if (temp == null)
				{
					continue;
				}
				
				temp.play();
			}
		}

		synchronized(Sound.pickupSounds)
		{
			for (Iterator<AudioPlayer> it = Sound.pickupSounds.values().iterator(); it.hasNext(); ) {
				temp = it.next();
				
				if (temp == null)
				{
					continue;
				}
				
				temp.play();
			}
		}
	}

	/**
	 * Walking from the end keeps the remaining indices valid if stopping a player removes it from
	 * activeSounds.
	 */
	public static void stopAllSounds() {
		for (int i = activeSounds.size() - 1; i >= 0; i--) {
			stopSound(activeSounds.get(i));
		}

		stopAllAdditionalSoundPoolSounds();
	}

	/**
	 * A null player is ignored. When a background music player cannot play, it is still registered
	 * in activeSounds so updateSettings can start it later once music is enabled and its volume is
	 * above zero.
	 */
	public static void startSound(AudioPlayer sound) {
		if (sound != null) {
			if (sound.isBackgroundMusic()) {
				if (currentBackgroundMusic != null && currentBackgroundMusic != sound) {

					//Stop background music
					currentBackgroundMusic.stop();
				}
				currentBackgroundMusic = sound;
			}

			if (canPlaySound(sound)) {
				sound.play();
			}
			else
			{
				if (sound.isBackgroundMusic()) {
					Sound.onSoundStarted(sound);
				}
			}
		}
	}

	/**
	 * Clearing currentBackgroundMusic first stops onSystemResume from replaying a player that was
	 * stopped on purpose.
	 */
	public static void stopSound(AudioPlayer sound) {
		
		if (sound == currentBackgroundMusic)
			currentBackgroundMusic = null;
		
		if (sound != null)
			sound.stop();
	}

	/**
	 * Does nothing when bgm is already current. Otherwise the old music is handed a fade-and-stop
	 * action with a duration of one second and currentBackgroundMusic is left null, while bgm runs
	 * a sequence that plays it and then fades it in.
	 */
	public static void setBGM(AudioPlayer bgm) {
		if (bgm != currentBackgroundMusic) {
			//Stop background music
			if (currentBackgroundMusic != null) {
				currentBackgroundMusic.runAction(CCSoundFadeAndStop.actionWithDuration(CCSoundFadeAndStop.class, 1.0f, 0.0f));
				currentBackgroundMusic = null;
			}

			CCSequenceEx aseq = CCSequenceEx.actions(CCSoundPlay.action(CCSoundPlay.class),
					CCSoundStartWithFade.actionWithPlayer(CCSoundStartWithFade.class, bgm, 1.0f, 1.0f));

			bgm.runAction(aseq);
		}
	}

	public static void clearSounds() {
		// The loop only ends once activeSounds shrinks, so each stop() must lead to that player
		// leaving the list; each pass stops whatever is first.
		while (activeSounds.size() > 0) {
			activeSounds.get(0).stop();
		}
		activeSounds.clear();

		currentBackgroundMusic = null;
	}

	/**
	 * A value of 0 makes canPlaySound refuse every player of that category even when it is
	 * enabled.
	 */
	public static float volumeSfx = 0.8f;
	public static float volumeMusic = DEFAULT_MUSIC_VOLUME;

	/**
	 * Does the same work as updateVolumes(): refreshes each active player's volume, then stops
	 * every non-music sound if sfx are disabled.
	 */
	public static void updateVolumes(SoundType soundType) {
		for (int i = 0; i < activeSounds.size(); i++) {
			activeSounds.get(i).updateVolume();
		}

		if (!Sound.sfxEnabled) {
			stopAllSfx();
		}
	}

	/**
	 * Lowers both channels by one step per call and stops once the left channel reaches 0 or
	 * below. For example, starting at 0.5 with fadeSpeed 0.2 gives 0.3, then 0.1, and the third
	 * call reaches -0.1 and stops it.
	 */
	public static void fadeOutSound(AudioPlayer mSound, float fadeSpeed) {

		mSound.setVolume(mSound.getVolumeLeft() - fadeSpeed, mSound.getVolumeRight() - fadeSpeed);

		if (mSound.getVolumeLeft() <= 0) {
			mSound.stop();
		}
	}

	public static boolean isSoundEnabled() {
		return mSoundEnabled;
	}

	/**
	 * Music entries are played or paused according to musicEnabled and volumeMusic, while other
	 * entries are stopped only when sfx are disabled. The loop runs backwards because stopSound
	 * may remove entries as it goes.
	 */
	public static void updateSettings() {

		for (int i = activeSounds.size() - 1; i >= 0; i--) {
			AudioPlayer sound = activeSounds.get(i);

			if (sound.soundType() == SoundType.Music) {
				if (musicEnabled && volumeMusic > 0.0f) {
					sound.play();
				} else {
					sound.pause();
				}
			} else {
				if (!sfxEnabled) {
					stopSound(sound);
				}
			}
		}
	}


	public static void updateVolumes() {
		for (int i = 0; i < activeSounds.size(); i++) {
			activeSounds.get(i).updateVolume();
		}

		if (!Sound.sfxEnabled) {
			stopAllSfx();
		}
	}

	/**
	 * Stops every tracked player not typed as Music, walking backwards for the same index reason
	 * as stopAllSounds.
	 */
	public static void stopAllSfx() {
		for (int i = activeSounds.size() - 1; i >= 0; i--) {
			if (activeSounds.get(i).soundType() != SoundType.Music) {
				stopSound(activeSounds.get(i));
			}
		}
	}

	/**
	 * Music needs musicEnabled and volumeMusic above 0; Sfx needs sfxEnabled and volumeSfx above
	 * 0; any other type is refused. For example, with volumeMusic at 0 a Music player is refused
	 * even though musicEnabled is true.
	 */
	public static boolean canPlaySound(AudioPlayer sound) {
		return (sound.soundType() == SoundType.Music && musicEnabled && volumeMusic > 0.0f) || sound.soundType() == SoundType.Sfx & sfxEnabled && volumeSfx > 0.0f;
	}

	public static void removeUnnecessarySounds() {
		Iterator<AudioPlayer> i = bombWire.iterator();
		AudioPlayer temp = null;

		while (i.hasNext()) {
			temp = i.next();
			// Finished bomb wire players are disposed and removed. Entries still playing are
			// kept.
			if (!temp.isPlaying()) {
				temp.dispose();
				i.remove();
			}
		}

		// Indices of finished players are collected first and removed afterwards, so the scan does
		// not skip entries while the list shifts.
		if (activeSfx.size() != 0) {
			ArrayList<Integer> toBeRemoved = new ArrayList<Integer>();

			synchronized (Sound.activeSfx)
			{
				for (int j = 0; j < activeSfx.size(); j++) {
					temp = activeSfx.get(j);
					if (!temp.isPlaying())
					{
						toBeRemoved.add(j);
						temp.dispose();
					}
				}

				int counter = 0;
				for (Iterator<Integer> it = toBeRemoved.iterator(); it.hasNext();)
				{
					int k = it.next();
					// Each earlier removal shifts later entries down by one, so the stored index
					// is reduced by the number already removed. For example, marks [1, 3] remove
					// index 1, then index 3-1=2. k - counter is an int, so the remove-by-index
					// overload is used.
					activeSfx.remove(k - counter);
					counter++;
				}
			}
		}
	}

	/**
	 * Unlike the pause path, this stops and clears both activeSfx and pickupSounds, so nothing
	 * from them can be resumed later.
	 */
	public static void stopAllAdditionalSoundPoolSounds() {
		AudioPlayer temp = null;
		Iterator<AudioPlayer> iterator = activeSfx.iterator();
		while (iterator.hasNext()) //Sfx loop
		{
			temp = iterator.next();
			temp.stop();
		}
		activeSfx.clear();

		Iterator<AudioPlayer> it = pickupSounds.values().iterator();
		while (it.hasNext()) {
			temp = it.next();
			temp.stop();
		}
		pickupSounds.clear();

		comboLoop.stop();
	}

	/**
	 * Pauses the player without touching activeSounds or currentBackgroundMusic; a null argument
	 * is not checked.
	 */
	public static void pauseSound(AudioPlayer sound) {
		sound.pause();
	}
}
