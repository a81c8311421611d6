/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which is not served:
 * it keeps the session's key and records each event in memory instead of sending it.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
	/** The key of the open session, null when none is open. */
	public static String sessionKey;
	/** One entry per event: its id, followed by its parameters when it has any. */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * The context is ignored here, whereas the real SDK uses it to start its session.
	 */
	public static void onStartSession(Context context, String apiKey) {
		sessionKey = apiKey;
	}

	public static void logEvent(String eventId) {
		events.add(eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		events.add(eventId + " " + parameters);
	}

	public static void onEndSession(Context context) {
		sessionKey = null;
	}
}
