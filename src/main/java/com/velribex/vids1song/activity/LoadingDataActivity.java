/*
 * Opens the app by making sure the video data is extracted before the home screen appears.
 * checkUnzipData counts the files in the videos folder; if there are exactly four per answer, it
 * goes straight to HomeSongActivity. Otherwise UnzipTask extracts the data file in the background
 * behind a progress dialog that cannot be dismissed. Afterwards a .nomedia file is created in the
 * resource folder, and the home screen opens only if extraction succeeded.
 */
package com.velribex.vids1song.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.velribex.vids1song.R;
import com.velribex.vids1song.ulti.AnswerUlti;
import com.velribex.vids1song.ulti.Ulti;

import java.io.File;
import java.io.IOException;

@SuppressLint("Recycle")
public class LoadingDataActivity extends Activity {

	Activity mActivity;

	static int key_exit = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;

		setContentView(R.layout.splashscreen_layout);

		// check unzip data
		checkUnzipData();
	}

	// check unzip data
	private void checkUnzipData() {

		// check video files in folder videos
		String destPath = Ulti.getResourcePath(mActivity) + "/videos";
		File f = new File(destPath);
		// Four files per answer are expected, so with 50 answers exactly 200 files skips
		// extraction. A missing folder (listFiles returns null) or any other count triggers
		// extraction again.
		if (f.listFiles() != null && f.listFiles().length == AnswerUlti.getAnswerArray(mActivity).size() * 4)
			openHomeActivity();
		else
			new UnzipTask().execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Ulti.enableGoogleAnalytic(mActivity))
			EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (Ulti.enableGoogleAnalytic(mActivity))
			EasyTracker.getInstance(this).activityStop(this);

	}

	private void createNomediaFile() {
		String fileName = ".nomedia";
		File file = new File(Ulti.getResourcePath(mActivity), fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void openHomeActivity() {
		Intent intent = new Intent(this, HomeSongActivity.class);
		startActivity(intent);
		// finish removes this screen from the back stack, so pressing back on the home screen does
		// not return here.
		finish();
	}

	class UnzipTask extends AsyncTask<Void, Void, Integer> {

		int per;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.text_extracting), true, true,
					null);
			dialog.setCanceledOnTouchOutside(false);
			// Neither the back key nor an outside touch can dismiss the dialog while extraction
			// runs.
			dialog.setCancelable(false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result = 0;

			// Maps the boolean result to 1 or 0 for the switch in onPostExecute.
			if (Ulti.unzipDataFile(mActivity) == true)
				result = 1;

			return result;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();

			// Runs whether or not extraction succeeded. On failure only a toast is shown, and the
			// user stays on this screen.
			createNomediaFile();
			switch (result) {
			case 1:
				openHomeActivity();
				break;

			case 0:
				Toast.makeText(mActivity, "Unzip error", Toast.LENGTH_SHORT).show();
				break;
			}
			super.onPostExecute(result);
		}
	}
}
