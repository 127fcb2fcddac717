/*
 * Stand-in for the Simple Facebook SDK (a sign-in service): login always succeeds, and publish
 * reports onThinking, then onComplete with a new post id. Nothing reaches Facebook.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Photo;

import java.util.UUID;

public class SimpleFacebook {
	public interface OnLoginListener {
		void onNotAcceptingPermissions();

		void onThinking();

		void onException(Throwable throwable);

		void onFail(String reason);

		void onLogin();
	}

	public interface OnPublishListener {
		void onFail(String reason);

		void onException(Throwable throwable);

		void onThinking();

		void onComplete(String id);
	}

	public static SimpleFacebook getInstance(Activity activity) {
		// A new object on each call; the real getInstance returns one shared instance.
		return new SimpleFacebook();
	}

	public void login(OnLoginListener listener) {
		listener.onLogin();
	}

	public void publish(Photo photo, OnPublishListener listener) {
		listener.onThinking();
		listener.onComplete(UUID.randomUUID().toString());
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
