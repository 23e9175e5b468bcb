package com.evsara.apphelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import com.evsara.snsutils.SNSApplicationListener;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSFBFriendListListener;
import com.evsara.snsutils.SNSFBFuncCallback;
import com.evsara.snsutils.SNSFacebookListener;
import com.evsara.snsutils.SNSGameDataListener;
import com.evsara.snsutils.SNSGetGiftRequest;
import com.evsara.snsutils.WeiXinListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SNSGameHelper implements SNSFacebookListener, WeiXinListener, SNSGameDataListener, SNSApplicationListener {


    private AppBaseActivity slotsCasino = null;
    private SNSConfigManager mgr2 = null;
    boolean isSendingGifts = false;

    public void exitGame() {
        // Platform 11 and platform 14 each leave the exit flow to their own plugin. Only other
        // platforms end the process here.
        if(SNSConfigManager.PLATFORM_CURRENT == 11) { //百度渠道，退出页面
            SNSConfigManager.callPluginMethod("SNSBaiduHelper", "getHelper", "bdExit", slotsCasino);
        }else if(SNSConfigManager.PLATFORM_CURRENT == 14) {
            SNSConfigManager.callPluginMethod("SNSMiguBillingHelper", "getHelper", "exitGame");
        } else {
            //exit(0), need to call onDestroy firstly
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    onDestroy();
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
    }


    public void showPromotion() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.getConfigManager().showInGameNotice();
            }
        });
    }

    public int getPromotionUnreadCount() {
        return SNSConfigManager.getConfigManager().getPromotionNoticeUnreadCount();
    }

    @Override
    public String getSavedDataKeyForType(int type) {
        return getGameConfigParam(7);
    }

    @Override
    public JSONObject getCustomInfoForFacebookRanking() {

        String stateJsonString = GetFacebookRankingData();
        JSONObject jobject = null;

        // Returns null when the ranking string is not valid JSON. Callers must handle a null
        // object.
        try {
            jobject = new JSONObject(stateJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jobject;
    }

    public void getFacebookAppMessage() {

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSFacebookHelper","getHelper","getAppMessage",new SNSFBFuncCallback() {
                    @Override
                    public void onFuncCompleted(final Object result, Object value2) {
                        // A null result means nothing came back, and the game is then never called
                        // back. The result is otherwise assumed to be a JSONArray.
                        if (result != null) {
                            SNSGameHelper.this.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONArray results = (JSONArray) result;
                                    // Each message's "data" value is copied into a "type" field
                                    // before the array goes to the game. Messages whose "data" is
                                    // empty get an empty type.
                                    for (int i=0; i<results.length(); i++) {
                                        JSONObject dataJSON = results.optJSONObject(i);
                                        String actionType = dataJSON.optString("data");
                                        try {
                                            dataJSON.put("type", actionType);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    SNSGameHelper.this.getFacebookAppMessageCompleted(results.toString());
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    public void getFacebookAllFriends() {

        runOnUIThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void askForGift(final String gifts, final String message) {

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Each entry's id fills both the image and text slots, and its name fills the
                // title. Only JSONException is caught, so malformed input leaves the list empty
                // and the dialog still opens.
                ArrayList<HashMap<String, Object>> dataList  = new ArrayList<HashMap<String, Object>>();

                try {
                    JSONArray ids = new JSONArray(gifts);
                    for (int i = 0; i < ids.length(); i++) {
                        JSONObject userInfo = ids.optJSONObject(i);
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        item.put("ItemImage", userInfo.optString("id"));
                        item.put("ItemTitle", userInfo.optString("name"));
                        item.put("ItemText", String.format("%s" ,userInfo.optString("id")));
                        dataList.add(item);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                SNSGameHelper.this.showFaceBookInviteFriendsList("Ask For Energy", dataList,new SNSFBFriendListListener() {
                    @Override
                    public void onSendButtonClicked(String[] fids, Object realContext) {
                    }
                },null);
            }
        });
    }

    public void sendGifts(final String gifts) {

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Re-entry guard. The flag is read and set inside the UI-thread runnable, so two
                // calls in a row cannot both pass it.
                if (isSendingGifts) return ;
                isSendingGifts = true;
                JSONArray sendNotificationIdListType1 = new JSONArray();
                JSONArray sendNotificationListType1 = new JSONArray();
                try {
                    JSONArray notifications = new JSONArray(gifts);
                    for (int i=0; i<notifications.length(); i++) {
                        JSONObject notification = notifications.optJSONObject(i);
                        String notificationId = notification.optString("message_id");
                        String fid = notification.optString("id");
                        String giftType = notification.optString("type");
                        // Only entries whose type is exactly "energy" are collected. Message ids
                        // and friend ids stay in matching order, so index i of both lists belongs
                        // to the same entry.
                        if ("energy".equals(giftType)) {
                            sendNotificationIdListType1.put(notificationId);
                            sendNotificationListType1.put(fid);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isSendingGifts = false;
                    return ;
                }

                if (sendNotificationIdListType1.length()==0) {
                    isSendingGifts = false;
                    return ;
                }

                int len = sendNotificationListType1.length();
                String[] dataSource = new String[len];
                for(int i=0; i<len; ++i) {
                    dataSource[i] = sendNotificationListType1.optString(i);
                }

            }
        });
    }

    public void updateRankingData() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "updateRankingData");
            }
        });
    }

    public void getFriendsRandkingData(final String idlist) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                JSONArray ids = null;
                try {
                    ids = new JSONArray(idlist);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A malformed or empty id list sends no request, and the game gets no completion
                // call.
                if(ids!=null && ids.length()>0) {
                    int len = ids.length();
                    String[] idarray = new String[len];
                    for(int i=0; i<len; ++i) {
                        idarray[i] = ids.optString(i);
                    }

                    SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "getRankingDataWithFIDs", idarray, new SNSFBFuncCallback() {
                        @Override
                        public void onFuncCompleted(final Object value1, Object value2) {
                            // value1 is the status as an Integer, where 0 means success. On any
                            // other status the game is never called back.
                            int result = (Integer)value1;
                            if(result==0) {
                                final JSONArray rankings = (JSONArray)value2;
                                // The rankings are wrapped so the game receives {"result": [...]},
                                // posted on the GL thread.
                                final JSONObject retval = new JSONObject();

                                try{
                                    retval.put("result", rankings);
                                    SNSGameHelper.this.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SNSGameHelper.this.getFriendsRandkingDataCompleted(retval.toString());
                                        }
                                    });
                                } catch(JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    public void publishFeed(final String data) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {

                // Only posts when the language code is "ko"; any other language does nothing.
                if("ko".equals(SNSGameHelper.this.getLanguageCode())) {
                    try {

                        JSONObject dataObj = new JSONObject(data);

                        // getString throws if "description", "picture" or "location" is missing.
                        // The post is then skipped, and only a stack trace is left.
                        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "postToKakaoStory",dataObj.getString("description"),dataObj.getString("picture"),dataObj.getString("location"));

                    }catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void sendLimitPropNotification() {

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<JSONObject> notifyList = new ArrayList<JSONObject>();
                    String limitprops = getLimitPropsChar();

                    if(limitprops!=null && limitprops.length()>0) {
                        JSONObject limitPropsInfo = null;
                        // A missing "content" key or a bad item throws JSONException, which ends
                        // the loop. Notifications already queued for earlier items stay scheduled.
                        limitPropsInfo = new JSONObject(limitprops);

                        JSONArray content = (JSONArray)limitPropsInfo.get("content");
                        if(content!=null && content.length()>0) {
                            for(int i=0; i<content.length(); ++i) {
                                JSONObject item = content.getJSONObject(i);
                                JSONObject notification = new JSONObject();
                                // fire two hours before the item's one-day lifetime runs out
                                long timeSeconds = 86400 + item.getInt("time") - getCurrentTime() - 3600*2;

                                // A final copy is needed so the UI-thread runnable can capture it.
                                // The later int cast is safe while the delay stays under about 68
                                // years.
                                final long sendTime = timeSeconds;
                                runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Platform 14 gets fixed local-language text; every other
                                        // platform gets the English text.
                                        if(SNSConfigManager.PLATFORM_CURRENT == 14)
                                        {
                                            String content = "您有一个限时道具，将在2小时后过期，别忘了用掉它哦~";
                                            // Every limited item uses notification id 4, whatever
                                            // the number of items.
                                            AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, content, (int)sendTime, 4);
                                        }
                                        else
                                        {
                                            AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, "One of your temporary items will expire in two hours, don't forget to use it!", (int)sendTime, 4);
                                        }
                                    }
                                });

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
	public void sendRestaurantNotification() {

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String restaurantData = null;

                try {
                    restaurantData = getRestaurantNotice();
                    if(restaurantData!=null && restaurantData.length()>0)
                    {
                        JSONObject resData = new JSONObject(restaurantData);
                        // "arr" must be present and an array. A missing key throws JSONException,
                        // and the whole batch is then skipped.
                        JSONArray arr = (JSONArray)resData.get("arr");
                        if(arr!=null && arr.length()>0)
                        {
                            for(int i=0; i<arr.length(); ++i)
                            {
                                JSONObject restInfo = arr.getJSONObject(i);
                                // infoDate is passed straight through as the delay in seconds,
                                // with no conversion.
                                int inTime = restInfo.getInt("infoDate");
                                String infoTip = restInfo.getString("infoTip");

                                // Ids run from 8 upward (entry 0 → 8, entry 1 → 9). This keeps
                                // them clear of id 4, used by the limited-item notifications.
                                AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, infoTip, inTime, i + 8);
                            }
                        }
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public ArrayList<JSONObject> getNotificationList() {

        // Always returns a new empty list.
        ArrayList<JSONObject> notifyList = new ArrayList<JSONObject>();

        return notifyList;
    }

    public void umBuy(final String item,final int amount, final double price) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "buy", item, amount, price);
            }
        });
    }

    public void  umUse(final String item,final int amount, final double price) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "use", item, amount, price);
            }
        });
    }

    public void umEvent(final String eventId) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "event", eventId);
            }
        });
    }

    public void umEvent(final String eventId,final String attributes) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "event", eventId, attributes);
            }
        });
    }

    public void umBonus(final double coin, final int source) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "bonus", coin, source);
            }
        });
    }

    public void umEvent(final String eventId, final int number) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "bonus", eventId, number);
            }
        });
    }

    public void umEvent(final String eventId,final String attributes, final int number) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "bonus", eventId, attributes, number);
            }
        });
    }

    public void umBeginEvent(final String eventId) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "beginEvent", eventId);
            }
        });
    }

    public void umEndEvent(final String eventId) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "endEvent", eventId);
            }
        });
    }

    public void umBeginEvent(final String eventId,final String attributes) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "beginEvent", eventId, attributes);
            }
        });
    }

    public void umEndEvent(final String eventId,final String attributes) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "endEvent", eventId, attributes);
            }
        });
    }

    public void umStartLevel(final String levelId) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "startLevel", levelId);
                SNSConfigManager.callPluginMethod("SNSTalkingGameHelper", "getHelper", "startLevel");
            }
        });
    }

    public void umFinishLevel(final String levelId) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "finishLevel", levelId);
                SNSConfigManager.callPluginMethod("SNSTalkingGameHelper", "getHelper", "finishLevel");
            }
        });
    }

    public void umFailLevel(final String levelId) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "failLevel", levelId);
                SNSConfigManager.callPluginMethod("SNSTalkingGameHelper", "getHelper", "failLevel");
            }
        });
    }

    public void setUserLevel(final int userLevel) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The first plugin receives the level as a String and the second as an int.
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "setUserLevel", userLevel+"");
                SNSConfigManager.callPluginMethod("SNSTalkingGameHelper", "getHelper", "setUserLevel", userLevel);
            }
        });
    }


    public void umEventWithAttributes(final String eventId,final String attributesJson) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "eventAttributes", eventId, attributesJson);
                SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "eventAttributes", eventId, attributesJson);
            }
        });
    }


    public void umEventWithAttributes(final String eventId,final String attributesJson, final int duration) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The duration reaches only the first plugin. The second gets the same call as the
                // two-argument overload.
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "eventAttributes3", eventId, attributesJson,duration);
                SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "eventAttributes", eventId, attributesJson);
            }
        });
    }

    public void promptForGiftCode() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSGetGiftRequest.promptForGiftCode();
            }
        });
    }

    public void fblike(){
        Log.i("rowan","rowan fblike");
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.i("rowan", "rowan runOnUIThread");
                String link = mgr2.getSystemInfoValue("kFacebookFansLink");
                // Today's date is stored under kFacebookLikeDate before any page opens, so it is
                // recorded even if opening fails.
                int todayDate=mgr2.getTodayDate();
                mgr2.setNSDefaultValue(String.valueOf(todayDate),"kFacebookLikeDate");

                String fburl =null;
                String fbPageId = mgr2.getSystemInfoValue("kFacebookPageID");
                if(fbPageId!=null&&fbPageId.length()>3)
                {
                    fburl ="fb://profile/"+fbPageId;
                }
                if(fbPageId!=null&&fbPageId.length()>3) {
                    Log.i("rowan", "rowan fburl ==" + fburl);
                    openURL(fburl);
                }
                else {
                    Log.i("rowan","rowan link ==" + link);
                    openURL(link);
                }

            }
        });
    }

    public void saveImgToPhoto(final String name) {
        runOnUIThread(new Runnable(){
            @Override
            public void run() {
                File fileImage=new File(name);
                // Returns silently unless external storage is mounted.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    return;
                }

                // A file that does not exist is ignored without any message.
                if (fileImage.exists()){
                    Bitmap bitmap=BitmapFactory.decodeFile(name);
                    String url= MediaStore.Images.Media.insertImage(slotsCasino.getContentResolver(), bitmap, "screenshot","screenshot");
                    // From API 19 only this file is scanned. Earlier versions ask for a rescan of
                    // the whole external storage root by broadcasting ACTION_MEDIA_MOUNTED, which
                    // API 19 no longer allows apps to send.
                    if (Build.VERSION.SDK_INT >= 19) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(fileImage);
                        intent.setData(uri);
                        slotsCasino.sendBroadcast(intent);
                    } else {
                        slotsCasino.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }

                    // The success dialog appears only when the file decoded and insertImage
                    // returned a non-empty URI. Failures show nothing.
                    if (bitmap!=null&&url!=null&&url.length()>0){
                        new AlertDialog.Builder(slotsCasino)
                                .setTitle("提示")
                                .setMessage("保存成功")
                                .setNegativeButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                    }
                }

            }

        });
    }

    public long  getUsedMemory(){
       return memInfo.getmem_USED();
    }

    public void addWeeklyBonusTimes(final int pSuccess) {
        // The result is passed to WeeklyBonusTimes on the GL thread, not the UI thread.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                WeeklyBonusTimes(pSuccess);
            }
        });
    }

    //google game service
    public void commitScore(final int score){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "commitScore", score);
            }
        });
    }
    public void showLeaderBoard(){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "showLeaderBoard");
            }
        });
    }
    /**
     * Goes through the SNSLeaderboard plugin with no score argument. commitScore instead passes a
     * score to the Google game service plugin.
     */
    public void reportScore(){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSLeaderboard", "getHelper", "commitScore");
            }
        });
    }

    public void showVideoAd(final int pType) {
        Log.i("rowan","rowan showVideoAd");
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Platform 15 plays video ads through AggregationHelper; every other platform uses
                // VideoAdHelper.
                if(SNSConfigManager.PLATFORM_CURRENT == 15)
                    SNSConfigManager.callPluginMethod("AggregationHelper","getHelper","showVideoAd",pType);
                else
                    SNSConfigManager.callPluginMethod("VideoAdHelper","getHelper","showVideoAd",pType);
            }
        });
    }

}
