/*
 * Connects to Google Play billing, caches product details for prices, and passes each purchase,
 * new from onPurchasesUpdated or still owned from queryInventory, to handlePurchase.
 * handlePurchase sends a paid purchase to the game server, grants the item on a verified answer
 * and consumes it only when the grant took effect. startGoogleBillingService must run first:
 * queryInventory and buyItem throw until setup reports OK, and launchPurchase needs the stored
 * activity. The connected flag and the skuDetails cache are the state these calls share.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evsara.apphelper.SNSGameHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Google Play billing. The product ids are the game's IAP item ids. A paid purchase is checked by
 * the game server (SNSPaymentSendRequest); a verified one is granted through
 * SNSGameHelper.onBuyIAPItem and then consumed. A purchase that is not verified, or whose grant
 * onBuyIAPItem dropped, stays owned and is checked again by the next queryInventory.
 */
public class SNSGoogleBillingHelper implements PurchasesUpdatedListener {
	private static SNSGoogleBillingHelper helper = null;

	public static SNSGoogleBillingHelper getHelper() {
		if (helper == null) {
			helper = new SNSGoogleBillingHelper();
		}
		return helper;
	}

	private Activity activity = null;
	private BillingClient billingClient = null;
	private boolean connected = false;
	// read by getItemPrice on the game's thread
	private Map<String, SkuDetails> skuDetails = Collections.synchronizedMap(new HashMap<String, SkuDetails>());

	public void startGoogleBillingService(Activity activity) {
		this.activity = activity;
		if (billingClient == null) {
			// Built once and reused when the service is started again; a purchase still awaiting
			// payment reaches handlePurchase and is skipped until a later query finds it
			// PURCHASED.
			billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
		}
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Any code other than OK leaves later calls failing in checkConnected until setup
				// succeeds.
				connected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
				SNSConfigManager.getConfigManager().logErrorInfo("billing setup finished: " + billingResult.getResponseCode());
				if (connected) {
					// Rechecks owned purchases on every successful setup, so one left unconsumed
					// earlier is retried here.
					queryInventory();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// A later queryInventory or buyItem throws until startGoogleBillingService
				// connects again.
				connected = false;
			}
		});
	}

	private void checkConnected() {
		if (!connected) {
			throw new IllegalStateException("Google Play billing is not connected");
		}
	}

	/** Fetches the store's product details (prices) and handles purchases still owned. */
	public void queryInventory() {
		checkConnected();
		ArrayList<String> itemIDs = SNSConfigManager.getConfigManager().getGameDataListener().getIAPItemIDList();
		if (itemIDs != null) {
			// The price query and the purchase query run side by side; neither waits for the
			// other.
			querySkuDetails(itemIDs, null);
		}
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
				// On an error no purchase is handled; they stay owned for the next query.
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					return;
				}
				for (Purchase purchase : purchases) {
					handlePurchase(purchase);
				}
			}
		});
	}

	/** Stores the details of the given products, then starts buying buyItemID when it is not null. */
	private void querySkuDetails(List<String> itemIDs, final String buyItemID) {
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(itemIDs)
				.setType(BillingClient.SkuType.INAPP).build();
		billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				// The list is null when the query failed; a pending buy still goes ahead, and
				// launchPurchase logs the missing product.
				if (skuDetailsList != null) {
					for (SkuDetails details : skuDetailsList) {
						skuDetails.put(details.getSku(), details);
					}
				}
				if (buyItemID != null) {
					launchPurchase(buyItemID);
				}
			}
		});
	}

	public void buyItem(String itemID) {
		checkConnected();
		// Cached details skip an extra store round trip; an unknown id is fetched first and bought
		// from that query's callback.
		if (skuDetails.containsKey(itemID)) {
			launchPurchase(itemID);
		} else {
			ArrayList<String> itemIDs = new ArrayList<String>();
			itemIDs.add(itemID);
			querySkuDetails(itemIDs, itemID);
		}
	}

	private void launchPurchase(String itemID) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		SkuDetails details = skuDetails.get(itemID);
		if (details == null) {
			mgr.logErrorInfo("billing: no product " + itemID + " in the store");
			return;
		}
		BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
		BillingResult result = billingClient.launchBillingFlow(activity, params);
		// OK only means the purchase screen opened; the outcome arrives in onPurchasesUpdated.
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			mgr.logErrorInfo("billing: cannot buy " + itemID + ": " + result.getResponseCode());
		}
	}

	/** The store's price text of a product, or null when the store gave none. */
	public String getItemPrice(String productID) {
		// Empty until a details query answers, so a price read before that gives null.
		SkuDetails details = skuDetails.get(productID);
		if (details == null) {
			return null;
		}
		return details.getPrice();
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// A cancelled or failed purchase is only logged, and nothing is granted.
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
			SNSConfigManager.getConfigManager().logErrorInfo("billing: purchase not completed: " + billingResult.getResponseCode());
			return;
		}
		for (Purchase purchase : purchases) {
			handlePurchase(purchase);
		}
	}

	private void handlePurchase(final Purchase purchase) {
		// Pending purchases are skipped here and come back through queryInventory once paid.
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
			return;
		}
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// Only the first product of the purchase is verified and granted.
		final String itemID = purchase.getSkus().get(0);
		JSONObject transaction = new JSONObject();
		try {
			transaction.put("purchaseData", purchase.getOriginalJson());
			transaction.put("signature", purchase.getSignature());
		} catch (Exception e) {
			// The request still goes out, with whichever fields were set before the failure.
			mgr.logException(e);
		}
		SNSPaymentSendRequest request = new SNSPaymentSendRequest(new SNSPaymentSendListener() {
			@Override
			public void onVerifySuccess(boolean verified, String transactionInfo) {
				if (!verified) {
					mgr.logErrorInfo("billing: purchase not verified: " + purchase.getOrderId());
					return;
				}
				// The value is read before the grant so that a change after it shows the grant
				// took effect; an unchanged value leaves the purchase unconsumed and owned, and
				// the next queryInventory handles it again.
				long lastGrant = SNSGameHelper.prevTime1;
				SNSGameHelper.getHelper().onBuyIAPItem(itemID, 0, purchase.getOrderId());
				// onBuyIAPItem drops a grant within a second of the last one: such a purchase stays owned
				if (SNSGameHelper.prevTime1 != lastGrant) {
					consume(purchase);
				}
			}

			@Override
			public void onVerifyFailed(String transactionInfo) {
				// No grant and no consume follow, so the purchase stays owned for the next
				// queryInventory.
				mgr.logErrorInfo("billing: purchase check failed: " + purchase.getOrderId());
			}
		}, transaction.toString());
		// The price sent is the game's own integer price for the item, not the store's price text.
		request.start(itemID, purchase.getOrderId(), mgr.getGameDataListener().getIAPItemPriceInt(itemID));
	}

	private void consume(Purchase purchase) {
		ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		billingClient.consumeAsync(params, new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				// The result is only logged; a purchase whose consume fails stays owned and comes
				// back in the next queryInventory.
				SNSConfigManager.getConfigManager().logErrorInfo("billing: consumed " + purchaseToken + ": " + billingResult.getResponseCode());
			}
		});
	}

	/** Purchases reach onPurchasesUpdated: nothing comes back through activity results. */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
