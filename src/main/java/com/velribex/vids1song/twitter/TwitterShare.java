/*
 * Wraps a twitter4j client configured from string resources and keeps the access token in the
 * private "twitter" preferences. follow runs on a worker thread. With a saved token it follows at
 * once; otherwise it fetches a request token and starts the login activity from the UI thread. The
 * verifier must reach HandleAfterLogin on the same instance, because the request token lives only
 * in a field. Failures are only logged, so the listener hears of success alone.
 */
package com.velribex.vids1song.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.velribex.vids1song.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Follows a Twitter user. Without a stored access token it first logs in through
 * TwitterLoginActivity (request 1011); the caller hands its oauth_verifier to HandleAfterLogin.
 */
public class TwitterShare {
	private static final String TAG = "TwitterShare";
	public static final int REQUEST_LOGIN = 1011;

	Activity mActivity;
	OnTwitterListener mListener;
	Twitter mTwitter;
	/**
	 * Set by follow and read by HandleAfterLogin; a fresh instance has none.
	 */
	RequestToken mRequestToken;
	/**
	 * Kept so that followUser can still run after the login round trip.
	 */
	long mUserId;
	SharedPreferences mPrefs;

	public TwitterShare(Activity activity, OnTwitterListener listener) {
		mActivity = activity;
		mListener = listener;
		String api = activity.getString(R.string.twitter_api_url);
		ConfigurationBuilder config = new ConfigurationBuilder()
				.setOAuthConsumerKey(activity.getString(R.string.twitter_consumer_key))
				.setOAuthConsumerSecret(activity.getString(R.string.twitter_consumer_secret))
				.setOAuthRequestTokenURL(api + "oauth/request_token")
				.setOAuthAuthorizationURL(api + "oauth/authorize")
				.setOAuthAccessTokenURL(api + "oauth/access_token")
				.setRestBaseURL(api + "1.1/");
		mTwitter = new TwitterFactory(config.build()).getInstance();
		mPrefs = activity.getSharedPreferences("twitter", Context.MODE_PRIVATE);
		String token = mPrefs.getString("token", null);
		// A saved token is put on the client at construction, so later follows skip the login;
		// HandleAfterLogin stores the secret alongside it.
		if (token != null)
			mTwitter.setOAuthAccessToken(new AccessToken(token, mPrefs.getString("secret", null)));
	}

	public void follow(final long userId) {
		mUserId = userId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mPrefs.contains("token")) {
						followUser();
						return;
					}
					mRequestToken = mTwitter.getOAuthRequestToken(mActivity.getString(R.string.twitter_callback_url));
					final Intent intent = new Intent(mActivity, TwitterLoginActivity.class);
					intent.putExtra(TwitterLoginActivity.KEY_URL, mTwitter.getConfiguration().getOAuthAuthorizationURL()
							+ "?oauth_token=" + mRequestToken.getToken());
					// startActivityForResult is posted to the UI thread, while the network calls
					// above stay on the worker.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mActivity.startActivityForResult(intent, REQUEST_LOGIN);
						}
					});
				} catch (TwitterException e) {
					Log.e(TAG, "follow failed", e);
				}
			}
		}).start();
	}

	public void HandleAfterLogin(final String verifier) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AccessToken token = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
					// commit writes before followUser runs, so a later follow finds the token even
					// if this follow fails.
					mPrefs.edit().putString("token", token.getToken()).putString("secret", token.getTokenSecret())
							.commit();
					followUser();
				} catch (TwitterException e) {
					Log.e(TAG, "login failed", e);
				}
			}
		}).start();
	}

	/**
	 * Runs on a worker thread; the listener is posted to the UI thread so it can touch views.
	 */
	private void followUser() throws TwitterException {
		mTwitter.createFriendship(mUserId);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListener.onFollowSuccess();
			}
		});
	}
}
