/* Stand-in for the Crittercism crash-report SDK: it only logs. */
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public class Crittercism {
	public static void initialize(Context ctx, String appId) {
		Log.d("Crittercism", "initialize " + appId);
	}
}
