package com.hg.android.cocos2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES10;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;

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
	 * texture (padded to powers of two).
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
	}

	/** Follows the model view's translation and scale; keeps the last quad drawn as {minX, minY, maxX, maxY}. */
	@Implements(GLES10.class)
	public static class ShadowGLES10Quads {
		static float[] matrix = { 1, 1, 0, 0 };
		static final ArrayDeque<float[]> stack = new ArrayDeque<float[]>();
		static FloatBuffer vertices;
		static float[] drawn;

		@Implementation
		protected static void glPushMatrix() {
			stack.push(matrix.clone());
		}

		@Implementation
		protected static void glPopMatrix() {
			matrix = stack.pop();
		}

		@Implementation
		protected static void glTranslatef(float x, float y, float z) {
			matrix[2] += matrix[0] * x;
			matrix[3] += matrix[1] * y;
		}

		@Implementation
		protected static void glScalef(float x, float y, float z) {
			matrix[0] *= x;
			matrix[1] *= y;
		}

		@Implementation
		protected static void glVertexPointer(int size, int type, int stride, Buffer pointer) {
			vertices = (FloatBuffer) pointer;
		}

		/** The strip's corners bl, br, tl, tr: bl and tr are the quad's extremes. */
		@Implementation
		protected static void glDrawArrays(int mode, int first, int count) {
			drawn = new float[] { matrix[0] * vertices.get(0) + matrix[2], matrix[1] * vertices.get(1) + matrix[3],
					matrix[0] * vertices.get(9) + matrix[2], matrix[1] * vertices.get(10) + matrix[3] };
		}
	}

	/**
	 * A menu item draws its current image with the image's own transform: the normal image fills
	 * the item, the selected one scaled by 1.2 (the title's Twitter button) grows around its centre.
	 */
	@Test
	@Config(shadows = ShadowGLES10Quads.class)
	public void menuItemImageDrawsItsImageTransform() throws IOException {
		String name = "titlescreen_button_twitter.png";
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(sheetWith(name));
		CCSprite pressed = CCSprite.spriteWithSpriteFrameName(name);
		pressed.setScale(1.2f);
		CCMenuItemImage button = CCMenuItemImage.itemFromNormalSprite_3(CCSprite.spriteWithSpriteFrameName(name), pressed, null, null);
		float w = button.contentSize().width, h = button.contentSize().height;

		button.draw();
		assertArrayEquals(new float[] { 0, 0, w, h }, ShadowGLES10Quads.drawn, 1e-3f);

		button.selected();
		button.draw();
		assertArrayEquals(new float[] { -0.1f * w, -0.1f * h, 1.1f * w, 1.1f * h }, ShadowGLES10Quads.drawn, 1e-3f);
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
		assertTrue(button.isSelected_);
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
