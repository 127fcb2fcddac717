/* Stand-in for Google Analytics' EasyTracker: it only logs, nothing is sent anywhere. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * One shared tracker that only logs; getInstance ignores the Context, which the real EasyTracker
 * uses to read its analytics.xml settings.
 */
public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance(Context ctx) {
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.d("EasyTracker", "start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.d("EasyTracker", "stop " + activity.getClass().getSimpleName());
	}

	public void send(Map<String, String> params) {
		Log.d("EasyTracker", "send " + params);
	}
}
