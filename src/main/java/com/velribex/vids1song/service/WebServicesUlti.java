/*
 * Calls the game's web service with HTTP GET and turns its JSON replies into status codes. After a
 * 2, the reply's values are left in public static fields for the caller to read. Each call blocks
 * for up to ten seconds to connect and ten to read, so it belongs off the UI thread.
 */
package com.velribex.vids1song.service;

import android.content.Context;
import android.util.Log;

import com.velribex.vids1song.R;
import com.velribex.vids1song.ulti.Ulti;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The game's web service at the web_service_url setting. Results: 2 usable reply, 0 no connection,
 * 1 bad reply; enterCode also 3 code not found and 4 code used.
 */
public class WebServicesUlti {
	private static final String TAG = "WebServicesUlti";

	public static String dateString;
	public static String answerLink;
	public static int bonusCoins;

	/**
	 * Connection failures and timeouts come back as IOException and give 0. A reply without "date"
	 * or "link" throws JSONException and gives 1.
	 */
	public static int getAnswerDetail(Context ctx, int appId) {
		try {
			JSONObject json = new JSONObject(get(ctx, "answer_key?app_id=" + appId));
			dateString = json.getString("date");
			answerLink = json.getString("link");
			return 2;
		} catch (IOException e) {
			Log.w(TAG, "no connection", e);
			return 0;
		} catch (JSONException e) {
			Log.w(TAG, "bad reply", e);
			return 1;
		}
	}

	public static int enterCode(Context ctx, String code) {
		try {
			// The device id goes through String.valueOf, so a null id is sent as the text "null"
			// instead of failing.
			JSONObject json = new JSONObject(get(ctx, "code?code=" + URLEncoder.encode(code, "UTF-8") + "&device="
					+ URLEncoder.encode(String.valueOf(Ulti.getImei(ctx)), "UTF-8")));
			// The server's status is returned as it is. Coins are read only for status 2, so
			// bonusCoins keeps its old value after any other status.
			int status = json.getInt("status");
			if (status == 2)
				bonusCoins = json.getInt("coins");
			return status;
		} catch (IOException e) {
			Log.w(TAG, "no connection", e);
			return 0;
		} catch (JSONException e) {
			Log.w(TAG, "bad reply", e);
			return 1;
		}
	}

	public static String getVideoUrl(Context ctx, String videoName) {
		// Only builds the address; nothing is fetched here.
		return ctx.getString(R.string.web_service_url) + "videos/" + videoName;
	}

	// the body of a 200 reply, "" for any other
	private static String get(Context ctx, String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(ctx.getString(R.string.web_service_url) + path)
				.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			// Reading the response code opens the connection, so a failure to connect surfaces
			// here as IOException.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Ulti.copy(connection.getInputStream(), out);
			return out.toString("UTF-8");
		} finally {
			// Disconnect runs on every path, including the early return and any read error.
			connection.disconnect();
		}
	}
}
