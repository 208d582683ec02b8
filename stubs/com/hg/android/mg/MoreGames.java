/*
 * Stand-in for the cross-promotion library's entry point (com.hg.android.mg), which no registry
 * here serves. The more-games intro shows only when config.plist has the "teaser" feature; the
 * notifications are those whose features config.plist has ("rateme", "removeads"), and they keep
 * their state, like the launch counter, in the library's shared preferences.
 */
package com.hg.android.mg;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.hg.android.Configuration;
import com.hg.android.mg.notifications.Notification;
import com.hg.android.mg.notifications.RateMeNotification;
import com.hg.android.mg.notifications.RemoveAdsNotification;

import java.util.ArrayList;
import java.util.List;

public class MoreGames {

	private static final String LAUNCHES = "launches";

	private static SharedPreferences preferences;
	private static final List<Notification> notifications = new ArrayList<Notification>();

	public static void init(Activity activity) {
		preferences = activity.getSharedPreferences("moregames", Context.MODE_PRIVATE);
		notifications.clear();
		if (Configuration.getFeature(Configuration.FEATURE_RATEME_POPUP) != null) {
			notifications.add(new RateMeNotification());
		}
		if (Configuration.getFeature(Configuration.FEATURE_REMOVEADS_POPUP) != null) {
			notifications.add(new RemoveAdsNotification());
		}
		for (Notification n : notifications) {
			n.readConfig(preferences);
		}
	}

	public static boolean hasMoreGamesIntro() {
		return Configuration.getFeature(Configuration.FEATURE_TEASER) != null;
	}

	public static SharedPreferences getSharedPreferences() {
		return preferences;
	}

	/** The number of launches counted by Notifications.updateCounters. */
	public static int getLaunches() {
		return preferences.getInt(LAUNCHES, 0);
	}

	public static class Notifications {

		/** Counts one launch of the game. */
		public static void updateCounters() {
			preferences.edit().putInt(LAUNCHES, getLaunches() + 1).commit();
		}

		public static List<Notification> getNotifications() {
			return notifications;
		}

		/**
		 * Shows the notification of that type on the UI thread if it is configured and due;
		 * returns whether it does. May be called from any thread.
		 */
		public static boolean requestNotification(final Activity activity, Class<? extends Notification> type) {
			for (final Notification n : notifications) {
				if (type.isInstance(n) && n.isDue()) {
					n.asked(preferences);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							n.show(activity);
						}
					});
					return true;
				}
			}
			return false;
		}
	}
}
