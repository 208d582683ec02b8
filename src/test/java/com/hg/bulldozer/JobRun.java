package com.hg.bulldozer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.support.GLThread;
import com.hg.bulldozer.layers.ObjectLayer;
import com.hg.bulldozer.objects.BlockStack;
import com.hg.bulldozer.objects.Bulldozer;
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.scenes.LevelEndScene;
import com.hg.bulldozer.scenes.PowerUpSelection;
import com.hg.bulldozer.scenes.TournamentScene;
import com.hg.bulldozer.utils.BDWidgetCarousel;
import com.hg.bulldozer.utils.Savegame;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** A new user's ways through the game for the job tests, a finger's swipe, and the saved file. */
public class JobRun {

	/** The power-ups' prices as the shop lists them, by pickup type. */
	public static final Map<Integer, Integer> PRICES = Map.ofEntries(Map.entry(100, 250), Map.entry(101, 1000),
			Map.entry(102, 500), Map.entry(103, 450), Map.entry(104, 350), Map.entry(105, 1000), Map.entry(106, 2000),
			Map.entry(107, 350), Map.entry(108, 450), Map.entry(109, 700), Map.entry(110, 650), Map.entry(111, 850));

	/** Lines of the start example. */
	public static void run(String... lines) throws Exception {
		for (String line : lines)
			Play.exec(line, System.out);
	}

	public static CCScene running() {
		return CCDirector.sharedDirector().runningScene();
	}

	public static GameScene game() {
		return GameScene.getInstance();
	}

	/** Starts the app and waits out the splash: the title shows. */
	public static void title() throws Exception {
		Play.start();
		run("frames 300");
	}

	/** Taps the screen's forward button (Play) and lets the next screen come in. */
	public static void forward() throws Exception {
		Play.tapFrame("screens_button_play.png");
		run("frames 120");
	}

	/** From the start: title forward, first fighter, quick match against the first opponent. */
	public static PowerUpSelection powerUps() throws Exception {
		title();
		for (int i = 0; i < 3; i++)
			forward();
		assertTrue(Play.dump(), running() instanceof PowerUpSelection);
		return (PowerUpSelection) running();
	}

	/** From the start: fighter, quick match, back to the modes, tournament. */
	public static void tournament() throws Exception {
		title();
		forward();
		forward();
		Play.tapFrame("screens_button_back.png");
		run("frames 120");
		forward();
		assertTrue(Play.dump(), running() instanceof TournamentScene);
	}

	/** From the power-ups: Play, until the match's loading layer shows its Play. */
	public static void loading() throws Exception {
		Play.tapFrame("screens_button_play.png");
		waitFor("loadingscreen_speedometer_play.png");
	}

	/** From the loading layer: Play, the hint popups of a first match closed, 3-2-1-Go and the banner's fade. */
	public static void go() throws Exception {
		Play.tapFrame("loadingscreen_speedometer_play.png");
		run("frames 30");
		if (Popup.isActive) {
			Play.tapFrame("hint_1.png");
			run("frames 30");
			Play.tapFrame("hint_2.png");
		}
		for (int i = 0; i < 100 && Play.find(running(), "loadingscreen_background_top.png") != null; i++)
			run("frames 10");
		run("frames 60");
		assertTrue(Play.dump(), running() instanceof GameScene);
	}

	/** Lets the match's clock run out, then waits for the gate and the level end. */
	public static LevelEndScene levelEnd() throws Exception {
		for (int i = 0; i < 120 && !(running() instanceof LevelEndScene); i++)
			run("frames 60");
		assertTrue(Play.dump(), running() instanceof LevelEndScene);
		return (LevelEndScene) running();
	}

	/** From the level end (counters skipped, stamp played) through the opponent screen to the power-ups. */
	public static void levelEndToPowerUps() throws Exception {
		for (int i = 0; i < 2; i++) {
			run("frames 240");
			Play.tapFrame("screens_button_play.png");
		}
		run("frames 120");
		forward();
		assertTrue(Play.dump(), running() instanceof PowerUpSelection);
	}

	/** Runs frames until a visible node shows the frame. */
	public static void waitFor(String frame) throws Exception {
		for (int i = 0; i < 100 && (running() == null || Play.find(running(), frame) == null); i++)
			run("frames 10");
	}

	/** Taps the middle of the node. */
	public static void tap(CCNode n) throws Exception {
		CGPoint c = middle(n);
		run("tap " + c.x + " " + (480 - c.y), "frames 30");
	}

	/**
	 * A power-up for sale whose box shows on the screen. The wheel stops at a random box, maybe a
	 * locked one; then it is turned on a little, as a user would.
	 */
	public static int boxInView(PowerUpSelection scene) throws Exception {
		for (int tries = 0; tries < 10; tries++) {
			for (int i = 0; i < scene.sprites.length; i++) {
				CGPoint c = middle(scene.sprites[i]);
				if (scene.items[i].available && c.x > 0 && c.x < 300 && c.y > 60 && c.y < 420)
					return i;
			}
			swipe(120, 300, 120, 200);
		}
		throw new AssertionError("no power-up in view");
	}

	private static CGPoint middle(CCNode n) {
		return n.convertToWorldSpace(CGGeometry.CGPointMake(n.contentSize().width / 2, n.contentSize().height / 2));
	}

	/** Map steps and the d-pad drags (from the screen middle) for right, left, up, down. */
	public static final int[][] DIRS = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
	public static final String[] DRAGS = { "500 240", "300 240", "400 140", "400 340" };

	/** A direction in which the dozer's box meets a building block; drives up or down a bit while there is none. */
	public static int buildingDirection() throws Exception {
		ObjectLayer map = game().getObjectLayer();
		for (int tries = 0; tries < 10; tries++) {
			int x = (int) map.getMyDozer().posX, y = (int) map.getMyDozer().posY;
			for (int i = 0; i < 4; i++)
				for (int k = 2; k < 10; k++)
					for (int o = 0; o < 2; o++) {
						int sx = x + k * DIRS[i][0] + o * DIRS[i][1] * DIRS[i][1], sy = y + k * DIRS[i][1] - o * DIRS[i][0] * DIRS[i][0];
						if (sx < 0 || sy < 0 || sx >= ObjectLayer.levelsizeX || sy >= ObjectLayer.levelsizeY)
							continue;
						BlockStack s = map.blockStackMap[sx][sy];
						if (!s.blocks.isEmpty() && s.blocks.get(0).type >= 0 && s.blocks.get(0).type < 100)
							return i;
					}
			run("drag 400 240 " + DRAGS[tries < 3 ? 2 : 3] + " 40");
			still();
		}
		throw new AssertionError("no building in the dozer's lines");
	}

	/** Runs frames until the dozer stands still. */
	public static void still() throws Exception {
		Bulldozer dozer = game().getObjectLayer().getMyDozer();
		float x = -1, y = -1;
		for (int i = 0; i < 120 && (x != dozer.posX || y != dozer.posY); i++) {
			x = dozer.posX;
			y = dozer.posY;
			run("frames 5");
		}
		assertTrue(x == dozer.posX && y == dozer.posY);
	}

	/**
	 * A swipe as a finger makes it (the start example's drag has one move): 10 px a frame from
	 * x1,y1 to x2,y2 (screen pixels), held still at the end so it does not fling.
	 */
	public static void swipe(float x1, float y1, float x2, float y2) throws Exception {
		int[] at = new int[2];
		Main.instance.renderer.getLocationOnScreen(at);
		x1 -= at[0];
		x2 -= at[0];
		y1 -= at[1];
		y2 -= at[1];
		int steps = (int) (Math.hypot(x2 - x1, y2 - y1) / 10);
		GLThread.touch(Main.instance.renderer, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= steps; i++) {
			GLThread.touch(Main.instance.renderer, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps,
					y1 + (y2 - y1) * i / steps);
			run("frames 1");
		}
		GLThread.touch(Main.instance.renderer, MotionEvent.ACTION_MOVE, x2, y2);
		run("frames 1");
		GLThread.touch(Main.instance.renderer, MotionEvent.ACTION_UP, x2, y2);
		run("frames 60");
	}

	/** Swipes the running scene's carousel page by page until the page shows. */
	public static void swipeTo(int page) throws Exception {
		BDWidgetCarousel carousel = carousel(running());
		for (int n = 0; carousel.currentScreen() != page && n < 10; n++)
			swipe(400, 240, 400 + Math.signum(carousel.currentScreen() - page) * carousel.getScrollWidth_() * 5 / 6, 240);
		assertEquals(page, carousel.currentScreen());
	}

	private static BDWidgetCarousel carousel(CCNode n) {
		if (n instanceof BDWidgetCarousel)
			return (BDWidgetCarousel) n;
		for (CCNode child : n.children()) {
			BDWidgetCarousel found = carousel(child);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Main's ad banner over the game view. */
	public static ImageView banner() {
		ViewGroup content = (ViewGroup) ((ViewGroup) Main.instance.findViewById(android.R.id.content)).getChildAt(0);
		return (ImageView) content.getChildAt(1);
	}

	/**
	 * Writes the saved file of an earlier run (keys and values in pairs) before Play.start(): one
	 * JVM holds one start of the app, so the returning player's file is written here, in the game's
	 * own format, for the game to read at its start as on a second run.
	 */
	public static void savedBefore(Object... keysAndValues) {
		NSDictionary d = new NSDictionary();
		// the six opponents as the first run's character creation saves them
		for (int i = 0; i < 6; i++) {
			d.setObject(Savegame.ENEMY + i + Savegame.SEED, 1000L + i);
			d.setObject(Savegame.ENEMY + i + Savegame.LEVEL, 1L);
			d.setObject(Savegame.ENEMY + i + Savegame.CHARACTER, (long) i);
			d.setObject(Savegame.ENEMY + i + Savegame.HOUSETYPE, (long) (i % 3));
		}
		for (int i = 0; i < keysAndValues.length; i += 2)
			d.setObject((String) keysAndValues[i], ((Integer) keysAndValues[i + 1]).longValue());
		d.writeToFile(RuntimeEnvironment.getApplication(), "savegame.plist");
	}

	/** The game's saved file, as the game reads it. */
	public static NSDictionary saved() {
		return NSDictionary.dictionaryWithContentsOfFile(RuntimeEnvironment.getApplication(), "savegame.plist");
	}
}
