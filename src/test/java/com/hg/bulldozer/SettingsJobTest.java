package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import com.hg.bulldozer.sound.Sound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The title's info button opens the options menu; its switches are saved and its info shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class SettingsJobTest {

	@Test
	public void infoButtonOpensOptionsWhoseSwitchesAreSaved() throws Exception {
		JobRun.title();
		Play.tapFrame("titlescreen_infobutton.png");
		run("frames 5");
		// the window's options panel now holds Main's menu (Robolectric draws no panel)
		Object panel = ReflectionHelpers.callInstanceMethod(Main.instance.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		Menu menu = ReflectionHelpers.getField(panel, "menu");
		assertNotNull(menu.findItem(R.id.settings_sound));

		run("menu settings_sound");
		// Values are read when the dialog is open, so whatever the start state is, each switch is
		// expected to flip.
		boolean music = Sound.musicEnabled, sfx = Sound.sfxEnabled;
		// Both boxes are clicked and the dialog confirmed, and two frames run before the saved
		// values are read.
		run("click music_checkbox", "click sfx_checkbox", "click sound_settings_ok", "frames 2");
		assertEquals(!music, Sound.musicEnabled);
		assertEquals(!sfx, Sound.sfxEnabled);
		// The save keys MusicClick and sfxClick must hold the new switch states.
		assertEquals(!music, JobRun.saved().getBooleanValue("MusicClick"));
		assertEquals(!sfx, JobRun.saved().getBooleanValue("sfxClick"));

		boolean vibra = Main.hasVibra;
		// The vibration item flips the setting at once, with no dialog.
		run("menu settings_vibra");
		assertEquals(!vibra, Main.hasVibra);
		assertEquals(!vibra, JobRun.saved().getBooleanValue("vibra"));

		run("menu settings_info");
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		String text = ((TextView) info.findViewById(android.R.id.message)).getText().toString();
		assertTrue(text, text.contains(RuntimeEnvironment.getApplication().getString(R.string.T_COPYRIGHT)));
	}
}
