/*
 * Requests the game server status from getStatus3.php at startup, and on a valid answer reports it
 * to a stat login endpoint. start() collects country, language, device, identity and stored
 * currency values, signs a device/time/user/version string and posts the form with this object as
 * the handler. It also schedules a 4-second fallback so startup can go on without an answer. The
 * isFinished flag is shared by the timeout, failure and success paths: only the first of them to
 * reach it calls SNSServerHelper.loadFinished. A valid response is applied through
 * setRemoteConfigInfo and starts the notice load. If that response is also the one that finished
 * loading, reportToStatLogin then posts its fields to the kTopStatLinkLogin URL.
 */
package com.evsara.snsutils;

import android.os.Handler;

import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONObject;

public class SNSServerStatusRequest extends AsyncHttpResponseHandlerExt {
	/**
	 * Appended as the last segment of the stat-report signature in reportToStatLogin; the status
	 * request signature in start() does not include it.
	 */
	public static final String kStatusCheckSecret = "YOUR_STATUS_CHECK_SECRET";
	/**
	 * Holds the Sg-Hash-Info response header value once onReceiveHeaders has seen it.
	 */
	String respHash = null;
	/**
	 * The form that start() most recently built and posted.
	 */
	RequestParams reqParams = null;
	/**
	 * Set by whichever of timeout, failure or success first reports loadFinished; later paths see
	 * it and skip that report.
	 */
	boolean isFinished = false;
	
	public SNSServerStatusRequest() {

	}

	@Override
	public void start() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String country = mgr.getUserCountryCode();
		String lang = SNSMiscUtil.getDeviceLanguage();
		String osVersion = SNSMiscUtil.getOSVersion();
		String deviceModel = SNSMiscUtil.getDeviceModel();
		String brand = SNSMiscUtil.getDeviceBrand();
		String packageID = mgr.getPackageID();
		String idfa = mgr.getIDFA();
		String iemi = mgr.getIEMI();
		String emailAccounts = mgr.getEmailAccounts();
		
		// Only the free-text fields are URL-encoded; country, lang and osVersion are sent raw. If
		// any encode call throws, the catch leaves that field and every later one unencoded.
		try {
			deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
			brand = URLEncoder.encode(brand, "UTF-8");
			packageID = URLEncoder.encode(packageID, "UTF-8");
			iemi = URLEncoder.encode(iemi, "UTF-8");
			emailAccounts = URLEncoder.encode(emailAccounts, "UTF-8");
		} catch (Exception e) {
			
		}

		String nowTimeString = String.valueOf(mgr.getCurrentTime());
		String clientVersion = mgr.getPackageVersion();
		String userID = mgr.getCurrentUserID();
		String deviceMacID =  mgr.getLocalMacAddress();
		// The signature input is "<mac>-<time>-<userID>-<clientVersion>", MD5-hashed and then
		// passed through the native hash helper. Unlike the stat report, it has no secret segment.
		String sigString = String.format("%s-%s-%s-%s", deviceMacID, nowTimeString, userID,
				clientVersion);
		String sig = MD5Util.getMD5String(sigString);
		final String hashedSig = SNSJNIHelper.getHelper().getHashOfString(sig);
		
		String isTestUser = "0";
		// In debug builds the server is told this is a test user.
		if (SNSConfigManager.DEBUG_MODE) {
		    isTestUser = "1";
		}
		
		String payChannel = mgr.getSubAppID();
		String urlAddr = mgr.getGameServerURL() + "getStatus3.php";
		RequestParams params = new RequestParams();
		params.put("country", country);
		params.put("lang", lang);
		params.put("hmac", deviceMacID);
		params.put("time", nowTimeString);
		params.put("udid", iemi);
		params.put("adid", idfa);
		params.put("email", emailAccounts);
		params.put("devModel", deviceModel);
		params.put("isTestUser", isTestUser);
		params.put("userID", userID);
		params.put("saveID", "0");
		params.put("clientVer", clientVersion);
		params.put("subID", payChannel);
		params.put("osType", "1");
		params.put("tokenID", "");
		params.put("osVer", osVersion);
		params.put("brand", brand);
		
		// Each stored default may be missing. A null becomes an empty string, so the coin, gem,
		// gcID and gameID fields are always sent.
		String coin = SNSConfigManager.getConfigManager().getNSDefaultValue("kCoinCount");
        if (coin == null) {
            coin = "";
        }
        String gem = SNSConfigManager.getConfigManager().getNSDefaultValue("kGemCount");
        if (gem == null) {
            gem = "";
        }
        String gcid = SNSConfigManager.getConfigManager().getNSDefaultValue("kGCID2");
        if (gcid == null) {
            gcid = "";
        }
        String gameID = SNSConfigManager.getConfigManager().getNSDefaultValue("kGameID");
        if (gameID == null) {
            gameID = "";
        }
		
		params.put("coin", coin);
		params.put("gem", gem);
		params.put("gcID", gcid);
		params.put("gameID", gameID);
		
		params.put("sig", hashedSig);
		params.put("package", packageID);
		params.put("serverKey", String.valueOf(SNSConfigManager.getConfigManager().getGameDataListener().getServerKey()));
		reqParams = params;
		mgr.logErrorInfo("request url:" + urlAddr);
		mgr.logErrorInfo(params.toString());
		SNSHttpHelper.post(urlAddr, params, this);
		
		// continue without the status response after a timeout
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        // Runs 4000 ms after start, on the looper of the thread that called start, since a
		        // Handler built with no arguments binds to that thread. If a response has already
		        // finished the load, loadFailed returns at once, but this log line is still
		        // written.
		        loadFailed();
		        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		        mgr.logErrorInfo("getStatus timeout, continue");
		    }
		}, 1000 * 4);
	}
	
	/**
	 * Reports loadFinished at most once; any call after the flag is set does nothing.
	 */
	private void loadFailed(){
	    if (isFinished)
	        return;
	    isFinished = true;
		SNSServerHelper.getHelper().loadFinished();
	}
	
	public void onReceiveHeaders(Header headers[]) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		for (int i = 0; i < headers.length; i++) {
			Header h = headers[i];
			String key = h.getName();
			if (key.compareTo("Sg-Hash-Info") == 0) {
				respHash = h.getValue();
			}
		}
	}

	@Override
	public void onSuccess(String content) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		
		if (content == null) {
		    mgr.logErrorInfo("Invalid response content:" + content);
			loadFailed();
            return;
		}
		
		try {
			JSONObject json = new JSONObject(content);
			// A response without a "userID" key is treated as invalid and ends the load as a
			// failure.
			if (json.optString("userID", null) == null) {
			    mgr.logErrorInfo("invalid response of getStatus3: \n" + content);
                loadFailed();
                return;
			}
	         mgr.logErrorInfo("request getStatus3 ok: \n" + content);
	         // The remote config is applied and the notice load started even if the timeout has
	         // already fired. The isFinished check below then skips both loadFinished and the stat
	         // report.
	         mgr.setRemoteConfigInfo(json);
	         SNSNoticeLoadRequest.getSNSNoticeLoadRequest().start();
	         
	         if (isFinished)
	             return;
	         isFinished = true;
			SNSServerHelper.getHelper().loadFinished();
			
			// Reached only when this response is what finished the load.
			reportToStatLogin(json);
		} catch (Exception e) {
            // Also catches exceptions from setRemoteConfigInfo, the notice load and
            // reportToStatLogin. If loadFinished was already reported, the loadFailed call below
            // does nothing.
            mgr.logErrorInfo("failed to parse response of getStatus3: \n" + content);
            mgr.logException(e);
		    loadFailed();
			return;
		}
	}
	
	@Override
	public void onFailure(Throwable e, String content) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.logErrorInfo("Failed to request getStatus.php:" + content);
		loadFailed();
	}
	
	/**
	 * Posts the device and user fields, with its own signature, to the configured stat link,
	 * followed by every field of the status response. Nothing is sent if the link is missing or
	 * shorter than 10 characters, or if the app ID is null or empty. Unlike start(), this request
	 * sends osType "0", an empty email and the device brand as devBrand.
	 */
	private void reportToStatLogin(final JSONObject response) {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        final String statLoginLink = mgr.getConfigValue("kTopStatLinkLogin");
        final String appID = mgr.getKTopStatAppID();
        
        if (statLoginLink == null || statLoginLink.length() < 10 || appID == null || appID.length() == 0) {
            mgr.logErrorInfo("reportToStatLogin invalid link: " + statLoginLink + " appID:" + appID);
            return;
        }
        
        String country = SNSMiscUtil.getDeviceCountry();
        String nowTime = Long.toString(mgr.getCurrentTime());
        String clientVersion = mgr.getPackageVersion();
        String userID = mgr.getCurrentUserID();
        String deviceMacID =  mgr.getLocalMacAddress();
        // Same field order as the status signature, plus kStatusCheckSecret as a fifth segment:
        // "<mac>-<time>-<userID>-<clientVersion>-<secret>".
        String sigString = String.format("%s-%s-%s-%s-%s", deviceMacID, nowTime, userID,
                clientVersion, kStatusCheckSecret);
        String sig = MD5Util.getMD5String(sigString);
        final String hashedSig = SNSJNIHelper.getHelper().getHashOfString(sig);
        
        String subID = mgr.getSubAppID();
        // Falls back to "0" here, while start() sends subID as it is.
        if (subID == null) {
            subID = "0";
        }
        
        String isTestUser = "0";
        if (SNSConfigManager.DEBUG_MODE) {
            isTestUser = "1";
        }
        String lang = SNSMiscUtil.getDeviceLanguage();
        String deviceModel = SNSMiscUtil.getDeviceModel();
        String osVersion = SNSMiscUtil.getOSVersion();
        String brand = SNSMiscUtil.getDeviceBrand();
        String packageID = mgr.getPackageID();
        String idfa = mgr.getIDFA();
        String iemi = mgr.getIEMI();
        
        try {
            deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
            brand = URLEncoder.encode(brand, "UTF-8");
            packageID = URLEncoder.encode(packageID, "UTF-8");
            iemi = URLEncoder.encode(iemi, "UTF-8");
        } catch (Exception e) {
            
        }
        
        RequestParams params = new RequestParams();
        params.put("appID", appID);
        params.put("country", country);
        params.put("lang", lang);
        params.put("tokenID", "");
        params.put("udid", iemi);
        params.put("adid", idfa);
        params.put("hmac", deviceMacID);
        params.put("time", nowTime);
        params.put("devModel", deviceModel);
        params.put("devBrand", brand);
        params.put("email", "");
        params.put("isTestUser", isTestUser);
        params.put("userID", userID);
        params.put("clientVer", clientVersion);
        params.put("subID", subID);
        params.put("osType", "0");
        params.put("osVer", osVersion);
        
        params.put("sig", hashedSig);
        params.put("package", packageID);
        
        // forward every field of the status response
        Iterator<String> iter = response.keys();
        while(iter.hasNext()) {
            String key = iter.next();
            String value = response.optString(key);
            params.put(key, value);
        }
        mgr.logErrorInfo("request url:" + statLoginLink);
        mgr.logErrorInfo(params.toString());
        // The result is only logged; neither success nor failure affects loading.
        SNSHttpHelper.post(statLoginLink, params, new AsyncHttpResponseHandlerExt() {
            public void onReceiveHeaders(Header[] headers) {
                
            }
            
            @Override
            public void onSuccess(String content) {
                SNSConfigManager mgr = SNSConfigManager.getConfigManager();
                mgr.logErrorInfo("stat report success, response:" + content);
            }
            
            @Override
            public void onFailure(Throwable e, String content) {
                SNSConfigManager mgr = SNSConfigManager.getConfigManager();
                mgr.logErrorInfo("stat report failed, response:" + content);
            }
        });
    }
}
