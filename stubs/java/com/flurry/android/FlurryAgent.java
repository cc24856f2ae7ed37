/*
 * Stand-in for the analytics agent: sessions and events are kept in memory only, nothing is sent.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private static int sessions;
	private static int events;

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		sessions++;
	}

	public static synchronized void onEndSession(Context context) {
		if (sessions > 0) {
			sessions--;
		}
	}

	public static synchronized void onEvent(String eventId) {
		events++;
	}
}
