/*
 * Handles the bonus alarm broadcast by starting MyAlarmService, with the start request wrapped
 * between WakeLocker acquire and release.
 */
package com.velribex.vids1song.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		WakeLocker.acquire(context);
		// Start the bonus notification service
		Intent background = new Intent(context, MyAlarmService.class);
		context.startService(background);
		WakeLocker.release();
	}
}
