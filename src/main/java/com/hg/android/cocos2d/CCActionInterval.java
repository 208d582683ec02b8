package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

/**
 * An action that runs over a duration. The first step after a start counts as time 0; later
 * steps add their dt, and update gets elapsed / duration, at most 1.
 */
public class CCActionInterval extends CCAction.CCFiniteTimeAction
{
	protected float elapsed_;
	protected boolean firstTick_;

	/** A duration of 0 becomes FLT_EPSILON, so that step never divides by zero. */
	public void initWithDuration(float d) {
		duration_ = d == 0 ? CCTypes.FLT_EPSILON : d;
		elapsed_ = 0;
		firstTick_ = true;
	}

	public float elapsed() {
		return elapsed_;
	}

	@Override
	public void startWithTarget(NSObject target) {
		super.startWithTarget(target);
		elapsed_ = 0;
		firstTick_ = true;
	}

	@Override
	public boolean isDone() {
		return elapsed_ >= duration_;
	}

	@Override
	public void step(float dt) {
		if (firstTick_) {
			firstTick_ = false;
			elapsed_ = 0;
		} else {
			elapsed_ += dt;
		}
		update(Math.min(1, elapsed_ / Math.max(duration_, CCTypes.FLT_EPSILON)));
	}

	/**
	 * Runs its actions one after the other. A step that passes over whole actions still starts
	 * each of them, gives it its end state (update(1), so instant actions run) and stops it.
	 */
	public static class CCSequence extends CCActionInterval {
		protected CCAction.CCFiniteTimeAction[] actions_;
		/** Start time of each action within the sequence. */
		protected float[] starts_;
		/** Index of the action last updated, -1 before the first update. */
		protected int last_;
		/** The t last given to actions_[last_]. */
		protected float lastT_;

		/** Null entries (a trailing null ends some lists) are skipped. */
		public static CCSequence actions(CCAction.CCFiniteTimeAction first, CCAction.CCFiniteTimeAction... rest) {
			CCSequence s = alloc(CCSequence.class);
			s.initWithActions(first, rest);
			return s;
		}

		public void initWithActions(CCAction.CCFiniteTimeAction first, CCAction.CCFiniteTimeAction... rest) {
			ArrayList<CCAction.CCFiniteTimeAction> list = new ArrayList<CCAction.CCFiniteTimeAction>();
			if (first != null)
				list.add(first);
			if (rest != null)
				for (CCAction.CCFiniteTimeAction a : rest)
					if (a != null)
						list.add(a);
			assert !list.isEmpty() : "CCSequence needs at least one action";
			actions_ = list.toArray(new CCAction.CCFiniteTimeAction[list.size()]);
			starts_ = new float[actions_.length];
			float total = 0;
			for (int i = 0; i < actions_.length; i++) {
				starts_[i] = total;
				total += actions_[i].duration();
			}
			initWithDuration(total);
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			last_ = -1;
			lastT_ = 0;
		}

		@Override
		public void stop() {
			if (last_ >= 0)
				actions_[last_].stop();
			super.stop();
		}

		@Override
		public void update(float t) {
			int n = actions_.length;
			float at = t * duration_;
			int found = n - 1;
			if (t < 1) {
				found = 0;
				while (found + 1 < n && starts_[found + 1] <= at)
					found++;
			}

			for (int i = Math.max(last_, 0); i < found; i++) {
				if (i != last_)
					actions_[i].startWithTarget(target_);
				if (i != last_ || lastT_ < 1)
					actions_[i].update(1);
				actions_[i].stop();
			}

			CCAction.CCFiniteTimeAction a = actions_[found];
			float d = a.duration();
			float local = (t >= 1 || d <= 0) ? 1 : Math.min(1, (at - starts_[found]) / d);
			if (found != last_) {
				a.startWithTarget(target_);
				a.update(local);
			} else if (lastT_ < 1) {
				a.update(local);
			}
			last_ = found;
			lastT_ = local;
		}
	}

	/** Does nothing for its duration. */
	public static class CCDelayTime extends CCActionInterval {
		public static <T extends CCDelayTime> T actionWithDuration(Class<T> cls, float d) {
			T a = alloc(cls);
			a.initWithDuration(d);
			return a;
		}
	}

	/** Moves the target node to an absolute position. */
	public static class CCMoveTo extends CCActionInterval {
		protected float endX_, endY_;
		protected float startX_, startY_;

		public static <T extends CCMoveTo> T actionWithDuration(Class<T> cls, float d, float x, float y) {
			T a = alloc(cls);
			a.initWithDuration(d, x, y);
			return a;
		}

		/** The point is copied; the caller may change it afterwards. */
		public static <T extends CCMoveTo> T actionWithDuration(Class<T> cls, float d, CGPoint p) {
			return actionWithDuration(cls, d, p.x, p.y);
		}

		public void initWithDuration(float d, float x, float y) {
			initWithDuration(d);
			endX_ = x;
			endY_ = y;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			CGPoint p = ((CCNode) target).position;
			startX_ = p.x;
			startY_ = p.y;
		}

		@Override
		public void update(float t) {
			((CCNode) target_).setPosition(startX_ + (endX_ - startX_) * t, startY_ + (endY_ - startY_) * t);
		}
	}

	/** Moves the target node by (dx, dy) from where it is when the action starts. */
	public static class CCMoveBy extends CCActionInterval {
		protected float dx_, dy_;
		protected float startX_, startY_;

		public static <T extends CCMoveBy> T actionWithDuration(Class<T> cls, float d, float dx, float dy) {
			T a = alloc(cls);
			a.initWithDuration(d, dx, dy);
			return a;
		}

		public void initWithDuration(float d, float dx, float dy) {
			initWithDuration(d);
			dx_ = dx;
			dy_ = dy;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			CGPoint p = ((CCNode) target).position;
			startX_ = p.x;
			startY_ = p.y;
		}

		@Override
		public void update(float t) {
			((CCNode) target_).setPosition(startX_ + dx_ * t, startY_ + dy_ * t);
		}
	}

	/** Moves the target node by (x, y) along `jumps` parabolic hops of the given height. */
	public static class CCJumpBy extends CCActionInterval {
		protected float dx_, dy_, height_;
		protected int jumps_;
		protected float startX_, startY_;

		public static <T extends CCJumpBy> T actionWithDuration(Class<T> cls, float d, float x, float y, float height, int jumps) {
			T a = alloc(cls);
			a.initWithDuration(d, x, y, height, jumps);
			return a;
		}

		public void initWithDuration(float d, float x, float y, float height, int jumps) {
			initWithDuration(d);
			dx_ = x;
			dy_ = y;
			height_ = height;
			jumps_ = jumps;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			CGPoint p = ((CCNode) target).position;
			startX_ = p.x;
			startY_ = p.y;
		}

		@Override
		public void update(float t) {
			float frac = (t * jumps_) % 1.0f;
			float y = height_ * 4 * frac * (1 - frac) + dy_ * t;
			((CCNode) target_).setPosition(startX_ + dx_ * t, startY_ + y);
		}
	}

	/** Scales the target node to absolute scale factors (negative ones mirror). */
	public static class CCScaleTo extends CCActionInterval {
		protected float endScaleX_, endScaleY_;
		protected float startScaleX_, startScaleY_;

		public static <T extends CCScaleTo> T actionWithDuration(Class<T> cls, float d, float s) {
			return actionWithDuration(cls, d, s, s);
		}

		public static <T extends CCScaleTo> T actionWithDuration(Class<T> cls, float d, float sx, float sy) {
			T a = alloc(cls);
			a.initWithDuration(d, sx, sy);
			return a;
		}

		public void initWithDuration(float d, float sx, float sy) {
			initWithDuration(d);
			endScaleX_ = sx;
			endScaleY_ = sy;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			startScaleX_ = ((CCNode) target).scaleX();
			startScaleY_ = ((CCNode) target).scaleY();
		}

		@Override
		public void update(float t) {
			CCNode node = (CCNode) target_;
			node.setScaleX(startScaleX_ + (endScaleX_ - startScaleX_) * t);
			node.setScaleY(startScaleY_ + (endScaleY_ - startScaleY_) * t);
		}
	}

	/** Multiplies the target node's scale at start by a factor. */
	public static class CCScaleBy extends CCActionInterval {
		protected float factor_;
		protected float startScaleX_, startScaleY_;

		public static <T extends CCScaleBy> T actionWithDuration(Class<T> cls, float d, float s) {
			T a = alloc(cls);
			a.initWithDuration(d, s);
			return a;
		}

		public void initWithDuration(float d, float s) {
			initWithDuration(d);
			factor_ = s;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			startScaleX_ = ((CCNode) target).scaleX();
			startScaleY_ = ((CCNode) target).scaleY();
		}

		@Override
		public void update(float t) {
			CCNode node = (CCNode) target_;
			float f = 1 + (factor_ - 1) * t;
			node.setScaleX(startScaleX_ * f);
			node.setScaleY(startScaleY_ * f);
		}
	}

	/** Rotates the target node to an angle in degrees, the short way round. */
	public static class CCRotateTo extends CCActionInterval {
		protected float dstAngle_;
		protected float startAngle_, diffAngle_;

		public static <T extends CCRotateTo> T actionWithDuration(Class<T> cls, float d, float angle) {
			T a = alloc(cls);
			a.initWithDuration(d, angle);
			return a;
		}

		public void initWithDuration(float d, float angle) {
			initWithDuration(d);
			dstAngle_ = angle;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			startAngle_ = ((CCNode) target).rotation() % 360.0f;
			diffAngle_ = dstAngle_ - startAngle_;
			if (diffAngle_ > 180)
				diffAngle_ -= 360;
			if (diffAngle_ < -180)
				diffAngle_ += 360;
		}

		@Override
		public void update(float t) {
			((CCNode) target_).setRotation(startAngle_ + diffAngle_ * t);
		}
	}

	/** Rotates the target node by an angle in degrees (clockwise for positive). */
	public static class CCRotateBy extends CCActionInterval {
		protected float angle_;
		protected float startAngle_;

		public static <T extends CCRotateBy> T actionWithDuration(Class<T> cls, float d, float angle) {
			T a = alloc(cls);
			a.initWithDuration(d, angle);
			return a;
		}

		public void initWithDuration(float d, float angle) {
			initWithDuration(d);
			angle_ = angle;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			startAngle_ = ((CCNode) target).rotation();
		}

		@Override
		public void update(float t) {
			((CCNode) target_).setRotation(startAngle_ + angle_ * t);
		}
	}

	/** Fades a CCRGBAProtocol target from opacity 0 to 255. */
	public static class CCFadeIn extends CCActionInterval {
		public static <T extends CCFadeIn> T actionWithDuration(Class<T> cls, float d) {
			T a = alloc(cls);
			a.initWithDuration(d);
			return a;
		}

		@Override
		public void update(float t) {
			((CCProtocols.CCRGBAProtocol) target_).setOpacity((int) (255 * t));
		}
	}

	/** Fades a CCRGBAProtocol target from opacity 255 to 0. */
	public static class CCFadeOut extends CCActionInterval {
		public static <T extends CCFadeOut> T actionWithDuration(Class<T> cls, float d) {
			T a = alloc(cls);
			a.initWithDuration(d);
			return a;
		}

		@Override
		public void update(float t) {
			((CCProtocols.CCRGBAProtocol) target_).setOpacity((int) (255 * (1 - t)));
		}
	}

	/** Fades a CCRGBAProtocol target from its opacity at start to the given one (0..255). */
	public static class CCFadeTo extends CCActionInterval {
		protected int toOpacity_;
		protected int fromOpacity_;

		public static <T extends CCFadeTo> T actionWithDuration(Class<T> cls, float d, int opacity) {
			T a = alloc(cls);
			a.initWithDuration(d, opacity);
			return a;
		}

		public void initWithDuration(float d, int opacity) {
			initWithDuration(d);
			toOpacity_ = opacity;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			fromOpacity_ = ((CCProtocols.CCRGBAProtocol) target).opacity();
		}

		@Override
		public void update(float t) {
			((CCProtocols.CCRGBAProtocol) target_).setOpacity((int) (fromOpacity_ + (toOpacity_ - fromOpacity_) * t));
		}
	}

	/**
	 * Shows the frames of a CCAnimation on a CCSprite target, evenly over the duration. With
	 * restoreOriginalFrame the sprite gets back the frame it showed at start when the action
	 * stops.
	 */
	public static class CCAnimate extends CCActionInterval {
		protected CCAnimation animation_;
		protected boolean restoreOriginalFrame_;
		protected CCSpriteFrame origFrame_;

		/** Lasts frames x delay of the animation and restores the original frame. */
		public static <T extends CCAnimate> T actionWithAnimation(Class<T> cls, CCAnimation anim) {
			return actionWithDuration(cls, anim.frames().size() * anim.delay(), anim, true);
		}

		public static <T extends CCAnimate> T actionWithDuration(Class<T> cls, float d, CCAnimation anim, boolean restoreOriginalFrame) {
			T a = alloc(cls);
			a.initWithDuration(d, anim, restoreOriginalFrame);
			return a;
		}

		public void initWithDuration(float d, CCAnimation anim, boolean restoreOriginalFrame) {
			initWithDuration(d);
			animation_ = anim;
			restoreOriginalFrame_ = restoreOriginalFrame;
		}

		@Override
		public void startWithTarget(NSObject target) {
			super.startWithTarget(target);
			origFrame_ = restoreOriginalFrame_ ? ((CCSprite) target).displayedFrame() : null;
		}

		@Override
		public void stop() {
			if (restoreOriginalFrame_ && target_ != null && origFrame_ != null)
				((CCSprite) target_).setDisplayFrame(origFrame_);
			super.stop();
		}

		@Override
		public void update(float t) {
			ArrayList<CCSpriteFrame> frames = animation_.frames();
			int n = frames.size();
			if (n == 0)
				return;
			int idx = (int) (t * n);
			if (idx >= n)
				idx = n - 1;
			((CCSprite) target_).setDisplayFrame(frames.get(idx));
		}
	}
}
