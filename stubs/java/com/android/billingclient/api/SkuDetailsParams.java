// Stand-in for Google Play Billing Library's SkuDetailsParams: the product ids to look up.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
	private List<String> skusList = new ArrayList<String>();

	public List<String> getSkusList() {
		return skusList;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final SkuDetailsParams params = new SkuDetailsParams();

		public Builder setSkusList(List<String> skusList) {
			params.skusList = new ArrayList<String>(skusList);
			return this;
		}

		/**
		 * The type is dropped, while the real builder keeps it for the query.
		 */
		public Builder setType(String type) {
			return this;
		}

		public SkuDetailsParams build() {
			return params;
		}
	}
}
