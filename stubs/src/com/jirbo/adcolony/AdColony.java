/* Stand-in for the AdColony video ad SDK: nothing to pause or resume here. */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {
	public static void pause() {
	}

	public static void resume(Activity activity) {
	}
}
