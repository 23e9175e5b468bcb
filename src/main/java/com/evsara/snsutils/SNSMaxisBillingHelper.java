/*
 * Runs an SMS purchase flow. buyItem checks the item price and SIM provider type and asks the user
 * to confirm. sendSMS then texts a purchase command to PHONENUM, and ten seconds later
 * requestServerBuyResult starts polling a billing server. Each poll sends JSON that is encrypted
 * and Base64 encoded, and decodes the reply the same way, with optional zlib inflation. Running
 * coin and gem totals per user are stored through the game data listener, so only the rise since
 * the last stored total is granted and announced. One shared instance is used, and init must run
 * before buyItem or sendSMS because both use the activity and SIM info it sets.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSMaxisBillingHelper  extends SNSPluginBase  implements SNSPaymentSendListener{

	/**
	 * Number of further polls allowed after the first. Each poll that reports no charge, or that
	 * fails over HTTP, schedules the next one ten seconds later. Polling therefore ends after at
	 * most 31 requests, about five minutes after the first.
	 */
	public final static int REQUEST_COUNT = 30;
	
	/**
	 * Action of the broadcast fired when an SMS send completes. The phone number and item id
	 * travel with it as extras under the two keys below.
	 */
	public final static String SENT_SMS_ACTION = "MAXIS_SENT_SMS_ACTION";
	public final static String KEY_ITEMID = "KEY_ITEMID";
	public final static String KEY_PHONENUM = "KEY_PHONENUM";
	public final static String PHONENUM = "23110";
	
	private static SNSMaxisBillingHelper smsHelper = null;
	
	private Activity activity = null;
	
	private String urlPath = "http://billing.example/mo/charge";
	
	private SMSSendResultReceiver mSMSReceiver = new SMSSendResultReceiver();
	private IntentFilter mSMSResultFilter = new IntentFilter();
	
	SIMCardInfo simCardInfo = null;
	
	/**
	 * Set while a buy dialog is open, so a second buyItem call returns at once. Each of the three
	 * dialogs in buyItem clears it in its button listener.
	 */
	private boolean isDialogShowing = false;

	public static SNSMaxisBillingHelper getHelper() {
		if ( null == smsHelper ) {
			smsHelper = new SNSMaxisBillingHelper();
		}
		return smsHelper;
	}
	
	/**
	 * Stores the activity used for pending intents, toasts and the receiver, and builds the SIM
	 * info whose provider type buyItem checks.
	 */
	public void init(Activity activity) {
		this.activity = activity;
		simCardInfo = new SIMCardInfo(this.activity);
		
		this.activity.registerReceiver(mSMSReceiver, mSMSResultFilter);
	}
	
	/**
	 * Returns true once the message is handed to SmsManager and false if any exception is thrown,
	 * so true does not mean delivery. The send result arrives later through the SENT_SMS_ACTION
	 * broadcast.
	 */
	public boolean sendSMS(String itemID, String phoneNum, String text) {
		try {
			SmsManager sm = SmsManager.getDefault();
			
			Intent intent = new Intent(SNSMaxisBillingHelper.SENT_SMS_ACTION);
			intent.putExtra(SNSMaxisBillingHelper.KEY_PHONENUM, phoneNum);
			intent.putExtra(SNSMaxisBillingHelper.KEY_ITEMID, itemID);
			
			PendingIntent pi = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			
			sm.sendTextMessage(phoneNum, null, text, pi, null);
		} catch ( Exception e ) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Polls the billing server once, and requestCount is how many more polls may follow. A reply
	 * with charged 0, or an HTTP failure, calls this again with requestCount - 1 after ten
	 * seconds, until the count reaches 0. A charged reply ends the chain. The same key and iv
	 * encrypt the request and decrypt the reply.
	 */
	public void requestServerBuyResult(final int requestCount) {
		RequestParams params = new RequestParams();
		final SNSConfigManager snsConfig = SNSConfigManager.getConfigManager();
		final SNSGameDataListener gd = snsConfig.getGameDataListener();
		
		final String uid = snsConfig.getCurrentUserID();
		String gameType = gd.getGameConfigParam(5);
		
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("type", gameType);
			// The user id is sent as both uid and mobile.
			jsonObj.put("mobile", uid);
		} catch ( JSONException e ) {
			e.printStackTrace();
			return;
		}
		
		final byte[] key = "CHANGEME".getBytes();
		final byte[] iv = "CHANGEME".getBytes();
		// Request body: JSON text, encrypted with DESUtil.CBCEncrypt under key and iv, then Base64
		// encoded. A usezip of 0 marks the body as uncompressed.
		String encryptDataString = Base64.encode(DESUtil.CBCEncrypt(jsonObj.toString().getBytes(), key, iv));

		params.put("data", encryptDataString);
		params.put("usezip", "0");
		
		SNSHttpHelper.get(urlPath, params, new AsyncHttpResponseHandlerExt() {
			@Override
			public void onSuccess(String response) {
				// An empty body is only logged and does not schedule another poll, unlike
				// onFailure.
				if ( null == response ||
						response.length() == 0) {
					snsConfig.logErrorInfo("content error.");
					return;
				}
				
				String dataString = null;
				int usezip = 0;

				try {
					JSONObject jsonObj = new JSONObject(response);
					// The reply wraps its payload the same way: data holds Base64 ciphertext, and
					// usezip 1 means the decrypted bytes must pass through ZLibUtils.decompress
					// before they parse as JSON.
					dataString = jsonObj.optString("data");
					usezip = jsonObj.optInt("usezip");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
		
				byte[] encrypedData = null;
				
				try {
					encrypedData = Base64.decode(dataString);
				} catch (Base64DecoderException e) {
					e.printStackTrace();
					return;
				}
		
				if ( null != encrypedData ) {
					byte[] decrytedData = DESUtil.CBCDecrypt(encrypedData, key, iv);
					byte[] decompressData = decrytedData;
					if ( 1 == usezip ) {
						decompressData = ZLibUtils.decompress(decrytedData);
					}

					String decyrptedString = new String(decompressData);
					
					JSONObject decyptedJsonObj = null;

					try {
						decyptedJsonObj = new JSONObject(decyrptedString);
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					
					JSONObject items = decyptedJsonObj.optJSONObject("items");
					// When charged is nonzero, items is treated as running totals for this user
					// rather than the amounts of one purchase. That is why the stored totals are
					// subtracted below.
					int charged = decyptedJsonObj.optInt("charged");
					
					if ( 0 != charged ) {	// 全额购买成功
						int coinTotal = items.optInt("coin");
						int gemTotal = items.optInt("gem");

						String cointotalString = "You just get";
						String gemtotalString = cointotalString;
						
						String coinName = snsConfig.getLocalizedString("CoinName1", "coin");
						String gemName = snsConfig.getLocalizedString("CoinName2", "gem");
						
						// Per-user stored totals let repeated successful polls grant only new
						// amounts. Example: stored 100 and server 150 give coins 50, and 150 is
						// stored. Server 80 gives coins 0 and keeps 100 stored, so a stored total
						// never goes down.
						String tag = "kMaxisChargeCoinTotal" + uid;
						int oldCointotal = gd.getExtraInfoInt(tag);
						
						int coins = 0;
						if ( coinTotal > oldCointotal ) {
							coins = coinTotal - oldCointotal;
						} else {
							coinTotal = oldCointotal;
						}
						
						gd.setExtraInfoInt(tag, coinTotal);
					
						tag = "kMaxisChargeGemTotal" + uid;
						int oldGemTotal = gd.getExtraInfoInt(tag);
						
						int gems = 0;
						if ( gemTotal > oldGemTotal ) {
							gems = gemTotal - oldGemTotal;
						} else {
							gemTotal = oldGemTotal;
						}

						gd.setExtraInfoInt(tag, gemTotal);

						// If neither total rose, a toast is shown instead of the dialog, and no
						// payment reports are sent.
						if ( coins > 0 || gems > 0 ) {
							// 根据返回进行提示和增加金币

							if (coins > 0) {
								// 提示:获得xx金币，并发放金币
								// 增加coins相应金币
								snsConfig.getGameDataListener().addGameResource(1, coins);
								// With coins 5 the text becomes "You just get 5 <name>!". The name
								// passes through SNSStringUtil.getPluralWord only when the count
								// is above 1.
								if (coins > 1) {
									cointotalString = coinName;
									cointotalString = SNSStringUtil.getPluralWord(cointotalString, coins);
									cointotalString = "You just get " + coins + " " + cointotalString + "!";
								} else {
									cointotalString = "You just get " + coins + " " + coinName + "!";
								}
	            		
								gemtotalString = cointotalString;
							}
            	
							// Gem text is appended to the coin text. With gems only it reads "You
							// just get 3 <gem name>!"; with both, "You just get 5 <coin name>! 3
							// <gem name>!".
							if ( gems > 0 ) {
								gemtotalString = gemName;
								if ( gems > 1 ) {
									gemtotalString = SNSStringUtil.getPluralWord(gemName, gems);
								}
								snsConfig.getGameDataListener().addGameResource(2, gems);
			
								gemtotalString = cointotalString +  " " + gems + " " + gemtotalString + "!";
							} else {
								gemtotalString = cointotalString;
							}

							final String totalString = gemtotalString;

							SNSDialogListener localDlgLis = new SNSDialogListener() {
								@Override
								public void onButtonClick(int buttonIndex) {
									
								}
							};
							
							snsConfig.showAlertDialog("Promotion",
										totalString, 
										new String[]{"OK"}, localDlgLis);

							// Each entry is split on spaces or commas and its second token becomes
							// the item id. For example, "a b,c" yields "b".
							JSONArray keys = decyptedJsonObj.optJSONArray("keys");
							if ( null != keys &&
								 0 != keys.length() ) {
								for ( int idx = 0; idx < keys.length(); idx++ ) {
									String keyRawName = keys.optString(idx);
									final String itemId = keyRawName.replace(" ", ",").split(",")[1];
									
									// Reports are spread one second apart: index 0 at once, index
									// 2 after 2000 ms. When game config param 4 is "1", "coin" in
									// the id is replaced by "gold" before reporting.
									new Handler().postDelayed(new Runnable(){
								        @Override  
								        public void run()
								        {
								        	String statItemId = itemId;
								        	
											String isDemo = snsConfig.getGameDataListener().getGameConfigParam(4);
											if ( null != isDemo &&
												 isDemo.equals("1") ) {
												statItemId = statItemId.replace("coin", "gold");
											}
								        	
								        	reportToStatPayment(statItemId);
								        }
								    } , 1000 * idx);
								}
							}
							
							snsConfig.logErrorInfo("maxis billing verify success.");
						} else {
							Toast.makeText(activity.getApplicationContext(), "val:0.", Toast.LENGTH_SHORT).show();
						}
					} else {	// 没有购买成功，等10秒后再请求
						// Not charged yet: poll again in ten seconds while the count is above 0.
						// At 0 the chain stops without notice.
						if ( requestCount > 0 ) {
							new Handler().postDelayed(new Runnable(){
								@Override  
								public void run()
						        {
									requestServerBuyResult(requestCount - 1);
						        }
						    } , 1000 * 10);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				snsConfig.logErrorInfo("maxis billing verify fail.");
				if ( requestCount > 0 ) {
					new Handler().postDelayed(new Runnable(){
						@Override  
						public void run()
				        {
							requestServerBuyResult(requestCount - 1);
				        }
				    } , 1000 * 10);
				}
			}
		});
	}
	
	/**
	 * Items priced over 50, and SIMs whose provider type is not 4, get an information dialog only.
	 * Otherwise a confirmation dialog shows the price, count and localized name. Pressing OK
	 * (button 0) sends the SMS, and if the send is accepted, polling starts ten seconds later with
	 * REQUEST_COUNT retries.
	 */
	public void buyItem(final String itemID) {
		if ( true == isDialogShowing ) {
			return;
		}
		
		isDialogShowing = true;
		
		final SNSConfigManager snsConfig = SNSConfigManager.getConfigManager();
		final SNSGameDataListener gameData = snsConfig.getGameDataListener();
		
		int price = gameData.getIAPItemPriceInt(itemID);
		if ( price > 50 ) {
			
			SNSDialogListener localDlgLis = new SNSDialogListener() {
				@Override
				public void onButtonClick(int buttonIndex) {
					isDialogShowing = false;
				}
			};
			SNSConfigManager.getConfigManager().showAlertDialog( "Promotion", "Coming soon!", new String[]{"OK"}, localDlgLis );
			
			return;
		}

		if ( 4 != simCardInfo.getProviderType() ) {
			
			SNSDialogListener localDlgLis = new SNSDialogListener() {
				@Override
				public void onButtonClick(int buttonIndex) {
					isDialogShowing = false;
				}
			};

			SNSConfigManager.getConfigManager().showAlertDialog("Promotion", 
										"Reload is only allowed for Maxis User!",
										new String[]{"OK"}, localDlgLis);
			
			return;
		}
		
		
		
		// The type is looked up by item name. Type 2 uses the second currency name and any other
		// type the first.
		int itemType = gameData.getIAPItemType(gameData.getIAPItemName(itemID));
		int count = gameData.getIAPItemCount(itemID);
		
		SNSDialogListener localDlgLis = new SNSDialogListener() {
			@Override
			public void onButtonClick(int buttonIndex) {
				isDialogShowing = false;
				if ( buttonIndex == 0 ) {
					String gameType = gameData.getGameConfigParam(5);
					String userID = snsConfig.getCurrentUserID();
					// A missing, empty or "0" user id stops here before any SMS is sent, because
					// the id is part of both the SMS text and the poll request.
					if ( null == userID ||
							  userID.length() == 0 ||
							  "0".equals(userID) ) {
						Toast.makeText(activity.getApplicationContext(), "userid: 0.", Toast.LENGTH_SHORT).show();
						return;
					}
					
					String text = "";
					// The text is "<gameType> <itemID> <userID>" with "gold" turned into "coin",
					// so "g gold1 42" becomes "g coin1 42". The original itemID still goes into
					// the broadcast extras.
					text = gameType + " " + itemID.replace("gold", "coin") + " " + userID;
					if ( sendSMS(itemID, PHONENUM, text) == true ) {
						new Handler().postDelayed(new Runnable(){  
					        public void run()
					        {
					        	requestServerBuyResult(REQUEST_COUNT);
					        }
					    } , 1000 * 10);
					}
				}
			}
			
		};
		
		String itemName = snsConfig.getLocalizedString("CoinName1", "coin");
		if ( itemType == 2 ) {
			itemName = snsConfig.getLocalizedString("CoinName2", "gem");
		}
		
		if ( count > 1 ) {
			itemName = SNSStringUtil.getPluralWord(itemName, count);
		}
		
		// The price is the integer from getIAPItemPriceInt. Price 5 and count 100 give "You will
		// purchase RM5 for 100 <plural name>!".
		SNSConfigManager.getConfigManager().showAlertDialog("Promotion", 
					String.format("You will purchase RM%s for %s %s!", price, count, itemName),
					new String[]{"OK", "Cancel"}, localDlgLis);
	}
	/**
	 * Results of the payment reports sent by reportToStatPayment are ignored; both callbacks do
	 * nothing.
	 */
	@Override
	public void onVerifySuccess(boolean fromOwl, String result) {
		
	}
	@Override
	public void onVerifyFailed(String result) {
		
	}

	/**
	 * Looks up the integer price by the id as reported, which may be the "gold" form. It then
	 * starts a payment report with this helper as listener and empty strings for the other fields.
	 */
	private void reportToStatPayment(String productID) {
		int price = SNSConfigManager.getConfigManager().getGameDataListener().getIAPItemPriceInt(productID);

		new SNSPaymentSendRequest(this, "").start(productID, "", price);
	}
}
