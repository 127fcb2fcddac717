/* Stand-in for Google Play's in-app billing helper: the skus that have been paid. */
package com.android.vending.billing.util;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
	Set<String> mSkus;

	Inventory(Set<String> skus) {
		mSkus = new HashSet<String>(skus);
	}

	public boolean hasPurchase(String sku) {
		return mSkus.contains(sku);
	}
}
