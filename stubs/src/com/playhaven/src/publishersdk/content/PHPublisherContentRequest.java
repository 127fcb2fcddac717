/* Stand-in for PlayHaven's content request (the more-games screen): it only logs. */
package com.playhaven.src.publishersdk.content;

import android.app.Activity;
import android.util.Log;

public class PHPublisherContentRequest {
	private final String placement;

	public PHPublisherContentRequest(Activity activity, String placement) {
		this.placement = placement;
	}

	public void send() {
		Log.d("PlayHaven", "content request " + placement);
	}
}
