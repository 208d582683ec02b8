package com.hg.bulldozerfree;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
