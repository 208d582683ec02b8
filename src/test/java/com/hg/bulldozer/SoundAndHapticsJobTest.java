package com.hg.bulldozer;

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

	private static final int[] CLICKS = { R.raw.button_0, R.raw.button_1, R.raw.button_2, R.raw.button_3 };

	@Test
	public void musicClicksAndVibrationFollowTheSettings() throws Exception {
		Play.start();
		Play.exec("frames 300", System.out);
		MediaPlayer intro = ReflectionHelpers.getField(Sound.currentBackgroundMusic, "mediaPlayer");
		assertEquals(R.raw.music_intro, shadowOf(intro).getSourceResId());
		assertTrue(intro.isPlaying());

		Play.tapFrame("screens_button_play.png");
		Play.exec("frames 30", System.out);
		assertTrue(clicked());
		Object vibrated = currentHaptic();
		assertNotNull(vibrated);

		for (String line : new String[] { "menu settings_vibra", "menu settings_sound", "click music_checkbox",
				"click sfx_checkbox", "click sound_settings_ok", "frames 30" })
			Play.exec(line, System.out);
		assertFalse(intro.isPlaying());
		shadowOf(generic()).clearPlayed();
		Play.tapFrame("screens_button_back.png");
		Play.exec("frames 120", System.out);
		assertFalse(clicked());
		assertFalse(intro.isPlaying());
		assertTrue(currentHaptic() == vibrated);

		Play.exec("menu settings_vibra", System.out);
		Play.tapFrame("screens_button_play.png");
		Play.exec("frames 30", System.out);
		assertNotEquals(vibrated, currentHaptic());
	}

	/** The pool AudioPlayerWithSoundPool puts the button clicks in. */
	private static SoundPool generic() throws ClassNotFoundException {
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
		return ReflectionHelpers.getField(HapticLayer.sharedInstance(), "currentPlayer");
	}
}
