package com.hg.android.cocos2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Actions driven directly, as CCActionManager does: startWithTarget, then step(dt) each frame. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

	public static class Counter {
		public int calls;

		public void hit() {
			calls++;
		}
	}

	/** CCCallFunc must find methods the target inherits (e.g. "finish", "cleanup"). */
	public static class InheritingCounter extends Counter {
	}

	/**
	 * A step that passes over several parts gives each its end state (the zero-duration scale
	 * included); each callback runs once, when its turn comes.
	 */
	@Test
	public void sequenceRunsPartsInOrderAndEndsWithItsCallFunc() {
		CCNode node = CCNode.node(CCNode.class);
		Counter counter = new InheritingCounter();
		CCSequence seq = CCSequence.actions(
				CCMoveTo.actionWithDuration(CCMoveTo.class, 1, 10, 0),
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0, 2),
				CCCallFunc.actionWithTarget(CCCallFunc.class, counter, "hit"),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 1),
				CCCallFunc.actionWithTarget(CCCallFunc.class, counter, "hit"));

		seq.startWithTarget(node);
		seq.step(0.1f); // the first step counts as time 0
		seq.step(0.5f);
		assertEquals(5, node.position.x, 1e-4);
		assertEquals(1, node.scaleX(), 0);

		seq.step(0.75f);
		assertEquals(10, node.position.x, 0);
		assertEquals(2, node.scaleX(), 0);
		assertEquals(1, counter.calls);
		assertFalse(seq.isDone());

		seq.step(1);
		assertTrue(seq.isDone());
		assertEquals(2, counter.calls);
	}

	/** Each round of a repeated MoveBy starts where the last one ended; it never ends. */
	@Test
	public void repeatForeverRestartsItsActionAndNeverEnds() {
		CCNode node = CCNode.node(CCNode.class);
		Counter counter = new Counter();
		CCRepeatForever rep = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(
				CCMoveBy.actionWithDuration(CCMoveBy.class, 1, 10, 0),
				CCCallFunc.actionWithTarget(CCCallFunc.class, counter, "hit")));

		rep.startWithTarget(node);
		rep.step(0);
		for (int i = 0; i < 10; i++)
			rep.step(0.25f);

		assertFalse(rep.isDone());
		assertEquals(2, counter.calls);
		assertEquals(25, node.position.x, 1e-4);
	}
}
