package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

/**
 * Base of all actions. CCActionManager starts an action on its target with startWithTarget,
 * calls step(dt) every frame until isDone(), then stop().
 */
public class CCAction extends NSObject
{
	public static final int kCCActionTagInvalid = -1;

	/** The target while the action runs; null after stop. */
	protected NSObject target_;
	protected int tag_ = kCCActionTagInvalid;

	public int getTag() { return tag_; }
	public void setTag(int tag) { tag_ = tag; }

	public void startWithTarget(NSObject target) {
		target_ = target;
	}

	public void stop() {
		target_ = null;
	}

	public boolean isDone() {
		return true;
	}

	/** Called once a frame with the seconds since the last frame. */
	public void step(float dt) {
	}

	/** t runs from 0 (start) to 1 (end). */
	public void update(float t) {
	}

	/**
	 * An action with a duration: the common base of CCActionInterval and CCActionInstant, and
	 * the element type of CCSequence.
	 */
	public static abstract class CCFiniteTimeAction extends CCAction {
		protected float duration_;

		public float duration() { return duration_; }
	}

	/** Repeats an interval action until it is stopped; it is never done. */
	public static class CCRepeatForever extends CCAction {
		protected CCActionInterval other_;

		public static <T extends CCRepeatForever> T actionWithAction(Class<T> cls, CCActionInterval action) {
			T a = alloc(cls);
			a.initWithAction(action);
			return a;
		}

		public void initWithAction(CCActionInterval action) {
			other_ = action;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			other_.startWithTarget(target);
		}

		@Override
		public void step(float dt) {
			other_.step(dt);
			if (other_.isDone()) {
				// The time past the end carries into the next round.
				float over = other_.elapsed() - other_.duration();
				other_.startWithTarget(target_);
				other_.step(0);
				if (over > 0)
					other_.step(over);
			}
		}

		@Override
		public boolean isDone() {
			return false;
		}
	}
}
