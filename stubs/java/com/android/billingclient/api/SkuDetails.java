// Stand-in for Google Play Billing Library's SkuDetails: a product id; the stand-in store has no price for it.
package com.android.billingclient.api;

public class SkuDetails {
	private final String sku;

	SkuDetails(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	/** The stand-in store holds no prices: always null. */
	public String getPrice() {
		return null;
	}
}
