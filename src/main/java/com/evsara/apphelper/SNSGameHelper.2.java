package com.evsara.apphelper;
import android.os.HandlerThread;
import android.util.Log;
import com.evsara.snsutils.PackageType;
import com.evsara.snsutils.SNSApplicationListener;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSDialogListener;
import com.evsara.snsutils.SNSFacebookListener;
import com.evsara.snsutils.SNSGameDataListener;
import com.evsara.snsutils.SNSGoogleBillingHelper;
import com.evsara.snsutils.SNSMaxisBillingHelper;
import com.evsara.snsutils.SNSMultiIAPBillingHelper;
import com.evsara.snsutils.SNSStringUtil;
import com.evsara.snsutils.WeiXinListener;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SNSGameHelper implements SNSGameDataListener, SNSFacebookListener, WeiXinListener, SNSApplicationListener {
	private AppBaseActivity slotsCasino = null;
	private JSONObject extraInfo = null;
	private JSONObject iapItemList = null;
	public String curItemID = null;
	private SNSConfigManager mgr2 = null;
	long prevtime = 0; //购买时间戳
	static long prevTime1 = 0; //购买时间戳


	@Override
	public void onBuyIAPItem(String itemID, int inventoryAmount, String gameOrderID) {
		boolean isFreeGift = false;
		int itemCount = 0;
		if (itemID.contains("local")) {

			Log.i("dovrin", "dovrin onBuyIAPItem amount" + inventoryAmount);
			isFreeGift = true;
			itemID = itemID.substring(5);
		} else {
			if ((System.currentTimeMillis() - prevTime1) < 1000) {
				return;
			}
		}
		prevTime1 = System.currentTimeMillis();

		if (PackageType.instance().getPackageType() == 10) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					showPurchaseReward();
				}
			});
		}

		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		if (iapItemList == null) {
			loadIapItemList();
		}

		if (itemID.equals("android.test.purchased")) {
			itemID = curItemID;
		}

		JSONObject itemInfo = iapItemList.optJSONObject(itemID);
		JSONObject transDetail = new JSONObject();
		try {
			transDetail.put("itemID", itemID);
			transDetail.put("tid", gameOrderID);
		} catch (Exception e) {
		}

		String[] alertDialogButtons = new String[]{"OK"};
		if (PackageType.instance().getPackageType() == 10) {
			alertDialogButtons = new String[]{"확인"};
		}

		if (itemInfo == null) {
			JSONArray pendingArray = null;
			if (extraInfo != null) {
				pendingArray = extraInfo.optJSONArray("pendingIAP");
			}
			if (pendingArray == null) {
				pendingArray = new JSONArray();
			}
			try {
				pendingArray.put(transDetail);
				extraInfo.put("pendingIAP", pendingArray);
			} catch (Exception e) {
			}
			configManager.showAlertDialog("Invalid SKU" + itemID
					, "No item found:" + itemID
					, alertDialogButtons
					, null);
			return;
		}
		int itemPrice = itemInfo.optInt("Price");
		int itemQuantity = itemInfo.optInt("Quantity");

		JSONArray transactionList = extraInfo.optJSONArray("iapList");

		if (transactionList == null) {
			transactionList = new JSONArray();
		}

		configManager.logErrorInfo("transactionList:" + transactionList.toString());

		if (!SNSConfigManager.DEBUG_MODE) {
			try {
				boolean duplicatedRequest = false;
				int sz = transactionList.length();
				if (sz > 0) {
					for (int i = sz - 1; i >= 0; i--) {
						JSONObject item = transactionList.optJSONObject(i);
						if (item.optString("tid").equals(gameOrderID) && gameOrderID.length() > 0) {
							duplicatedRequest = true;
							configManager.logErrorInfo("duplicate tid:" + gameOrderID);
							break;
						}
					}
				}
				if (duplicatedRequest) {
					return;
				}
				transactionList.put(transDetail);
				extraInfo.put("iapList", transactionList);
				setExtraInfoInt("totalPay", getExtraInfoInt("totalPay") + itemPrice * 100 - 1);
			} catch (Exception e) {
			}
		}

		//统计相关代码
		boolean kakaoOffer = isKakaoIAPOffer();
		itemCount = itemInfo.optInt(kakaoOffer ? "kakaoQuantity" : "Quantity");
		if (SNSConfigManager.PLATFORM_CURRENT == 0 || SNSConfigManager.PLATFORM_CURRENT == 13
				|| SNSConfigManager.PLATFORM_CURRENT == 15) {
			int integerPrice = itemPrice - 1;
			String sItemPrice = integerPrice + "";
			sItemPrice = sItemPrice + ".99";
			SNSConfigManager.callPluginMethod("SNSAdxHelper", "getHelper", "trackPurchase", sItemPrice, "USD", "");
			SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackPurchase", itemID, sItemPrice);
			SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "logPayment", Float.valueOf(sItemPrice), "USD");
			if (PackageType.instance().getPackageType() == 10) {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackBIPurchase", itemID, (gameOrderID == null) ? "" : gameOrderID, configManager.getGameDataListener().getGameResource(2), itemCount);
			}
		}
		if (SNSConfigManager.PLATFORM_CURRENT == 13) {
			//add extra 0.99
			double djItemPrice = (itemPrice - 1);
			djItemPrice += 0.99;
			SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "trackRevenue", djItemPrice);
		} else {
			SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "trackRevenue", itemPrice, itemQuantity, 2);
		}

		if ((PackageType.instance().getPackageType() == 4 || PackageType.instance().getPackageType() == 16 || PackageType.instance().getPackageType() == 6) && itemPrice == 0) {//免费礼包
			try {
				extraInfo.put("iapSkipCount", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		itemCount = itemCount + configManager.getSpecialIapBonusAmount(itemID, itemCount);
		Log.i("dovrin", "dovrin itemCount += addup = " + itemCount);

		String itemName = itemInfo.optString("ItemName");
		int itemType = getIAPItemType(itemName);
		if (itemType > 0) {
			if (inventoryAmount > 0) {
				itemCount = inventoryAmount;
			}
			Log.i("dovrin", "dovrin itemCount = amount = " + itemCount);
			if ("icecream".equals(PackageType.instance().getPackageAppKeyword()) || "farmfree".equals(PackageType.instance().getPackageAppKeyword())) {
				if (isIapWheelShown()) {
					final int count = itemCount;
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							showIapWheel(count);
						}
					});
					Log.i("dovrin", "dovrin isIapWheelShown");
					return;//不显示支付完成
				}

				final int count = itemCount;
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						showIapWheel(count);
					}
				});

			}
			Log.i("dovrin", "dovrin SNSGameHelper addGameResource itemType = " + itemType + " itemCount = " + itemCount);

			addGameResource(itemType, itemCount);

			if (itemID.equalsIgnoreCase("diamonds1") || itemID.equalsIgnoreCase("diamonds19") || itemID.equalsIgnoreCase("diamonds30") || itemID.equalsIgnoreCase("diamonds60") || itemID.equalsIgnoreCase("silverkitty5") || itemID.equalsIgnoreCase("silverkitty10") || itemID.equalsIgnoreCase("goldkitty5")) {
				sendIapDataRecord("com.naughtycat.restaurant." + itemName, itemName);
			}
		} else {
			///返回购买成功
			purchaseSucceedNative(itemID);
		}
		if ("Jigsaw".equals(configManager.getGameDataListener().getGameConfigParam(5)) && "gem".equals(itemName)) {
			itemName = mgr2.getLocalizedString("CoinName2", " diamond");
		}

		if ("farmwar".equals(configManager.getGameDataListener().getGameConfigParam(5)) && "gold".equals(itemName)) {
			itemName = mgr2.getLocalizedString("CoinName1", " gem");
		}
		String itemNamePlural = SNSStringUtil.getPluralWord(itemName, itemCount);

		Log.i("dovrin", "dovrin itemNamePlural = " + itemNamePlural + "itemName " + itemName + "itemCount = " + itemCount + "itemID =" + itemID);
		String msg = String.format(mgr2.getLocalizedString("BUY_MSG_SUCCESS", "You just bought %s %s successfully!"), itemCount + "", itemNamePlural + "");

		if (itemID.equals("upgradelife30") || itemID.equals("升级到8个体力")) {
			msg = mgr2.getLocalizedString("BUY_MSG_SUCCESS_upgradelives30", "You have successfully upgraded max lives to 8 with all lives remaining.");
		} else if (itemID.equals("upgradelives30") || itemID.equals("升级到8个体力")) {
			msg = mgr2.getLocalizedString("BUY_MSG_SUCCESS_upgradelives30", "You have successfully upgraded max lives to 8 with all lives remaining.");
		} else if (itemID.equals("superpower1") || itemID.equals("钥匙1")) {
			msg = mgr2.getLocalizedString("BUY_MSG_SUCCESS_superpower1", "Level unlocked. You have also received 3 QUEST levels.");
		} else if (itemName.equals("beans") || itemName.equals("超级星星")) {
			msg = String.format(mgr2.getLocalizedString("BUY_MSG_SUCCESS", "You just bought %s %s successfully!"), itemCount, mgr2.getLocalizedString("CoinName1", " beans"));
		} else if (itemName.equals("move") || itemName.equals("额外的移动步数")) {
			msg = String.format(mgr2.getLocalizedString("BUY_MSG_SUCCESS2", "Your purchase is successful!"));
		}
		if (isFreeGift) {
			configManager.showDialog("小贴士", msg, "OK", null, null);
		} else {
			configManager.showAlertDialog(mgr2.getLocalizedString("prompt_thank", "Thank You"), msg, alertDialogButtons, null);
		}
		SNSMultiIAPBillingHelper.getHelper().closePopupView();

		final String purchasedItemID = itemID;
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onBuyIapItemCompleted(purchasedItemID);
			}
		});
	}

	@Override
	public int getIAPItemCount(String itemID) {
		if (iapItemList == null) {
			loadIapItemList();
		}
		itemID = convertAndroidItemID(itemID);
		JSONObject itemInfo = iapItemList.optJSONObject(itemID);
		if (itemInfo == null) {
			return 0;
		}
		boolean kakaoOffer = isKakaoIAPOffer();
		int ret = itemInfo.optInt(kakaoOffer ? "kakaoQuantity" : "Quantity");
		return ret;
	}


	public String convertAndroidItemID(String itemID) {
		String lowercaseID = itemID.toLowerCase(Locale.US);
		if (lowercaseID.startsWith("special_gems")) {
			return lowercaseID.replace("special_gems", "gem");
		} else {
			return lowercaseID;
		}
	}

	private String pendingParam = null;

	private HandlerThread pendingThread = null;

	@Override
	public void buyIAPItem(String itemID) {
		Log.i("dovrin", "dovrin itemID = " + itemID);
		if ((System.currentTimeMillis() - prevtime) < 1000) {
			return;
		}
		String[] ss = itemID.split("\\.");
		if (ss.length > 0) {
			itemID = ss[ss.length - 1];
		}
		prevtime = System.currentTimeMillis();
		onBuyIAPItemFinished();
		if (SNSConfigManager.PLATFORM_CURRENT != 13) {
			itemID = convertAndroidItemID(itemID);
		}
		pendingParam = itemID;

		if (SNSConfigManager.PLATFORM_CURRENT == 0 || SNSConfigManager.PLATFORM_CURRENT == 15) {
			runOnUIThread(new Runnable() {
				@Override
				public void run() {
					if (SNSConfigManager.DEBUG_MODE) {
						onBuyIAPItem(pendingParam, 0, "");
					} else {
						try {
							SNSGoogleBillingHelper.getHelper().buyItem(pendingParam);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				}
			});

		} else if (SNSConfigManager.PLATFORM_CURRENT == 1) {
			String amazonID = "";
			amazonID = slotsCasino.getIAPPrefix() + itemID;
			SNSConfigManager.callPluginMethod("SNSAmazonHelper", "getHelper", "buyItem", itemID);
		} else if (SNSConfigManager.PLATFORM_CURRENT == 3) {
			if (iapItemList == null) {
				loadIapItemList();
			}
			final JSONObject rec = iapItemList.optJSONObject(itemID);
			slotsCasino.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SNSConfigManager.callPluginMethod("SNSMMBillingHelper", "getHelper", "purchaseProduct", rec.optString("ID"), Integer.valueOf(1));
				}
			});
		} else if (SNSConfigManager.PLATFORM_CURRENT == 2) {
			purchaseAlipay(itemID);
		} else if (SNSConfigManager.PLATFORM_CURRENT != 6 && SNSConfigManager.PLATFORM_CURRENT != 10) {
			if (SNSConfigManager.PLATFORM_CURRENT == 4) {
				SNSMaxisBillingHelper.getHelper().buyItem(itemID);
			} else if (SNSConfigManager.PLATFORM_CURRENT == 5) {
				SNSConfigManager.callPluginMethod("SNSCYPayHelper", "getHelper", "buyItem", itemID);
			} else if (SNSConfigManager.PLATFORM_CURRENT == 7) {
				SNSConfigManager.callPluginMethod("SNSMolBillingHelper", "getHelper", "buyItem", itemID);
			} else if (SNSConfigManager.PLATFORM_CURRENT == 8) {
				SNSConfigManager.callPluginMethod("SNSParbatFtmBillingHelper", "getHelper", "buyItem", itemID);
			} else if (SNSConfigManager.PLATFORM_CURRENT == 9) {
				SNSConfigManager.callPluginMethod("SNSParbatThaiBillingHelper", "getHelper", "buyItem", itemID);
			} else if (SNSConfigManager.PLATFORM_CURRENT == 13) {
				SNSConfigManager.callPluginMethod("GpayHelper", "getHelper", "buyItem", itemID);
			} else if (SNSConfigManager.PLATFORM_CURRENT == 14) {//咪咕
				SNSConfigManager.callPluginMethod("SNSMiguBillingHelper", "getHelper", "buyItem", itemID);
			} else if (SNSConfigManager.PLATFORM_CURRENT == 16) {//微信
				SNSDialogListener dialogListener = new SNSDialogListener() {
					@Override
					public void onButtonClick(int btnIndex) {
						if (btnIndex == 0) {
							SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "IWXBilling", pendingParam);
						} else if (btnIndex == 1) {
							SNSConfigManager.callPluginMethod("AlipayHelper", "getHelper", "AliBilling", pendingParam);
						}
					}
				};
				SNSConfigManager configManager = SNSConfigManager.getConfigManager();
				configManager.showAlertDialog("支付", "请选择支付方式"
						, new String[]{configManager.getLocalizedString("cn_pay1", "微信支付"),
								configManager.getLocalizedString("cn_pay2", "支付宝支付")}
						, dialogListener);
			}

		} else {
			if (iapItemList == null) {
				loadIapItemList();
			}
			final JSONObject rec = iapItemList.optJSONObject(itemID);
			slotsCasino.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String productID = rec.optString("ID");
					if (SNSConfigManager.PLATFORM_CURRENT == 10) {
						SNSMultiIAPBillingHelper.getHelper().purchaseProductByMultiIAPId(productID, 1);
					} else {
						SNSMultiIAPBillingHelper.getHelper().purchaseProductAuto(productID, 1);
					}
				}
			});
		}
	}

	public void onBuyIAPItemFinished() {
		if (pendingThread != null) {
			pendingThread.quit();
			pendingThread = null;
		}
	}

	@Override
	public int getIAPItemPriceInt(String itemID) {
		if (iapItemList == null) {
			loadIapItemList();
		}
		JSONObject itemInfo = iapItemList.optJSONObject(itemID);
		if (itemInfo == null) {
			return 0;
		}
		int ret = itemInfo.optInt("Price");

		return ret;
	}

	public String getIAPItemPriceString(String itemID) {
		if (iapItemList == null) {
			loadIapItemList();
		}
		JSONObject itemInfo = iapItemList.optJSONObject(itemID);
		if (itemInfo == null) {
			return "6";
		}
		double itemPrice = itemInfo.optDouble("Price");
		if (SNSConfigManager.PLATFORM_CURRENT == 2) {
			itemPrice = itemPrice * 6.0;
		}
		if ((PackageType.instance().getPackageType() == 10)) {
			//金币使用&千分位显示
			String priceStr = "" + (int) itemPrice * 1100;
			return priceStr.substring(0, priceStr.length() - 3) + "," + priceStr.substring(priceStr.length() - 3);
		} else {
			return String.valueOf(itemPrice);
		}
	}

	@Override
	public String getIAPItemName(String itemID) {
		JSONObject itemInfo = iapItemList.optJSONObject(itemID);
		String itemName = itemInfo.optString("ItemName");
		if (itemName.equals("gold")) {
			return mgr2.getLocalizedString("CoinName1", "gold");
		} else if (itemName.equals("beans")) {
			return mgr2.getLocalizedString("CoinName2", "beans");
		} else if (itemName.equals("lives")) {
			return mgr2.getLocalizedString("lives", "lives");
		} else if (itemName.equals("superpower")) {
			return mgr2.getLocalizedString("superpower", "superpower");
		} else if (itemName.equals("move")) {
			return mgr2.getLocalizedString("move", "move");
		} else {
			return "";
		}
	}

	public String getIAPItemShowName(String itemID) {
		if (iapItemList == null) {
			loadIapItemList();
		}
		if (itemID.equals("升级到8个体力")) {
			return "升级到8个体力";
		} else if (itemID.equals("钥匙1")) {
			return String.format("%s把钥匙", getIAPItemCount(itemID));
		} else if (itemID.equals("额外的移动步数1")) {
			return String.format("%s步额外的移动步数", getIAPItemCount(itemID));
		}
		JSONObject itemInfo = iapItemList.optJSONObject(itemID);
		String itemName = itemInfo.optString("ItemName");
		if (itemName.equals("宝石")) {
			return String.format("%s个金币", getIAPItemCount(itemID));
		} else if (itemName.equals("超级星星")) {
			return String.format("%s个超级星星", getIAPItemCount(itemID));
		} else {
			return "";
		}
	}

}
