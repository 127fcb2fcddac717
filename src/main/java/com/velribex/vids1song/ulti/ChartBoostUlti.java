/*
 * Starts a Chartboost session for an activity and shows interstitials on request. It also shows
 * one when a minute passes after refreshMessage without another call.
 */
package com.velribex.vids1song.ulti;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.chartboost.sdk.Chartboost;

/**
 * Chartboost interstitials for one activity; after a spell without touches it shows one.
 */
public class ChartBoostUlti {
	private static final int KEY_SHOW = 0;
	private static final long IDLE_TIME = 60 * 1000;

	public Chartboost cb;

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			showChartBoost();
			return true;
		}
	});

	private ChartBoostUlti(Activity activity) {
		cb = Chartboost.sharedChartboost();
		cb.onCreate(activity, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
	}

	public static ChartBoostUlti getInstance(Activity activity) {
		// Each call makes a new wrapper with its own handler and its own pending message.
		return new ChartBoostUlti(activity);
	}

	public void showChartBoost() {
		cb.showInterstitial();
	}

	public void showChartBoost(String location) {
		cb.showInterstitial(location);
	}

	/**
	 * Each call restarts the 60-second countdown. Calling it on every touch therefore shows an ad
	 * only after a minute without touches.
	 */
	public void refreshMessage() {
		removeMessage();
		handler.sendEmptyMessageDelayed(KEY_SHOW, IDLE_TIME);
	}

	public void removeMessage() {
		handler.removeMessages(KEY_SHOW);
	}
}
