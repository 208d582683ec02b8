package com.hg.android.CoreGraphics;

import android.content.Context;
import android.content.res.Resources;

/**
 * Global access to the application context and its resources. The activity sets the
 * context first thing in onCreate, before any engine or game object is touched.
 */
public class ResHandler {

	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static Context getContext() {
		return context;
	}

	public static Resources getResources() {
		return context.getResources();
	}

	public static String getString(int resId) {
		return context.getResources().getString(resId);
	}
}
