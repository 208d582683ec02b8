package com.hg.bulldozer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.support.GLThread;
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.scenes.LevelEndScene;
import com.hg.bulldozer.scenes.PowerUpSelection;
import com.hg.bulldozer.utils.BDWidgetCarousel;

/** The way a new user takes to the power-up screen, and a finger's swipe over a carousel. */
final class PowerUpPath {

	private PowerUpPath() {
	}

	/** From the start: title forward, first driver, quick match against the first opponent. */
	static PowerUpSelection start() throws Exception {
		Play.start();
		Play.exec("frames 300", System.out);
		for (int i = 0; i < 3; i++) {
			Play.tapFrame("screens_button_play.png");
			Play.exec("frames 90", System.out);
		}
		assertTrue(Play.dump(), running() instanceof PowerUpSelection);
		return (PowerUpSelection) running();
	}

	/** From the power-up screen into a match: Play, the hint popups of a first match closed, 3-2-1-Go. */
	static void toGo() throws Exception {
		Play.tapFrame("screens_button_play.png");
		Play.exec("frames 260", System.out);
		Play.tapFrame("loadingscreen_speedometer_play.png");
		Play.exec("frames 30", System.out);
		if (Popup.isActive) {
			Play.tapFrame("hint_1.png");
			Play.exec("frames 30", System.out);
			Play.tapFrame("hint_2.png");
		}
		Play.exec("frames 240", System.out);
		assertTrue(Play.dump(), running() instanceof GameScene);
	}

	/** Lets the match's 90 s clock run out, then waits for the gate and the level end. */
	static void toLevelEnd() throws Exception {
		for (int i = 0; i < 40 && !(running() instanceof LevelEndScene); i++)
			Play.exec("frames 180", System.out);
		assertTrue(Play.dump(), running() instanceof LevelEndScene);
	}

	/** From the level end (counters skipped, stamp played) through the opponent screen to the power-ups. */
	static void levelEndToPowerUps() throws Exception {
		for (int i = 0; i < 2; i++) {
			Play.exec("frames 240", System.out);
			Play.tapFrame("screens_button_play.png");
		}
		Play.exec("frames 120", System.out);
		Play.tapFrame("screens_button_play.png");
		Play.exec("frames 120", System.out);
		assertTrue(Play.dump(), running() instanceof PowerUpSelection);
	}

	/** Main's ad banner over the game view. */
	static ImageView banner() {
		ViewGroup content = (ViewGroup) ((ViewGroup) Main.instance.findViewById(android.R.id.content)).getChildAt(0);
		return (ImageView) content.getChildAt(1);
	}

	static CCScene running() {
		return CCDirector.sharedDirector().runningScene();
	}

	/** Drags the running scene's carousel in short, slow swipes of a finger until the page shows. */
	static void swipeTo(int page) throws Exception {
		BDWidgetCarousel carousel = find(running());
		for (int n = 0; carousel.currentScreen() != page && n < 10; n++) {
			float dx = Math.signum(carousel.currentScreen() - page) * carousel.getScrollWidth_() / 12;
			int[] at = new int[2];
			Main.instance.renderer.getLocationOnScreen(at);
			float x = 400 - at[0], y = 240 - at[1];
			GLThread.touch(Main.instance.renderer, MotionEvent.ACTION_DOWN, x, y);
			for (int i = 0; i <= 10; i++) {
				Play.exec("frames 1", System.out);
				GLThread.touch(Main.instance.renderer, MotionEvent.ACTION_MOVE, x + dx * i, y);
			}
			GLThread.touch(Main.instance.renderer, MotionEvent.ACTION_MOVE, x + dx * 10, y);
			GLThread.touch(Main.instance.renderer, MotionEvent.ACTION_UP, x + dx * 10, y);
			Play.exec("frames 40", System.out);
		}
		assertEquals(page, carousel.currentScreen());
	}

	private static BDWidgetCarousel find(CCNode n) {
		if (n instanceof BDWidgetCarousel)
			return (BDWidgetCarousel) n;
		for (CCNode child : n.children()) {
			BDWidgetCarousel found = find(child);
			if (found != null)
				return found;
		}
		return null;
	}
}
