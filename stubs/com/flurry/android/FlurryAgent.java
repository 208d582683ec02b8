/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which no registry here
 * serves. Sessions and events are taken and dropped; nothing is kept or sent anywhere.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
	}

	/** The SDK's older name for logEvent with parameters. */
	public static void onEvent(String eventId, Map<String, String> parameters) {
		logEvent(eventId, parameters);
	}
}
