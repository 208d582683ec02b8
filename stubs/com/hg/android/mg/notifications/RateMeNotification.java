/*
 * Stand-in for the cross-promotion library's rate-me popup (com.hg.android.mg), which no registry
 * here serves: accepting opens the "rateme" feature's url, or else the game's store page.
 */
package com.hg.android.mg.notifications;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.hg.android.Configuration;

public class RateMeNotification extends Notification {

	@Override
	protected String message() {
		return "Do you like the game? Please rate it.";
	}

	@Override
	protected String acceptLabel() {
		return "Rate now";
	}

	@Override
	protected void accepted(Activity activity) {
		String url = Configuration.getFeatureConfigString(Configuration.FEATURE_RATEME_POPUP, "url");
		if (url == null) {
			url = "market://details?id=" + activity.getPackageName();
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
	}
}
