/*
 * start reads the session key, save id and load-old-save flag from the config manager and posts a
 * signed load request with this object as its handler. onSuccess unpacks the framed save and
 * imports it, and it stores the reply's saveID only when the import returns true, so a rejected
 * save keeps the old id.
 */
package com.evsara.snsutils;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Downloads the player's save from the game server (syncSave2.php, action load), the twin of
 * SNSSaveGameRequest. The reply carries the save in the upload's framing
 * ("|SNSUserInfo|len|info|SAVEDATA|len|data"); its data part is imported through the game data
 * listener. Every path ends in exactly one SNSServerHelper.loadFinished().
 */
public class SNSLoadGameRequest extends AsyncHttpResponseHandlerExt {
    private static final String kSaveDataTag = "|SAVEDATA|";
    
    public SNSLoadGameRequest() {
    
    }
    
    @Override
    public void start() {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String sessionKey = mgr.getConfigValue("sessionKey");
        // Without a session key nothing is sent, and finishing at once keeps the server helper
        // from waiting on a reply that never comes.
        if (sessionKey == null || sessionKey.length() == 0) {
            this.loadFinished();
            return;
        }
        
        int nowTime = (int) mgr.getCurrentTime();
        String saveID = String.valueOf(mgr.getConfigInt("saveID"));
        String loadOldSave = String.valueOf(mgr.getConfigInt("loadSave"));
        
        // The signature joins action, time, session key and save id with dashes, then hashes them
        // with MD5 and then with the native hash. The same nowTime is sent as the time parameter.
        String sigString = String.format("%s-%d-%s-%s", "load", nowTime, sessionKey, saveID);
        sigString = MD5Util.getMD5String(sigString);
        sigString = SNSJNIHelper.getHelper().getHashOfString(sigString);
        
        String urlAddr = mgr.getGameServerURL() + "syncSave2.php";
        mgr.logErrorInfo("request url:" + urlAddr);
        RequestParams params = new RequestParams();
        
        params.put("action", "load");
        params.put("time", "" + nowTime);
        params.put("saveID", saveID);
        params.put("loadOldSave", loadOldSave);
        
        params.put("sVer", "3");
        params.put("sessionKey", sessionKey);
        params.put("osType", "1");
        params.put("sig", sigString);
        SNSHttpHelper.post(urlAddr, params, this, 30);
    }
    
    private void loadFinished() {
        SNSServerHelper.getHelper().loadFinished();
    }
    
    /** Returns the data part of a framed save, or null when the framing does not hold. */
    private static String getSaveData(String saveInfo) {
        int tag = saveInfo.indexOf(kSaveDataTag);
        if (tag < 0) {
            return null;
        }
        // For "|SNSUserInfo|1|a|SAVEDATA|3|xyz" the tag starts at 16, so the length text runs from
        // 26 to the bar at 27 and gives 3. The method then returns "xyz", and any characters after
        // those 3 are ignored.
        int lengthStart = tag + kSaveDataTag.length();
        int lengthEnd = saveInfo.indexOf('|', lengthStart);
        if (lengthEnd < 0) {
            return null;
        }
        // A non-numeric length throws NumberFormatException here, which onSuccess catches and
        // logs.
        int length = Integer.parseInt(saveInfo.substring(lengthStart, lengthEnd));
        if (saveInfo.length() - lengthEnd - 1 < length) {
            return null;
        }
        return saveInfo.substring(lengthEnd + 1, lengthEnd + 1 + length);
    }
    
    @Override
    public void onSuccess(String content) {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        try {
            JSONObject json = new JSONObject(content);
            String saveData = getSaveData(json.optString("saveInfo"));
            // optInt turns a missing success flag into 0. optString turns a missing saveInfo into
            // an empty string, which has no tag and so yields null.
            if (json.optInt("success") == 0 || saveData == null || saveData.length() == 0) {
                mgr.logErrorInfo("invalid response of syncSave2 load: \n" + content);
            } else if (mgr.getGameDataListener().importFromString(saveData)) {
                mgr.setSaveID(json.optInt("saveID"));
                mgr.logErrorInfo("request syncSave2 load ok, saveID:" + json.optInt("saveID"));
            }
        } catch (Exception e) {
            mgr.logErrorInfo("failed to parse response of syncSave2 load: \n" + content);
            mgr.logException(e);
        }
        this.loadFinished();
    }
    
    @Override
    public void onFailure(Throwable e, String content) {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        mgr.logErrorInfo("Failed to request syncSave2.php load:" + content);
        this.loadFinished();
    }
}
