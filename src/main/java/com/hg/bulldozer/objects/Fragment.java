/*
 * Keeps a fixed pool of sprites that show debris where a block breaks. createFragments must run
 * before show, which hands out pool entries round-robin. Each entry picks an image from the
 * block's material, then jumps, spins and fades for one second before detaching from its parent.
 */
package com.hg.bulldozer.objects;

import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.bulldozer.utils.Tb;

import java.util.Vector;

/**
 * Object spawned at impact position after block gets destroyed. Fragments are kept in a pool
 * and reused in turn.
 */

public class Fragment extends CCSprite {

	private static Vector<Fragment> fragments;
	/**
	 * Index of the next pool entry to reuse; static, so all callers share one rotation.
	 */
	static int counter = 0;
	private static final float FRAGMENT_JUMP_DURATION = 1f;
	private static final float FRAGMENT_FADEOUT_DURATION = 1f;

	private Fragment() {
		init();
	}

	@Override
	public void init() {
		super.init();
	}

	/**
	 * Replaces any existing pool; an n of 0 makes show fail on its first get.
	 */
	public static void createFragments(int n) {
		// create fragments and keep them in a Vector
		fragments = new Vector<Fragment>();
		for (int i = 0; i < n; i++) {
			fragments.add(new Fragment());
		}
	}

	public static void show(Block block) {
		// show the next fragment of the pool
		fragments.get(counter).initFragment(block);
		counter++;
		// Wraps after the last entry: with 3 fragments the counter runs 0, 1, 2, 0.
		if (counter > fragments.size()-1) {
			counter = 0;
		}

	}

	private void initFragment(Block block) {

		// nextInt(9)+1 gives image numbers 1 to 9; the scale lies between 0.4 and 1.0.
		int randomFragment = Tb.rand.nextInt(9)+1;
		setScale(Tb.rand.nextFloat()*0.6f+0.4f);
		switch (block.material) {
			case CONCRETE:
				setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("impact_concrete_"+randomFragment+".png"));
				break;
			case BRICKS:
				setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("impact_bricks_"+randomFragment+".png"));
				break;
			case WOOD:
				setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("impact_wood_"+randomFragment+".png"));
				break;
			case METAL:
				setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("impact_spark.png"));
				// Metal ignores randomFragment and uses one spark image, shrinking the scale to
				// 0.2 to 0.4.
				setScale(Tb.rand.nextFloat()*0.2f+0.2f);
				break;
			default:
				break;
		}

		float jumpBackDistanceX = 0;
		float jumpBackDistanceY = 0;
		float jumpToX = 0;

		setPosition(jumpBackDistanceX, jumpBackDistanceY);
		float jumpToY = Tb.rand.nextFloat()*15;
		float jumpHeight = Tb.rand.nextFloat()*10 + 10;

		CCActionInterval.CCRotateBy rotate = CCActionInterval.CCRotateBy.actionWithDuration(CCActionInterval.CCRotateBy.class,
				FRAGMENT_JUMP_DURATION, Tb.rand.nextFloat()*200+100);
		// Moves 0 to 15 units up in one arc 10 to 20 units high, while rotate adds 100 to 300
		// degrees over the same second.
		CCActionInterval.CCJumpBy jump = CCActionInterval.CCJumpBy.actionWithDuration(CCActionInterval.CCJumpBy.class,
				FRAGMENT_JUMP_DURATION, jumpToX, jumpToY, jumpHeight, 1);
		CCActionInterval.CCFadeOut fadeOut = CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class,
				FRAGMENT_FADEOUT_DURATION);

		// CCCallFunc reaches remove by its name, so renaming that method breaks the removal step.
		CCActionInstant.CCCallFunc removeFragment = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class,
				this, "remove");
		CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(fadeOut, removeFragment);

		runAction(rotate);
		runAction(jump);
		runAction(seq);
	}

	public void remove() {
		removeFromParentAndCleanup(true);
	}
}
