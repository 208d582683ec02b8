package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

/**
 * A list of sprite frames shown one after the other, delay seconds each (CCAnimate plays it).
 */
public class CCAnimation extends NSObject
{
	protected ArrayList<CCSpriteFrame> frames_;
	protected float delay_;

	/** Without a delay; play it with CCAnimate.actionWithDuration. */
	public static <T extends CCAnimation> T animationWithFrames(Class<T> cls, ArrayList<CCSpriteFrame> frames) {
		return animationWithFrames(cls, frames, 0);
	}

	public static <T extends CCAnimation> T animationWithFrames(Class<T> cls, ArrayList<CCSpriteFrame> frames, float delay) {
		T a = alloc(cls);
		a.initWithFrames(frames, delay);
		return a;
	}

	/** The list is copied; the caller may reuse it. */
	public void initWithFrames(ArrayList<CCSpriteFrame> frames, float delay) {
		frames_ = new ArrayList<CCSpriteFrame>(frames);
		delay_ = delay;
	}

	public ArrayList<CCSpriteFrame> frames() {
		return frames_;
	}

	public float delay() {
		return delay_;
	}
}
