/*
 * An interval action that moves a CCProgressTimer's percentage in a straight line between two
 * values.
 */
package com.hg.android.cocos2d;

/**
 * Actions on a CCProgressTimer.
 */
public class CCActionProgressTimer
{
	/** Moves a CCProgressTimer's percentage from one value to another. */
	public static class CCProgressFromTo extends CCActionInterval {
		protected float from_, to_;

		public static <T extends CCProgressFromTo> T actionWithDuration(Class<T> cls, float d, float fromPercentage, float toPercentage) {
			T a = alloc(cls);
			a.initWithDuration(d, fromPercentage, toPercentage);
			return a;
		}

		public void initWithDuration(float d, float fromPercentage, float toPercentage) {
			initWithDuration(d);
			from_ = fromPercentage;
			to_ = toPercentage;
		}

		/**
		 * At t=0.5, with from 20 and to 80, the percentage is 20+60*0.5=50. The target must be a
		 * CCProgressTimer, or the cast throws.
		 */
		@Override
		public void update(float t) {
			((CCProgressTimer) target_).setPercentage(from_ + (to_ - from_) * t);
		}
	}
}
