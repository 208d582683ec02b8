package com.hg.android.cocos2d.platforms.android;

import android.os.Build;

/** Device checks. */
public class CCDeviceConfig {

	/** Sony Ericsson Xperia Play (models R800*, Japanese SO-01D; device name "zeus"). */
	public static boolean is_SonyEricsson_XPeriaPlay() {
		String model = Build.MODEL == null ? "" : Build.MODEL;
		String device = Build.DEVICE == null ? "" : Build.DEVICE;
		return model.startsWith("R800") || model.equals("SO-01D") || device.startsWith("zeus");
	}
}
