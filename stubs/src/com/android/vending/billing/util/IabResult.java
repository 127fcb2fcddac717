/* Stand-in for Google Play's in-app billing helper: the result of a billing call (0 is success). */
package com.android.vending.billing.util;

public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		// Shows the raw code; the real class shows the code's description.
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
