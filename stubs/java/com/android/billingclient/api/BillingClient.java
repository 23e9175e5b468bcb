// Stand-in for Google Play Billing Library's BillingClient: a store with no prices that answers every purchase unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once and reports on the main thread, as the real client does. Product details
 * carry only the asked product ids. A purchase flow ends as cancelled by the user; only tests set
 * answerPaid, which makes it end paid. Paid purchases stay owned until consumed.
 */
public class BillingClient {
	/** Set by tests only. */
	public static boolean answerPaid = false;

	public interface SkuType {
		String INAPP = "inapp";
	}

	public interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
		int ITEM_NOT_OWNED = 8;
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * This build accepts a missing listener or a builder where enablePendingPurchases was not
		 * called; the real Builder throws IllegalArgumentException in either case.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	private final PurchasesUpdatedListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Purchase> owned = new ArrayList<Purchase>();
	private int orderCount = 0;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		mainHandler.post(new Runnable() {
			public void run() {
				stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
			}
		});
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
		final List<SkuDetails> details = new ArrayList<SkuDetails>();
		for (String sku : params.getSkusList()) {
			details.add(new SkuDetails(sku));
		}
		mainHandler.post(new Runnable() {
			public void run() {
				detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
			}
		});
	}

	/**
	 * The activity is not used and no purchase screen opens, unlike the real client.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		final List<Purchase> purchases = new ArrayList<Purchase>();
		if (answerPaid) {
			orderCount++;
			Purchase purchase = new Purchase("GPA.stand-in-" + orderCount, params.getSkuDetails().getSku(), "token-" + orderCount);
			owned.add(purchase);
			purchases.add(purchase);
		}
		mainHandler.post(new Runnable() {
			public void run() {
				if (purchases.isEmpty())
					listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
				else
					listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
			}
		});
		return new BillingResult(BillingResponseCode.OK);
	}

	/**
	 * skuType is ignored, so every owned purchase is returned. The real client lists only
	 * purchases of the asked type.
	 */
	public void queryPurchasesAsync(String skuType, final PurchasesResponseListener purchasesListener) {
		final List<Purchase> purchases = new ArrayList<Purchase>(owned);
		mainHandler.post(new Runnable() {
			public void run() {
				purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
			}
		});
	}

	public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
		final String token = params.getPurchaseToken();
		int code = BillingResponseCode.ITEM_NOT_OWNED;
		for (Purchase purchase : owned) {
			if (purchase.getPurchaseToken().equals(token)) {
				owned.remove(purchase);
				code = BillingResponseCode.OK;
				break;
			}
		}
		final BillingResult result = new BillingResult(code);
		mainHandler.post(new Runnable() {
			public void run() {
				consumeListener.onConsumeResponse(result, token);
			}
		});
	}
}
