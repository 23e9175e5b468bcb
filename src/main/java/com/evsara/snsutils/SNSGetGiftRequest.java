/*
 * Claims a gift code from a remote service. promptForGiftCode asks the user for a code in a dialog
 * and drops short ones. start sends the remaining codes with user, app, device and save
 * identifiers, and this object acts as the HTTP response handler. A successful reply with a
 * nonzero success flag has its nested gift JSON shown as a prize dialog.
 */
package com.evsara.snsutils;

import android.content.DialogInterface;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SNSGetGiftRequest extends TextHttpResponseHandler {
    private String _giftCode;

    public static void promptForGiftCode() {
        final SNSConfigManager configManager = SNSConfigManager.getConfigManager();
        configManager.showDialog("Claim Gift Code", "Please input your gift code:", "Claim", "Cancel", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a click reported as BUTTON_NEGATIVE reads the entered text; any other
                // button does nothing here.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    String giftCode = configManager.getShowDialogEditTextValue();

                    // Length is the only local check: a 15-character code gets the invalid-code
                    // dialog, while a 16-character one is sent to the server.
                    if (giftCode.length() < 16) {
                        configManager.showDialog("Invalid Code", "This gift code is invalid. Please check and try again.", "OK", null, null);
                    } else {
                        SNSGetGiftRequest request = new SNSGetGiftRequest(giftCode);
                        request.start();
                    }
                }
            }
        });
    }
    public SNSGetGiftRequest(String giftCode) {
        super();
        this._giftCode = giftCode;
    }
    public void start() {
        SNSConfigManager configManager = SNSConfigManager.getConfigManager();

        SNSGameDataListener listener = configManager.getGameDataListener();
        String sn = listener.getSerialNumberOfSaveFile();

        // Every value passes through encodeParam, so characters such as & or = cannot break the
        // query string; params stays empty, so all data travels in the URL.
        String url = String.format("https://www.gamestudio.example/gm/get-gift2.php?gid=%s&uid=%s&appID=%s&hmac=%s&saveID=%s",
        encodeParam(_giftCode), encodeParam(configManager.getCurrentUserID()), encodeParam(configManager.getConfigValue("kFlurryCallbackAppID")), encodeParam(configManager.getLocalMacAddress()), encodeParam(sn));
        RequestParams params = new RequestParams();
        configManager.logErrorInfo(url);

        SNSHttpHelper.post(url, params, this);
    }
    private static String encodeParam(Object value) {
        // String.valueOf turns null into the text "null", so a missing value is sent as that word
        // instead of failing.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
    private void loadFailed() {
        SNSConfigManager.getConfigManager().logErrorInfo("http failed: " + toString());
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        SNSConfigManager configManager = SNSConfigManager.getConfigManager();
        try {
            JSONObject json = new JSONObject(responseString);
            // A reply without userID counts as malformed and is logged twice, once with the body
            // here and once by loadFailed.
            String userID = json.optString("userID", null);
            if (userID == null) {
                configManager.logErrorInfo("invalid response of get-gift2: \n" + responseString);
                this.loadFailed();
                return ;
            }
            int success = json.optInt("success");
            // A zero or absent flag (optInt defaults to 0) is logged but skips loadFailed.
            if (success == 0) {    // get gift failed
                configManager.logErrorInfo("success of get-gift2 is zero: " + success + "\n");
                return ;
            }
            // gift holds JSON inside a string and is parsed again; if it is absent, optString
            // yields an empty string whose parse throws and lands in the catch.
            String giftString = json.optString("gift");
            configManager.showGMPrizeDialog(new JSONObject(giftString));
        } catch (Exception e) {
            configManager.logErrorInfo("failed to parse response of get-gift2: \n" + responseString);
            configManager.logException(e);
            this.loadFailed();
        }
    }
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        SNSConfigManager configManager = SNSConfigManager.getConfigManager();
        configManager.logErrorInfo("Failed to request syncSave2.php:" + responseString);
        this.loadFailed();
    }
    public void onReceiveHeaders(org.apache.http.Header[] headers) {
        
    }
}
