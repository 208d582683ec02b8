package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.cocos2d.CCMenuItem.CCMenuItemImage;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.GLThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

	public static class Target {
		int presses;
		Object sender;

		public void play(Object sender) {
			presses++;
			this.sender = sender;
		}
	}

	@Before
	public void setUp() {
		ResHandler.setContext(RuntimeEnvironment.getApplication());
		// sets the content scale factor
		CCDirector.sharedDirector();
	}

	@After
	public void tearDown() {
		if (CCDirector.sharedDirector().runningScene() != null)
			CCDirector.sharedDirector().end();
		CCSpriteFrameCache.purgeSharedSpriteFrameCache();
		CCTextureCache.purgeSharedTextureCache();
	}

	/** The sheet plist in the assets that lists frame name, and that frame's entry. */
	private static String sheetWith(String name) throws IOException {
		for (String file : RuntimeEnvironment.getApplication().getAssets().list("")) {
			if (file.endsWith(".plist") && frameEntry(file, name) != null)
				return file;
		}
		throw new AssertionError("no sheet lists " + name);
	}

	private static NSDictionary frameEntry(String sheet, String name) {
		NSDictionary frames = NSDictionary.dictionaryWithAsset(RuntimeEnvironment.getApplication(), sheet)
				.objectForKey(NSDictionary.class, "frames");
		return frames == null ? null : frames.objectForKey(NSDictionary.class, name);
	}

	/**
	 * The sprite of a frame name is the frame's size and shows the frame's rect of the sheet's
	 * texture (padded to powers of two); removing the sheet forgets its frames.
	 */
	@Test
	public void spriteShowsSheetFrameAtItsSize() throws IOException {
		String name = "loadingscreen_speedometer_play.png";
		String sheet = sheetWith(name);
		String[] rect = frameEntry(sheet, name).getStringValue("frame").replaceAll("[{} ]", "").split(",");
		float x = Float.parseFloat(rect[0]), y = Float.parseFloat(rect[1]);
		float w = Float.parseFloat(rect[2]), h = Float.parseFloat(rect[3]);
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(sheet);

		CCSprite sprite = CCSprite.spriteWithSpriteFrameName(name);

		assertEquals(w, sprite.contentSize().width, 0);
		assertEquals(h, sprite.contentSize().height, 0);
		CCTexture2D texture = sprite.texture();
		assertEquals(Integer.highestOneBit(texture.pixelsWide()), texture.pixelsWide());
		// lower-left corner of the quad: left edge, bottom edge of the frame
		assertEquals(x / texture.pixelsWide(), sprite.texCoords_[0], 1e-6);
		assertEquals((y + h) / texture.pixelsHigh(), sprite.texCoords_[1], 1e-6);

		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFramesFromFile(sheet);
		assertNull(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
	}

	/**
	 * A button in a menu (centred on the 800x480 window) is pressed through touches sent to the
	 * view: released off the button it does nothing; pressed and released on it, it calls
	 * play(sender) with itself.
	 */
	@Test
	public void menuItemImagePressedThroughViewRunsSelector() throws IOException {
		GLRenderer view = new GLRenderer(RuntimeEnvironment.getApplication());
		GLThread.surface(view, 800, 480);
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(sheetWith("loadingscreen_speedometer_play.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(sheetWith("loadingscreen_speedometer_play_pushed.png"));
		Target target = new Target();
		CCMenuItemImage button = CCMenuItemImage.itemFromNormalSprite_3(
				CCSprite.spriteWithSpriteFrameName("loadingscreen_speedometer_play.png"),
				CCSprite.spriteWithSpriteFrameName("loadingscreen_speedometer_play_pushed.png"),
				target, "play");
		final CCScene scene = CCScene.node(CCScene.class);
		scene.addChild(CCMenu.menuWithItems(CCMenu.class, button));
		view.queueEvent(() -> CCDirector.sharedDirector().runWithScene(scene));
		GLThread.frame(view);

		// the button is centred on the window
		GLThread.touch(view, MotionEvent.ACTION_DOWN, 400, 240);
		GLThread.frame(view);
		assertTrue(button.isSelected());
		GLThread.touch(view, MotionEvent.ACTION_UP, 400 + button.contentSize().width / 2 + 10, 240);
		GLThread.frame(view);
		assertEquals(0, target.presses);

		GLThread.touch(view, MotionEvent.ACTION_DOWN, 400, 240);
		GLThread.touch(view, MotionEvent.ACTION_UP, 400, 240);
		GLThread.frame(view);
		assertEquals(1, target.presses);
		assertSame(button, target.sender);
	}
}
