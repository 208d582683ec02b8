package com.hg.android.cocos2d;

/**
 * Bitmap-font labels. No caller draws one, so no .fnt configuration is ever parsed or cached;
 * only the purge that CCDirector.end() calls exists.
 */
public class CCLabelBMFont {
	/** Frees the cached .fnt configurations: there are none to free. */
	public static void purgeCachedData() {
	}
}
