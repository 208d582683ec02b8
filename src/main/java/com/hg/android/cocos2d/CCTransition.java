package com.hg.android.cocos2d;

import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;

/**
 * Scene transitions.
 */
public class CCTransition
{
	/** Tag of CCTransitionFade's colour layer. */
	public static final int kSceneFade = 0xFADEFADE;

	/**
	 * A scene that shows the running (outgoing) scene and a new (incoming) one for a while, then
	 * makes the director run the incoming one. Give it to CCDirector.replaceScene or pushScene.
	 * The director leaves onExit/cleanup of the outgoing scene and onEnter of the incoming one
	 * to the transition: onEnter enters the incoming scene, onExit (after finish) exits the
	 * outgoing one and tells the incoming one that the transition is over. Touches are not
	 * dispatched from creation until finish.
	 */
	public static class CCTransitionScene extends CCScene {
		protected CCScene inScene_;
		protected CCScene outScene_;
		protected float duration_;
		protected boolean inSceneOnTop_;
		protected boolean sendCleanupToScene_;

		public static <T extends CCTransitionScene> T transitionWithDuration(Class<T> cls, float t, CCScene s) {
			T tr = alloc(cls);
			tr.initWithDuration(t, s);
			return tr;
		}

		public void initWithDuration(float t, CCScene s) {
			assert s != null : "Argument scene must be non-nil";
			init();
			duration_ = t;
			inScene_ = s;
			outScene_ = CCDirector.sharedDirector().runningScene();
			if (outScene_ == null)
				outScene_ = CCScene.node(CCScene.class);
			assert inScene_ != outScene_ : "Incoming scene must be different from the outgoing scene";
			CCTouchDispatcher.sharedDispatcher().setDispatchEvents(false);
			sceneOrder();
		}

		/** Sets inSceneOnTop_: whether the incoming scene is drawn over the outgoing one. */
		public void sceneOrder() {
			inSceneOnTop_ = true;
		}

		@Override
		public void draw() {
			super.draw();
			if (inSceneOnTop_) {
				outScene_.visit();
				inScene_.visit();
			} else {
				inScene_.visit();
				outScene_.visit();
			}
		}

		/** Ends the transition: the director runs the incoming scene from the next frame. */
		public void finish() {
			resetScene(inScene_, true);
			resetScene(outScene_, false);

			CCDirector director = CCDirector.sharedDirector();
			// Whether the outgoing scene gets cleanup depends on how this transition was run
			// (replaceScene: yes, pushScene: no), so it is read before replaceScene sets it.
			sendCleanupToScene_ = director.sendCleanupToScene();
			director.replaceScene(inScene_);
			CCTouchDispatcher.sharedDispatcher().setDispatchEvents(true);
			// The outgoing scene may be shown again later (popScene).
			outScene_.setVisible(true);
		}

		private static void resetScene(CCScene scene, boolean visible) {
			scene.setVisible(visible);
			scene.setPosition(0, 0);
			scene.setScale(1.0f);
			scene.setRotation(0.0f);
		}

		public void hideOutShowIn() {
			inScene_.setVisible(true);
			outScene_.setVisible(false);
		}

		@Override
		public void onEnter() {
			super.onEnter();
			inScene_.onEnter();
		}

		@Override
		public void onExit() {
			super.onExit();
			outScene_.onExit();
			inScene_.onEnterTransitionDidFinish();
		}

		@Override
		public void cleanup() {
			super.cleanup();
			if (sendCleanupToScene_)
				outScene_.cleanup();
		}
	}

	/**
	 * Fades to a colour over the first half of the duration, swaps the scenes and fades back
	 * from the colour over the second half.
	 */
	public static class CCTransitionFade extends CCTransitionScene {
		protected CCTypes.ccColor4B color_;

		public static <T extends CCTransitionFade> T transitionWithDuration(Class<T> cls, float d, CCScene s, CCTypes.ccColor3B color) {
			T tr = alloc(cls);
			tr.initWithDuration(d, s, color);
			return tr;
		}

		public void initWithDuration(float d, CCScene s, CCTypes.ccColor3B color) {
			initWithDuration(d, s);
			color_ = new CCTypes.ccColor4B(color.r, color.g, color.b, 0);
		}

		@Override
		public void onEnter() {
			super.onEnter();
			CCLayer.CCLayerColor l = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, color_);
			inScene_.setVisible(false);
			addChild(l, 2, kSceneFade);
			l.runAction(CCSequence.actions(
					CCFadeIn.actionWithDuration(CCFadeIn.class, duration_ / 2),
					CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideOutShowIn"),
					CCFadeOut.actionWithDuration(CCFadeOut.class, duration_ / 2),
					CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish")));
		}

		@Override
		public void onExit() {
			super.onExit();
			removeChildByTag(kSceneFade, false);
		}
	}
}
