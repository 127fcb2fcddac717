/* Stand-in for the Chartboost interstitial SDK: it shows no ad, it only logs. */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static final Chartboost instance = new Chartboost();

	public static Chartboost sharedChartboost() {
		return instance;
	}

	public void onCreate(Activity activity, String appId, String appSignature) {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	// true when an interstitial on screen took the back key; none is ever shown here
	public boolean onBackPressed() {
		return false;
	}

	public void showInterstitial() {
		showInterstitial("Default");
	}

	public void showInterstitial(String location) {
		Log.d("Chartboost", "interstitial " + location);
	}
}
