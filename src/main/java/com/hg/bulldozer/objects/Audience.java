/*
 * Builds one looping, frame-animated crowd sprite whose sprite frames and frame count are chosen
 * by an integer location code, and lets a global event dispatcher pause and resume it.
 * Construction stores the code and runs initialize, which registers with the dispatcher, shows one
 * randomly chosen frame of the matching set, and prepares a forever-repeating animation over that
 * whole set. Nothing animates until startAction is called, which runs the prepared action on this
 * sprite. handleEvent then pauses or resumes this node's scheduler and actions as dispatcher
 * messages arrive, and cleanup tears the node down and unregisters it. The location field is read
 * only inside initialize, so the code must be known at construction to affect what is drawn.
 */
package com.hg.bulldozer.objects;

import android.os.Message;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.bulldozer.eventmanager.GameEventDispatcher;
import com.hg.bulldozer.eventmanager.GameEventReceiver;
import com.hg.bulldozer.utils.Tb;

import java.util.ArrayList;

/**
 * A sprite that is also a dispatcher receiver, so it owns both its animation actions and a
 * registration with the shared GameEventDispatcher that must be undone in cleanup.
 */
public class Audience extends CCSprite implements GameEventReceiver{
	/**
	 * Location codes fall into blocks: the bottom, top, left and right codes start at 0, 10, 20
	 * and 30. Within a block the codes are consecutive. initialize has a case for each bottom, top
	 * and left code; any other value reaches its default branch.
	 */
	public static final int   AUDIENCE_BOTTOM_1 = 0;
	public static final int   AUDIENCE_BOTTOM_2 = 1;
	public static final int   AUDIENCE_BOTTOM_3 = 2;
	public static final int   AUDIENCE_BOTTOM_4 = 3;
	public static final int   AUDIENCE_BOTTOM_5 = 4;
	public static final int   AUDIENCE_BOTTOM_6 = 5;
	
	/**
	 * No case in initialize's switch matches these three values, so an Audience built with one of
	 * them gets no sprite frame and no animation from initialize.
	 */
	public static final int   AUDIENCE_RIGHT_1 = 30;
	public static final int   AUDIENCE_RIGHT_2 = 31;
	public static final int   AUDIENCE_RIGHT_3 = 32;
	
	public static final int   AUDIENCE_LEFT_1 = 20;
	public static final int   AUDIENCE_LEFT_2 = 21;
	public static final int   AUDIENCE_LEFT_3 = 22;
	public static final int   AUDIENCE_LEFT_4 = 23;
	public static final int   AUDIENCE_LEFT_5 = 24;
	
	public static final int   AUDIENCE_TOP_1 = 10;
	public static final int   AUDIENCE_TOP_2 = 11;
    public static final int   AUDIENCE_TOP_3 = 12;
    public static final int   AUDIENCE_TOP_4 = 13;
    public static final int   AUDIENCE_TOP_5 = 14;
    public static final int   AUDIENCE_TOP_6 = 15;
    
	/**
	 * The code passed to the constructor or to setLocation; initialize picks the frame-name prefix
	 * and frame count from it.
	 */
	private int location;
	/**
	 * One full pass over the chosen frame list; it is built inside initialize and then wrapped by
	 * audienceRepeat, so it is not run on its own.
	 */
	private CCActionInterval audienceAction;
	/**
	 * The looping action that startAction runs; it stays null when location matches no case in
	 * initialize.
	 */
	private CCAction.CCRepeatForever audienceRepeat;
	/**
	 * Returns the stored code, which after a later setLocation call can differ from the code the
	 * frames were built from.
	 */
	public int getLocation() {
		return location;
	}
	/**
	 * Stores the code first, because initialize reads location to choose the sprite set; swapping
	 * these two lines would always build from the default value 0.
	 */
	public Audience(int loc) {
		location = loc;
		initialize();
	}
	/**
	 * Registers for events, picks a per-instance frame delay, then for the matching location sets
	 * the sprite's first frame and builds the repeat-forever animation. Calling it a second time
	 * builds a new animation and registers again with the dispatcher.
	 */
	public void initialize(){
		String audienceName;
		// Fresh list per call, filled by exactly one case below in frame-index order; that order
		// is the playback order of the animation.
		ArrayList<CCSpriteFrame> audienceFrames = new ArrayList<CCSpriteFrame>();
		// 4 = pause, 5 = resume (see handleEvent)
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, 4, 5);
		// Per-frame delay in seconds: 0.1 plus a random share of 0.05. nextFloat is in [0, 1), so
		// the delay lies in [0.1, 0.15); for example, a draw of 0.4 gives 0.1 + 0.02 = 0.12 s.
		// Because each instance draws its own value, crowd sprites of the same set loop at
		// slightly different speeds and drift out of step.
		float delay=0.1f;
		delay+=Tb.rand.nextFloat()*0.05f;
		
		// Every case follows the same recipe: a random starting frame from the set, bottom-left
		// anchoring, then the full frame list turned into a repeat-forever animation. The bound
		// passed to nextInt always equals the number of frames added in that case, so the random
		// name is one of the listed frames.
		switch (location) {
			// Nine frames, indices 0 to 8, matching nextInt(9). At the 0.12 s delay from the
			// example above, one full cycle takes 9 × 0.12 = 1.08 s before the repeat starts over.
			case AUDIENCE_BOTTOM_1:
				// The random frame is only what shows until startAction runs; the animation then
				// steps through the list from index 0.
				audienceName= "audience_bottom_1_"+Tb.rand.nextInt(9)+".png";
				// Sets the texture and size from a frame in the shared cache, so the sprite sheet
				// holding these names has to be loaded into CCSpriteFrameCache before an Audience
				// is created.
				this.initWithSpriteFrameName(audienceName);
				// Anchor (0, 0) makes the sprite's position refer to its bottom-left corner, so
				// callers place each crowd piece by that corner.
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				// Frames are looked up by name in the shared cache, one by one, in the same order
				// they will play.
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_1_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_1_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_1_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_1_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_1_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_1_5.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_1_6.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_1_7.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_1_8.png"));
				// Combines the frame list with this instance's delay; the cycle length is the
				// frame count times the delay.
				CCAnimation audienceAnimation_bot1 = CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				// CCAnimate plays the frames once, in list order.
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_bot1);
				// Wraps the single pass so it restarts endlessly; this is the only action
				// startAction runs.
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				break;
			// Eight frames, indices 0 to 7, so nextInt(8) and one cycle of 8 × delay, for example
			// 8 × 0.1 = 0.8 s at the lowest delay.
			case AUDIENCE_BOTTOM_2:
				audienceName= "audience_bottom_2_"+Tb.rand.nextInt(8)+".png";
				this.initWithSpriteFrameName(audienceName);
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_2_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_2_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_2_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_2_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_2_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_2_5.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_2_6.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_2_7.png"));
				CCAnimation audienceAnimation_bot2 = CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_bot2);
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				break;
			// Same eight-frame layout as the previous case, only with its own name prefix.
			case AUDIENCE_BOTTOM_3:
				audienceName= "audience_bottom_3_"+Tb.rand.nextInt(8)+".png";
				this.initWithSpriteFrameName(audienceName);
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_3_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_3_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_3_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_3_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_3_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_3_5.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_3_6.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_3_7.png"));
				CCAnimation audienceAnimation_bot3 = CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_bot3);
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				break;
			// Eight frames again; the case ends the same way as the others, with audienceRepeat
			// ready for startAction.
			case AUDIENCE_BOTTOM_4:
				audienceName= "audience_bottom_4_"+Tb.rand.nextInt(8)+".png";
				this.initWithSpriteFrameName(audienceName);
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_4_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_4_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_4_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_4_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_4_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_4_5.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_4_6.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_4_7.png"));
				CCAnimation audienceAnimation_bot4 = CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_bot4);
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				
				break;
			// Eight frames, indices 0 to 7, picked from with nextInt(8).
			case AUDIENCE_BOTTOM_5:
				audienceName= "audience_bottom_5_"+Tb.rand.nextInt(8)+".png";
				this.initWithSpriteFrameName(audienceName);
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_5_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_5_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_5_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_5_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_5_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_5_5.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_5_6.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_5_7.png"));
				CCAnimation audienceAnimation_bot5 = CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_bot5);
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				
				break;
			// Nine frames, indices 0 to 8; like the first bottom case it uses nextInt(9).
			case AUDIENCE_BOTTOM_6:
				audienceName= "audience_bottom_6_"+Tb.rand.nextInt(9)+".png";
				this.initWithSpriteFrameName(audienceName);
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_6_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_6_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_6_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_6_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_6_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_6_5.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_6_6.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_6_7.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_bottom_6_8.png"));
				CCAnimation audienceAnimation_bot6= CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_bot6 );
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				
				break;
			// Six frames, indices 0 to 5: nextInt(6) gives 0 to 5, and at a 0.15 s delay just
			// under the upper bound a cycle lasts about 6 × 0.15 = 0.9 s.
			case AUDIENCE_LEFT_1:
				audienceName= "audience_left_1_"+Tb.rand.nextInt(6)+".png";
				this.initWithSpriteFrameName(audienceName);
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_1_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_1_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_1_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_1_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_1_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_1_5.png"));
				CCAnimation audienceAnimation_left_1 = CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_left_1);
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				break;
			// Seven frames, indices 0 to 6, matched by nextInt(7).
			case AUDIENCE_LEFT_2:
				audienceName= "audience_left_2_"+Tb.rand.nextInt(7)+".png";
				this.initWithSpriteFrameName(audienceName);
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_2_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_2_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_2_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_2_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_2_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_2_5.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_2_6.png"));
				CCAnimation audienceAnimation_left_2 = CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_left_2);
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				break;
			// Six frames, indices 0 to 5.
			case AUDIENCE_LEFT_3:
				audienceName= "audience_left_3_"+Tb.rand.nextInt(6)+".png";
				this.initWithSpriteFrameName(audienceName);
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_3_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_3_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_3_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_3_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_3_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_3_5.png"));
				CCAnimation audienceAnimation_left_3 = CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_left_3);
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				break;
			// Six frames, indices 0 to 5, same layout as the previous case.
			case AUDIENCE_LEFT_4:
				audienceName= "audience_left_4_"+Tb.rand.nextInt(6)+".png";
				this.initWithSpriteFrameName(audienceName);
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_4_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_4_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_4_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_4_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_4_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_4_5.png"));
				CCAnimation audienceAnimation_left_4 = CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_left_4);
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				
				break;
			// Seven frames, indices 0 to 6, matched by nextInt(7).
			case AUDIENCE_LEFT_5:
				audienceName= "audience_left_5_"+Tb.rand.nextInt(7)+".png";
				this.initWithSpriteFrameName(audienceName);
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_5_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_5_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_5_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_5_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_5_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_5_5.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_left_5_6.png"));
				CCAnimation audienceAnimation_left_5 = CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_left_5);
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				
				break;
			// Nine frames, indices 0 to 8, matched by nextInt(9).
			case AUDIENCE_TOP_1:
				audienceName= "audience_top_1_"+Tb.rand.nextInt(9)+".png";
				this.initWithSpriteFrameName(audienceName);
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_1_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_1_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_1_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_1_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_1_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_1_5.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_1_6.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_1_7.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_1_8.png"));
				CCAnimation audienceAnimation_top = CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_top);
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				break;
			// Ten frames, indices 0 to 9, the largest set here; at 0.1 s per frame one cycle takes
			// 1.0 s, at just under 0.15 s almost 1.5 s.
			case AUDIENCE_TOP_2:
				audienceName= "audience_top_2_"+Tb.rand.nextInt(10)+".png";
				this.initWithSpriteFrameName(audienceName);
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_2_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_2_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_2_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_2_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_2_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_2_5.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_2_6.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_2_7.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_2_8.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_2_9.png"));
				CCAnimation audienceAnimation_top2 = CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_top2);
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				break;
			// Six frames, indices 0 to 5.
			case AUDIENCE_TOP_3:
				audienceName= "audience_top_3_"+Tb.rand.nextInt(6)+".png";
				this.initWithSpriteFrameName(audienceName);
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_3_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_3_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_3_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_3_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_3_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_3_5.png"));
				CCAnimation audienceAnimation_top3 = CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_top3);
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				break;
			// Nine frames, indices 0 to 8.
			case AUDIENCE_TOP_4:
				audienceName= "audience_top_4_"+Tb.rand.nextInt(9)+".png";
				this.initWithSpriteFrameName(audienceName);
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_4_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_4_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_4_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_4_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_4_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_4_5.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_4_6.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_4_7.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_4_8.png"));
				CCAnimation audienceAnimation_top4 = CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_top4);
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				break;
			// Ten frames, indices 0 to 9, matched by nextInt(10).
			case AUDIENCE_TOP_5:
				audienceName= "audience_top_5_"+Tb.rand.nextInt(10)+".png";
				this.initWithSpriteFrameName(audienceName);
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_5_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_5_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_5_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_5_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_5_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_5_5.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_5_6.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_5_7.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_5_8.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_5_9.png"));
				CCAnimation audienceAnimation_top5 = CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_top5);
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				break;
			// Six frames, indices 0 to 5.
			case AUDIENCE_TOP_6:
				audienceName= "audience_top_6_"+Tb.rand.nextInt(6)+".png";
				this.initWithSpriteFrameName(audienceName);
				this.setAnchorPoint(0.0f, 0.0f);
				this.setPositionInPixels(this.positionInPixels().x,this.positionInPixels().y);
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_6_0.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_6_1.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_6_2.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_6_3.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_6_4.png"));
				audienceFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("audience_top_6_5.png"));
				CCAnimation audienceAnimation_top6 = CCAnimation.animationWithFrames(CCAnimation.class, audienceFrames, delay); 
				audienceAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,audienceAnimation_top6);
				audienceRepeat=CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, audienceAction);
				break;
			// Reached for the right-side codes and any other unmatched value: no frame is set, and
			// both action fields keep the values they held before this call, which are null on a
			// freshly built instance.
			default:
				break;
		}
	}
	/**
	 * Only replaces the stored code; the frames and animation built by initialize stay as they are
	 * unless initialize runs again.
	 */
	public void setLocation(int loc){
		location = loc;
	}
	/**
	 * Static factory equal to calling the constructor, so the object it returns is already
	 * initialized but not yet animating.
	 */
	public static Audience createWithLocation(int loc){
		return new Audience(loc);
	}
	/**
	 * Runs the looping action built by initialize; it has to come after initialize has set
	 * audienceRepeat for a matching location. Paused or resumed state then follows the events
	 * handled below.
	 */
	public void startAction(){
		runAction(audienceRepeat);
	}
	@Override
	public void cleanup() {
		removeAllChildrenWithCleanup(true);
		// Removes this sprite from the dispatcher so it no longer receives pause and resume events
		// after it has been torn down.
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
		// Stops the repeating animation started by startAction, along with any other action
		// running on this node.
		stopAllActions();
		unscheduleAllSelectors();
	}
	@Override
	public void handleEvent(Message event) {
		switch (event.what) {
			case 4:
				// Freezes this node's actions, including the repeating animation, and its
				// scheduled selectors, keeping the current frame shown.
				pauseSchedulerAndActions();
				break;
			case 5:
				// Continues the same actions from where they were frozen, so the animation does
				// not restart at frame 0.
				resumeSchedulerAndActions();
				break;
			// Any other code leaves the sprite untouched.
			default:
				break;
		}
		
	}

}
