/*
 * Callback that TwitterShare runs on the UI thread once a follow succeeds.
 */
package com.velribex.vids1song.twitter;

public interface OnTwitterListener {
	void onFollowSuccess();
}
