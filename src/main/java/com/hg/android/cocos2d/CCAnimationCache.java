package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

/**
 * The shared animation cache; the director purges it when it ends. The game builds its
 * animations itself (CCAnimation.animationWithFrames), so nothing is stored here yet.
 */
public class CCAnimationCache extends NSObject
{
	public static void purgeSharedAnimationCache() {
	}
}
