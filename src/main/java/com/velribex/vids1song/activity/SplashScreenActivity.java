/*
 * Shows the splash layout, schedules a one-shot bonus alarm, and about two seconds later runs a
 * chain of two background tasks. CopyDataTask copies answer data to storage, and its completion
 * starts DownloadAnswerKeyTask. That task asks the web service for answer details and, when the
 * reported date differs from the stored one, downloads answer.csv into the resource path and saves
 * the new date. When it finishes, it starts a background download and opens HomeSongActivity,
 * finishing the splash. Each doInBackground returns 2 whatever happens, so unless a task is
 * cancelled the chain always reaches the home screen. Analytics tracking follows onStart and
 * onStop when Ulti enables it.
 */
package com.velribex.vids1song.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;
import com.velribex.vids1song.R;
import com.velribex.vids1song.alarm.MyReceiver;
import com.velribex.vids1song.downloader.SampleDownloaderActivity;
import com.velribex.vids1song.service.WebServicesUlti;
import com.velribex.vids1song.ulti.AnswerUlti;
import com.velribex.vids1song.ulti.SharePreferences;
import com.velribex.vids1song.ulti.Ulti;

import java.io.File;
import java.util.Calendar;

public class SplashScreenActivity extends Activity {
	Activity mActivity;
	/**
	 * Message code that the handler compares msg.what against.
	 */
	static int key_exit = 1;
	/**
	 * Built during construction on the main thread, so the callback runs there and can legally
	 * start an AsyncTask.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == key_exit) {
				new CopyDataTask().execute();
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.splashscreen_layout);
		setupBonusNoti();
		// The 2000 ms delay keeps the splash on screen for about two seconds before copying
		// begins.
		handler.sendEmptyMessageDelayed(key_exit, 2000);
		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(Ulti.enableGoogleAnalytic(mActivity)){
			EasyTracker.getInstance(this).activityStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(Ulti.enableGoogleAnalytic(mActivity)){
			EasyTracker.getInstance(this).activityStop(this);
		}
	}

	private boolean checkUnzipData() {
		String destPath = Ulti.getResourcePath(mActivity) + "/videos";
		File videoDir = new File(destPath);
		// listFiles returns null when the path is missing or is not a directory, so this guards
		// the length check below.
		if (videoDir.listFiles() == null)
			return false;
		// Expects exactly four files per answer: with 10 answers, only a count of 40 returns true,
		// and 39 or 41 both return false.
		if (videoDir.listFiles().length == AnswerUlti.getAnswerArray(mActivity)
				.size() * 4)
			return true;
		return false;
	}

	class CopyDataTask extends AsyncTask<Void, Void, Integer> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(mActivity, "",
					mActivity.getString(R.string.text_loading), true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							CopyDataTask.this.cancel(true);
						}
					});
			// With both flags off, neither touch nor the back key dismisses the dialog, so it
			// stays until onPostExecute dismisses it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			AnswerUlti.copyAnswerToSDcard(mActivity);
			// The fixed result 2 is the value onPostExecute treats as success.
			return 2;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			switch (result) {
			case 2:
				// Starting the second task only here keeps the copy finished before the answer key
				// is checked.
				new DownloadAnswerKeyTask().execute();
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}

	}

	class DownloadAnswerKeyTask extends AsyncTask<Void, Void, Integer> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(mActivity, "",
					mActivity.getString(R.string.text_loading), true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							DownloadAnswerKeyTask.this.cancel(true);
						}
					});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int rs = WebServicesUlti.getAnswerDetail(mActivity, 3);
			// Any result other than 2 skips the download, but the task still returns 2 and the app
			// moves on.
			if (rs == 2) {
				// Downloads only when the server date differs from the stored one, so launches
				// with an unchanged date skip the network fetch.
				if (!WebServicesUlti.dateString.equals(SharePreferences
						.getDateAnserKey(mActivity))) {
					try {
						AnswerUlti.downloadFile(
								WebServicesUlti.answerLink,
								Ulti.getResourcePath(mActivity) + "/"
										+ "answer.csv");
						// The date is saved only after downloadFile returns without throwing, so a
						// failed download is tried again on the next launch.
						SharePreferences.setDateAnserKey(mActivity,
								WebServicesUlti.dateString);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return 2;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			switch (result) {
			case 2:
				AnswerUlti.startDownloadBackgroundTask();
				openHomeActivity();
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}

	}

	private void openDownloadActivity() {
		Intent intent = new Intent(this, SampleDownloaderActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	private void openHomeActivity() {
		Intent intent = new Intent(this, HomeSongActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Sets one RTC alarm for the current time plus bonus_time milliseconds. Each call builds the
	 * same broadcast PendingIntent with request code 0, so it replaces any earlier pending alarm,
	 * and each launch pushes the bonus time later.
	 */
	private void setupBonusNoti() {
		Intent myIntent = new Intent(mActivity, MyReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0,
				myIntent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, Calendar.getInstance()
				.getTimeInMillis()
				+ mActivity.getResources().getInteger(R.integer.bonus_time),
				pendingIntent);
	}
}
