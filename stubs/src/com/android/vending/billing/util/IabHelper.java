/*
 * Stand-in for Google Play's in-app billing helper (IabHelper). There is no store here: every
 * purchase answers unpaid, unless a test has called payNextPurchase(sku) for it first. What has
 * been paid is kept in the app's own preferences, as the store would remember it. Like the real
 * helper, it answers later on the main thread.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	private static final Set<String> nextPaid = new HashSet<String>();

	public boolean mSetupDone = false;
	private SharedPreferences owned;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** For tests only: the next purchase of sku goes through. */
	public static void payNextPurchase(String sku) {
		nextPaid.add(sku);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		owned = ctx.getApplicationContext().getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."),
						new Inventory(owned.getAll().keySet()));
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener) {
		final boolean paid = nextPaid.remove(sku);
		handler.post(new Runnable() {
			public void run() {
				if (!paid) {
					listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
					return;
				}
				owned.edit().putBoolean(sku, true).commit();
				listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(sku));
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				owned.edit().remove(purchase.getSku()).commit();
				listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false here; the real helper returns true for its own purchase flow's request code
		// and finishes the purchase there.
		return false;
	}

	public void dispose() {
		mSetupDone = false;
	}
}
