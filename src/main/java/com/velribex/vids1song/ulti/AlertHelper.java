/*
 * Shows simple AlertDialogs on the given activity, with an OK button and, if asked, a Cancel
 * button too.
 */
package com.velribex.vids1song.ulti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertHelper {
	public static void showMessageAlert(Activity activity, String title, String message) {
		// A null listener means OK only dismisses the dialog.
		showMessageAlert(activity, null, title, message);
	}

	public static void showMessageAlert(Activity activity, DialogInterface.OnClickListener listener, String title,
			String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener).show();
	}

	// OK and Cancel call the listener with BUTTON_POSITIVE and BUTTON_NEGATIVE
	public static void showMessageAlertOKCancel(Activity activity, DialogInterface.OnClickListener listener,
			String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
				.show();
	}
}
