/*
 * Declares what a game must supply to the SNS utilities. An implementation reports and changes
 * resource counts, describes in-app purchase items, and imports, exports, verifies and saves game
 * data. It also receives callbacks for purchases, logins, friends, voice channels and messages.
 * Callers such as SNSGetGiftRequest get the implementation from
 * SNSConfigManager.getGameDataListener() and read values from it, for example the save file's
 * serial number. The interface holds no state; the integer codes at its end pick which resource or
 * configuration value a call refers to.
 */
package com.evsara.snsutils;

import java.util.ArrayList;

import org.json.JSONObject;

public interface SNSGameDataListener {
    // change game resource
    public void addGameResource(int resourceType, int amount);

    /**
     * Reads a count using the same resourceType codes that addGameResource takes, which are the
     * GAME_RESOURCE_TYPE_ constants at the end of the interface.
     */
    public int getGameResource(int resourceType);

    // get in-app-purchase state (get)
    public ArrayList<String> getIAPItemIDList();

    public JSONObject getIAPItems();

    public int getIAPItemCount(String id);

    public String getIAPItemName(String id);

    public String getIAPItemPrice(String id);

    /**
     * The boolean result lets a caller tell rejected text from a successful import; both export
     * variants take no arguments and return the data as text.
     */
    public boolean importFromString(String text);

    public String exportToString();

    public String exportToString1();

    public boolean isGameDataCNTBigThenSaveData(String str);

    public boolean isGameLoaded();

    public boolean isGameDataValid(String gameData);

    // do purchase item(e.g. call Billing), callback when purchase complete or failed
    public void buyIAPItem(String id);

    public void onBuyIAPItem(String id, int cnt, String orderID);

    public void onAddFreeCoins(int cnt);

    public void onGameCenterSignIn(String userID);

    // callback when purchase complete, required to call buyIAPItem
    public void onAddItem(String rewardID, int cnt);

    /*
     * for facebook login
     */
    public void onFacebookLoginFinished();

    public void onFacebookGetFrds(String strJson);

    public void onFacebookGetInviteFrds(String strJson);

    public JSONObject getCustomInfoForFacebookRanking();

    public void setGameDataFB(String gameData);

    public int getIAPCoinCount(int itemType);

    public int getIAPLeafCount(int itemType);

    public void saveGame();

    public int getIAPItemType(String idString);

    public String getUID();

    // add the sended fb users uid, to prevent send to them again
    public void addSendedFacebookName(String uid);

    public int getIAPItemPriceInt(String cnyRMB);

    public String getUserName();

    public int getUserIcon();

    public boolean setGameDataStr(String gameData);

    public void clearFBMessage();

    /**
     * All five arguments are plain Strings, so the compiler cannot catch them passed out of order;
     * keep call sites in the order title, detail, uid, ID, userheader.
     */
    public void addFBMessage(String title, String detail, String uid
            , String ID, String userheader);

    public void onJoinVoiChannel(boolean flag);

    public void onExitChannel(boolean flag);

    public void onVoiMuteStateChanged(boolean isMuted);
    
    /**
     * Here final on a parameter is not part of the method signature, so implementers may declare
     * the parameter without it.
     */
    public boolean verifySaveData(final String saveData);

    public void addKakaoFriend(String kid, String nickName, int status, int gender);

    public void removeAllKakaoFriend();

    public int getKakaoInviteCount();

    public void loadSaveData();

    public boolean saveToLocalFile(String fileName);

    public String loadSaveFileData();

    public void onReceivedFrdRequest(String fBID, String name);

    public String getLanguageCode();

    public String getResolutionDir();

    public String getGoogleLicenseKey();

    public void postRequestNative(int i);

    public void bindSNSIdNative(String uid, String accoutName);

    public int getWorldIndexNative();

    public int getKakaoMessageStampNative();

    public void showDialog(String title, String content);

    public void postNewCrossGameCountChangedNotification();

    public void addWeekGameReward();

    public void callAdvertConfigFirst();

    public JSONObject advertConfig();

    public void sendLimitPropNotification();
    
    public void requestFriendDataFromMainScene();

    public String getSavedDataKeyForType(int type);
    
    public String getSavedDataCasValueForType(int type);
    
    public int recordPurchaseEvents(String id, String currency, String price);
    
    public int getTopFarmCurAPIVersion();
    
    public int getServerKey();

    public void updateMessageUI(boolean updateData);

    public ArrayList<JSONObject> getNotificationList();

    public void purchaseAlipay(String key);

    public void kakaoLogoutFinishedFile();

    public int[] getKeyValuesFromSaveData(String filePath);

    public ArrayList<String> getStoredTransactionIDList();
    
    public String getSerialNumberOfSaveFile();
    
    public boolean getKakaoIAPOffer();
    
    public void updateGooglePlayButtons(int preMsgNum);
    
    public void sendRestaurantNotification();
    
    /**
     * Extra info is keyed by string, with Object and int variants; the interface does not say what
     * a getter returns for a key that was never set, so callers depend on the implementation.
     */
    public Object getExtraInfo(String key);
    
    public int getExtraInfoInt(String key);
    
    public void setExtraInfo(String key, Object obj);
    
    public void setExtraInfoInt(String key, int obj);
    
    /**
     * Both thread helpers hand the Runnable to the implementation and return nothing, so a caller
     * cannot wait for or observe the work's result.
     */
    public void runOnGLThread(Runnable runnable);
    
    public void runOnUIThread(Runnable runnable);

    public void updateWorldMapNodeUI(String wid);

    public void updateWorldMapUI();

    public void updateConfigUI();

    public void updateUnlimitlifDataAndUI(int itemOrServeReType, int cnt, String item, String serve);
    
    /**
     * Interface fields are implicitly public static final, so these are constants even though
     * final is not written; the eight resource codes run from 1 to 8 without gaps.
     */
    public static int GAME_RESOURCE_TYPE_COIN = 1;
    public static int GAME_RESOURCE_TYPE_LEAF = 2;
    public static int GAME_RESOURCE_TYPE_EXP = 3;
    public static int GAME_RESOURCE_TYPE_LEVEL = 4;
    public static int GAME_RESOURCE_TYPE_IAP_COIN = 5;
    public static int GAME_RESOURCE_TYPE_IAP_LEAF = 6;
    public static int GAME_RESOURCE_TYPE_IAP_PROMO = 7;
    public static int GAME_RESOURCE_TYPE_LIFE_NUM = 8;

    /**
     * Codes for getGameConfigParam, numbered 1 to 7; a new code needs an unused number so it does
     * not collide with an existing parameter type.
     */
    public static int PARAMTYPE_GOOGLEBILLINGPREFIX = 1;
    public static int PARAMTYPE_SUB_APP_ID = 2;
    public static int PARAMTYPE_APPSCHEME = 3;
    public static int PARAMTYPE_GAME_GROUP = 4;
    public static int PARAMTYPE_APP_KEYWORD = 5;
    public static int PARAMTYPE_FACEBOOK_SYCH_FLAG = 6;
    public static int PARAMTYPE_SAVEDATA_KEY = 7;
    
    public String getGameConfigParam(int paramType);

}
