package com.hg.bulldozer;

import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.bulldozer.scenes.CharacterCreationScene;
import com.hg.bulldozer.scenes.MenuScene;
import com.hg.bulldozer.scenes.SplashScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start, as the start example plays it: splash, title, then the forward button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = Play.NoSdkSandbox.class)
public class StartTest {

	@Test
	public void splashGivesWayToTitleWhoseForwardButtonOpensCharacterCreation() throws Exception {
		Play.start();
		Play.exec("frames 2", System.out);
		assertTrue(running() instanceof SplashScene);

		Play.exec("frames 300", System.out);
		assertTrue(running() instanceof MenuScene);
		Play.tapFrame("screens_button_play.png");
		Play.exec("frames 10", System.out);
		assertTrue(running() instanceof CharacterCreationScene);
	}

	private static CCScene running() {
		return CCDirector.sharedDirector().runningScene();
	}
}
