/* Stand-in for the Metaps offer wall SDK: there are no offers here, it only logs. */
package net.metaps.sdk;

import android.app.Activity;
import android.util.Log;

public class Factory {
	public static void initialize(Activity activity, Receiver receiver, String publisherId, String appId,
			String appKey, int mode) {
		Log.d("Metaps", "initialize " + appId);
	}

	public static void launchOfferWall(Activity activity, String userId, String scenario) {
		Log.d("Metaps", "offer wall " + scenario + " for " + userId);
	}

	public static void runInstallReport() {
	}
}
