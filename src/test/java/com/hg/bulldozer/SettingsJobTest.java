package com.hg.bulldozer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import com.hg.android.CoreTypes.NSDictionary;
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
		Play.start();
		Play.exec("frames 300", System.out);
		Play.tapFrame("titlescreen_infobutton.png");
		Play.exec("frames 5", System.out);
		// the window's options panel now holds Main's menu (Robolectric draws no panel)
		Object panel = ReflectionHelpers.callInstanceMethod(Main.instance.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		Menu menu = ReflectionHelpers.getField(panel, "menu");
		assertNotNull(menu.findItem(R.id.settings_sound));

		Play.exec("menu settings_sound", System.out);
		boolean music = Sound.musicEnabled, sfx = Sound.sfxEnabled;
		Play.exec("click music_checkbox", System.out);
		Play.exec("click sfx_checkbox", System.out);
		Play.exec("click sound_settings_ok", System.out);
		Play.exec("frames 2", System.out);
		assertEquals(!music, Sound.musicEnabled);
		assertEquals(!sfx, Sound.sfxEnabled);
		assertEquals(!music, saved().getBooleanValue("MusicClick"));
		assertEquals(!sfx, saved().getBooleanValue("sfxClick"));

		boolean vibra = Main.hasVibra;
		Play.exec("menu settings_vibra", System.out);
		assertEquals(!vibra, Main.hasVibra);
		assertEquals(!vibra, saved().getBooleanValue("vibra"));

		Play.exec("menu settings_info", System.out);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		String text = ((TextView) info.findViewById(android.R.id.message)).getText().toString();
		assertTrue(text, text.contains(RuntimeEnvironment.getApplication().getString(R.string.T_COPYRIGHT)));
	}

	private static NSDictionary saved() {
		return NSDictionary.dictionaryWithContentsOfFile(RuntimeEnvironment.getApplication(), "savegame.plist");
	}
}
