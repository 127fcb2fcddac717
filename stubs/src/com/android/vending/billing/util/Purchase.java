/* Stand-in for Google Play's in-app billing helper: one purchase. */
package com.android.vending.billing.util;

public class Purchase {
	String mSku;

	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
