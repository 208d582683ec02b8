package com.hg.android.cocos2d;

import android.opengl.GLES10;
import android.util.Log;

/** Logging helpers, the content scale factor and the default GL client states. */
public class CCMacros {

	private static final String TAG = "cocos2d";

	public static void CCLOG(String s) {
		Log.d(TAG, s);
	}

	public static void CCLOGINFO(String s) {
		Log.v(TAG, s);
	}

	public static void CCLOGERROR(String s) {
		Log.e(TAG, s);
	}

	public static void CCLOGERROR(String s, Throwable t) {
		Log.e(TAG, s, t);
	}

	/** Points to pixels factor; 1 unless the director was given another one. */
	public static float CC_CONTENT_SCALE_FACTOR() {
		return CCDirector.ccContentScaleFactor();
	}

	/** States every node's draw() may rely on: textures and vertex, colour and texture-coordinate arrays. */
	public static void CC_ENABLE_DEFAULT_GL_STATES() {
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	}

	public static void CC_DISABLE_DEFAULT_GL_STATES() {
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);
		GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
	}
}
