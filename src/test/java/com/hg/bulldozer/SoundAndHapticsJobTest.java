/*
 * Follows sound and vibration from the title. The intro music plays, and tapping play sounds a
 * button click in the Generic pool and starts a haptic effect. After music, effects and vibration
 * are switched off, going back plays no click, stops the music and starts no new effect. Switching
 * vibration on again makes the next tap start a new one.
 */
package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.hg.bulldozer.hapticlayer.HapticLayer;
import com.hg.bulldozer.sound.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Title music and button clicks play through the players, haptics reach the device, until switched off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class SoundAndHapticsJobTest {

	/**
	 * A click may play any of four button sounds, so any of them counts.
	 */
	private static final int[] CLICKS = { R.raw.button_0, R.raw.button_1, R.raw.button_2, R.raw.button_3 };

	@Test
	public void musicClicksAndVibrationFollowTheSettings() throws Exception {
		JobRun.title();
		// The MediaPlayer is read by reflection from the current music object; its shadow tells
		// which raw resource it was loaded from.
		MediaPlayer intro = ReflectionHelpers.getField(Sound.currentBackgroundMusic, "mediaPlayer");
		assertEquals(R.raw.music_intro, shadowOf(intro).getSourceResId());
		assertTrue(intro.isPlaying());

		Play.tapFrame("screens_button_play.png");
		run("frames 30");
		assertTrue(clicked());
		Object vibrated = currentHaptic();
		assertNotNull(vibrated);

		// Vibration and sound go off in one run; both boxes are clicked, so music and effects flip
		// together.
		run("menu settings_vibra", "menu settings_sound", "click music_checkbox",
				"click sfx_checkbox", "click sound_settings_ok", "frames 30");
		assertFalse(intro.isPlaying());
		// Clearing the pool's played record makes the next check see only sounds from this point
		// on.
		shadowOf(generic()).clearPlayed();
		Play.tapFrame("screens_button_back.png");
		run("frames 120");
		assertFalse(clicked());
		assertFalse(intro.isPlaying());
		// The identical haptic object is still current, so no new effect started while vibration
		// was off.
		assertTrue(currentHaptic() == vibrated);

		run("menu settings_vibra");
		Play.tapFrame("screens_button_play.png");
		run("frames 30");
		// After vibration is back on, the tap must leave a different effect current.
		assertNotEquals(vibrated, currentHaptic());
	}

	/** The pool AudioPlayerWithSoundPool puts the button clicks in. */
	private static SoundPool generic() throws ClassNotFoundException {
		// Reads the static map of loaded pools by reflection and picks the one whose key prints as
		// Generic, or null when there is none.
		Map<?, SoundPool> pools = ReflectionHelpers.getStaticField(
				Class.forName("com.hg.bulldozer.sound.AudioPlayerWithSoundPool"), "loadedSoundPools");
		for (Map.Entry<?, SoundPool> pool : pools.entrySet())
			if (pool.getKey().toString().equals("Generic"))
				return pool.getValue();
		return null;
	}

	private static boolean clicked() throws ClassNotFoundException {
		ShadowSoundPool pool = shadowOf(generic());
		for (int click : CLICKS)
			if (pool.wasResourcePlayed(click))
				return true;
		return false;
	}

	/** The effect the haptic device plays last. */
	private static Object currentHaptic() {
		// Reads the haptic layer's currentPlayer field by reflection.
		return ReflectionHelpers.getField(HapticLayer.sharedInstance(), "currentPlayer");
	}
}
