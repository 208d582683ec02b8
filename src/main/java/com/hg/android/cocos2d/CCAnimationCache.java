package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.HashMap;

/**
 * Named animations, shared; the director purges it when it ends.
 */
public class CCAnimationCache extends NSObject
{
	private static CCAnimationCache sharedAnimationCache_;

	protected HashMap<String, CCAnimation> animations_ = new HashMap<String, CCAnimation>();

	public static CCAnimationCache sharedAnimationCache() {
		if (sharedAnimationCache_ == null)
			sharedAnimationCache_ = new CCAnimationCache();
		return sharedAnimationCache_;
	}

	public static void purgeSharedAnimationCache() {
		sharedAnimationCache_ = null;
	}

	public void addAnimation(CCAnimation animation, String name) {
		animations_.put(name, animation);
	}

	/** Null when no animation has that name. */
	public CCAnimation animationByName(String name) {
		return animations_.get(name);
	}
}
