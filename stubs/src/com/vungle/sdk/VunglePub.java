/*
 * Stand-in for the Vungle video ad SDK. Its ad is always there and plays at once and in full:
 * the listener hears the start, a view of the ad's whole length, then the end.
 */
package com.vungle.sdk;

import android.content.Context;

public class VunglePub {
	private static final double AD_SECONDS = 15;
	private static EventListener listener;

	public interface EventListener {
		void onVungleView(double watchedSeconds, double totalAdSeconds);

		void onVungleAdStart();

		void onVungleAdEnd();
	}

	public static void init(Context ctx, String appId) {
	}

	public static void setEventListener(EventListener eventListener) {
		listener = eventListener;
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static boolean isVideoAvailable(boolean debug) {
		return true;
	}

	public static boolean displayIncentivizedAdvert(String user, boolean showClose) {
		if (listener != null) {
			listener.onVungleAdStart();
			listener.onVungleView(AD_SECONDS, AD_SECONDS);
			listener.onVungleAdEnd();
		}
		return true;
	}
}
