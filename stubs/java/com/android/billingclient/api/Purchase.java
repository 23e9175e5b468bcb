// Stand-in for Google Play Billing Library's Purchase: a paid, unsigned purchase of one product.
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	public interface PurchaseState {
		int PURCHASED = 1;
	}

	private final String orderId;
	private final String sku;
	private final String purchaseToken;

	Purchase(String orderId, String sku, String purchaseToken) {
		this.orderId = orderId;
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	public String getOrderId() {
		return orderId;
	}

	public ArrayList<String> getSkus() {
		ArrayList<String> skus = new ArrayList<String>();
		skus.add(sku);
		return skus;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	/**
	 * The JSON holds only orderId, productId and purchaseToken. The real purchase JSON also
	 * carries fields such as purchaseTime and purchaseState.
	 */
	public String getOriginalJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", orderId);
			json.put("productId", sku);
			json.put("purchaseToken", purchaseToken);
		} catch (JSONException e) {
		}
		return json.toString();
	}

	public String getSignature() {
		return "";
	}
}
