/*
 * Hosts one child activity at a time through the group's LocalActivityManager, starting with
 * either the more-games intro page or the game. switchActivity destroys the current child, starts
 * the next one under a fresh id and installs its window as the content view. A switch requested
 * while a child is still starting is held in pendingIntent and carried out once the start returns.
 * The group also turns analytics on or off from configuration features, ends Flurry sessions,
 * opens the rating page, toggles system UI visibility and keeps a device UUID in preferences. The
 * static instance, set in onCreate, is what the static switch methods work through, so they need
 * onCreate to have run.
 */
package com.hg.bulldozer;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.flurry.android.FlurryAgent;
import com.hg.android.Configuration;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.mg.MoreGames;
import com.hg.android.mg.MoreGamesWebActivity;
import com.hg.android.mg.notifications.Notification;
import com.hg.android.mg.notifications.PopupListener;
import com.hg.android.mg.notifications.RateMeNotification;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class MainGroup extends ActivityGroup {

	/** Analytics switches */
	public static final int GOOGLE_ANALYTICS_UNDEFINED = -1;
	public static final int GOOGLE_ANALYTICS_OFF = 0;
	public static final int GOOGLE_ANALYTICS_ON = 1;

	public static final int FLURRY_ANALYTICS_UNDEFINED = -1;
	public static final int FLURRY_ANALYTICS_OFF = 0;
	public static final int FLURRY_ANALYTICS_ON = 1;

	/**
	 * Stay UNDEFINED until the first onStart; after that they are decided once per process,
	 * because onStart only sets them while they are UNDEFINED.
	 */
	public static int useGoogleAnalytics = GOOGLE_ANALYTICS_UNDEFINED;
	public static int useFlurryAnalytics = FLURRY_ANALYTICS_UNDEFINED;

	/**
	 * Writes each visibility value the system reports back onto the view it was built with; if
	 * that view is null, the report is ignored.
	 */
	public static class SystemUIVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

		private View v;

		public SystemUIVisibilityListener(View view) {
			this.v = view;
		}

		@Override
		public void onSystemUiVisibilityChange(int visibility) {
			if (v != null) {
				v.setSystemUiVisibility(visibility);
			}
		}
	}

	public static final Class<? extends Activity> moreGamesActivityClass = MoreGamesWebActivity.class;
	public static final Class<? extends Activity> gameActivityClass = Main.class;

	/**
	 * Assigned at the start of onCreate; before that, the static methods here dereference null and
	 * throw NullPointerException.
	 */
	public static MainGroup instance;

	/**
	 * Static counter whose next value, as a string, names each new child, so children started
	 * within one process never share an id.
	 */
	private static int activityID = 0;

	/**
	 * True only while a child is being started. Switch requests that arrive then are stored in
	 * pendingIntent, and the last one wins, with a warning logged when an earlier one is
	 * overwritten.
	 */
	private boolean isActivityStarting;
	private Intent pendingIntent;
	/**
	 * Set by every switchActivity call; onCreate reads it to skip installing the first child's
	 * window once a switch has replaced that child.
	 */
	private boolean switchedStartingActivity;

	static boolean hasClickedRateMe = false;

	/** Id for Preferences Entry for this devices UUID */
	private static final String P_DEVICE_UUID = "UniqueIdent";

	/** Instance field to speed up UUID requests */
	private UUID mUuid = null;
	private int hasSponsorPay_ = -1;
	
	private static final int FLAG_DISABLED = 0;
	private static final int FLAG_ENABLED = 1;
	private static final int FLAG_UNDEFINED = -1;
	
	public static int gameOrientation;

	public View contentView;

	public static MainGroup getInstance() {
		return instance;
	}

	public static void switchActivity(Class<? extends Activity> nextActivity) {
		switchActivity(new Intent(instance, nextActivity));
	}

	/**
	 * While a start is in progress, the intent is only queued. Otherwise the running child is
	 * destroyed and the new one started with isActivityStarting raised, so a switch the child asks
	 * for from its own start-up callbacks is deferred instead of nesting. Example: the game asks
	 * for the web page while starting; the web page is queued, then started by the recursive call,
	 * which destroys the game.
	 */
	public static void switchActivity(Intent i) {
		instance.switchedStartingActivity = true;
		if (instance.isActivityStarting) {
			if (instance.pendingIntent != null) {
				Log.w("cc", "Overriding Pending Intent: " + instance.pendingIntent);
			}
			instance.pendingIntent = i;
		} else {
			LocalActivityManager m = instance.getLocalActivityManager();
			String runningActivity = m.getCurrentId();
			m.destroyActivity(runningActivity, true);
			instance.pendingIntent = null;
			instance.isActivityStarting = true;
			Window w = m.startActivity(String.valueOf(activityID++), i);
			instance.isActivityStarting = false;
			// A switch requested by the child during its start runs now, replacing that child.
			if (instance.pendingIntent != null) {
				switchActivity(instance.pendingIntent);
				return;
			}
			// Tells the child it has focus, makes its window root the group's content and keeps
			// the screen on.
			instance.getCurrentActivity().onWindowFocusChanged(true);
			instance.registerContentView(w.getDecorView().getRootView());
			instance.setWakeLock();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before any child starts, because a child may call the static switchActivity during
		// its start.
		instance = this;
		
		Configuration.init(this);

		MoreGames.init(this);

		//Load Notification if exists
		MoreGames.Notifications.updateCounters();
		PopupListener popupListener = new PopupListener() {
			
			@Override
			public void onReject() {
			}
			
			@Override
			public void onPostpone() {
			}
			
			@Override
			public void onAccept() {
			}
		};
		// attach the listener to every open rate-me notification
		List<? extends Notification> notifications = MoreGames.Notifications.getNotifications();
		for (Notification n : notifications) {
			if (!n.isClosed() && n instanceof RateMeNotification) {
				((RateMeNotification) n).setPopupListener(popupListener);
			}
		}

		// the game runs in landscape mode
		gameOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Raised around the first start so that switches requested during it are deferred to the
		// end of onCreate.
		isActivityStarting = true;
		switchedStartingActivity = false;

		if (MoreGames.hasMoreGamesIntro()) {
			Window w = getLocalActivityManager().startActivity(String.valueOf(activityID++),
					new Intent(this, moreGamesActivityClass));
			if (!switchedStartingActivity) {
				registerContentView(w.getDecorView());
			}
		} else {
			Window w = getLocalActivityManager()
					.startActivity(String.valueOf(activityID++), new Intent(this, gameActivityClass));
			if (!switchedStartingActivity) {
				registerContentView(w.getDecorView());
			}
		}

		isActivityStarting = false;
		// Carries out a switch requested during the first child's start, now that
		// isActivityStarting is false, so the call really switches.
		if (pendingIntent != null) {
			//restore the selected orientation
			setRequestedOrientation(gameOrientation);
			switchActivity(pendingIntent);
			pendingIntent = null;

		}
	}

	/**
	 * On Honeycomb and later, the view gets low-profile system UI and a listener before it becomes
	 * the content; the action bar is hidden only after setContentView, once the content is in
	 * place.
	 */
	private void registerContentView(View v) {
		contentView = v;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			instance.contentView.setOnSystemUiVisibilityChangeListener(
					new SystemUIVisibilityListener(instance.contentView));
			instance.contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		setContentView(v);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (getActionBar() != null) {
				getActionBar().hide();
			}
		}
	}

	/**
	 * Does nothing until a content view has been registered.
	 */
	private void setWakeLock() {
		if (contentView != null) {
			contentView.setKeepScreenOn(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Analytics setup
		if (MainGroup.useGoogleAnalytics == GOOGLE_ANALYTICS_UNDEFINED) {
			// Only the feature's presence counts; its content is not read.
			if (Configuration.getFeature("google.analytics") != null) {
				MainGroup.useGoogleAnalytics = GOOGLE_ANALYTICS_ON;
			} else {
				MainGroup.useGoogleAnalytics = GOOGLE_ANALYTICS_OFF;
			}
		}
		/** Decide whether Flurry is used */
		if (MainGroup.useFlurryAnalytics == FLURRY_ANALYTICS_UNDEFINED) {
			if (Configuration.getFeature("flurry.analytics") != null) {
				MainGroup.useFlurryAnalytics = FLURRY_ANALYTICS_ON;
			} else {
				MainGroup.useFlurryAnalytics = FLURRY_ANALYTICS_OFF;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		/** Stop Flurry Session */
		if (MainGroup.useFlurryAnalytics == FLURRY_ANALYTICS_ON) {
			// Ends the session only when Flurry was turned on in onStart.
			FlurryAgent.onEndSession(getApplicationContext());
		}
	}

	/**
	 * Helper method to provide easy access to Flurry log events.
	 * 
	 * @param event the name of the event to be logged to flurry
	 */
	public void logEvent(String event) {
		// Does nothing unless onStart has switched Flurry on.
		if (useFlurryAnalytics == FLURRY_ANALYTICS_ON) {
			FlurryAgent.logEvent(event);
		}
	}

	/**
	 * Helper method to provide easy access to Flurry log events with parameters.
	 * 
	 * @param event the name of the event to be logged to flurry
	 */
	public void logEventWithParameters(String event, String namedKey, String namedVal) {
		// Sends a single key/value pair with the event, under the same Flurry switch as logEvent.
		if (useFlurryAnalytics == FLURRY_ANALYTICS_ON) {
			HashMap<String, String> eventParameters = new HashMap<String, String>();
			eventParameters.put(namedKey, namedVal);
			FlurryAgent.logEvent(event, eventParameters);
		}
	}
	
	private String mLastPageName = null;
	
	/**
	 * Return the last tracked page name.
	 * 
	 * @return last path
	 */
	public String getLastPageName() {
		return mLastPageName;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// send session end in any case
		if (useFlurryAnalytics == FLURRY_ANALYTICS_ON) {
			FlurryAgent.onEndSession(getApplicationContext());
		}

		// end the whole process
		android.os.Process.killProcess(android.os.Process.myPid()); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// From Honeycomb on the menu is always allowed. Below it, only while the game activity is
		// current.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return true;
		}
		
		if (this.getCurrentActivity() instanceof Main) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Same rule as onCreateOptionsMenu: always true from Honeycomb on, and below it only while
		// Main is the current child.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return true;
		}
		if (this.getCurrentActivity() instanceof Main) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false for either argument, so the rate-me icon's visibility depends only on the
	 * rateme feature.
	 */
	public boolean isRateMeClosed(boolean onProfile) {
		return false;
	}

	/**
	 * The flag is set to low profile and then to visible, so the bars always end up visible.
	 */
	public void onRequestActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			if (contentView != null) {
				contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}

			if (contentView != null) {
				contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}

	}
	
	public void hideActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (contentView != null) {
				contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
		}
	}
	
	public void showActionBar()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			
			updateRateMeVisibility(true);
			
			if (contentView != null) {
				contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
	}
	
	/**
	 * With no rateme feature, it returns at once and closes no notifications. Otherwise it opens
	 * the feature's url, or else the store page built from the package name. If no app can open
	 * it, the error is logged and the notifications are still closed.
	 */
	public void rateMe() {
		try {

			// check who is responsible
			NSDictionary feature = Configuration.getFeature("rateme");
			if (feature == null) {
				return;
			}

			// get developer intent
			Uri uri = null;
			if (feature.hasKey("url")) {
				uri = Uri.parse(feature.getStringValue("url"));
			}

			// fallback to google play
			if (uri == null) {
				ApplicationInfo applicationInfo = this.getApplicationInfo();
				uri = Uri.parse("market://details?id=" + applicationInfo.packageName);
			}

			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			Log.i("HG.MoreGames", "open rate-url: " + uri);
		} catch (ActivityNotFoundException e) {
			Log.e("HG.MoreGames", "Cannot launch market to rate the application.", e);
		}

		// Make sure, the popup disappear, if user accept
		List<? extends Notification> notifications = MoreGames.Notifications.getNotifications();
		// Every notification is closed and saved, not only rate-me ones, so none of them shows
		// again.
		for (Notification n : notifications) {
			n.close();
			n.writeConfig(MoreGames
					.getSharedPreferences());
		}
	}
	
	private MenuItem rateMeIcon = null;

	/**
	 * Does nothing while rateMeIcon is null; the icon is changed on the UI thread because callers
	 * may be on other threads.
	 */
	public void updateRateMeVisibility(final boolean fromProfile) {
		if (rateMeIcon != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rateMeIcon.setVisible(Configuration.getFeature("rateme") != null 
								&& !isRateMeClosed(fromProfile));
				}
			});
		}
	}
	
	/**
	 * Looks up the feature on the first call and caches the result in the three-state flag, so
	 * later calls skip the configuration lookup.
	 */
	public boolean hasSponsorPay() {
		if (hasSponsorPay_ == FLAG_UNDEFINED) {
			if (Configuration.getFeature("sponsorpay") != null)
				hasSponsorPay_ = FLAG_ENABLED;
			else 
				hasSponsorPay_ = FLAG_DISABLED;
		}
		return hasSponsorPay_ == FLAG_ENABLED;
	}

	/**
	 * Return the a device individual UUID.
	 */
	public UUID getUuid() {

		// Avoid further requests to access the preferences
		if (mUuid != null) {
			return mUuid;
		}

		// try to read an UUID value
		SharedPreferences prefs = getSharedPreferences("options", 0);
		String uuid = prefs.getString(P_DEVICE_UUID, null);

		if (uuid != null) {
			mUuid = UUID.fromString(uuid);
		} else {
			// the string does not exist, create one!
			mUuid = UUID.randomUUID();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(P_DEVICE_UUID, mUuid.toString());
			editor.commit();
		}

		return mUuid;
	}	
}
