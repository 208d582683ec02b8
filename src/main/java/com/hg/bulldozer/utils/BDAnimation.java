/*
 * Builds and starts cocos2d action chains that move, scale and animate UI nodes. These include a
 * two-speed slide in or out, an endless wobble and scale twitch around a resting point, short
 * pops, a stamp drop, a plop with an optional pulse, and two looping frame animations. Instance
 * methods act on the node and resting position fixed at construction, and read the public tuning
 * fields when they build their actions, so those fields must be set before the call. Several steps
 * are reached through CCCallFunc by method name ("wobble", "playSFX", "buyLabelRemove", "pulse",
 * and "startVersusSound" on Main.instance), so those methods must stay public and keep their
 * names.
 */
package com.hg.bulldozer.utils;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.sound.Sound;

import java.util.ArrayList;

public class BDAnimation {
	
	/** Time for particle in the fast phase of the slide in animation */
	public float slideInTimeFastPart = 0.3f;
	/** Time for particle in the slow phase of the slide in animation */
	public float slideInTimeSlowPart = 1.0f;
	/** Time for particle in the fast phase of the slide out animation */
	public float slideOutTimeFastPart = 0.3f;
	/** Time for particle in the slow phase of the slide out animation */
	public float slideOutTimeSlowPart = 1.0f;
	/** Position for particle in the fast phase of the slide in animation measured from the target position */
	public float slideInSlowPartLength = 10.0f;
	/** Maximal deflexion of a particle in wobble animation */
	public int wobbleDeflexionMax = 5;
	/** Duration of each move in the wobble animation */
	public float wobbleMoveDuration = 2.0f;
	/** Determines whether the particle should be scaled over time. */
	public boolean doScale = true;
	/** Determines whether the particle should play the wipe sound. */
	public boolean doPlayWipeSound = false;
	/** Determines whether the wobble scaling returns to the node's current scale instead of 1. */
	public boolean keepCurrentScale = false;
	
	/** The animated particle */
	private CCNode node;
	/** Target x position where the particle has to be animated to. */
	private float toX;
	/** Target y position where the particle has to be animated to. */
	private float toY;

	
	/**
	 * The resting position (toX, toY) is where slideIn ends, where slideOut starts and the centre
	 * that wobble moves around.
	 */
	public BDAnimation(CCNode nd, float toX, float toY)
	{
		this.node = nd;
		this.toX = toX;
		this.toY = toY;
	}
	
	/**
	 * Slides particle from source position to target position including swipe effect.
	 * @param fromX Source position X.
	 * @param fromY Source position Y.
	 * @param startDelay Delay before the animation plays.
	 * @param wobble Determines whether the particle wobbles afterwards.
	 */
	public void slideIn(float fromX, float fromY, float startDelay, boolean wobble) 
	{
		// A local copy of the length is negated, so the fast phase stops on the source side of the target.
		// Example: fromX 300, toX 100, length 10 gives -10, so the fast move ends at 110 and the
		// slow move covers the last 10 units.
		float slowPartLength = slideInSlowPartLength;
		if (fromX > toX)
			slowPartLength = -slowPartLength;
		
		// The node is shown and placed at the source at once, so during the start delay it waits
		// at the source rather than at its old spot.
		node.setVisible(true);
		node.setPosition(fromX, fromY);
		
		CCActionInterval.CCDelayTime delay = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, startDelay);
		CCActionInterval.CCMoveTo moveToFastPart = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, slideInTimeFastPart, toX - slowPartLength, toY);
		CCActionInterval.CCMoveTo moveToSlowPart = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, slideInTimeSlowPart, toX, toY);
		CCActionInterval.CCSequence slideSeq;
		if (wobble) {
			// The callback is queued last, so the wobble only starts once the node has come to
			// rest on the target.
			CCActionInstant.CCCallFunc cccfunc = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "wobble");
			slideSeq = CCActionInterval.CCSequence.actions(delay, moveToFastPart, moveToSlowPart, cccfunc);
		}
		else
			slideSeq = CCActionInterval.CCSequence.actions(delay, moveToFastPart, moveToSlowPart);
		
		// The sound runs as its own sequence beside the slide, with an equal delay, so it fires as
		// the movement begins; both sequences run on the node at the same time.
		if (doPlayWipeSound) {
			CCActionInterval.CCDelayTime delayS = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, startDelay);
			CCActionInstant.CCCallFunc cccfunc = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "playSFX");
			CCActionInterval.CCSequence sfxSeq = CCActionInterval.CCSequence.actions(delayS, cccfunc);
			node.runAction(sfxSeq);
		}
		
		node.runAction(slideSeq);
	}
	
	/**
	 * This is the end step of slideOut; with cleanup set to true, the node's running actions, such
	 * as a wobble loop, are stopped as it leaves its parent.
	 */
	public void buyLabelRemove()
	{
		node.removeFromParentAndCleanup(true);
	}
	
	/**
	 * Moves the node from its resting position out to (to_X, to_Y), fast for most of the way and
	 * slow for the last slideInSlowPartLength units, then removes it. Example: with toX 100 and
	 * to_X -200 the length becomes -10, so the fast move ends at -190 and the slow move reaches
	 * -200; with to_X 400 the fast move ends at 390.
	 */
	public void slideOut(float to_X, float to_Y, float startDelay)
	{
		// A local copy of the length is negated, as in slideIn, when the exit point lies to the left of
		// the resting x.
		float slowPartLength = slideInSlowPartLength;
		if (to_X < toX)
			slowPartLength = -slowPartLength;
		
		node.setVisible(true);
		// The slide always starts from the resting position, wherever the node was before the
		// call.
		node.setPosition(toX, toY);
		
		CCActionInterval.CCDelayTime delay = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, startDelay);
		CCActionInterval.CCMoveTo moveToFastPart = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, slideOutTimeFastPart, to_X - slowPartLength, to_Y);
		CCActionInterval.CCMoveTo moveToSlowPart = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, slideOutTimeSlowPart, to_X, to_Y);
		CCActionInstant.CCCallFunc ccfunc = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "buyLabelRemove");
		
		CCActionInterval.CCSequence slideSeq = CCActionInterval.CCSequence.actions(delay, moveToFastPart, moveToSlowPart, delay, ccfunc);
		
		if (doPlayWipeSound)
		{
			CCActionInterval.CCDelayTime delayS = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, startDelay);
			CCActionInstant.CCCallFunc cccfunc = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "playSFX");
			CCActionInterval.CCSequence sfxSeq = CCActionInterval.CCSequence.actions(delayS, cccfunc);
			node.runAction(sfxSeq);
		}
		
		node.runAction(slideSeq);
	}
	
	/**
	 * This is the target of the "playSFX" callbacks queued by slideIn and slideOut, and it plays
	 * the wipe sound through Sound.
	 */
	public void playSFX()
	{
		Sound.startSound(Sound.wipe);
	}
	
	/**
	 * Started by slideIn's callback or called directly, this method runs two independent loops
	 * forever on the node until they are stopped or the node is removed with cleanup.
	 */
	public void wobble()
	{
		CCActionInterval.CCMoveTo[] mtActions = new CCActionInterval.CCMoveTo[10]; 
		
		// A maximum of 0 or less skips the move loop entirely, while the scale twitch below still
		// runs if doScale is set.
		if (wobbleDeflexionMax > 0)			
		{
			for (int i = 0; i < mtActions.length; i++)
			{
				float deflexionX = Tb.rand.nextInt(wobbleDeflexionMax);
				float deflexionY = Tb.rand.nextInt(wobbleDeflexionMax);
				if (Tb.rand.nextFloat() > 0.5f)
					deflexionX = -deflexionX;
				if (Tb.rand.nextFloat() > 0.5f)
					deflexionY = -deflexionY;
				// The ten targets are drawn once, here, so every cycle follows the same ten
				// points; each target is offset from the fixed resting point, not from the
				// previous position.
				mtActions[i] = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, wobbleMoveDuration, toX + deflexionX, toY + deflexionY);
			}
			// Ten moves of wobbleMoveDuration seconds each make one cycle, 20 s with the default 2.0,
			// repeated forever.
			CCActionInterval.CCSequence seqMoveTo = CCActionInterval.CCSequence.actions(mtActions[0], mtActions[1], mtActions[2], mtActions[3], mtActions[4], mtActions[5], mtActions[6], mtActions[7], mtActions[8], mtActions[9]);
			CCAction.CCRepeatForever repMoveTo = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, seqMoveTo);
			node.runAction(repMoveTo);
		}
		
		// One twitch cycle lasts 8.5 s: waits of 2, 2.5 and 3 s plus four scale-up-and-back steps
		// of 0.25 s each. It runs apart from the 20 s move loop, so the two drift out of step.
		if (doScale)
		{
			// The scale-ups go to the fixed values 1.02 and 1.05. Only the return goes to
			// origScale, which is 1 unless keepCurrentScale keeps the node's current scale.
			float origScale = 1.0f;
			if (keepCurrentScale)
				origScale = node.scale();
			
			CCActionInterval.CCDelayTime delay1 = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.0f);
			CCActionInterval.CCDelayTime delay2 = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.5f);
			CCActionInterval.CCDelayTime delay3 = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 3.0f);
			CCActionInterval.CCScaleTo scaleUp1 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.05f, 1.02f);
			CCActionInterval.CCScaleTo scaleUp2 = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.05f, 1.05f);
			CCActionInterval.CCScaleTo scaleBack = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.2f, origScale);
			
			CCActionInterval.CCSequence seqScale = CCActionInterval.CCSequence.actions(delay1, scaleUp1, scaleBack, delay2, scaleUp1, scaleBack, scaleUp2, scaleBack, delay3, scaleUp1, scaleBack);
			CCAction.CCRepeatForever repScale = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, seqScale);
			node.runAction(repScale);
		}
	}
	
	/**
	 * Grows the node by a factor of 1.2 over 0.15 s and returns it to the scale read at call time,
	 * 0.3 s in all; for example, a scale of 0.5 peaks at 0.6. While any action runs on the node,
	 * such as a wobble or pulse loop, the call does nothing, which also keeps repeated calls from
	 * compounding the scale.
	 */
	public void popUpAndBack()
	{
		if (node.numberOfRunningActions() == 0)
		{
			float animDuration = 0.15f;
			float originalScale = node.scale();
			
			CCActionInterval.CCScaleBy scaleUp = CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class, animDuration, 1.2f);
			CCActionInterval.CCScaleTo scaleTo = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, animDuration, originalScale);
			CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(scaleUp, scaleTo);
			node.runAction(seq);
		}
	}
	
	/**
	 * Works like popUpAndBack but shrinks by 0.8, so a scale of 1.0 dips to 0.8 before it returns;
	 * it is likewise skipped while any action is running on the node.
	 */
	public void popDownAndBack()
	{
		if (node.numberOfRunningActions() == 0)
		{
			float animDuration = 0.15f;
			float originalScale = node.scale();
			
			CCActionInterval.CCScaleBy scaleDown = CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class, animDuration, 0.8f);
			CCActionInterval.CCScaleTo scaleTo = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, animDuration, originalScale);
			CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(scaleDown, scaleTo);
			node.runAction(seq);
		}
	}
	
	/**
	 * Returns a new sprite that loops a shine: eight frames at 0.1 s give 0.8 s per play, and with
	 * waits of 2, 3 and 4 s one cycle takes 11.4 s. Frames are looked up by name in the shared
	 * frame cache, so the sheet that holds them must be loaded first.
	 */
	public static CCSprite getPortraitBoardAnimation() {
		CCSprite sprite = CCSprite.node(CCSprite.class);
		
		ArrayList<CCSpriteFrame> shinyFrames = new ArrayList<CCSpriteFrame>();
		// The empty frame at the start and end leaves the sprite blank between plays.
		shinyFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty_sprite.png"));
		shinyFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("portrait_frame_0.png"));
		shinyFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("portrait_frame_1.png"));
		shinyFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("portrait_frame_2.png"));
		shinyFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("portrait_frame_3.png"));
		shinyFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("portrait_frame_4.png"));
		shinyFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("portrait_frame_5.png"));
		shinyFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty_sprite.png"));
		
		CCAnimation shinyAnimation = CCAnimation.animationWithFrames(CCAnimation.class, shinyFrames, 0.1f);
		
		CCActionInterval.CCAnimate shinyAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, shinyAnimation);
		CCActionInterval.CCDelayTime delay1 = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.0f);
		CCActionInterval.CCDelayTime delay2 = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 3.0f);
		CCActionInterval.CCDelayTime delay3 = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 4.0f);
		CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(delay1, shinyAction, delay2, shinyAction, delay3, shinyAction);
		CCAction.CCRepeatForever repeat = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, seq);
		
		sprite.runAction(repeat);
		
		return sprite;
	}
	
	/**
	 * Builds a looping sprite in the same way as getPortraitBoardAnimation, but from six frames,
	 * which gives 0.6 s per play and a 10.8 s cycle, with empty frames at both ends so nothing
	 * shows between plays.
	 */
	public static CCSprite getVersusAnimation() {
		CCSprite sprite = CCSprite.node(CCSprite.class);
		
		ArrayList<CCSpriteFrame> versusFrames = new ArrayList<CCSpriteFrame>();
		versusFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty_sprite.png"));
		versusFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("challenge_vs_0.png"));
		versusFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("challenge_vs_1.png"));
		versusFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("challenge_vs_2.png"));
		versusFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("challenge_vs_3.png"));
		versusFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty_sprite.png"));
		
		CCAnimation versusAnimation = CCAnimation.animationWithFrames(CCAnimation.class, versusFrames, 0.1f);
		
		CCActionInterval.CCAnimate versusAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, versusAnimation);
		CCActionInterval.CCDelayTime delay1 = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.0f);
		CCActionInterval.CCDelayTime delay2 = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 3.0f);
		CCActionInterval.CCDelayTime delay3 = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 4.0f);
		CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(delay1, versusAction, delay2, versusAction, delay3, versusAction);
		CCAction.CCRepeatForever repeat = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, seq);
		
		sprite.runAction(repeat);
		
		return sprite;
	}
	
	/**
	 * Drops a node onto (toX, toY). It starts at the source at scale 8, and after startDelay it
	 * shrinks to 1, moves and fades in, each over 0.3 s, as three sequences running in parallel.
	 */
	public static void stamp(CCNode nd, float fromX, float fromY, float toX, float toY, float startDelay, boolean bounce) {
        nd.setPosition(fromX, fromY);
		nd.setScale(8.0f);
		CCActionInterval.CCDelayTime delay = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, startDelay);
		CCActionInterval.CCFadeIn fadeIn = CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.3f);
		CCActionInterval.CCScaleTo scaleDown = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 1.0f);
		CCActionInterval.CCMoveTo moveTo = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.3f, toX, toY);
		CCActionInterval.CCSequence seq1 = CCActionInterval.CCSequence.actions(delay, scaleDown);
		CCActionInterval.CCSequence seq2 = CCActionInterval.CCSequence.actions(delay, moveTo);
		CCActionInterval.CCSequence seq3 = CCActionInterval.CCSequence.actions(delay, fadeIn);
		nd.runAction(seq1);
		nd.runAction(seq2);
		nd.runAction(seq3);
		
		// The bounce delay of 0.3 + startDelay starts the bounce as the stamp lands; for example,
		// a startDelay of 0.5 gives 0.8.
		if (bounce)
			BDAnimation.bounce(nd, 1.0f, 0.3f + startDelay);
	}
	
	/**
	 * Squashes the node on the chosen axes to 85% of its current scale and back: after 0.25 s it
	 * shrinks over 0.2 s, then returns over 0.25 s. For example, a scale of (2, 2) with both flags
	 * set goes to (1.7, 1.7) and back to (2, 2). The return target is read when the action is
	 * built, so whatever scale the node has at call time becomes the rest.
	 */
	public static void stampEffectOnGround(CCNode nd, boolean doScaleX, boolean doScaleY)
	{
		float scaleX = nd.scaleX();
		float scaleY = nd.scaleY();
		
		if (doScaleX)
			scaleX *= 0.85f;
		if (doScaleY)
			scaleY *= 0.85f;
		
		CCActionInterval.CCDelayTime delay = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.25f);
		CCActionInterval.CCScaleTo scaleDownBG = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.2f, scaleX, scaleY);
		CCActionInterval.CCScaleTo scaleBackBG = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.25f, nd.scaleX(), nd.scaleY());
		CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(delay, scaleDownBG, scaleBackBG);
		nd.runAction(seq);
	}
	
	/**
	 * Splits startDelay into two halves around a call to startVersusSound on Main.instance, then
	 * scales to 1.1 × orig_scale over 0.3 s and back over 0.1 s. When called from stamp with a
	 * startDelay of 0.5, it receives 0.8: the sound is called at 0.4 s and the scale-up starts at
	 * 0.8 s.
	 */
	public static void bounce(CCNode nd, float orig_scale, float startDelay) {
		CCActionInterval.CCDelayTime delay = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, startDelay / 2.0f);
		CCActionInterval.CCDelayTime delay2 = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, startDelay / 2.0f);
		CCActionInterval.CCScaleTo scaleUp = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 1.1f * orig_scale);
		CCActionInterval.CCScaleTo scaleBack = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, orig_scale);
		CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(delay2, 
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, Main.instance, "startVersusSound"), 
				delay, scaleUp, scaleBack);
		nd.runAction(seq);
	}
	
	/**
	 * Sets the node's scale to 0 at once, grows it to 1.06 × its previous scale over 0.5 s and
	 * settles it at that scale in 0.1 s, then calls pulse, which reads the settled scale as its
	 * base.
	 */
	public void plopInAndPulse() {
		float origScale = node.scale();
		node.setScale(0);
		CCActionInterval.CCScaleTo scaleToUp = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 1.06f * origScale);
		CCActionInterval.CCScaleTo scaleToOrig = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, origScale);
		CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(scaleToUp, scaleToOrig, CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "pulse"));
		node.runAction(seq);
	}
	
	/**
	 * Loops a heartbeat on the node: the growth is relative, ×1.06 over 0.1 s, so a base of 1.0
	 * peaks at 1.06 before it returns over 0.5 s.
	 */
	public void pulse() {
		// The return target reads node.scale() once, when pulse starts. Each cycle returns to that value
		// and waits 1 s, 1.6 s per cycle.
		CCActionInterval.CCScaleBy scaleBy = CCActionInterval.CCScaleBy.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.1f, 1.06f);
		CCActionInterval.CCScaleTo scaleTo = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, node.scale()*1.0f);
		CCActionInterval.CCDelayTime delay = CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1.0f);
		CCActionInterval.CCSequence pulse = CCActionInterval.CCSequence.actions(scaleBy, scaleTo, delay);
		CCAction.CCRepeatForever repeat = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, pulse);
		node.runAction(repeat);
	}
	
	/**
	 * Runs the same plop as plopInAndPulse without the pulse, for any node. The target comes from
	 * the node's scale at call time, so a node whose scale is already 0 stays at 0.
	 */
	public static void plopIn(CCNode nd) {
		float origScale = nd.scale();
		nd.setScale(0);
		CCActionInterval.CCScaleTo scaleToUp = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 1.06f * origScale);
		CCActionInterval.CCScaleTo scaleToOrig = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, origScale);
		CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(scaleToUp, scaleToOrig);
		nd.runAction(seq);
	}
}
