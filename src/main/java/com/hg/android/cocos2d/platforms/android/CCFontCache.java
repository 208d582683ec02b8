package com.hg.android.cocos2d.platforms.android;

import android.graphics.Typeface;

import com.hg.android.CoreGraphics.ResHandler;

import java.util.HashMap;

/** Typefaces by name, loaded once. A name is an asset path such as "fonts/PassionOne-Bold.ttf". */
public class CCFontCache {

	private static CCFontCache sharedFontCache_;

	private final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

	public static synchronized CCFontCache sharedFontCache() {
		if (sharedFontCache_ == null) {
			sharedFontCache_ = new CCFontCache();
		}
		return sharedFontCache_;
	}

	/** The typeface for name; a name that is no asset is taken as a system font family. */
	public synchronized Typeface addFont(String name) {
		Typeface tf = fonts.get(name);
		if (tf == null) {
			try {
				tf = Typeface.createFromAsset(ResHandler.getContext().getAssets(), name);
			} catch (RuntimeException e) {
				tf = Typeface.create(name, Typeface.NORMAL);
			}
			fonts.put(name, tf);
		}
		return tf;
	}
}
