/*
 * Uploads the local game save to the game server and records the outcome in the config manager.
 * start() checks an upload-disable flag and the session key. It then asks the SNSGameDataListener
 * for exp, level, leaf, gold and the exported save string, wraps them in a length-prefixed
 * payload, signs it and posts it to syncSave2.php, with this object as the response handler.
 * onReceiveHeaders keeps the Sg-Hash-Info header, and onSuccess stores the server's saveID and
 * today's date. Early exits (disabled upload, missing session key, rejected save ID) and a bad or
 * failed response all call loadFailed, which forwards to SNSServerHelper.loadFinished.
 */
package com.evsara.snsutils;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class SNSSaveGameRequest extends AsyncHttpResponseHandlerExt {
    /**
     * Holds the Sg-Hash-Info response header value; it stays null until onReceiveHeaders sees that
     * header.
     */
    String respHash = null;
    
    public SNSSaveGameRequest() {
    
    }
    
    @Override
    public void start() {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        // A kDisableUploadSave value of 1 stops the upload before any game data is read.
        if (mgr.getConfigInt("kDisableUploadSave") == 1) {
            this.loadFailed();
            return;
        }
        String sessionKey = mgr.getConfigValue("sessionKey");
        // The session key is both sent and mixed into the signature, so without one the upload is
        // abandoned.
        if (sessionKey == null || sessionKey.length() == 0) {
            this.loadFailed();
            return;
        }
        
        SNSGameDataListener dataListener = mgr.getGameDataListener();
        
        int currentExp = dataListener.getGameResource(SNSGameDataListener.GAME_RESOURCE_TYPE_EXP);
        int currentLevel = dataListener.getGameResource(SNSGameDataListener.GAME_RESOURCE_TYPE_LEVEL);
        int leafResource = dataListener.getGameResource(SNSGameDataListener.GAME_RESOURCE_TYPE_LEAF);
        int goldResource = dataListener.getGameResource(SNSGameDataListener.GAME_RESOURCE_TYPE_COIN);
        String saveData = dataListener.exportToString();
        if (saveData == null || saveData.length() == 0) {
            return;
        }
        
        // This single int value is used for SaveTime, the "time" parameter, the signature and
        // kLastUploadTimeKey, so all four always agree.
        int nowTime = (int) mgr.getCurrentTime();
        mgr.getTodayDate();
        String userID = mgr.getCurrentUserID();
        
        // If any put throws, the exception is swallowed, and whatever fields were added before it
        // are still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("UID", userID);
            json.put("Exp", currentExp);
            json.put("Level", currentLevel);
            json.put("Leaf", leafResource);
            json.put("Gold", goldResource);
            json.put("SaveTime", nowTime);
            JSONObject deviceInfo = mgr.getDeviceInfo();
            json.put("deviceInfo", deviceInfo);
        } catch (Exception e) {
        }
        
        String userInfo = json.toString();
        // Each section is tagged and prefixed with its length in characters. For example, userInfo
        // "{}" and saveData "abcde" give "|SNSUserInfo|2|{}|SAVEDATA|5|abcde". The length prefix
        // lets a reader split the sections even if the data contains "|".
        String saveContent = "|SNSUserInfo|" + userInfo.length() + "|" + userInfo + "|SAVEDATA|" + saveData.length()
                + "|" + saveData;
        
        // the experience value doubles as the save id
        int currentSaveID = currentExp;
        
        
        // While kIsRecoveredSaveFile is 1, a save whose ID (its exp) is below kMinUploadSaveID is
        // not uploaded. For example, exp 90 against a minimum of 100 calls loadFailed.
        int refreshDataFile = mgr.getConfigInt("kIsRecoveredSaveFile");
        int requireSaveID = mgr.getConfigInt("kMinUploadSaveID");
        if (refreshDataFile == 1 && currentSaveID < requireSaveID) {
            this.loadFailed();
            return;
        }
        
        // The save ID and the last-upload time are stored before the post is sent, so they change
        // even if the request later fails.
        mgr.setSaveID(currentSaveID);
        
        mgr.setNSDefaultInt("kLastUploadTimeKey", nowTime);
        
        // The signature input is "save-<time>-<sessionKey>-<payload>". It is MD5-hashed, then
        // passed through the native hash helper, and the server has to rebuild the same string to
        // check it.
        String sigString = String.format("%s-%d-%s-%s", "save", nowTime, sessionKey, saveContent);
        sigString = MD5Util.getMD5String(sigString);
        sigString = SNSJNIHelper.getHelper().getHashOfString(sigString);
        
        String serverURL = mgr.getGameServerURL();
        String urlAddr = serverURL + "syncSave2.php";
        mgr.logErrorInfo("request url:" + urlAddr);
        RequestParams params = new RequestParams();
        
        params.put("action", "save");
        params.put("time", "" + nowTime);
        params.put("saveID", "" + currentSaveID);
        params.put("loadOldSave", "0");
        
        params.put("sVer", "3");
        params.put("sessionKey", sessionKey);
        params.put("saveInfo", saveContent);
        params.put("userZip", "0");
        params.put("osType", "1");
        params.put("sig", sigString);
        params.put("level", "" + currentLevel);
        SNSHttpHelper.post(urlAddr, params, this, 30);
    }
    
    private void loadFailed() {
        SNSServerHelper.getHelper().loadFinished();
    }
    
    /**
     * Header names are compared case-sensitively, and if Sg-Hash-Info appears more than once, the
     * last value wins.
     */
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
    
    /**
     * optInt returns 0 when "success" is absent or not numeric, so both cases count as rejection.
     * On acceptance, the server's saveID (0 if absent) becomes kLastUploadSaveID. Clearing
     * kIsRecoveredSaveFile means later uploads skip the kMinUploadSaveID check. Content that is
     * not JSON throws and ends in loadFailed.
     */
    @Override
    public void onSuccess(String content) {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        try {
            JSONObject json = new JSONObject(content);
            if (json.optInt("success") == 0) {
                mgr.logErrorInfo("invalid response of syncSave2: \n" + content);
                this.loadFailed();
                return;
            }
            mgr.logErrorInfo("request syncSave2 ok: \n" + content);
            
            int lastUploadSaveID = json.optInt("saveID");
            mgr.setConfigInt("kLastUploadSaveID", lastUploadSaveID);
            
            int nowDate = mgr.getTodayDate();
            mgr.setConfigInt("kLastUploadSaveDate", nowDate);
            
            int refreshDataFile = mgr.getConfigInt("kIsRecoveredSaveFile");
            if (refreshDataFile == 1) {
                mgr.setConfigInt("kIsRecoveredSaveFile", 0);
            }
            
        } catch (Exception e) {
            mgr.logErrorInfo("failed to parse response of getStatus3: \n" + content);
            mgr.logException(e);
            this.loadFailed();
            return;
        }
    }
    
    /**
     * Called on transport or HTTP failure; content may be null here, and it is only logged.
     */
    @Override
    public void onFailure(Throwable e, String content) {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        mgr.logErrorInfo("Failed to request getStatus.php:" + content);
        this.loadFailed();
    }
}
