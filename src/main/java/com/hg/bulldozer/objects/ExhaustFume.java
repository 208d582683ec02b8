/*
 * Builds a six-frame smoke animation from the shared sprite frame cache when the sprite is
 * initialised, and plays it on demand; startAction reuses the one action made in init.
 */
package com.hg.bulldozer.objects;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

public class ExhaustFume extends CCSprite {

	/**
	 * The constructor runs init, so the animation exists as soon as the object is built.
	 */
	public ExhaustFume() {
		init();
	}

	/** Animation action playing the exhaust fume frames. */
	private CCAction exhaustFumeAction;
	public boolean isRunning;

	@Override
	public void init() {
		super.init();
		ArrayList<CCSpriteFrame> exhaustFumeFrames = new ArrayList<CCSpriteFrame>();
		// fill exhaust array
		exhaustFumeFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_smoke_0.png"));
		exhaustFumeFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_smoke_1.png"));
		exhaustFumeFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_smoke_2.png"));
		exhaustFumeFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_smoke_3.png"));
		exhaustFumeFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_smoke_4.png"));
		exhaustFumeFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_dozer_smoke_5.png"));
		// create exhaust fume animation
		CCAnimation exhaustAnimation = CCAnimation.animationWithFrames(CCAnimation.class, exhaustFumeFrames, 0.1f);
		exhaustFumeAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, exhaustAnimation);
	}

	public void startAction() {
		// Plays the animation once per call; no repeat action wraps it.
		runAction(exhaustFumeAction);
	}
}
