/*
 * Builds signed requests for three remote-data endpoints (auth/create, data/update, data/get) and
 * sends them through SNSHttpHelper. Each public method puts its fields into a HashMap, leaving out
 * optional fields that are null, then hands the map to makeHMACParamsFromArray. That method copies
 * the fields into RequestParams and adds a "sig" value: an HMAC-MD5 over the values in sorted key
 * order, keyed with the app key. The helper is a lazily created singleton, and responses reach
 * callers only through the AsyncHttpResponseHandler they pass in.
 */
package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SNSRemoteDataHelper {
    /**
     * Taken once, when the singleton is constructed; createRemoteDataAuth reads the device
     * identifier (IDFA) from it.
     */
    private SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    
    public static final String REMOTE_DATA_DEFAULT_SECRET = "default key";
    
    //the type of the uid(email or facebook user id)
    public static final String kRemoteDataTypeEmail = "email";
    public static final String kRemoteDataTypeFacebook = "facebook";
    
    public static final String kRemoteDataKeyDefault = "default";
    public static final String kRemoteDataKeyFacebookRanking = "fb_ranking";
    
    /**
     * No method in this class reads these result codes itself.
     */
    public static final int kRemoteDataRequestErrUnknow = 1;//other error
    public static final int kRemoteDataRequestSucceeded = 0;
    public static final int kRemoteDataRequestErrSig = 400;     //signature fail, please try again later..
    public static final int kRemoteDataRequestErrToken = 401;   //invalid token, try again later
    public static final int kRemoteDataRequestErrEntrance = 404;  //invalid entrance
    public static final int kRemoteDataRequestErrPassword = 1001; //invalid password
    public static final int kRemoteDataRequestErrCAS = 1002; //cas is wrong
    public static final int kRemoteDataRequestNeedKey = 1003; //need password to login
    public static final int kRemoteDataRequestErrDeviceMax = 1004; //device is full, use another email to login
    
    //the type of save data
    public static final int kSaveDataTypeEmail = 1;
    public static final int kSaveDataTypeFacebook = 2;
    
    private static SNSRemoteDataHelper sHelper = null;
    
    /**
     * On the first call this creates the helper and runs initHelper; every later call returns the
     * same instance.
     */
    public static SNSRemoteDataHelper getHelper() {
        if (sHelper == null) {
            sHelper = new SNSRemoteDataHelper();
            sHelper.initHelper();
        }
        return sHelper;
    }
    
    public void initHelper() {
        
    }
    
    /**
     * app_id, uuid and type are always sent. "password" is added only when pass is non-null, and
     * "duid" only when isDefaultData is true. A field that is left out is also absent from the
     * signed values. serverUrl must end with a path separator, because "auth/create" is appended
     * to it directly.
     */
    public void createRemoteDataAuth(String uuid, String type, String pass, String appKey, 
            String appID, String serverUrl, boolean isDefaultData, AsyncHttpResponseHandler callback) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        String deviceUDID = mgr.getIDFA();
        
        params.put("app_id", appID);
        params.put("uuid", uuid);
        params.put("type", type);
        if (pass != null)
            params.put("password", pass);
        if (isDefaultData)
            params.put("duid", deviceUDID);
        
        RequestParams hmacParams = this.makeHMACParamsFromArray(params, appKey);
        SNSHttpHelper.post(serverUrl + "auth/create", hmacParams, callback);
    }
    
    /**
     * cas and key are dropped when null. data and token are always put, and they must be non-null,
     * because signing calls getBytes on every value in the map.
     */
    public void updateRemoteData(String token, String data, String appKey, String cas, String key, String serverUrl, 
            AsyncHttpResponseHandler callback) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        
        if (cas != null)
            params.put("cas", cas);
        
        params.put("data", data);
        if (key != null)
            params.put("key", key);
        
        params.put("token", token);
        
        RequestParams hmacParams = this.makeHMACParamsFromArray(params, appKey);
        SNSHttpHelper.post(serverUrl + "data/update", hmacParams, callback);
    }
    
    /**
     * A GET whose query carries the signature. Only token is required; type, uuid, uid and key are
     * sent only when non-null.
     */
    public void getRemoteData(String token, String type, String appKey, String uuid, String uid, String key,
            String serverUrl, AsyncHttpResponseHandler callback) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        
        params.put("token", token);
        if (type != null)
            params.put("type", type);
        if (uuid != null)
            params.put("uuid", uuid);
        if (uid != null)
            params.put("uid", uid);
        if (key != null)
            params.put("key", key);
        
        RequestParams hmacParams = this.makeHMACParamsFromArray(params, appKey);
        SNSHttpHelper.get(serverUrl + "data/get",hmacParams, callback);
    }
    
    /**
     * Only the values are MACed, not their names, and they are joined with no separator, so the
     * server has to rebuild the same concatenation. Example: for keys type, app_id and uuid, the
     * sorted order is app_id, type, uuid, so the MAC input is the app_id value, then the type
     * value, then the uuid value.
     */
    private RequestParams makeHMACParamsFromArray(HashMap<String, String> params, String appKey) throws Exception {
        RequestParams requestParams = new RequestParams();
        Set<String> keys = params.keySet();
        ArrayList<String> keysToSort = new ArrayList<String>();
        for (String key : keys) {
            requestParams.put(key, params.get(key));
            keysToSort.add(key);
        }
        
        // HashMap iteration order is unspecified, so sorting gives both sides a fixed order for
        // the MAC input.
        Collections.sort(keysToSort);
        // getBytes with no argument uses the platform default charset, for the key here and for
        // every value below.
        byte[] bytesKey = appKey.getBytes();
        SecretKey secretKey = new SecretKeySpec(bytesKey, "HmacMD5");
        Mac mac = Mac.getInstance(secretKey.getAlgorithm());
        mac.init(secretKey);
        for (String key : keysToSort) {
            mac.update(params.get(key).getBytes());
        }
        
        byte[] hmac = mac.doFinal();
        String sig = MD5Util.bufferToHex(hmac);
        // "sig" is added only after doFinal, so the signature never covers itself.
        requestParams.put("sig", sig);
        
        return requestParams;
    }
}
