/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which no registry here
 * serves. Sessions and events are kept in memory only; nothing is sent anywhere. Scenes log from
 * the GL thread and the group from the UI thread, so every member is synchronized.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	/** Number of contexts that have started a session and not ended it. */
	private static int openSessions = 0;
	/** The events of the current session: name, then its parameters (or null). */
	private static final List<Object[]> events = new ArrayList<Object[]>();

	private FlurryAgent() {
	}

	/** A new session starts with no events; nested starts from further contexts join it. */
	public static synchronized void onStartSession(Context context, String apiKey) {
		if (openSessions == 0) {
			events.clear();
		}
		openSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
	}

	public static synchronized void logEvent(String eventId) {
		events.add(new Object[] { eventId, null });
	}

	public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
		events.add(new Object[] { eventId, parameters == null ? null : new HashMap<String, String>(parameters) });
	}

	/** The SDK's older name for logEvent with parameters. */
	public static void onEvent(String eventId, Map<String, String> parameters) {
		logEvent(eventId, parameters);
	}
}
