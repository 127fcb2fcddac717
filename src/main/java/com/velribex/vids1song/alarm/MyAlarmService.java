/*
 * Runs when the bonus alarm fires and credits the bonus once for each start request. It adds
 * bonus_coins to the stored coin total and posts a notification with the bonus message. Tapping
 * that notification opens SplashScreenActivity, and the service then stops itself.
 */
package com.velribex.vids1song.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.velribex.vids1song.R;
import com.velribex.vids1song.activity.SplashScreenActivity;
import com.velribex.vids1song.ulti.SharePreferences;

public class MyAlarmService extends Service{

	private NotificationManager mManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent1 = new Intent(getApplicationContext(), SplashScreenActivity.class);
		String message = String.format(getApplicationContext().getString(R.string.text_bonus),getApplicationContext().getResources().getInteger(R.integer.bonus_coins));
		// A read, add and write on the stored count: with 100 coins and a bonus of 20, the stored
		// value becomes 120.
		SharePreferences.setCoins(getApplicationContext(), 
		SharePreferences.getCoins(getApplicationContext()) + getApplicationContext().getResources().getInteger(R.integer.bonus_coins));
		Notification noti = new Notification(R.drawable.ic_launcher,message, System.currentTimeMillis());
		// If SplashScreenActivity is already on top it is reused, and otherwise any activities
		// above it are cleared.
		intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		noti.defaults |= Notification.DEFAULT_SOUND;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		noti.setLatestEventInfo(getApplicationContext(), getApplicationContext().getString(R.string.app_name),message, pendingNotificationIntent);
		// A fixed id of 0 makes a later bonus notification replace an earlier one instead of
		// stacking.
		mManager.notify(0,noti);
		// Stopping with startId stops the service only if no newer start request has arrived.
		stopSelf(startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
