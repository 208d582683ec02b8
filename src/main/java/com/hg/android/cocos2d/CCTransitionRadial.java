/*
 * Scene transitions that reveal the incoming scene with a radial sweep. The outgoing scene is
 * rendered once into a texture and shown through a progress timer above the incoming scene, and
 * that timer counts down to uncover what lies beneath. The clockwise variant changes only the
 * timer type.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;

public class CCTransitionRadial
{
	/**
	 * Tag for the progress node, so onExit can find and remove it.
	 */
	public static final int kSceneRadial = 49153;

	public static class CCTransitionRadialCCW extends CCTransition.CCTransitionScene
	{
		/**
		 *  The incoming scene is drawn below the outgoing one
		 */
		@Override
		public void sceneOrder()
		{
		  inSceneOnTop_ = false;
		}

		/**
		 *  Type of progress timer
		 */
		public CCProgressTimer.CCProgressTimerType radialType()
		{
		  return CCProgressTimer.CCProgressTimerType.kCCProgressTimerTypeRadialCCW;
		}

		/**
		 * Called when transition starts
		 */
		@Override
		public void onEnter() {
			super.onEnter();

			CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();

			// The texture matches the window size, and centring it makes the captured image line
			// up with the screen.
			CCRenderTexture outTexture = CCRenderTexture.renderTextureWithWidth(CCRenderTexture.class, (int)winSize.width, (int)winSize.height);
			outTexture.sprite().setAnchorPoint(0.5f, 0.5f);
			outTexture.setPosition(winSize.width / 2, winSize.height / 2);
			outTexture.setAnchorPoint(0.5f, 0.5f);

			// render outScene to its texture
			outTexture.clear(0.0f, 0.0f, 0.0f, 1.0f);
			// The outgoing scene is drawn once here, so the sweep shows a still image rather than
			// a live scene.
			outTexture.begin();
			outScene_.visit();
			outTexture.end();

			// hide the outgoing scene, show the incoming one
			hideOutShowIn();

			CCProgressTimer outNode = CCProgressTimer.progressWithTexture(CCProgressTimer.class, outTexture.sprite().texture());
			outNode.sprite().setFlipY(true);
			outNode.setType(radialType());
			// The node starts fully visible; the action below runs it from 100 to 0 over duration_
			// and then calls finish.
			outNode.setPercentage(100f);
			outNode.setPosition(winSize.width / 2, winSize.height / 2);
			outNode.setAnchorPoint(0.5f, 0.5f);

			CCActionInterval sweepAction =  CCActionInterval.CCSequence.actions(CCActionProgressTimer.CCProgressFromTo.actionWithDuration(CCActionProgressTimer.CCProgressFromTo.class, duration_, 100f, 0f),
					CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "finish"),null);

			outNode.runAction( sweepAction);
			// Z order 2 keeps the sweep above the incoming scene that hideOutShowIn made visible.
			addChild(outNode, 2, kSceneRadial);
		}

		@Override
		public void onExit()
		{
			// remove the progress node
			removeChildByTag(kSceneRadial, false);
			super.onExit();
		}
	}

	public static class	CCTransitionRadialCW extends CCTransitionRadialCCW
	{
		/**
		 * Only the direction of the sweep differs; the setup in onEnter is inherited.
		 */
		@Override
		public CCProgressTimer.CCProgressTimerType radialType()
		{ return CCProgressTimer.CCProgressTimerType.kCCProgressTimerTypeRadialCW; }
	}
}
