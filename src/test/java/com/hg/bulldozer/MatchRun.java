package com.hg.bulldozer;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.bulldozer.layers.ObjectLayer;
import com.hg.bulldozer.objects.BlockStack;
import com.hg.bulldozer.objects.Popup;
import com.hg.bulldozer.scenes.GameScene;

/** Plays a new user's way from the start to a match of the match job tests. */
public class MatchRun {

	/** Title forward, fighter, opponent, power-ups: ends when the loading layer shows Play. */
	public static void toLoadingScreen() throws Exception {
		Play.start();
		for (int i = 0; i < 4; i++) {
			waitFor("screens_button_play.png");
			Play.exec("frames 60", System.out);
			Play.tapFrame("screens_button_play.png");
			Play.exec("frames 30", System.out);
		}
		waitFor("loadingscreen_speedometer_play.png");
	}

	/** Runs frames until a visible node shows the frame. */
	public static void waitFor(String frame) throws Exception {
		for (int i = 0; i < 100 && (running() == null || Play.find(running(), frame) == null); i++)
			Play.exec("frames 10", System.out);
	}

	/** From the loading screen: Play, the hint popups of a first match closed, 3-2-1-Go. */
	public static void play() throws Exception {
		Play.tapFrame("loadingscreen_speedometer_play.png");
		Play.exec("frames 30", System.out);
		if (Popup.isActive) {
			Play.tapFrame("hint_1.png");
			Play.exec("frames 30", System.out);
			Play.tapFrame("hint_2.png");
		}
		for (int i = 0; i < 100 && Play.find(running(), "loadingscreen_background_top.png") != null; i++)
			Play.exec("frames 10", System.out);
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
			Play.exec("drag 400 240 " + DRAGS[tries < 3 ? 2 : 3] + " 40", System.out);
		}
		throw new AssertionError("no building in the dozer's lines");
	}

	public static CCScene running() {
		return CCDirector.sharedDirector().runningScene();
	}

	public static GameScene game() {
		return GameScene.getInstance();
	}
}
