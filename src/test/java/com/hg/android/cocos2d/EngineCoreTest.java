/*
 * Drives the engine core through a GLRenderer whose GL-thread calls GLThread makes on the test
 * thread: a test queues runWithScene on the view, then steps frames until its condition holds. The
 * tests cover scheduled selectors, actions, touches to targeted and standard delegates, a fade
 * transition, content scale, atlas storage reuse, z-ordering of children and coordinate
 * conversion. setUp gives each test a new 800x480 surface on the shared director, and tearDown
 * ends any scene still running so the next test starts without one.
 */
package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCStandardTouchDelegate;
import com.hg.android.cocos2d.CCTransition.CCTransitionFade;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.GLThread;
import com.hg.android.cocos2d.support.UITouch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EngineCoreTest {

	/**
	 * A scene whose tick counter and done flag show that the scheduler and the action sequence
	 * have reached it by method name.
	 */
	public static class TestScene extends CCScene {
		int ticks;
		boolean sequenceDone;

		/**
		 * Called by name through schedule("tick"); each call counts one scheduler tick.
		 */
		public void tick(float dt) {
			ticks++;
		}

		/**
		 * The CCCallFunc target at the end of the holder's sequence.
		 */
		public void done() {
			sequenceDone = true;
		}
	}

	/**
	 * A layer that records where its last touch began, in GL coordinates.
	 */
	public static class TouchLayer extends CCLayer {
		CGPoint touchedAt;

		@Override
		public boolean ccTouchBegan(UITouch touch) {
			// locationInView is in view pixels measured from the top; convertToGL flips y, so a
			// touch at (100, 80) on the 480-high surface is recorded as (100, 400).
			touchedAt = CCDirector.sharedDirector().convertToGL(touch.locationInView());
			// Returning true claims the touch for this layer.
			return true;
		}
	}

	private GLRenderer view;

	@Before
	public void setUp() {
		ResHandler.setContext(RuntimeEnvironment.getApplication());
		view = new GLRenderer(RuntimeEnvironment.getApplication());
		// surface calls onSurfaceCreated and then onSurfaceChanged, which attaches the renderer to
		// the director.
		GLThread.surface(view, 800, 480);
	}

	@After
	public void tearDown() {
		// The director is shared by every test, so a scene left running is ended here; end is
		// skipped when nothing runs.
		if (CCDirector.sharedDirector().runningScene() != null)
			CCDirector.sharedDirector().end();
	}

	/**
	 * Runs at most 600 frames and stops as soon as done holds; the assert afterwards fails the
	 * test when the limit is reached first, instead of letting it loop forever.
	 */
	private void frameUntil(BooleanSupplier done) {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++)
			GLThread.frame(view);
		assertTrue(done.getAsBoolean());
	}

	/**
	 * A scene set up before it runs (selector, action, touch layer) comes alive in GLRenderer
	 * frames, gets a touch sent to the view (also one from a touchpad), and is replaced through a
	 * fade.
	 */
	@Test
	public void sceneRunsInRendererFrames() {
		final TestScene first = CCScene.node(TestScene.class);
		// The selector and the holder's action are set up before the scene runs, so they only
		// start once runWithScene enters the scene.
		first.schedule("tick");
		CCNode holder = CCNode.node(CCNode.class);
		holder.runAction(CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class, 0.1f),
				CCCallFunc.actionWithTarget(CCCallFunc.class, first, "done")));
		first.addChild(holder);
		TouchLayer layer = CCLayer.node(TouchLayer.class);
		layer.setIsTouchEnabled(true);
		// With z -1 the layer sorts before the holder among the scene's children.
		first.addChild(layer, -1);
		// Queued on the view, so runWithScene runs at the start of the next frame, the way the GL
		// thread would run it.
		view.queueEvent(() -> CCDirector.sharedDirector().runWithScene(first));

		// The 0.1 s delay ends and done() runs within these frames, with ticks counted along the
		// way.
		frameUntil(() -> first.sequenceDone);
		assertTrue(first.ticks > 0);

		GLThread.touch(view, MotionEvent.ACTION_DOWN, 100, 80);
		GLThread.touch(view, MotionEvent.ACTION_UP, 100, 80);
		GLThread.frame(view);
		assertEquals(100, layer.touchedAt.x, 0.01f);
		// The y value is flipped from the top: 480 - 80 = 400.
		assertEquals(480 - 80, layer.touchedAt.y, 0.01f);

		// on a device that is no Xperia Play a touchpad's touch is a screen touch
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Each event is tagged with the touchpad source and dispatched straight to the view,
			// down and then up at (300, 200).
			MotionEvent pad = MotionEvent.obtain(0, 0, action, 300, 200, 0);
			pad.setSource(InputDevice.SOURCE_TOUCHPAD);
			view.dispatchTouchEvent(pad);
		}
		GLThread.frame(view);
		assertEquals(300, layer.touchedAt.x, 0.01f);

		final CCScene second = CCScene.node(CCScene.class);
		// The fade lasts 0.2 s; frameUntil waits until the director's running scene becomes
		// second.
		CCDirector.sharedDirector().replaceScene(CCTransitionFade.transitionWithDuration(CCTransitionFade.class, 0.2f, second, new CCTypes.ccColor3B(0, 0, 0)));
		frameUntil(() -> CCDirector.sharedDirector().runningScene() == second);
		// Once the transition is over, second is running and first has exited.
		assertTrue(second.isRunning_);
		assertFalse(first.isRunning_);
	}

	/** A standard delegate hears a drag as moved and the lift as ended. */
	@Test
	public void standardDelegateHearsMovesAndLifts() {
		final CCScene scene = CCScene.node(CCScene.class);
		view.queueEvent(() -> CCDirector.sharedDirector().runWithScene(scene));
		frameUntil(() -> CCDirector.sharedDirector().runningScene() == scene);
		final StringBuilder heard = new StringBuilder();
		// A standard delegate gets the list of touches for each phase; heard records the phases in
		// the order they arrive.
		CCStandardTouchDelegate standard = new CCStandardTouchDelegate() {
			public void ccTouchBegan(ArrayList<MotionEvent> touches) { heard.append("began "); }
			public void ccTouchMoved(ArrayList<MotionEvent> touches) { heard.append("moved "); }
			public void ccTouchEnded(ArrayList<MotionEvent> touches) { heard.append("ended "); }
			public void ccTouchCancelled(ArrayList<MotionEvent> touches) { heard.append("cancelled "); }
		};
		CCTouchDispatcher.sharedDispatcher().addStandardDelegate(standard, 0);
		GLThread.touch(view, MotionEvent.ACTION_DOWN, 100, 80);
		GLThread.touch(view, MotionEvent.ACTION_MOVE, 120, 80);
		GLThread.touch(view, MotionEvent.ACTION_UP, 120, 80);
		// Frames run until the delegate has heard a move or a lift; the assertion then requires
		// all three phases in order.
		frameUntil(() -> heard.toString().endsWith("ended ") || heard.toString().endsWith("moved "));
		// The delegate is removed before asserting, so the shared dispatcher does not keep it when
		// the assertion fails.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(standard);
		assertEquals("began moved ended ", heard.toString());
	}

	/** Turning retina on while no view is set (here after end) keeps the factor for the next view. */
	@Test
	public void contentScaleChangesWithoutAView() {
		final CCScene scene = CCScene.node(CCScene.class);
		view.queueEvent(() -> CCDirector.sharedDirector().runWithScene(scene));
		frameUntil(() -> CCDirector.sharedDirector().runningScene() == scene);
		// After end the director has no view, which is the case this test covers.
		CCDirector.sharedDirector().end();
		try {
			// Retina is accepted and the factor becomes 2 even with no view attached.
			assertTrue(CCDirector.sharedDirector().enableRetinaDisplay(true));
			assertEquals(2f, CCMacros.CC_CONTENT_SCALE_FACTOR(), 0f);
		} finally {
			// Factor 1 is restored in finally, so the later tests that share the director keep the
			// normal scale even when an assertion fails.
			CCDirector.sharedDirector().setContentScaleFactor(1f);
		}
	}

	/** A deallocated atlas gives its native storage back: the next atlas is stored in its place. */
	@Test
	public void deallocatedAtlasGivesItsStorageBack() {
		// An atlas with no texture and a capacity of 4; quads() gives the value of its native
		// storage.
		CCTextureAtlas first = CCTextureAtlas.textureAtlasWithTexture(null, 4);
		int storage = first.quads();
		first.dealloc();
		// A new atlas of the same capacity gets the same storage value that the first one gave
		// back.
		assertEquals(storage, CCTextureAtlas.textureAtlasWithTexture(null, 4).quads());
	}

	/** Children sort by z (extremes included), equal z by arrival; a loop over children_ may remove. */
	@Test
	public void childrenKeepZOrderAndSurviveRemovalWhileLooping() {
		CCNode parent = CCNode.node(CCNode.class);
		CCNode top = CCNode.node(CCNode.class), a = CCNode.node(CCNode.class), b = CCNode.node(CCNode.class), bottom = CCNode.node(CCNode.class);
		// Integer.MAX_VALUE - 1 and MIN_VALUE test the ends of the z range; a comes before b
		// because both have z 0 and a was added first.
		parent.addChild(top, Integer.MAX_VALUE - 1);
		parent.addChild(a, 0);
		parent.addChild(bottom, Integer.MIN_VALUE);
		parent.addChild(b, 0);
		assertEquals(Arrays.asList(bottom, a, b, top), parent.children());

		// Removing children while looping over children_ must neither throw nor skip one; both z-0
		// nodes go.
		for (CCNode n : parent.children_)
			if (n.zOrder() == 0)
				n.removeFromParentAndCleanup(true);
		assertEquals(Arrays.asList(bottom, top), parent.children());
	}

	/** World and node space through an anchored, scaled child of a rotated parent. */
	@Test
	public void convertsBetweenNodeAndWorldSpace() {
		CCNode parent = CCNode.node(CCNode.class);
		parent.setPosition(200, 100);
		parent.setRotation(90);
		CCNode child = CCNode.node(CCNode.class);
		child.setContentSize(40, 20);
		child.setAnchorPoint(0.5f, 0.5f);
		child.setScale(2);
		child.setPosition(10, 0);
		parent.addChild(child);

		// lower left corner: (10,0) - 2 * (20,10) = (-30,-20) in the parent, turned clockwise: (-20,30)
		CGPoint corner = child.convertToWorldSpace(new CGPoint());
		assertEquals(200 - 20, corner.x, 0.01f);
		assertEquals(100 + 30, corner.y, 0.01f);
		// convertToNodeSpace inverts convertToWorldSpace, bringing the world corner back to the
		// child's origin.
		CGPoint back = child.convertToNodeSpace(corner);
		assertEquals(0, back.x, 0.01f);
		assertEquals(0, back.y, 0.01f);
	}
}
