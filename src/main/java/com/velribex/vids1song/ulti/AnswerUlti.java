/*
 * Reads level answers and artists from answer.csv, preferring the copy in the app's external files
 * and falling back to the bundled asset. It also fetches each level's four videos from the web
 * service into the videos folder. A level counts as ready when all four files exist, and
 * downloadLevel fetches only the missing ones. Downloads run either behind a blocking progress
 * dialog that reports to a callback, or silently on a plain thread.
 */
package com.velribex.vids1song.ulti;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velribex.vids1song.R;
import com.velribex.vids1song.service.WebServicesUlti;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The answer list (answer.csv: answer, artist; one level a line) and the level videos. The calls
 * without a Context use the one handed in by the earlier calls.
 */
public class AnswerUlti {
	private static final String TAG = "AnswerUlti";
	private static final String ANSWER_FILE = "answer.csv";
	/**
	 * Remembered by getAnswerFile. The readers and copyAnswerToSDcard refresh it, and the methods
	 * without a Context depend on it.
	 */
	private static Context context;

	private static File getAnswerFile(Context ctx) {
		// Uses the application context rather than the one passed in, so the static field does not
		// hold an activity.
		context = ctx.getApplicationContext();
		return new File(Ulti.getResourcePath(ctx), ANSWER_FILE);
	}

	public static ArrayList<String> getAnswerArray(Context ctx) {
		return readColumn(ctx, 0);
	}

	public static ArrayList<String> getArtistArray(Context ctx) {
		return readColumn(ctx, 1);
	}

	private static ArrayList<String> readColumn(Context ctx, int column) {
		ArrayList<String> values = new ArrayList<String>();
		try {
			File file = getAnswerFile(ctx);
			InputStream in = file.exists() ? new FileInputStream(file) : ctx.getAssets().open(ANSWER_FILE);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Splits at the first comma only, so the artist may contain commas. For
					// example "ABC, X, Y" gives answer "ABC" and artist "X, Y". A line with no
					// comma is skipped.
					String[] fields = line.split(",", 2);
					if (fields.length == 2)
						values.add(fields[column].trim());
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// Lines read before the error are kept, so the list may be short or empty, but never
			// null.
			Log.e(TAG, "can not read the answers", e);
		}
		return values;
	}

	public static void copyAnswerToSDcard(Context ctx) {
		File file = getAnswerFile(ctx);
		// The asset is copied only once; an existing external copy is never overwritten.
		if (file.exists())
			return;
		try {
			Ulti.copy(ctx.getAssets().open(ANSWER_FILE), file);
		} catch (IOException e) {
			Log.e(TAG, "can not copy the answers", e);
		}
	}

	// written to a temporary file first, so a broken download leaves nothing at path
	public static void downloadFile(String url, String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			File file = new File(path);
			File tmp = File.createTempFile(file.getName(), ".part", new File(Ulti.getResourcePath(context)));
			Ulti.copy(connection.getInputStream(), tmp);
			// Parent folders are made before the rename, since videos/ may not exist yet.
			file.getParentFile().mkdirs();
			if (!tmp.renameTo(file))
				throw new IOException("can not write " + path);
		} finally {
			connection.disconnect();
		}
	}

	// level from 1; a level past the answer list has nothing to fetch
	public static boolean doesDataExistedForLevel(int level) {
		// Levels here are 1-based. With 25 answers, level 26 reports true, so callers go on
		// without a download.
		if (level > getAnswerArray(context).size())
			return true;
		for (int index = 1; index <= 4; index++) {
			// Video names use zero-based levels, so level 1 checks 0_1.mp4 to 0_4.mp4.
			if (Ulti.getVideoLink(context, level - 1, index) == null)
				return false;
		}
		return true;
	}

	private static void downloadLevel(int level) throws Exception {
		for (int index = 1; index <= 4; index++) {
			String name = Ulti.getVideoName(level - 1, index);
			// Files already present are skipped, so a rerun after a partial download fetches only
			// the rest. The first failure throws and stops the loop.
			if (Ulti.getVideoLink(context, level - 1, index) == null)
				downloadFile(WebServicesUlti.getVideoUrl(context, name), Ulti.getResourcePath(context) + "/videos/" + name);
		}
	}

	// level from 1
	public static void startDownloadForcegroundTask(final int level, final OnDownloadedData callback,
			final Activity activity) {
		new AsyncTask<Void, Void, Boolean>() {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				// The indeterminate dialog cannot be cancelled, so the user waits until
				// onPostExecute dismisses it.
				dialog = ProgressDialog.show(activity, "", activity.getString(R.string.text_loading), true, false);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					downloadLevel(level);
					return true;
				} catch (Exception e) {
					Log.e(TAG, "download of level " + level + " failed", e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dialog.dismiss();
				// Every failure is reported as 0, whatever its cause.
				if (result)
					callback.onDownloadSuccess();
				else
					callback.onDownloadError(0);
			}
		}.execute();
	}

	// quietly fetches the videos of the levels from the current one on
	public static void startDownloadBackgroundTask() {
		// The context is read once, on the calling thread, before the worker starts.
		final Context ctx = context;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int size = getAnswerArray(ctx).size();
				try {
					// getLevel is zero-based, so +1 gives the current level in 1-based terms. A
					// failure on any level ends the whole run.
					for (int level = SharePreferences.getLevel(ctx) + 1; level <= size; level++)
						downloadLevel(level);
				} catch (Exception e) {
					Log.w(TAG, "background download stopped", e);
				}
			}
		}).start();
	}
}
