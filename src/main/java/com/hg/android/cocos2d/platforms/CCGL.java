package com.hg.android.cocos2d.platforms;

import android.opengl.GLES10;
import android.opengl.GLES11;

/** GL helpers that OpenGL ES 1.0 lacks. */
public class CCGL {

	/** Colour from 0..255 components. */
	public static void glColor4ub(int r, int g, int b, int a) {
		GLES10.glColor4f(r / 255f, g / 255f, b / 255f, a / 255f);
	}

	public static boolean glIsEnabled(int cap) {
		return GLES11.glIsEnabled(cap);
	}
}
