/*
 * Starts a match, clicks Main's ad banner and checks that the activity group now shows the
 * more-games web page. Then it clicks the first button in that page's views and checks that a new
 * Main instance is current again, with the game scene running, the money unchanged and ads still
 * on.
 */
package com.hg.bulldozer;

import static com.hg.bulldozer.JobRun.run;
import static com.hg.bulldozer.JobRun.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.hg.android.mg.MoreGamesWebActivity;
import com.hg.bulldozer.objects.PC;
import com.hg.bulldozer.scenes.GameScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ad banner of a match opens the cross-promotion page, whose button returns to the game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = { Play.NoSdkSandbox.class, Play.CurrentChild.class })
public class MoreGamesJobTest {

	@Test
	public void bannerOpensMoreGamesAndItsButtonReturnsToTheGame() throws Exception {
		JobRun.powerUps();
		JobRun.loading();
		JobRun.go();
		// Kept so that after the return the test can show Main.instance is a different object.
		Main game = Main.instance;
		int money = PC.getMoney();
		JobRun.banner().performClick();
		run("frames 1");
		Activity page = MainGroup.instance.getCurrentActivity();
		assertTrue(page instanceof MoreGamesWebActivity);

		button(page.getWindow().getDecorView()).performClick();
		run("frames 60");
		assertNotSame(game, Main.instance);
		assertTrue(MainGroup.instance.getCurrentActivity() == Main.instance);
		assertTrue(running() instanceof GameScene);
		assertEquals(money, PC.getMoney());
		assertTrue(Main.showAds);
	}

	// Depth-first search in child order; returns null when no view in the tree is a Button.
	private static Button button(View v) {
		if (v instanceof Button)
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i));
				if (b != null)
					return b;
			}
		return null;
	}
}
