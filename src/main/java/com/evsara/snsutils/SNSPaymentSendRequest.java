/*
 * Sends an in-app purchase for server verification and reports verified purchases to several
 * statistics channels. start builds the request: a price adjusted per platform, a nonce, and
 * transactionInfo under a platform-specific order key. For a listed set of platforms it skips
 * verification and calls reportToStatPayment at once, without calling the listener. Otherwise it
 * posts to paySendAndroid.php with this as the response handler. onSuccess sorts the reply into
 * failure, unverified or verified; only verified purchases are reported.
 */
package com.evsara.snsutils;

import android.util.Log;

import com.talrevan.TalreVanSDK;
import com.loopj.android.http.RequestParams;
import com.evsara.apphelper.SNSGameHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class SNSPaymentSendRequest extends AsyncHttpResponseHandlerExt {

	String respHash = null;
	
	private final String apiFile = "paySendAndroid.php";
	private SNSPaymentSendListener  listener = null;
	private String transactionInfo = null ;
	private RequestParams reqParams = null;
	private int m_price = 0;
	private int report_price = 0;
	private String report_tid = "";
	private String report_iapID = "";
	private String subId_suffix = "";
	private String iap_type = "";
	private String nonce;
	public SNSPaymentSendRequest()
	{
		
	}
	
	/**
	 * The listener is optional; every notification is skipped when it is null.
	 */
	public SNSPaymentSendRequest(SNSPaymentSendListener l, String t)
	{
		listener = l;
		transactionInfo = t ;
	}
	
	/**
	 * Call before the report runs: the suffix is appended to the sub app ID sent to the stat link.
	 */
	public void setSubAppIdSuffix(String s){
		if (s != null){
			subId_suffix = s;
		}
	}
	
	/**
	 * Read by start only on platform 6, so it must be set before start there.
	 */
	public void setIAPType(String type){
		iap_type = type;
	}

	
	
	public void start(String iapID, String tid, int price)
	{
		report_iapID = iapID;
		report_tid = tid;
		report_price = price;
		
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		int level = mgr.getGameDataListener().getGameResource(4);
		String userID = mgr.getCurrentUserID();
		String verInfo = mgr.getPackageVersion();
		String strDebug = "0";
		if(SNSConfigManager.DEBUG_MODE)
			strDebug = "1";
		String country = SNSMiscUtil.getDeviceCountry();
		String subID = mgr.getSubAppID();
		String urlPath = mgr.getGameServerURL() + apiFile;
		// Example with price 5: platforms 2, 3, 4, 6, 7, 9 and 10 send 500, platform 5 sends 5,
		// and all others send 499.
		if (SNSConfigManager.PLATFORM_CURRENT == 2 ||
		        SNSConfigManager.PLATFORM_CURRENT == 3 ||
		        SNSConfigManager.PLATFORM_CURRENT == 10 ||
		        SNSConfigManager.PLATFORM_CURRENT == 6 ||
		        SNSConfigManager.PLATFORM_CURRENT == 4 ||
		        SNSConfigManager.PLATFORM_CURRENT == 9 ||
		        SNSConfigManager.PLATFORM_CURRENT == 7)
		    m_price = report_price * 100;
		else if (SNSConfigManager.PLATFORM_CURRENT == 5)
			m_price = report_price ;
		else
		    m_price = report_price * 100 - 1;
		
		RequestParams params = new RequestParams();
		params.put("iapID", iapID);
		params.put("tid", tid);
		params.put("priceUnit", "1");
		params.put("price", String.valueOf(m_price)); //美分
		params.put("userID", userID);
		params.put("ver", verInfo);
		params.put("debug", strDebug);
		params.put("level", String.valueOf(level));
		params.put("country", country);
		params.put("subID", subID);
		long  nonceKey = SNSGameHelper.getHelper().getNonceKey();
		Log.i("dev", "dev snspaymentSendrequest nonceKey = " + nonceKey );
		// Kept so onSuccess can compare it with the nonce echoed in the reply.
		nonce = nonceKey + "";
		params.put("nonce", nonceKey + "");
		
		String orderName = "otherOrder";
		if (SNSConfigManager.PLATFORM_CURRENT == 1){
			orderName = "amazonOrder";
		}else if (SNSConfigManager.PLATFORM_CURRENT == 0){
			orderName = "googleOrder";
		}else if (SNSConfigManager.PLATFORM_CURRENT == 3){
			orderName = "mmOrder";
		} else if (SNSConfigManager.PLATFORM_CURRENT == 6){
			// On platform 6, an iap_type other than "MM" or "alipay" leaves the key as
			// "otherOrder".
			if (iap_type.equals("MM")) {
				orderName = "mmOrder";
			} else if (iap_type.equals("alipay")){
				orderName = "alipayOrder";
			}

		} else if (SNSConfigManager.PLATFORM_CURRENT == 13) {
			orderName = "ucOrder";
		} else if (SNSConfigManager.PLATFORM_CURRENT == 15) {
			orderName = "ucGoogleOder";
		} else if (SNSConfigManager.PLATFORM_CURRENT == 16) {
			orderName = "qimiao";
		}

		params.put(orderName, transactionInfo);
		
		reqParams = params;
		
		mgr.logErrorInfo("request url:" + urlPath);
		mgr.logErrorInfo(params.toString());
		
		// These platforms go straight to the stat report without server verification, and the
		// listener gets no callback.
		if(SNSConfigManager.PLATFORM_CURRENT == 2 || 
		        SNSConfigManager.PLATFORM_CURRENT == 3 ||
		        SNSConfigManager.PLATFORM_CURRENT == 10 ||
		        SNSConfigManager.PLATFORM_CURRENT == 6 ||
		        SNSConfigManager.PLATFORM_CURRENT == 4 ||
				SNSConfigManager.PLATFORM_CURRENT == 5 ||
				SNSConfigManager.PLATFORM_CURRENT == 8 ||
				SNSConfigManager.PLATFORM_CURRENT == 9 ||
		        SNSConfigManager.PLATFORM_CURRENT == 16 ||
		        SNSConfigManager.PLATFORM_CURRENT == 7)
		{
		    reportToStatPayment();
		}
		else
		{
			Log.i("urlpath",urlPath);
			Log.i("params",params.toString());
			SNSHttpHelper.post(urlPath, params, this, 30);
		}
	}
	
	private void loadFailed()
	{
		if(listener != null)
			listener.onVerifyFailed(this.transactionInfo);
	}
	
	/**
	 * onVerifySuccess carries the verified flag, so a reply the server rejected is reported apart
	 * from onVerifyFailed, which covers transport and parse errors.
	 */
	private void loadSuccess(boolean verified, JSONObject json)
	{
		if(listener != null)
			listener.onVerifySuccess(verified, this.transactionInfo);
	
		if(verified)
		{
			reportToStatPayment();
		}
	}

	@Override
	public void onSuccess(String content) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		try
		{
			JSONObject respObj = new JSONObject(content);
			// optInt gives 0 when "success" is missing or not numeric, so such replies count as
			// failures.
			if(respObj.optInt("success") == 0)
			{
				mgr.logErrorInfo("invalid response of " + apiFile + ": \n" + content);
				loadFailed();
			}
			else if(respObj.optInt("success") == -1)
			{
				mgr.logErrorInfo("request " + apiFile + " error: \n" + content);
				loadSuccess(false, respObj);
			}
			else
			{
				String   nonceResp  =  respObj.optString("nonce");
				Log.i("dev", "dev nonceResp = " + nonceResp );
				// A result of -2 means the nonce check failed and the purchase is treated as
				// unverified; any other result counts as verified.
				int              ret  = SNSGameHelper.getHelper().getCorrentNonceKey(nonceResp, nonce);
				Log.i("dev", "dev snspaymentsendrequest relsut = " + ret);
				if (ret ==  -2)
				{
	    		  	loadSuccess(false, respObj);
	    		  	return;
				}
				else
				{					
					mgr.logErrorInfo("request " + apiFile + " ok: \n" + content);
					loadSuccess(true, respObj);
				}
			}
		}
		catch(Exception e)
		{
			// Any exception in the try block lands here, including one from the listener or the
			// stat report, and also calls loadFailed.
			mgr.logErrorInfo("failed to parse response of " + apiFile + ": \n" + content);
			mgr.logException(e);
			loadFailed();
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.logErrorInfo("Failed to request " + apiFile + ": " + content);
		loadFailed();
	}

	/**
	 * Keeps the value of the last header named exactly "Sg-Hash-Info" (case-sensitive compare).
	 */
	public void onReceiveHeaders(Header[] headers)
	{
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		for(int i = 0; i < headers.length; i++)
		{
			Header header = headers[i];
			if(header.getName().compareTo("Sg-Hash-Info") == 0)
				respHash = header.getValue();
		}
	}
	
	
	/**
	 * Uses reqParams from start, so start must run first. TalreVan gets m_price back in dollars,
	 * e.g. 499 gives 4.99.
	 */
	private void reportToStatPayment()
	{
	    SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		
        // The TalreVan report is sent before the stat link is checked, so it runs even when that
        // check returns early.
        boolean talrevan = mgr.isTalreVanEnabled();
        if(talrevan)
        {
            float price = (float)m_price / 100.0f;
            TalreVanSDK.reportInAppPurchase("USD", price);
        }
        
		String url = mgr.getConfigValue("kTopStatLinkPayment");
		String appID = mgr.getKTopStatAppID();
		// An early return here also skips the Adjust plugin call and recordPurchaseEvents below.
		if(url == null || url.length() < 10 || appID == null || appID.length() == 0)
		{
			mgr.logErrorInfo("reportToStatPayment invalid link: " + url + " appID:" + appID);
			return;
		}	

		reqParams.put("appID", appID);
		// Only these two order keys are removed; any other order key set in start stays in the
		// stat request.
		reqParams.remove("googleOrder");
		reqParams.remove("otherOrder");
		
		String subAppID = mgr.getSubAppID();
		reqParams.put("subID", subAppID + subId_suffix);
		SNSHttpHelper.post(url, reqParams, new AsyncHttpResponseHandlerExt()
		{
			@Override
			public void onSuccess(String content) {
				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
				mgr.logErrorInfo("stat report success, response:" + content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
				mgr.logErrorInfo("stat report failed, response:" + content);
			}
			
			public void onReceiveHeaders(Header[] headers)
			{
			}
		}, 15);

		// Passes m_price as computed in start, so its units depend on the platform.
		SNSConfigManager.callPluginMethod("SNSAdjustHelper", "getHelper", "trackRevenue", this.report_iapID, this.m_price);
		
		// Builds a price label from report_price, e.g. 5 gives "$4.99".
		String strPrice = "$" + String.valueOf(report_price-1) + ".99";
		mgr.getGameDataListener().recordPurchaseEvents(this.report_iapID, strPrice, this.report_tid);
	}
}
