package com.evsara.apphelper;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.os.Vibrator;
import com.evsara.snsutils.PackageType;
import com.evsara.snsutils.SNSApplicationListener;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSFBFuncCallback;
import com.evsara.snsutils.SNSFacebookListener;
import com.evsara.snsutils.SNSGameDataListener;
import com.evsara.snsutils.WeiXinListener;
import org.json.JSONException;
import org.json.JSONObject;

public final class SNSGameHelper  implements SNSGameDataListener, SNSFacebookListener, WeiXinListener, SNSApplicationListener{

    private AppBaseActivity slotsCasino = null;

    @Override
    public void callAdvertConfigFirst() {
        // This runs advertConfig() on whichever listener the config manager holds. It relies on
        // that call returning a parsed object.
        JSONObject config = SNSConfigManager.getConfigManager().getGameDataListener().advertConfig();

        double bannerRatio = config.optDouble("bannerRatio");
        boolean showbaner = config.optBoolean("showBanner");
        // The flag is only ever raised here, never cleared, so a later config with showBanner
        // false leaves it set.
        if (showbaner) {
            SNSConfigManager.s_hasBanner = true;
        }
    }

    /**
     * Overlays a head region cut from icon onto imageResult, scaled by the height ratio and
     * centred horizontally. Example: for a 100x100 icon and a 200x200 image, the source is about
     * (22.77, 22)-(77.23, 100), the scale is 2, and the target is about (45.5, 44)-(154.5, 200).
     * The (int) casts below drop the fractional parts.
     */
    public Bitmap drawImageToImage(Bitmap imageResult, Bitmap icon) {

        // 以头像图的高为标准，取出头像图中要画的区域
        float fHeight = icon.getHeight() * 0.78f;
        // The width comes from the height through the fixed 1.432 height-to-width ratio. The top
        // edge at 0.22000003 times the height leaves exactly the lower 78% of the icon.
        float fWidth = fHeight / 1.432f;
        RectF headRect = new RectF();
        headRect.set(((float) icon.getWidth() - fWidth) / 2.0f, icon.getHeight() * 0.22000003f, ((float) icon.getWidth() - fWidth) / 2.0f + fWidth, icon.getHeight() * 0.22000003f + fHeight);
        // Only the height ratio is used, so the cut region keeps its aspect ratio in the output.
        float heightScale = (float) imageResult.getHeight() / (float) icon.getHeight();
        RectF outerRect = new RectF();
        // 按照两张图的高度比例计算目标矩形的位置，水平居中
        outerRect.set(((float) imageResult.getWidth() - headRect.width() * heightScale) / 2.0f, (float) imageResult.getHeight() * 0.22000003f, ((float) imageResult.getWidth() - headRect.width() * heightScale) / 2.0f + headRect.width() * heightScale, (float) imageResult.getHeight() * 0.22000003f + headRect.height() * heightScale);

        Bitmap output = Bitmap.createBitmap(imageResult.getWidth(), imageResult.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Rect headRectDst = new Rect();
        Rect outerRectDst = new Rect();
        headRectDst.set((int) headRect.left, (int) headRect.top, (int) headRect.right, (int) headRect.bottom);
        outerRectDst.set((int) outerRect.left, (int) outerRect.top, (int) outerRect.right, (int) outerRect.bottom);

        // The base image must be drawn first so the head drawn next lands on top of it.
        canvas.drawBitmap(imageResult, 0, 0, null);

        // 把头像画到目标矩形上
        canvas.drawBitmap(icon, headRectDst, outerRectDst, null);

        return output;
    }


    /**
     * Checks each UTF-16 char on its own. An empty string gives false.
     */
    private boolean isContainsEmoji(String source){
        int first = 0;
        int last = source.length();
        for (int i = first; i < last; i++) {
            if (isEmojiCharacter(source.charAt(i))) {
                return true;
            }
        }
        return false;

    }

    /**
     * Returns true for any char outside the listed ranges. These are 0x1-0x8, other control chars
     * below 0x20, 0xD800-0xDFFF and 0xFFFE-0xFFFF. A char is at most 0xFFFF, so supplementary code
     * points such as most emoji arrive as surrogate halves and are counted here.
     */
    private boolean isEmojiCharacter(char codePoint) {
        if ((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xfffd))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)))
            return false;
        else
            return true;
    }

    @SuppressLint("NewApi")
    public void copyToClipboard(final String content) {
        // The clipboard service is reached through slotsCasino on the UI thread. That field must
        // be set before this runs.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager) slotsCasino.getSystemService(Context.CLIPBOARD_SERVICE);
                // "test" is only the clip label. Readers of the clipboard get the content text.
                ClipData clipData = ClipData.newPlainText("test", content);

                cmb.setPrimaryClip(clipData);
            }
        });

    }

    public void shakeSelf(){
        runOnUIThread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                Vibrator vibrator = (Vibrator) slotsCasino.getSystemService(Context.VIBRATOR_SERVICE);
            }
        });

    }

    /**
     * The ad helper depends on the package type: 1 uses ThinkMobile, 25 uses Oppo, and everything
     * else uses Tencent. A null result from the plugin call is reported as not prepared.
     */
    public boolean isVideoPrepared() {
        Boolean bVideoLoaded = false;
        if (PackageType.instance().getPackageType() == 1) {
            bVideoLoaded = (Boolean) SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "isVideoLoaded");
            if (bVideoLoaded == null) {
                return false;
            }
            if (bVideoLoaded == null) {
                bVideoLoaded = (Boolean) SNSConfigManager.callPluginMethod("SNSAdmobHelper", "getHelper", "isVideoLoaded");
                if (bVideoLoaded == null) {
                    return false;
                }
            }
        } else if (PackageType.instance().getPackageType() == 25) {
            bVideoLoaded = (Boolean) SNSConfigManager.callPluginMethod("SNSOppoAdsHelper", "getHelper", "isVideoLoaded");
            if (bVideoLoaded == null) {
                return false;
            }
        } else {
            bVideoLoaded = (Boolean) SNSConfigManager.callPluginMethod("SNSTencentAdsHelper", "getHelper", "isVideoLoaded");
            if (bVideoLoaded == null) {
                return false;
            }
        }
        return bVideoLoaded;
    }



    public  boolean hasBanner() {
        return SNSConfigManager.s_hasBanner;
    }

    /**
     * Only the Oppo helper is asked, whatever the package type. A null result means false.
     */
    public  boolean isInterstitialAdLoaded() {
        Boolean bVideoLoaded = (Boolean) SNSConfigManager.callPluginMethod("SNSOppoAdsHelper", "getHelper", "isInterstitialAdLoaded");
        if (bVideoLoaded == null) {
            return false;
        }
        return bVideoLoaded;
    }

    /**
     * Always returns true, even for an unknown type. The load check and the show call run later on
     * the UI thread, so the return value says nothing about whether an ad was shown.
     */
    public boolean showPopupAd(final int reqId, String type) {
        final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        if ("interstitial".equals(type)) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // AdMob is asked first. ThinkMobile is asked only when the AdMob result is
                    // null.
                    Boolean bInterstitial = (Boolean) SNSConfigManager.callPluginMethod("SNSAdmobHelper", "getHelper", "isInterstitialAdLoaded");
                    if (bInterstitial == null) {
                        bInterstitial = (Boolean) SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "isInterstitialAdLoaded");
                    }
                    // Once the ad reports loaded, both helpers are told to show it. Which one was
                    // actually asked does not matter here.
                    if (bInterstitial != null && bInterstitial) {
                        SNSConfigManager.callPluginMethod("SNSAdmobHelper", "getHelper", "showInterstitialAd");
                        SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "showInterstitialAd");
                    }


                }
            });
        } else if ("video".equals(type)) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Boolean bVideoLoaded = (Boolean) SNSConfigManager.callPluginMethod("SNSAdmobHelper", "getHelper", "isVideoLoaded");
                    if (bVideoLoaded == null) {
                        bVideoLoaded = (Boolean) SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "isVideoLoaded");
                    }
                    if (bVideoLoaded != null && bVideoLoaded) {
                        // The result of each helper's callback is expected to be a String. It is
                        // passed back to native code on the GL thread under the caller's reqId.
                        SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "showVideo", new SNSFBFuncCallback() {
                            @Override
                            public void onFuncCompleted(Object funcRet, Object param) {
                                final String res = (String)funcRet;
                                runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        processFuncCallbackString(reqId, res);
                                    }
                                });
                            }
                        });
                        SNSConfigManager.callPluginMethod("SNSAdmobHelper", "getHelper", "showVideo", new SNSFBFuncCallback() {
                            @Override
                            public void onFuncCompleted(Object funcRet, Object param) {
                                final String res = (String)funcRet;
                                runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        processFuncCallbackString(reqId, res);
                                    }
                                });
                            }
                        });
                    }


                }
            });
        }
        return true;
    }

    /**
     * Visibility goes to all four ad helpers regardless of package type.
     */
    public  void showBanner() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSOppoAdsHelper", "getHelper", "setBannerVisible", true);
                SNSConfigManager.callPluginMethod("SNSTencentAdsHelper", "getHelper", "setBannerVisible", true);
                SNSConfigManager.callPluginMethod("SNSAdmobHelper", "getHelper", "setBannerVisible", true);
                SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "setBannerVisible", true);
            }
        });

    }

    public  void hideBanner() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSOppoAdsHelper", "getHelper", "setBannerVisible", false);
                SNSConfigManager.callPluginMethod("SNSTencentAdsHelper", "getHelper", "setBannerVisible", false);
                SNSConfigManager.callPluginMethod("SNSAdmobHelper", "getHelper", "setBannerVisible", false);
                SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "setBannerVisible", false);
            }
        });


    }

    /**
     * This is a lazy cache. It stays null after a JSON parse failure, so the next call rebuilds it
     * and also posts getAvertConfig again.
     */
    JSONObject _advertConfig = null;
    @Override
    public JSONObject advertConfig() {
        if (_advertConfig == null) {
            // The stored value is used first. The built-in JSON is the fallback only when nothing
            // is stored.
            String defaultStr = SNSConfigManager.getConfigManager().getNSDefaultValue("advertise_config");
            if (defaultStr == null) {
                defaultStr = "{\"appId\": \"YOUR_APP_ID\",\"adInfoId\": \"YOUR_AD_INFO_ID\",\"adPlat\": \"admob\",\"showBanner\": true,\"bannerRatio\": 0.75,\"firstShowBanner\": 3,\"showInter\": true,\"interRatio\": 0.65,\"firstShowInter\": 4,\"showReward\": true,\"rewardRatio\": 0.8,\"firstShowReward\": 1,\"version\": 1}";
            }
            // The string is written back even when it was just read, so the built-in default is
            // persisted for later runs.
            SNSConfigManager.getConfigManager().setNSDefaultValue("advertise_config", defaultStr);

            try {
                _advertConfig = new JSONObject(defaultStr);
            } catch (JSONException ex) {

            }
            // The native side is notified on the GL thread after the parse, whether or not the
            // parse succeeded.
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    getAvertConfig();
                }
            });
        }
        return _advertConfig;
    }

    public void requestAdvertisementConfig() {

    }


    /**
     * Native methods are bound by name and signature to the native library, so renaming, moving or
     * changing the parameters of any of them breaks that binding.
     */
    public native boolean setGameData(String data);
    public native String getGameData();
    private native void setGoldsAmount();
    private native int addGameResourceNative(int iType, int iCount);
    private native int getGameResourceNative(int iType);
    @Override
    public native String getSerialNumberOfSaveFile();// 获取存档的字符串识别ID
    public native String getUserNameNative();
    public native int getUserIconNative();
    public native String getUIDNative();
    public native int getGameLevel();
    @Override
    public native int getWorldIndexNative();// 获取当前的世界地图索引
    public native int getUserDocumentSaveId();
    public native String getRestaurantNotice();

    public native void restaurantNoticeCallback(String notice);

    public native void petGameFeedCallBack(int iResult, String userData);

    public native void petQueryFeedbackHttpCallBack(int iResult, String strJsonDecoded);

    public native void gameFeedCallBack(int iResult);

    public native void getActivityListCallback(int iResult, String strActivityListJson);

    public native void purchaseAlipayNative(String prodouctID);

    public native void onWeixinFeedSucceedNative();

    private native void setLoadingDoneNative();

    private native void onDestroyNative();

    private native void purchaseSucceedNative(String iapid);
    public native int getServerKey(Context context);
    public native void getSystemMessageCallback(int iResult, String strJsonEncoded);

    @Override
    public native void updateConfigUI();
    public native void syncGGLRewardCallback(int iResult, String strJsonDecoded);
    public native void querySmashRewardsCallback(int iResult, String strJsonDecoded);
    public native void syncSmashRewardCallback(int iResult, String strJsonDecoded);
    public native void getFacebookAppMessageCompleted(String strJsonDecoded);
    public native void WeeklyBonusTimes(int iRet);
    public native void getFriendsRandkingDataCompleted(String strJsonDecoded);
    // 获取好友赛排行榜数据
    public native String GetFacebookRankingData();
    // 发送礼物

    public native void sendGiftCompleted(String strJsonDecoded);


    public native String getResolutionDirNative();

    public native void queryFeedbackCallback(int iresult, String msg);

    public native void addIapDataNative(String iapName, String iapID);

    public native void onBuyIapItemCompleted(String iapID);

    public native String getLimitPropsChar();

    public native void initGame();
    public native void pauseGame(boolean pause);

    public native void alertCallback(boolean isConfirm, int nodeId);
    public native void getAvertConfig();



    public void shareTo(String shareText) {

    }

    @Override
    public native void removeAllKakaoFriend() ;

    @Override
    public native void addKakaoFriend(String facebookId, String facebookName, int friendFrdCount, int isNotUse);

    public native void onKakaoLogoutSeccess();

    public native void onKakaoInviteSend(String succeededUuids, boolean bDone);

    @Override
    public native int getKakaoMessageStampNative();

    @Override
    public native int getKakaoInviteCount();

    public native void kakaoLogoutFinished();

    public native void getFacebookAllFriendsCompleted(String jsonData);

    public native void getFriendWeiXinRedDataCallback(String jsonData);

    public native int getCorrentNonceKey(String key, String salt);

    public native long getNonceKey();

    /**
     * Every save is accepted without inspecting the data.
     */
    @Override
    public boolean verifySaveData(String jsonStringData) {
        return true;
    }

    /**
     * No CAS value is kept for any type.
     */
    @Override
    public String getSavedDataCasValueForType(int type) {
        return null;
    }

    public native void onRequestFinishedNative(int iRequestID, int iServerErrorCode, String strData);

    @Override
    public native void postRequestNative(int iRequestTag);


    /**
     * 邮件相关
     */
    public native void addGMEmail(String mailId, String title, int day);
    public native void sendEmailReslut(int id, int itemIndex);
    public  native void updateWorldMapUINative();
    public  native void updateWorldMapNodeUINative(String data);
    @Override
    public native void onFacebookGetInviteFrds(String photoUrl);


    @Override
    public void onAddItem(String strIapID, int iCount) {
    }

    @Override
    public int getIAPCoinCount(int iCount) {
        return 0;
    }

    @Override
    public int getIAPLeafCount(int iCount) {
        return 0;
    }

    @Override
    public int recordPurchaseEvents(String itemID, String leafPrice, String karve) {
        return 0;
    }

    @Override
    public void setUserProfile(String key, String value, String type) {

    }

    @Override
    public void setUserProfile(String key, String value, String type, String eventType) {

    }

    @Override
    public void onJoinVoiChannel(boolean isJoin) {

    }

    @Override
    public void onVoiMuteStateChanged(boolean isMuted) {

    }

    @Override
    public void onExitChannel(boolean isExit) {

    }

    public native boolean showIapWheel(int wheelIndex);

    public native boolean isIapWheelShown();

    @Override
    public void onWeixinFeedSucceed() {
    }

    public native void queryRedBoxExpireSaveIdCallback(int iResult, String strJsonDecoded);

    // 接收存档id回调

    public native void receiveRedBoxSaveIdCallbackN(int iResult, String strJsonDecoded);



    // 周赛活动领取返回
    public native void addWeekGameRewardNative();


    public native void updateDownLoadPercent(String saveId, int iPercent);

    @Override
    public native void updateUnlimitlifDataAndUI(int unlimitlifTime, int activeTime, String interval, String lifeId);

    @Override
    public native void addSendedFacebookName(String senderFacebookId);

    @Override
    public native void addFBMessage(String messageId, String senderId, String senderName, String messageType, String messageData);

    @Override
    public native void clearFBMessage();

    // 提示消息回调
    public native void alertCallBackNative(int iAlertType, String strJson);

    @Override
    public native void onFacebookGetFrds(String photoUrl);

    @Override
    public native void onFacebookLoginFinished();

    @Override
    public native void onGameCenterSignIn(String playerId);

    public native void onPhoneShaked();

    public native void onPhoneUpdateLocation(double x, double y);

    public native void helpOrderCarCarCallBack(int iResult, String strJsonEncoded);

    public native void requestHelpOrderCarCallBack(int iResult, String strJsonEncoded);

    public native void buyGroupPruchaseItemCallback(int iResult, String strJsonEncoded);

    public native void queryHelpsOrderCarCallBack(int iResult, String strJsonEncoded);

    public native void queryGroupPurchaseListCallback(int iResult, String strJsonEncoded);

    public native void showPurchaseReward();

    public native void gameReliveReward();

    public native void severToSetMissionByTag(int tag, int value);

    public  native  void postNewCrossGameCountChangedNotificationNative();
    public native void queryGGLListCallback(int iResult, String strJsonDecoded);

    @Override
    public native void onReceivedFrdRequest(final String senderFacebookId, final String senderFacebookName);

    @Override
    public native void requestFriendDataFromMainScene();

    @Override
    public native void setGameDataFB(String data);

    public void publicFBDailyBonus(String FBID, int dayBonus, int vipLevel) {

    }

    public void facebookInviteFriend() {

    }

    public void facebookInviteOrFeed() {

    }

    public void facebookPublishFeed() {

    }

    public native void processFacebookInviteCallback();

    public native void processSendLifeCallback();

    public native void processCallbackFunc0(int reqId);

    public native void processFuncCallback(int reqId, int value);

    public native void processFuncCallbackIIV(int reqId, int value, String data);

    public native void processFuncCallbackISS(int reqId, int value, String data);

    public native void processFuncCallbackString(int reqId, String data);

    @Override
    public  native void bindSNSIdNative(String data, String snsType);

    @Override
    public native void updateMessageUI(boolean showMsgicon);

    @Override
    public native void updateGooglePlayButtons(int iRequestID);

    public native  void videoAdReward();

    public native void zbarCallBack(String result);

    public boolean isAdVisible() {
        return false;
    }

    public void loadFacebookIconByUid(String s) {

    }

    @Override
    public void setFbPlayerInfo(String s, String s1) {

    }

    public native boolean onBackKeyPressed();

    @Override
    public void onReceiveFBTicket(Message message) {

    }

    public void hideSystemUI() {


    }

}
