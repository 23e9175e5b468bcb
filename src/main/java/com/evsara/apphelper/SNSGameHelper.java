/*
 * Bridges the native game engine and Android: one SNSGameHelper, reached through getHelper,
 * answers the listener calls of SNSConfigManager and the plugins, and reaches the engine through
 * its native methods, usually posted to the GL thread of the activity bound by initSession. Config
 * data flows from raw CSV resources and hashed save files into iapItemList, m_remoteMachines and
 * native mission calls. Save data moves between the engine's JSON string, the extraInfo object and
 * save.dat, stored as hashed JSON. A purchase starts in buyIAPItem, which dispatches on
 * SNSConfigManager.PLATFORM_CURRENT to a billing helper or plugin, and ends in onBuyIAPItem, which
 * checks the item, records the transaction in extraInfo and credits the engine. The constructor
 * must run before anything reads PLATFORM_CURRENT, and initSession must bind the activity and mgr2
 * before the thread-posting, dialog and config wrappers are used.
 */
package com.evsara.apphelper;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evsara.snsutils.CSVReader;
import com.evsara.snsutils.MD5Util;
import com.evsara.snsutils.PackageType;
import com.evsara.snsutils.SNSActivityOparationsHelper;
import com.evsara.snsutils.SNSApplicationListener;
import com.evsara.snsutils.SNSClassCaller;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSDialogListener;
import com.evsara.snsutils.SNSFBFriendListListener;
import com.evsara.snsutils.SNSFBFuncCallback;
import com.evsara.snsutils.SNSFacebookListener;
import com.evsara.snsutils.SNSFeedbackActivity;
import com.evsara.snsutils.SNSFileUtil;
import com.evsara.snsutils.SNSFriendMultiListenner;
import com.evsara.snsutils.SNSFriendMultiReqsHelper;
import com.evsara.snsutils.SNSGameDataListener;
import com.evsara.snsutils.SNSGetGiftRequest;
import com.evsara.snsutils.SNSGoogleBillingHelper;
import com.evsara.snsutils.SNSLoadItemsRequest;
import com.evsara.snsutils.SNSMaxisBillingHelper;
import com.evsara.snsutils.SNSMiscUtil;
import com.evsara.snsutils.SNSMultiIAPBillingHelper;
import com.evsara.snsutils.SNSServerHelper;
import com.evsara.snsutils.SNSStringUtil;
import com.evsara.snsutils.SNSlocaitonHelper;
import com.evsara.snsutils.TopNoticeHelper;
import com.evsara.snsutils.WeiXinListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four listener interfaces so that SNSServerHelper, SNSConfigManager and the WeiXin
 * plugin can call back into this one object; initSession registers it with each of them. Methods
 * marked native are implemented by the engine library, and many Java methods here only move a call
 * onto the GL thread or the UI thread before invoking one.
 */
public final class SNSGameHelper implements SNSGameDataListener, SNSFacebookListener, WeiXinListener, SNSApplicationListener
{
	/**
	 * Public resource type codes. addGameResource and getGameResource take an int resource type,
	 * while getIAPItemType produces 1, 2, 21 or 22 for store items and 0 for items that are no
	 * resource.
	 */
	public static final int RESOURCE_TYPE_BOOSTER_X3 = 101;
	public static final int RESOURCE_TYPE_BOOSTER_X5 = 102;
	public static final int RESOURCE_TYPE_BOOSTER_X10 = 103;
	public static final int RESOURCE_TYPE_COLLECTION_ITEM = 104;
	public static final int RESOURCE_TYPE_MACHINE_KEY = 105;

	/**
	 * Created on the first getHelper call. Because the constructor writes
	 * SNSConfigManager.PLATFORM_CURRENT, the package type reported at that moment fixes the
	 * platform for the rest of the process.
	 */
	private static SNSGameHelper     gHelper;

	private SnsLoadingActivity  loadingActivity = null;
    /**
     * Main activity bound by initSession. runOnGLThread, runOnUIThread, dialogs, asset and display
     * lookups all go through it, so those methods need initSession to have run first; getActivity
     * returns null before then.
     */
    private AppBaseActivity     slotsCasino = null;
	/**
	 * Set by setSplashActivity. startMainActivity calls into it, getServerKey uses it as the
	 * context, and readManifestMeta and getApkPath fall back to it while slotsCasino is still
	 * null.
	 */
	private SplashActivity      splashActivity = null;
	/**
	 * Side data kept next to the engine's own game data: the transaction list iapList, pendingIAP
	 * for unknown SKUs, totalPay, iapSkipCount, the save counter cnt and the daily bonus date.
	 * exportToString writes it under "extInfo" and loadSaveData reads it back; the constructor and
	 * loadSaveData keep it non-null.
	 */
	private JSONObject          extraInfo = null;

	/**
	 * Remote file records keyed by their "ID" column, filled by loadRemoteFiles and read by
	 * isRemoteMachineFileLoaded. Entries are only added or replaced, never removed, so an ID
	 * dropped from a newer item_remotefiles stays until the process ends.
	 */
	private JSONObject m_remoteMachines = null;
	/**
	 * Item id substituted in onBuyIAPItem when the store reports the static test SKU
	 * "android.test.purchased"; it has to be set before such a completion arrives.
	 */
	public String curItemID = null;

	/**
	 * Config manager captured in initSession. Methods that use mgr2 rather than
	 * SNSConfigManager.getConfigManager() need initSession to have run.
	 */
	private SNSConfigManager    mgr2 = null;
	
	public static boolean		s_first;
	//购买时间戳
	public static long			prevTime1;
	
	boolean                     initialized = false;
	/**
	 * Inner game data string read from save.dat by loadSaveData and held until it is handed to
	 * native setGameData: onGameSceneLoaded and setGameDataStr(null) pass it and then clear it,
	 * while loadGameData passes it and leaves it set.
	 */
	public String loadedGameData = null;
	//购买时间戳
	long prevtime = 0;

	/**
	 * Handler bound to the looper of the thread that built the helper; showEmailLinkPrize posts to
	 * it with a 2000 ms delay.
	 */
	Handler prizeHandler = new Handler();

	/**
	 * Next index into the comma-separated kPopupOfferList used by showPopupOffer. It wraps to 0 at
	 * the end of the list, so successive calls rotate through the offers.
	 */
	int m_popupShown = 0;

	/**
	 * Shared slot for the last item id from buyIAPItem and the last URL from openURL. The
	 * runnables and dialog listeners in buyIAPItem read it when they run, not when they were
	 * created, so a later buyIAPItem or openURL call changes what an earlier queued purchase uses.
	 */
	private String pendingParam = null;
	/**
	 * Background thread that onBuyIAPItemFinished quits and clears; buyIAPItem and onDestroy both
	 * call that method.
	 */
	private HandlerThread pendingThread = null;

	/**
	 * When true, the logout result handled in postRequest for request type 4 saves the game,
	 * renames save.dat with the previous user id appended and exits.
	 */
	boolean shouldExit = false;
	boolean popupStatus = true;
	/**
	 * Cached answer of getKakaoIAPOffer, read through isKakaoIAPOffer when onBuyIAPItem and
	 * getIAPItemCount choose the kakaoQuantity column; it stays false until getKakaoIAPOffer has
	 * run and found an active offer.
	 */
	private boolean value = false;
	/**
	 * Guard set while sendGifts builds its lists so that a second call on the UI thread returns at
	 * once; the parse-error and empty-result paths reset it.
	 */
	boolean isSendingGifts = false;
	/**
	 * Cache for advertConfig; null until the first successful parse.
	 */
	JSONObject _advertConfig = null;

	/**
	 * Delegates to the bound activity, so it needs initSession.
	 */
	@Override
	public  void showDialog(String title, String msg)
	{
	    slotsCasino.showDialog(title, msg);
	}
	
	/** ---------------------- config file loader ----------------------- */
	
	private JSONObject          iapItemList = null;
	/**
	 * Second view of the same CSV: iapItemList maps each item id to its row, as every lookup here
	 * uses optJSONObject(itemID), and this array keeps the rows in file order for
	 * getIAPItemIDText.
	 */
	private JSONArray			iapItemListArray = null;
	
	/**
	 * Loads the store item table once. The raw resource name depends on the platform: 2 reads
	 * iapitemlist1, 3 reads iapitemlist2, every other value reads iapitemlist. Any exception is
	 * swallowed, so after a failure iapItemList may stay null and the next caller tries again.
	 */
	private void loadIapItemList()
	{
		// Once parsed, the table is never reloaded, not even by onGoesForground, so a changed
		// resource takes effect only in a new process.
		if (iapItemList != null) return;
		
		SNSConfigManager conf = SNSConfigManager.getConfigManager();
        
		int resID = 0;
		String resString = "iapitemlist";
		if(SNSConfigManager.PLATFORM_CURRENT == 2)
			resString = "iapitemlist1";
		else if(SNSConfigManager.PLATFORM_CURRENT == 3)
			resString = "iapitemlist2";
		
		resID = conf.getResourceID(resString, "raw");
    	
        // The first stream is consumed by the dictionary parse and closed through reader.close(),
        // which also closes the wrapped stream.
        InputStream input = conf.getContext().getResources().openRawResource(resID);
        try 
        {
	        InputStreamReader reader = new InputStreamReader(input, "UTF-8");
	        iapItemList = CSVReader.readCSVFileIntoDictionary(reader, ',' );
	        conf.logErrorInfo("fileHash:" + iapItemList.toString());
	        reader.close();
	        
	        // The resource is opened a second time because a stream already read to its end by the
	        // first parse cannot be read again.
	        InputStream input2 = conf.getContext().getResources().openRawResource(resID);
	        InputStreamReader reader2 = new InputStreamReader(input2, "UTF-8");
	        iapItemListArray = CSVReader.readCSVFileIntoArray(reader2, ',' );
	        reader2.close();
	        input2.close();
        }
        catch (Exception e) 
        {
        }
        
        // Native setGoldsAmount is called only after a successful parse, never while the table is
        // still null.
        if(iapItemList != null)
        	setGoldsAmount();
	}
	
	/**
	 * Lazily creates the single instance without synchronization; that first call also runs the
	 * constructor's platform selection.
	 */
	public static SNSGameHelper getHelper()
	{
		if (gHelper == null)
		{
			gHelper = new SNSGameHelper();
		}
		return gHelper;
	}
	
	/**
	 * Returns the Price column of itemID as an int, loading the table on demand. It returns 0 when
	 * the table cannot be loaded and for an id with no row, since getJSONObject throws
	 * JSONException for it and the catch falls through to 0.
	 */
	public int getIapItemDollar(String itemID)
	{
		if (iapItemList == null)
		{
			loadIapItemList();
		}
		if (iapItemList == null)
		{
			return 0;
		}

		JSONObject job;
		try
		{
			job = iapItemList.getJSONObject(itemID);
			if(job == null)
			{
				String key[];
				key = itemID.split(".");
				if(key.length > 1)
				{
					int temp = Integer.parseInt(key[key.length]);
					job = iapItemList.getJSONObject(String.valueOf(temp - 1));
				}
			}
			String it = job.getString("Price");
			if (job != null && it != null)
			{
				return Integer.parseInt(job.getString("Price"));
			}				
		}catch (JSONException e)
		{
			e.printStackTrace();
		}	
		
		return 0;
	}
	
	/** --------------------------------- tasklist ----------------------------------- */
	private void loadTaskList() {
		// Reads item_tasklist_new from hashed save data as a JSON array of tasks and, for each
		// task that targets this sub-app and is running now, tells the engine its mission id and
		// end time in seconds through severToSetMissionByTag. A missing file returns quietly; any
		// parse error stops the rest of the list.
		SNSConfigManager conf = SNSConfigManager.getConfigManager();

		String fileHash = conf.readHashedSaveData(conf.getConfigPath()
				+ "/item_tasklist_new");
		if (fileHash == null) {
			return;
		}

		try {
			InputStream input = new ByteArrayInputStream(
					fileHash.getBytes("UTF-8"));

			// getSubAppID must be numeric; otherwise the whole load ends in the catch below before
			// any task is read.
			int subAppID = Integer.parseInt(conf.getSubAppID());
			String ID;
			String sTime;
			String eTime;
			String subID;
			String periodType;
			String temp;
			int durationHour;

			JSONArray job = new JSONArray(fileHash);
			for (int i = 0; i < job.length(); i++) {
				JSONObject jst = job.optJSONObject(i);
				ID = jst.optString("ID");
				eTime = jst.optString("endTime");
				sTime = jst.optString("startTime");
				subID = jst.optString("subID");
				periodType = jst.optString("periodType");
				temp = jst.optString("durationHour");
				// A missing durationHour counts as 0, the whole period.
				durationHour = temp.length() > 0 ? Integer.parseInt(temp) : 0;

				// isSubApp decides whether the task's subID list covers this build.
				if (isSubApp(subAppID, subID)) {
					Date date = null;
					// Dates are day-precision "yyyy-MM-dd" values parsed in the device's default
					// time zone, then turned into seconds so they compare with getCurrentTime().
					SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
					long startTime, endTime, currentTime;
					date = simple.parse(eTime);
					endTime = date != null ? date.getTime() / 1000 : 0;
					date = simple.parse(sTime);
					startTime = date != null ? date.getTime() / 1000 : 0;
					currentTime = conf.getCurrentTime();

					// Both bounds are exclusive: a task is skipped at exactly its start second and
					// at exactly its end second.
					if (currentTime > startTime && currentTime < endTime) {
						// periodic tasks end at the close of the current week/month period
						if (periodType != null && periodType.equals("week")) {
							// Week periods are counted from startTime. Example: startTime 0 and
							// currentTime 1,000,000 give 1,000,000 / 604,800 = 1 whole week, so
							// the period starts at 604,800; with no durationHour it ends at
							// 1,209,600 and the task is sent, while durationHour 24 ends it at
							// 691,200, already past, so the task is skipped.
							long durations = ((currentTime - startTime) / (86400 * 7));
							endTime = startTime + durations * 86400 * 7;
							if (durationHour > 0) {
								endTime += durationHour * 3600;
							} else {
								endTime += 86400 * 7;
							}

							if (currentTime > endTime) {
								continue;
							}

						}

						if (periodType != null && periodType.equals("month")) {
							// Months are fixed 30-day blocks from startTime. Example: startTime 0
							// and currentTime 3,000,000 give 3,000,000 / 2,592,000 = 1, so the
							// block starts at 2,592,000 and ends at 5,184,000, or at 2,592,000 +
							// durationHour * 3600 when durationHour is set.
							long durations = ((currentTime - startTime) / (86400 * 30));
							endTime = startTime + durations * 86400 * 30;
							if (durationHour > 0) {
								endTime += durationHour * 3600;
							} else {
								endTime += 86400 * 30;
							}

							if (currentTime > endTime) {
								continue;
							}
						}

						// Only tasks that pass the period checks reach the engine; the end time is
						// narrowed to int seconds.
						severToSetMissionByTag(Integer.parseInt(ID), (int) endTime);
					}

				}
			}

			conf.logErrorInfo("loadTaskList run");

			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when subID is null, empty or "all", or when any comma-separated entry parses to
	 * subAppID. Example: subAppID 3 matches "1,3,5" but not "13". Entries go through
	 * Integer.parseInt, so spaces or letters throw and end loadTaskList's loop through its catch.
	 */
	private boolean isSubApp(int subAppID, String subID) {
		if (subID == null || subID.length() == 0 || subID.equals("all"))
		{
			return true;
		}

		String[] ids = subID.split(",");
		for (String str : ids) {
			if (subAppID == Integer.parseInt(str))
			{
				return true;
			}
		}
		return false;
	}
	
	private void loadRemoteFiles() {
		
		SNSConfigManager conf = SNSConfigManager.getConfigManager();
        
        // Reads item_remotefiles, a JSON object whose "item_remotefiles" key holds the array of
        // records; a missing file leaves m_remoteMachines as it was.
        String fileHash = conf.readHashedSaveData(conf.getConfigPath() + "/item_remotefiles");
        if (fileHash == null)
        	return;
        
        try {
        	InputStream input = new ByteArrayInputStream(fileHash.getBytes("UTF-8"));
        	InputStreamReader reader = new InputStreamReader(input, "UTF-8");
        	
        	// If the key is missing, job is null and the first length() call throws into the
        	// catch, so nothing is added.
        	JSONArray job = new JSONObject(fileHash).optJSONArray("item_remotefiles");
        	JSONObject jst;
        	for(int i = 0; i < job.length(); i++)
        	{
        		jst = job.optJSONObject(i);
        		// Records are stored by their "ID" string; a later record with the same ID
        		// replaces the earlier one.
        		m_remoteMachines.putOpt(jst.optString("ID"), jst);
        	}
        	
        	conf.logErrorInfo("loadRemoteFiles run");
            
            reader.close();
            input.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
	}
	
	/**
	 * Returns the item ids as strings in the JSONObject's key iteration order. It does not load
	 * the table and returns null until loadIapItemList has succeeded.
	 */
	@Override
	public ArrayList<String> getIAPItemIDList()
    {
    	if (iapItemList == null) 
	        return null;
	        
        ArrayList<String> ret = new ArrayList<String>();

        Iterator<String> iterator = iapItemList.keys();
        while (iterator.hasNext()) {
	        ret.add("" + iterator.next());
        }
	    return ret;
    }
    
    /**
     * Wraps the row array as {"iapitemlist": [...]}. Before the table is loaded the array is null,
     * and JSONObject.put with a null value removes the key, so the result is "{}".
     */
    public String getIAPItemIDText()
    {
    	JSONObject job = new JSONObject();
    	try
		{
			job.put("iapitemlist", iapItemListArray);
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
    	
    	return job.toString();
    }
    
	/**
	 * Maps an item's ItemName to the resource type credited by onBuyIAPItem; 0 means the item is
	 * no resource and the purchase is reported through purchaseSucceedNative instead. Platform 2
	 * recognizes two names, platforms 3, 6 and 10 return 1 for every name, and all other platforms
	 * use the English names plus one Chinese name.
	 */
	@Override
	public int getIAPItemType(String src)
    {
		if(SNSConfigManager.PLATFORM_CURRENT == 2)
		{
			if(src.equals("超级星星"))
				return 1;
			else if(src.equals("宝石"))
				return 1;
		}
		else if(SNSConfigManager.PLATFORM_CURRENT == 3
				|| SNSConfigManager.PLATFORM_CURRENT == 6
				|| SNSConfigManager.PLATFORM_CURRENT == 10)
		{
			// Both branches return 1, so on these platforms every store item is credited as
			// resource type 1.
			if(src.equals("金币"))
				return 1;
			else 
				return 1;
		}
		else
		{
			// Example: "diamond" gives 2, "coin" gives 1, "goldkitty" gives 22, and a name such as
			// "move" falls through to 0.
			if(src.equals("beans") || src.equals("diamond") || src.equals("钻石"))
				return 2;
			else if(src.equals("gold") || src.equals("coin"))
				return 1;
			else if(src.equals("gem"))
				return 2;
			else if(src.equals("silverkitty"))
				return 21;
			else if(src.equals("goldkitty"))
				return 22;
		}
		
		return 0;	
    }

	/**
	 * Loads the three config sources in turn. The IAP table loads only once per process, while
	 * loadTaskList resends every active mission and loadRemoteFiles re-reads its records on every
	 * call, including each onGoesForground.
	 */
	@Override
	public void loadConfigFiles() 
	{
		loadIapItemList();
		loadTaskList();
		loadRemoteFiles();
	}
	
	/**
	 * A null argument means "apply the buffered save": the buffer is taken and cleared before the
	 * native call, so the same loaded data is applied at most once this way.
	 */
	@Override
	public boolean setGameDataStr(String string)
	{

		if (string == null)
		{
			string = loadedGameData;
			loadedGameData = null;
		}

		return setGameData(string);
	}

	/**
	 * Decides whether an incoming hashed save is newer than save.dat by comparing their "cnt"
	 * counters. It returns false when the incoming string fails its hash or cannot be parsed, true
	 * when save.dat is missing, fails its hash or cannot be parsed, and otherwise true only for a
	 * strictly larger count: incoming 12 against local 10 is true, 10 against 10 is false.
	 */
	@Override
	public boolean isGameDataCNTBigThenSaveData(String string) 
	{
		SNSConfigManager conf = SNSConfigManager.getConfigManager();

		int currentCNT;
		try 
		{
			if (!conf.verifySaveDataWithHash(string))
			{
				return false;
			}
			String jsonStr = conf.stripHashFromSaveData(string);
			JSONObject dictionary = new JSONObject(jsonStr);
			String innerJson = dictionary.optString("data");
			dictionary = new JSONObject(innerJson);
			// A missing "cnt" reads as 0, which is never larger than a stored counter of 0 or
			// more.
			currentCNT = dictionary.optInt("cnt");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}

		if (!conf.isUserFileExists("save.dat"))
		{
			return true;
		}

		try
		{
			String savedStr = SNSFileUtil
					.readTextFromInputStream(conf.getContext().openFileInput("save.dat"));
			if (!conf.verifySaveDataWithHash(savedStr))
			{
				return true;
			}
			String jsonStr = conf.stripHashFromSaveData(savedStr);
			JSONObject dictionary = new JSONObject(jsonStr);
			String innerJson = dictionary.optString(gameDataFieldStr());
			dictionary = new JSONObject(innerJson);
			int lastCNT = dictionary.optInt("cnt");
			if (currentCNT > lastCNT)
			{
				return true;
			}

			return false;		
		}
		catch (Exception e) 
		{
			conf.logException(e);
			return true;
		}		
	}
	
	/**
	 * Reads save.dat, checks its hash, restores extraInfo from "extInfo" and buffers the inner
	 * game string in loadedGameData. Every path calls setGameData(null): missing file, failed
	 * hash, success and exception alike. The buffered data is applied later by onGameSceneLoaded,
	 * setGameDataStr(null) or loadGameData.
	 */
	@Override
	public void loadSaveData() 
	{
		// Cleared first so a failed or missing save cannot leave an older buffer behind to be
		// applied later.
		loadedGameData = null;
		SNSConfigManager conf = SNSConfigManager.getConfigManager();
		if (!conf.isUserFileExists("save.dat"))
		{
			setGameData(null);
			return;
		}

        String gameDataStr;
        try
        {
            String savedStr = SNSFileUtil.readTextFromInputStream(conf.getContext().openFileInput("save.dat"));
            if (!conf.verifySaveDataWithHash(savedStr))
            {
                conf.logErrorInfo("save.dat is corrupt, refuse to read it.");
                setGameData(null);
                return;
            }
            gameDataStr = conf.stripHashFromSaveData(savedStr);
            Log.i("zhang", "zhang SNSGameHelper gameData = " + gameDataStr);
            
    		JSONObject map = new JSONObject(gameDataStr);
    		extraInfo = map.optJSONObject("extInfo");
    		Log.i("zhang", "zhang SNSGameHelper extraInfo = " + extraInfo);
    		// A save without "extInfo" starts from an empty object, so the transaction history and
    		// counters begin fresh.
    		if (extraInfo == null)
    		{
    			extraInfo = new JSONObject();
    		}

    		// optString yields "" when the key is absent, so loadedGameData is never null after a
    		// readable save; the key name has to match what exportToString wrote.
    		String innerGameData = map.optString(gameDataFieldStr());
            Log.i("zhang", "zhang SNSGameHelper gameStr = " + innerGameData);
    		loadedGameData = innerGameData;
            
    		setGameData(null);
            
            conf.logErrorInfo("load game data ok:" + gameDataStr);
        }
        catch (Exception e)
        {
            setGameData(null);
            conf.logException(e);
        }
	}
	
	
	/** ---------------------------- Game Initializer -------------------------------- */
    //游戏是否完全加载
    private boolean     isGameLoaded = false;

    /**
     * Both handlers bind to the looper of the thread that constructed the helper; postHandle
     * delays the PLATFORM_CHANGYOU config request in onAppstoreEnter, and handler runs the Kakao
     * loading-dialog dismissal in closeKakaoLoadingDialog.
     */
    Handler     postHandle = new Handler();
    Handler     handler = new Handler();
	
	
	/**
	 * Starts with empty extraInfo and m_remoteMachines and sets the process-wide
	 * SNSConfigManager.PLATFORM_CURRENT from the package type. Types 1, 10 and 12 map to
	 * PLATFORM_GOOGLE, 5 and 15 to PLATFORM_AMAZON, 20, 23 to 28 and 30 to 32 to PLATFORM_QIMIAO,
	 * and each other listed type to its own platform; types not listed, such as 3 or 29, leave
	 * PLATFORM_CURRENT at the value it already had.
	 */
	public SNSGameHelper()
	{
        extraInfo = new JSONObject();
        
		m_remoteMachines = new JSONObject();
		
        // calculate PLATFORM_CURRENT from the package type
        if (PackageType.instance().getPackageType() == 4)
        {
            SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_MM;
        }
        else if (PackageType.instance().getPackageType() == 2)
        {
            SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_ALIPAY;
        }
        else if (PackageType.instance().getPackageType() == 1)
        {
            SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_GOOGLE;
        }
        else if (PackageType.instance().getPackageType() == 5 
        		|| PackageType.instance().getPackageType() == 15)
        {
            SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_AMAZON;
        }
        else if (PackageType.instance().getPackageType() == 6)
        {
            SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_MM_ALIPAY;
        }
        else if (PackageType.instance().getPackageType() == 7)
        {
            SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_MAXIS;
        }
        else if (PackageType.instance().getPackageType() == 8)
        {
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_CHANGYOU;
        }
        else if (PackageType.instance().getPackageType() == 9)
        {
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_MM_TUYOO;
        }
        else if (PackageType.instance().getPackageType() == 10)
        {
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_GOOGLE;
        }
        else if (PackageType.instance().getPackageType() == 11)
        {
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_MOL;
        }
        else if (PackageType.instance().getPackageType() == 12)
        {
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_GOOGLE;
        }
        else if (PackageType.instance().getPackageType() == 13)
        {
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_PARBATFTM;
        }
        else if (PackageType.instance().getPackageType() == 14)
        {
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_PARBATTHAI;
        }
        else if (PackageType.instance().getPackageType() == 16)
        {
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_BAIDU;
        }
        else if (PackageType.instance().getPackageType() == 18)
        {
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_UC;
        }
        else if (PackageType.instance().getPackageType() == 19)
        {
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_MIGU;
        }
        else if (PackageType.instance().getPackageType() == 22)
        {
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_GOOGLE_UC;
        }
        else if (PackageType.instance().getPackageType() == 20)
        {
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_QIMIAO;
        }
        else if (PackageType.instance().getPackageType() == 23)
        {
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_QIMIAO;
        }
        else if (PackageType.instance().getPackageType() == 24)
        {
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_QIMIAO;
        }
        else if (PackageType.instance().getPackageType() == 25) {
    		SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_QIMIAO;
    	}
        else if(PackageType.instance().getPackageType() == 26){
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_QIMIAO;
        }else if(PackageType.instance().getPackageType() == 27){
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_QIMIAO;
        }else if(PackageType.instance().getPackageType() == 28){
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_QIMIAO;
        }else if(PackageType.instance().getPackageType() == 30){
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_QIMIAO;
        }else if(PackageType.instance().getPackageType() == 31){
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_QIMIAO;
        }else if(PackageType.instance().getPackageType() == 32){
        	SNSConfigManager.PLATFORM_CURRENT = SNSConfigManager.PLATFORM_QIMIAO;
        }
    }
	
	/**
	 * Returns the activity bound by initSession, or null before it.
	 */
	public Activity getActivity()
	{
		return slotsCasino;
	}

	
	/**
	 * Binds this helper to the main activity and registers it as delegate with SNSServerHelper, as
	 * game data listener and Facebook listener with SNSConfigManager, and as WeiXin listener
	 * through the plugin. Calling it again with the same activity does nothing; a different
	 * activity replaces the binding and registers again.
	 */
	public void initSession(AppBaseActivity casino)
	{
		if (slotsCasino == casino)
		{
			return;
		}
		
		initialized = true;

        slotsCasino = casino;

        SNSServerHelper.getHelper().setAppDelegate(this);

		mgr2 = SNSConfigManager.getConfigManager();
        SNSConfigManager.getConfigManager().setGameDataListener(this);

        mgr2.registerSNSFacebookListener( this);
        SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "setWXlistener", this);
	}

	public void setSplashActivity(SplashActivity activity) {
		splashActivity = activity;
	}
	
	/**
	 * Needs setSplashActivity to have run; it forwards to the splash screen.
	 */
	@Override
	public void startMainActivity() {
		splashActivity.startGameScene();
	}
	
	/**
	 * If a save is buffered, hands it to the engine on the GL thread. The runnable reads
	 * loadedGameData when it runs and then clears it, so a buffer replaced in between is the one
	 * applied.
	 */
	public void onGameSceneLoaded()
	{
		if (loadedGameData != null)
		{
			runOnGLThread(new Runnable()
			{
	            public void run()
	            {
	            	setGameData(loadedGameData);
	            	loadedGameData = null;
	            }
			});
		}
	}

	@Override
	public void startGameScene()
	{		
	    onGameSceneLoaded();
		
		// Stores the current time in whole seconds, narrowed to int, under kLastExitTime;
		// getLastExitTime reads it back.
		mgr2.setNSDefaultInt("kLastExitTime", (int)getCurrentTime());
	}

	public void onGoesBackground() {
	    SNSServerHelper.getHelper().onApplicationGoesBackground();
	}
	
	/**
	 * Returning to the foreground re-runs loadConfigFiles; the IAP table stays cached while tasks
	 * and remote records are read again.
	 */
	public void onGoesForground()
    {
        SNSServerHelper.getHelper().onApplicationGoesForground();
        
        loadConfigFiles();
    }
	
	/**
	 * Returns the raw value, or null when the key, the object or the entry is missing.
	 */
	@Override
	public Object getExtraInfo(String key)
	{
		if (extraInfo == null || key ==null)
			return null;
		return extraInfo.opt(key);
	}

	/**
	 * optInt coerces numeric strings, so the string "cnt" that saveGame writes still reads as a
	 * number; missing or non-numeric values give 0.
	 */
	@Override
	public int getExtraInfoInt(String key)
	{
		if (extraInfo == null || key ==null)
			return 0;
		return extraInfo.optInt(key);
	}

	/**
	 * A null info removes the key, since JSONObject.put drops null values; a JSONException, for
	 * example for a NaN double, is swallowed.
	 */
	@Override
	public void setExtraInfo(String key, Object info)
	{
		if (key == null)
			return;
		if (extraInfo == null)
			extraInfo = new JSONObject();
		try 
		{
			extraInfo.put(key, info);
		} catch (Exception e) 
		{
		}
	}

	/**
	 * Same as setExtraInfo for an int; the value is stored as a number, not a string.
	 */
	@Override
	public void setExtraInfoInt(String key, int info)
	{
		if (key == null)
			return;
		if (extraInfo == null)
			extraInfo = new JSONObject();
		try 
		{
			extraInfo.put(key, info);
		} catch (Exception e) 
		{
		}
	}

	/**
	 * Posts the credit to the GL thread and returns at once, so a getGameResource call made right
	 * after may not yet see the new amount.
	 */
	@Override
	public void addGameResource(final int type, final int amount) 
	{
		slotsCasino.runOnGLThread(new Runnable()
		{
			public void run()
			{
				addGameResourceNative(type, amount);
			}
		});

	}
	
	/**
	 * Posts the purchase record to the engine on the GL thread with totalfee and orderId as given.
	 */
	public void sendIapDataRecord(final String totalfee , final String orderId)
	{
		slotsCasino.runOnGLThread(new Runnable()
		{
			public void run()
			{
				addIapDataNative(totalfee, orderId);
			}
		});
	}
	
	@Override
	public void addWeekGameReward()
	{
		slotsCasino.runOnGLThread(new Runnable()
		{
			public void run()
			{
				addWeekGameRewardNative();
			}
		});
	}
	
	/**
	 * Unlike addGameResource, reads the engine directly on the caller's thread.
	 */
	@Override
	public int getGameResource(final int type)
	{
		return getGameResourceNative(type);
	}
	
	/**
	 * Free coins are credited as SNSConfigManager.RESOURCE_TYPE_COIN through the GL-thread path.
	 */
	@Override
	public void onAddFreeCoins(int num) 
	{
		addGameResource(SNSConfigManager.RESOURCE_TYPE_COIN, num);
	}

	/**
	 * Completes a purchase reported by a billing helper or plugin: filters repeats, looks the item
	 * up, records the transaction in extraInfo, reports revenue to analytics plugins, credits the
	 * engine or reports a non-resource item, shows a confirmation and finally posts
	 * onBuyIapItemCompleted to the GL thread. Unknown items stop early after being queued in
	 * "pendingIAP", and duplicate order ids stop early outside DEBUG_MODE.
	 */
	@Override
	public void onBuyIAPItem(String itemID, int inventoryAmount, String gameOrderID) {
		boolean isFreeGift = false;
		int itemCount = 0;
		// Ids containing "local" are free gifts; the first five characters are dropped, so
		// "localgem10" becomes "gem10". Free gifts skip the time filter and later use the simpler
		// dialog.
		if (itemID.contains("local")) {

			Log.i("dovrin", "dovrin onBuyIAPItem amount" + inventoryAmount);
			isFreeGift = true;
			itemID = itemID.substring(5);
		} else {
			// Paid completions arriving within 1000 ms of the previous completion (prevTime1) are
			// dropped silently; prevTime1 is updated below for both kinds.
			if ((System.currentTimeMillis() - prevTime1) < 1000) {
				return;
			}
		}
		prevTime1 = System.currentTimeMillis();

		// Package type 10 also asks the engine to show its purchase reward, before any check of
		// the item.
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

		// The id is looked up as given, without convertAndroidItemID, so it has to be the exact
		// table key.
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

		// Unknown items are appended to extraInfo's "pendingIAP" with their order id, shown as an
		// invalid SKU and not credited; the list is written out with the next save.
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

		// Previously credited transactions; an absent list starts empty and goes back into
		// extraInfo only when a new entry is added below.
		JSONArray transactionList = extraInfo.optJSONArray("iapList");

		if (transactionList == null) {
			transactionList = new JSONArray();
		}

		configManager.logErrorInfo("transactionList:" + transactionList.toString());

		// The duplicate check runs only outside DEBUG_MODE, so debug builds credit every
		// completion and keep no transaction list.
		if (!SNSConfigManager.DEBUG_MODE) {
			try {
				boolean duplicatedRequest = false;
				int sz = transactionList.length();
				if (sz > 0) {
					// Scans from newest to oldest; an empty gameOrderID never counts as a
					// duplicate, so completions without an order id are credited every time.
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
				// totalPay grows by Price * 100 - 1, the price in cents with a .99 ending: Price 5
				// adds 499 and Price 10 adds 999. The checkDailyBonus tiers compare against this
				// sum.
				setExtraInfoInt("totalPay", getExtraInfoInt("totalPay") + itemPrice * 100 - 1);
			} catch (Exception e) {
			}
		}

		//统计相关代码
		boolean kakaoOffer = isKakaoIAPOffer();
		// Uses the cached Kakao offer flag; getKakaoIAPOffer must have run for "kakaoQuantity" to
		// be chosen.
		itemCount = itemInfo.optInt(kakaoOffer ? "kakaoQuantity" : "Quantity");
		// Platforms 0, 13 and 15 report revenue as the string "(Price - 1).99" in USD, so Price 5
		// is reported as "4.99".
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
		// Platform 13 reports the same x.99 amount as a double; every other platform sends the raw
		// Price, Quantity and 2 to SNSUMengHelper.
		if (SNSConfigManager.PLATFORM_CURRENT == 13) {
			//add extra 0.99
			double djItemPrice = (itemPrice - 1);
			djItemPrice += 0.99;
			SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "trackRevenue", djItemPrice);
		} else {
			SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "trackRevenue", itemPrice, itemQuantity, 2);
		}

		// Free items (Price 0) on package types 4, 16 and 6 set iapSkipCount to 1, which
		// getSkipIAPCount returns.
		if ((PackageType.instance().getPackageType() == 4 || PackageType.instance().getPackageType() == 16 || PackageType.instance().getPackageType() == 6) && itemPrice == 0) {//免费礼包
			try {
				extraInfo.put("iapSkipCount", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The config manager may add a bonus on top of the table count; the sum is what gets
		// credited unless inventoryAmount overrides it.
		itemCount = itemCount + configManager.getSpecialIapBonusAmount(itemID, itemCount);
		Log.i("dovrin", "dovrin itemCount += addup = " + itemCount);

		String itemName = itemInfo.optString("ItemName");
		int itemType = getIAPItemType(itemName);
		if (itemType > 0) {
			// A positive inventoryAmount from the store replaces the computed count, bonus
			// included.
			if (inventoryAmount > 0) {
				itemCount = inventoryAmount;
			}
			Log.i("dovrin", "dovrin itemCount = amount = " + itemCount);
			// For the icecream and farmfree apps the engine's IAP wheel takes part. When the wheel
			// is already showing, the count goes to showIapWheel and the method returns without
			// crediting, without a dialog and without onBuyIapItemCompleted; otherwise the wheel
			// is shown and the normal credit follows.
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

			// These seven ids also send a record to the engine built from the item name.
			if (itemID.equalsIgnoreCase("diamonds1") || itemID.equalsIgnoreCase("diamonds19") || itemID.equalsIgnoreCase("diamonds30") || itemID.equalsIgnoreCase("diamonds60") || itemID.equalsIgnoreCase("silverkitty5") || itemID.equalsIgnoreCase("silverkitty10") || itemID.equalsIgnoreCase("goldkitty5")) {
				sendIapDataRecord("com.naughtycat.restaurant." + itemName, itemName);
			}
		} else {
			///返回购买成功
			purchaseSucceedNative(itemID);
		}
		// Parameter 5 is the APP_KEYWORD manifest value; two apps rename the item in the message
		// using their localized coin names.
		if ("Jigsaw".equals(configManager.getGameDataListener().getGameConfigParam(5)) && "gem".equals(itemName)) {
			itemName = mgr2.getLocalizedString("CoinName2", " diamond");
		}

		if ("farmwar".equals(configManager.getGameDataListener().getGameConfigParam(5)) && "gold".equals(itemName)) {
			itemName = mgr2.getLocalizedString("CoinName1", " gem");
		}
		// The plural form follows itemCount, so the message agrees with the credited amount.
		String itemNamePlural = SNSStringUtil.getPluralWord(itemName, itemCount);

		Log.i("dovrin", "dovrin itemNamePlural = " + itemNamePlural + "itemName " + itemName + "itemCount = " + itemCount + "itemID =" + itemID);
		String msg = String.format(mgr2.getLocalizedString("BUY_MSG_SUCCESS", "You just bought %s %s successfully!"), itemCount + "", itemNamePlural + "");

		// Some ids and item names replace the generic success text with their own localized
		// messages; the first matching branch wins.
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
		// Free gifts get a plain dialog; paid items get an alert with the thank-you title and the
		// package's button label.
		if (isFreeGift) {
			configManager.showDialog("小贴士", msg, "OK", null, null);
		} else {
			configManager.showAlertDialog(mgr2.getLocalizedString("prompt_thank", "Thank You"), msg, alertDialogButtons, null);
		}
		SNSMultiIAPBillingHelper.getHelper().closePopupView();

		// The id is copied to a final local so the GL-thread runnable can read it; the engine
		// hears about completion only on paths that reach here.
		final String purchasedItemID = itemID;
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onBuyIapItemCompleted(purchasedItemID);
			}
		});
	}

	/**
	 * Returns the credited quantity for an item after convertAndroidItemID, so "Special_Gems5" is
	 * looked up as "gem5"; 0 for unknown ids. The kakaoQuantity column is used while the cached
	 * offer flag is set.
	 */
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


	/**
	 * Lowercases with Locale.US so the result does not change with the device language, then
	 * rewrites "special_gems" to "gem" when the id starts with it: "SPECIAL_GEMS_50" becomes
	 * "gem_50". replace acts on every occurrence, not only the leading one.
	 */
	public String convertAndroidItemID(String itemID) {
		String lowercaseID = itemID.toLowerCase(Locale.US);
		if (lowercaseID.startsWith("special_gems")) {
			return lowercaseID.replace("special_gems", "gem");
		} else {
			return lowercaseID;
		}
	}

	/**
	 * Starts a purchase. Repeats within 1000 ms of the last accepted call are ignored; the id is
	 * reduced to its last dot-separated segment, normalized except on platform 13, stored in
	 * pendingParam and dispatched by SNSConfigManager.PLATFORM_CURRENT to a billing helper, a
	 * plugin, the native Alipay path or a payment choice dialog. Completion arrives later through
	 * onBuyIAPItem.
	 */
	@Override
	public void buyIAPItem(String itemID) {
		Log.i("dovrin", "dovrin itemID = " + itemID);
		if ((System.currentTimeMillis() - prevtime) < 1000) {
			return;
		}
		// Splitting on a literal dot keeps the last segment, so "com.game.gem10" becomes "gem10"
		// and an id without dots is kept whole.
		String[] ss = itemID.split("\\.");
		if (ss.length > 0) {
			itemID = ss[ss.length - 1];
		}
		// The timestamp is taken only for accepted calls, so a burst is rejected only during the
		// 1000 ms after the first accepted call.
		prevtime = System.currentTimeMillis();
		onBuyIAPItemFinished();
		if (SNSConfigManager.PLATFORM_CURRENT != 13) {
			itemID = convertAndroidItemID(itemID);
		}
		pendingParam = itemID;

		// Platforms 0 and 15 buy through Google billing on the UI thread; in DEBUG_MODE the
		// purchase completes at once through onBuyIAPItem with an empty order id.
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
			// Platform 3 sends the row's "ID" column as product code with quantity 1, so the item
			// needs a row in the table.
			final JSONObject rec = iapItemList.optJSONObject(itemID);
			slotsCasino.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SNSConfigManager.callPluginMethod("SNSMMBillingHelper", "getHelper", "purchaseProduct", rec.optString("ID"), Integer.valueOf(1));
				}
			});
		} else if (SNSConfigManager.PLATFORM_CURRENT == 2) {
			// Platform 2 hands the id to the engine's native Alipay path.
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
				// Platform 16 asks the user to choose: button 0 pays through the WeiXin plugin,
				// button 1 through the Alipay plugin, each using pendingParam as it stands at the
				// click.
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
			// Platforms 6 and 10 buy by the row's "ID" column through SNSMultiIAPBillingHelper,
			// platform 10 by explicit multi-IAP id and platform 6 by automatic choice.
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

	/**
	 * Quits and forgets pendingThread if one exists; with no thread the call does nothing.
	 */
	public void onBuyIAPItemFinished() {
		if (pendingThread != null) {
			pendingThread.quit();
			pendingThread = null;
		}
	}

	/**
	 * Returns the table's integer Price for the exact id, without convertAndroidItemID, or 0 for
	 * an unknown id.
	 */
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

	/**
	 * Formats a display price. Unknown ids return "6"; platform 2 multiplies Price by 6.0; package
	 * type 10 shows Price * 1100 with a thousands comma; everything else uses Double.toString, so
	 * Price 5 becomes "5.0".
	 */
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
			// The cast applies to itemPrice before the multiplication: Price 5 gives 5500, split
			// as "5" + "," + "500" = "5,500".
			return priceStr.substring(0, priceStr.length() - 3) + "," + priceStr.substring(priceStr.length() - 3);
		} else {
			return String.valueOf(itemPrice);
		}
	}

	/**
	 * Turns an item's ItemName into a localized label for five known names and "" for anything
	 * else. It reads iapItemList without loading it, so the table has to be loaded already.
	 */
	@Override
	public String getIAPItemName(String itemID) {
		JSONObject itemInfo = iapItemList.optJSONObject(itemID);
		String itemName = itemInfo == null ? "" : itemInfo.optString("ItemName");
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

	/**
	 * Builds a Chinese display name: three fixed ids are handled first, then the row's ItemName
	 * picks a format filled with getIAPItemCount; other items give "".
	 */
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
		String itemName = itemInfo == null ? "" : itemInfo.optString("ItemName");
		if (itemName.equals("宝石")) {
			return String.format("%s个金币", getIAPItemCount(itemID));
		} else if (itemName.equals("超级星星")) {
			return String.format("%s个超级星星", getIAPItemCount(itemID));
		} else {
			return "";
		}
	}

	/**
	 * Returns a fixed Chinese description chosen by the row's ItemName, or "" when the id or name
	 * is unknown.
	 */
	public String getIAPItemDes(String productID) {
		// 如果配置文件没有读取，读取
		if (iapItemList == null) {
			loadIapItemList();
		}

		// 获取商品名称
		JSONObject item = iapItemList.optJSONObject(productID);
		String itemName = item == null ? "" : item.optString("ItemName");

		String des = "";
		if (itemName.equals("超级星星")) {
			des = "超级星星可以购买收获加成和水壶道具";
		} else if (itemName.equals("宝石")) {
			des = "宝石可以购买道具";
		} else if (itemName.equals("体力")) {
			des = "体力从5个升级到8个";
		} else if (itemName.equals("钥匙")) {
			des = "购买钥匙可以立即解锁新章节";
		}
		else if (itemName.equals("额外的移动步数")) {
			des = "5步额外的移动步数";
		}
		
		return des;
	}

	/**
	 * Prefers the localized price from Google billing; when that returns null it falls back to the
	 * table as "$(Price - 1).99", so Price 5 shows "$4.99". Unknown ids return null.
	 */
	@Override
	public String getIAPItemPrice(String productID) {
		// 如果配置文件没有读取，读取
		if (iapItemList == null) {
			loadIapItemList();
		}
		
		String local_price = SNSGoogleBillingHelper.getHelper().getItemPrice(productID);
		mgr2.logErrorInfo("getIAPItemPrice(" + productID + "):" + local_price);
		if (local_price != null) {
			return local_price;
		}

		// 获取本地所存的价格
		JSONObject item = iapItemList.optJSONObject(productID);
		if (item == null) {
			return null;
		}
		int price = item.optInt("Price");

		return "$" + String.valueOf(price - 1) + ".99";
	}

    /**
     * Collects the "tid" of each recorded transaction in order, skipping non-object entries; null
     * when no transaction list exists.
     */
    @Override
    public ArrayList<String> getStoredTransactionIDList() {
    	JSONArray array = extraInfo.optJSONArray("iapList");
    	if (array == null) {
    		return null;
    	}
    	ArrayList<String> tidList = new ArrayList<String>();
    	
    	for (int i = 0; i < array.length(); i++) {
    		JSONObject item = array.optJSONObject(i);
    		if (item != null) {
    			tidList.add(item.optString("tid"));
    		}
    	}
    	
    	return tidList;
    }
    
	/**
	 * Bumps the save counter and writes the save. cnt is stored as a string; a missing or zero
	 * value is treated as 1, so the first save stores "2", and "5" becomes "6". The write goes
	 * through saveGame(null), which builds the string with exportToString.
	 */
	@Override
	public void saveGame() {

		if (extraInfo == null) {
			return;
		}

		
		int cnt = 0;
		String cntStr = extraInfo.optString("cnt");
		if (cntStr != null && cntStr.length() > 0) {
			cnt = Integer.parseInt(cntStr);
		}

		try {
			cnt = cnt == 0 ? 1 : cnt;
			extraInfo.put("cnt", "" + (cnt + 1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		saveGame(null);
	}

	/**
	 * Passes the id as a decimal string to mgr2.setCurrentSaveId.
	 */
	private void setSaveId(int id) {
		String strid = "" + id;
		mgr2.setCurrentSaveId(strid);
	}

	/**
	 * Writes a save string to save.dat. A given string gets a hash added unless it has '|' at
	 * index 0 or index 2, in which case it is left as is; null builds a fresh hashed export from
	 * the engine. Nothing is written when the result is null or empty, for example when
	 * exportToString rejects the game data.
	 */
	public void saveGame(String saveStr) {
		if (saveStr != null && saveStr.charAt(0) != '|' && saveStr.charAt(2) != '|') {
			saveStr = mgr2.addHashToSaveData(saveStr);
		}

		mgr2.logErrorInfo("save game now");

		if (saveStr == null) {
			saveStr = exportToString();
		}

		if (saveStr != null && saveStr.length() > 0) {
			saveToLocalFile(saveStr);
		}
	}

	public void facebookLogin() {
		SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "login");
	}

	/**
	 * Both Facebook helper plugins log out, on the UI thread.
	 */
	public void facebookLogout() {
		Runnable runLogout = new Runnable() {

			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "logout");
				SNSConfigManager.callPluginMethod("SNSFacebookSDKHelper", "getHelper", "logout");
			}
		};

		runOnUIThread(runLogout);
	}
	
	public void publishFeedToFriendCircle(){
		SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "publishFeedToFriendCircle");
	}

	/**
	 * A null plugin result counts as not connected.
	 */
	public boolean isWeixinConnected() {
		Boolean result = (Boolean) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "hasConnected");
		return result != null ? result : false;
	}

	/**
	 * A null plugin result counts as 0 invites today; getWeixinPublishNoteStatus treats null the
	 * same way.
	 */
	public int getWeixinInviteCount() {
		Integer ret = (Integer) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper",
				"getTodayInviteCount");
		return ret != null ? ret : 0;
	}

	public int getWeixinPublishNoteStatus() {
		Integer ret = (Integer) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper",
				"getTodayPublishCount");
		return ret != null ? ret : 0;
	}

	public void weixinOpen() {
		Integer result = (Integer) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper",
				"weixinOpen");
	}

	public void weixinInviteFriends() {
		Integer result = (Integer) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper",
				"inviteFriend");
	}

	public void weixinAddFriend() {
		Log.i("helper", "helper weixinAddFriend");
		SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper",
				"addFriend");
	}

	public void weixinPublishNote() {
		SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper",
				"publishNote", null);
	}

	public void weixinPublishNoteFeed(String feed) {
		Log.i("helper", "helper weixinPublishNoteFeed = " + feed);
		SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper",
				"publishNote", feed);
	}

	public void weixinUnlimitLife() {
		SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "unlimitLife");
	}

	public void weixinPublishNoteFeed() {
		SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper",
				"weixinOpen");
	}

	/**
	 * Only an explicit true from the plugin counts.
	 */
	public boolean ifGotFacebookConnectPrize() {
		Boolean prized = (Boolean) SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper",
				"ifGotFacebookConnectPrize");
		return prized != null && prized;
	}

	/**
	 * Which login counts depends on getLanguageCode: "ko" builds check Kakao only, "zh" builds
	 * always report false, and the rest accept either a WeiXin plugin login or a Facebook SDK
	 * login.
	 */
	public boolean isFacebookLoggedIn() {
		if ("ko".equals(getLanguageCode())) {
			Boolean kakao = (Boolean) SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "isKakaoLogin");
			return kakao != null && kakao;
		} else if ("zh".equals(getLanguageCode())) {
			return false;
		}
		Boolean ret = (Boolean) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "isLoggedIn");
		if (ret != null && ret) {
			return true;
		}
		Boolean ret2 = (Boolean) SNSConfigManager.callPluginMethod("SNSFacebookSDKHelper", "getHelper", "isLoggedIn");
		return ret2 != null && ret2;
	}

	/* 流水线分类游戏数据域 */
	public String gameDataFieldStr() {
		// Key under which the game data string sits in the save JSON: "gameData" for farmwar,
		// icecream and farmfree, "data" for the rest. exportToString, loadSaveData and the local
		// read in isGameDataCNTBigThenSaveData all use it, so changing it makes existing saves
		// load an empty game string.
		return "farmwar".equals(PackageType.instance().getPackageAppKeyword())
				|| "icecream".equals(PackageType.instance().getPackageAppKeyword())
				|| "farmfree".equals(PackageType.instance().getPackageAppKeyword())
				? "gameData" : "data";
	}

	/**
	 * Builds the hashed save string {"extInfo": extraInfo, <gameDataFieldStr()>: engine JSON
	 * string}. Returns null when the engine throws, returns null or empty data, or fails
	 * isGameDataValid. Error reports go out at most once per 12 hours through
	 * whetherSendErrorMessage, which records the send time whenever it answers yes.
	 */
	@Override
	public String exportToString() {
		SNSConfigManager manager = SNSConfigManager.getConfigManager();

		String saveStr = null;

		try {
			saveStr = getGameData();
		} catch (Exception e) {
			if (this.whetherSendErrorMessage()){
				setErrorFileRecord("SNSGameHelper_line_1317"+e.toString());
				SNSFeedbackActivity.getHelper().sendErrorMessage(
						e.toString() + "SNSGameHelper_line_1318="
								+ saveStr);
			}
		}

		// isGameDataValid requires at least 50 characters of parseable JSON; anything else returns
		// null here, so saveGame(null) then writes nothing and the existing save.dat stays.
		if (saveStr == null || saveStr.length() == 0 || !isGameDataValid(saveStr)) {
			if (this.whetherSendErrorMessage()){
				setErrorFileRecord("SNSGameHelper_line_1320");
				SNSFeedbackActivity.getHelper().sendErrorMessage("SNSGameHelper_line_1320");
			}
			return null;
		}

		JSONObject result = new JSONObject();
		try {
			// extraInfo is embedded as an object while the game data stays a string inside the
			// JSON, so loaders parse twice: the outer save, then the inner string.
			result.put("extInfo", this.extraInfo);
			result.put(gameDataFieldStr(), saveStr);
		} catch (Exception e) {
			if (this.whetherSendErrorMessage()){
				setErrorFileRecord("SNSGameHelper_line_1330"+e.toString());
				SNSFeedbackActivity.getHelper().sendErrorMessage("SNSGameHelper_line_1330"+e.toString());
			}
			manager.logException(e);
		}

		saveStr = result.toString();
		
		// The hash added here is what verifySaveDataWithHash checks in loadSaveData and
		// isGameDataCNTBigThenSaveData.
		saveStr = manager.addHashToSaveData(saveStr);
		return saveStr;
	}

	/**
	 * Variant export that always uses the "gameData" key and skips isGameDataValid; when
	 * kFacebookLoginFlag is 0 the engine's "goldbar" field is set to -1 in this exported copy
	 * only.
	 */
	@Override
	public String exportToString1() {
		SNSConfigManager manager = SNSConfigManager.getConfigManager();

		String saveStr = getGameData();
		if (saveStr == null || saveStr.length() == 0) {
			return null;
		}

		if (manager.getNSDefaultInt("kFacebookLoginFlag") == 0) {
			try {
				JSONObject jo = new JSONObject(saveStr);
				jo.put("goldbar", -1);
				saveStr = jo.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONObject result = new JSONObject();
		try {
			result.put("gameData", saveStr);
			result.put("extInfo", this.extraInfo);
		} catch (Exception e) {
			manager.logException(e);
		}

		saveStr = result.toString();
		saveStr = manager.addHashToSaveData(saveStr);
		return saveStr;
	}

	/**
	 * Writes the given string to save.dat as is, with no hash check and no counter comparison.
	 */
	@Override
	public boolean importFromString(String saveStr) {
		return this.saveToLocalFile(saveStr);
	}

	/**
	 * MODE_PRIVATE replaces the whole file; returns false and logs on any error.
	 */
	public boolean saveToLocalFile(String saveStr, String filename) {
		SNSConfigManager manager = SNSConfigManager.getConfigManager();

		try {
			OutputStream os = manager.getContext().openFileOutput(filename,
					Context.MODE_PRIVATE);
			SNSFileUtil.writeTextToOutputStream(os, saveStr);
			os.close();
			return true;
		} catch (Exception e) {
			manager.logException(e);
			return false;
		}
	}

	/**
	 * Same write for save.dat. On failure the rate-limited error report and the error record both
	 * include the full save string.
	 */
	@Override
	public boolean saveToLocalFile(String saveStr)
	{
		SNSConfigManager manager = SNSConfigManager.getConfigManager();
		try {
			OutputStream os = manager.getContext().openFileOutput("save.dat",
					Context.MODE_PRIVATE);
			SNSFileUtil.writeTextToOutputStream(os, saveStr);
			os.close();
			return true;
		} catch (Exception e) {
			if (this.whetherSendErrorMessage()){
				setErrorFileRecord(e.toString() +"saveStr="
						+ saveStr);
				SNSFeedbackActivity.getHelper().sendErrorMessage(
						e.toString() + "SNSGameHelper_line_1398=" + saveStr);
			}
			manager.logException(e);
			return false;
		}
	}

	/**
	 * Returns save.dat exactly as stored, hash included, or null when it cannot be read.
	 */
	@Override
	public String loadSaveFileData() {
		SNSConfigManager manager = SNSConfigManager.getConfigManager();

		String data = null;
		try {
			FileInputStream is = manager.getContext()
					.openFileInput("save.dat");
			data = SNSFileUtil.readTextFromInputStream(is);
			is.close();
		} catch (Exception e) {
			manager.logException(e);
		}
		return data;
	}
	
	/**
	 * Returns the latest text written by setErrorFileRecord, or null when it cannot be read.
	 */
	public String getErrorFileRecord() {
		SNSConfigManager manager = SNSConfigManager.getConfigManager();

		String data = null;
		try {
			FileInputStream is = manager.getContext()
					.openFileInput("errorrecord.dat");
			data = SNSFileUtil.readTextFromInputStream(is);
			is.close();
		} catch (Exception e) {
			manager.logException(e);
		}
		return data;
	}
	
	/**
	 * Each call replaces errorrecord.dat, so only the latest record remains for sendErrorMessage.
	 */
	public void setErrorFileRecord(String errorstr)
	{
		SNSConfigManager manager = SNSConfigManager.getConfigManager();
		try {
			OutputStream os = manager.getContext().openFileOutput("errorrecord.dat",
					Context.MODE_PRIVATE);
			SNSFileUtil.writeTextToOutputStream(os, errorstr);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		SNSServerHelper.getHelper().onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Order: drop any pending purchase thread, let SNSServerHelper clean up, then tell the engine.
	 */
	public void onDestroy() {
		this.onBuyIAPItemFinished();
		SNSServerHelper.getHelper().onDestroy();
        this.onDestroyNative();
	}

	/**
	 * Uses splashActivity as the context, so setSplashActivity must have run.
	 */
	@Override
	public int getServerKey() {
		return this.getServerKey(splashActivity);
	}
	
	public void buyGooglePlayItem(String productId) {
		SNSGoogleBillingHelper.getHelper().buyItem((String) productId);
	}

	
	/** 一些依赖于 configManager 模块提供的方法（项目特定） **/

	/**
	 * 读取配置中的整型值
	 * 
	 * @param key
	 * @return 返回key 对应的值
	 */
	public int getConfigInt(String key) {
		return SNSConfigManager.getConfigManager().getConfigInt(key);
	}

	public String getConfigString(String key) {
		return mgr2.getConfigValue(key);
	}

	/**
	 * 设置整型数据 
	 * 
	 * @param key
	 * @param value
	 */
	public void setConfigInt(String key, int value) {
		SNSConfigManager.getConfigManager().setConfigInt(key, value);
	}


	/**
	 * 获取当前用户的ID
	 * 
	 * @return 返回当前用户ID
	 */
	public String getCurrentUserID() {
		return SNSConfigManager.getConfigManager().getCurrentUserID();
	}
	
	/**
	 * Integer.valueOf throws NumberFormatException when the user id is not numeric.
	 */
	public int getCurrentUserID2() {
		return Integer.valueOf(SNSConfigManager.getConfigManager().getCurrentUserID());
	}
	
	/**
	 * The id doubles as the default text, so a missing translation shows the key itself.
	 */
	public String getLocalizedString(String id) {
		return mgr2.getLocalizedString(id, id);
	}
	
	@Override
	public String getUID() {
		return getUIDNative();
	}
	
	@Override
	public String getUserName() {
		return getUserNameNative();
	}
	
	@Override
	public int getUserIcon() {
		return getUserIconNative();
	}

	@Override
	public String getResolutionDir() {
		return getResolutionDirNative();
	}

	@Override
	public void purchaseAlipay(String productId) {
		purchaseAlipayNative(productId);
	}
	
	/**
	 * Calls the engine on the caller's thread, while updateWorldMapNodeUI below posts its call to
	 * the GL thread.
	 */
	@Override
	public void updateWorldMapUI() {
		this.updateWorldMapUINative();
	}
	
	@Override
	public void updateWorldMapNodeUI(final String param) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				SNSGameHelper.this.updateWorldMapNodeUINative(param);
			}
		};
		
		this.slotsCasino.runOnGLThread(task);
	}
	
	public String getLocalMacAddress() {
		return mgr2.getLocalMacAddress();
	}

	public void showRatingHint()
	{
		SNSConfigManager.getConfigManager().showRatingHint();
	}

	/**
	 * Package type 10 opens a web FAQ page in the browser on the UI thread, passing the Kakao id,
	 * device model, nickname, gold (resource 2) and level as query parameters; other packages
	 * compose a support mail on a new background thread.
	 */
	public void writeEmailToSupport() {
		// 韩国包打开网页版客服页面，其他包发送邮件
		if (PackageType.instance().getPackageType() == 10){
			Runnable runn = new Runnable() {
				
				@Override
				public void run() {
					String kakaoId = mgr2.getNSDefaultValue("kakaouid");
					String kakaoNickName = mgr2.getNSDefaultValue("kakaoname");
					int gold = mgr2.getGameDataListener().getGameResource(2);
					int level = mgr2.getGameDataListener().getGameResource(SNSConfigManager.RESOURCE_TYPE_LEVEL);
					
					String data = "?kakao_id=" + kakaoId +
							"&device=" + SNSMiscUtil.getDeviceModel() +
							"&nickname=" + kakaoNickName +
							"&gold=" + gold +
							"&level=" + level;
					String url = "http://static.studio.example/jellymania/html/faq.php" + data;
					mgr2.openURLByBrowser(url);
				}
			}; 
			runOnUIThread(runn);
		}else{
			Thread thread = new Thread(){
				public void run() {
					SNSConfigManager.getConfigManager().writeEmailToSupport();
				}
			};
			
			thread.start();
		}
	}
	
	/**
	 * 获取最后一次退出游戏时间
	 * 
	 * @return 返回最后一次退出游戏时间
	 */
	public int getLastExitTime() {
		// Returns the kLastExitTime stored by startGameScene, in seconds.
		return mgr2.getNSDefaultInt("kLastExitTime");
	}

	///////////////////////////////////////读取游戏相关信息////////////////////////////////////

	// 获取游戏版本号
	public String getClientVersion() {
		return mgr2.getPackageVersion();
	}

	// 获取当前时间
	public long getCurrentTime() {
		return mgr2.getCurrentTime();
	}

	// 获取当前小时的数字
	public int getCurrentHour() {
		return mgr2.getCurrentHour();
	}
	
	public int getCurrentHour(int time){
		return mgr2.getCurrentHour(time);
	}
	//当前分钟的数字
	public int getCurrentMinute() {
		return mgr2.getCurrentMinute();
	}
	
	public int getCurrentMinute(int time){
		return mgr2.getCurrentMinute(time);
	}
	
	//当前秒钟
	public int getCurrentSecond() {
		return mgr2.getCurrentSecond();
	}
	
	// 获取当前日期
	public int getTodayDate() {
		return mgr2.getTodayDate();
	}

	public int getCurDayUseTime(int timestamp) {
	return mgr2.getTodayDate(timestamp);
	}

	
	// 获取今年
	public int getTodayYear() {
		return mgr2.getTodayYear();
	}

	// 获取今天
	public int getTodayDay() {
		return mgr2.getTodayDay();
	}
	
	public int getTodayDay(int timestamp){
		return mgr2.getTodayDay(timestamp);
	}

	// 获取本月
	public int getTodayMonth() {
		return mgr2.getTodayMonth();
	}

	//当前星期几
	public int getCurrentWeekDay() {
		return mgr2.getCurrentWeekDay();
	}

	/**
	 * 获取当前的运行平台的类型
	 * 
	 * @return 返回该数值
	 */
	public int getPlatformType() {
		// Reflects the value the constructor chose, or an earlier value for unmapped package
		// types.
		return SNSConfigManager.PLATFORM_CURRENT;
	}
	
	/**
	 * Chooses the localization folder from the package type: "zh-Hans" for the listed Chinese
	 * packages and 23, "zh-Hant" for 3, "ko" for 10, "th" for 12, and "en" otherwise.
	 */
	public String getLanguagePath() {		
		if ((PackageType.instance().getPackageType() == 4)
				|| (PackageType.instance().getPackageType() == 16)
				|| (PackageType.instance().getPackageType() == 2)
				|| (PackageType.instance().getPackageType() == 6)
				|| (PackageType.instance().getPackageType() == 9)
				|| (PackageType.instance().getPackageType() == 19)
				|| (PackageType.instance().getPackageType() == 24)
				|| (PackageType.instance().getPackageType() == 25) 
				|| (PackageType.instance().getPackageType() == 26) 
				|| (PackageType.instance().getPackageType() == 27) 
				|| (PackageType.instance().getPackageType() == 28) 
				|| (PackageType.instance().getPackageType() == 30) 
				|| (PackageType.instance().getPackageType() == 31) 
				|| (PackageType.instance().getPackageType() == 32)) {
			return "zh-Hans";
		} else if ((PackageType.instance().getPackageType() == 3)) {
			return "zh-Hant";
		} else if ((PackageType.instance().getPackageType() == 10)) {
			return "ko";
		} else if ((PackageType.instance().getPackageType() == 12)) {
			return "th";
		}else if((PackageType.instance().getPackageType() == 23)){
			return "zh-Hans";
		}else {
			return "en";
		}
	}

	// 根据包类型获取语言类型
	@Override
	public String getLanguageCode() {
		// 中文包
		if ((PackageType.instance().getPackageType() == 4)
				|| (PackageType.instance().getPackageType() == 16)
				|| (PackageType.instance().getPackageType() == 2)
				|| (PackageType.instance().getPackageType() == 3)
				|| (PackageType.instance().getPackageType() == 6)
				|| (PackageType.instance().getPackageType() == 9)) {
			// getLanguageCode differs from getLanguagePath: package 3 is "zh" here, and 23 to 32
			// report "zh-Hans". The "ko" value switches the social methods in this class to Kakao,
			// and "zh" makes isFacebookLoggedIn return false.
			return "zh";
			// 韩国
		} else if ((PackageType.instance().getPackageType() == 10)) {
			return "ko";
		}else if ((PackageType.instance().getPackageType() == 12)) {
			return "th";
		}else if ((PackageType.instance().getPackageType() == 23)
				|| (PackageType.instance().getPackageType() == 27)
				|| (PackageType.instance().getPackageType() == 28)
				|| (PackageType.instance().getPackageType() == 30)
				|| (PackageType.instance().getPackageType() == 31)
				|| (PackageType.instance().getPackageType() == 32)
				|| (PackageType.instance().getPackageType() == 24)
				|| (PackageType.instance().getPackageType() == 25)
				|| (PackageType.instance().getPackageType() == 26)){
			return "zh-Hans";
		}else if (PackageType.instance().getPackageAppKeyword().equals("tetrisbattle") && PackageType.instance().getPackageType() == 1){
			return Locale.getDefault().toString();
		}else {
			return "en";
		}
	}

	// 获取当前设备的型号
	public String getDeviceModel() {
		return Cocos2dxHelper.getDeviceModel();
	}

	/**
	 * 获取设备的宽度
	 * 
	 * @return 返回当前设备宽度
	 */
	public int getDeviceWidth() {
		// Reads the default display's pixel metrics through the bound activity; getDeviceHeight
		// does the same for height.
		DisplayMetrics dm = new DisplayMetrics();
		slotsCasino.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public int getDeviceHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		slotsCasino.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	return dm.heightPixels ;
	}

	/**
	 * totalPay in the cents-like units accumulated by onBuyIAPItem.
	 */
	public int getTotalPayment(){
		return getExtraInfoInt("totalPay");
	}

	/**
	 * Runs on a new thread so the call returns at once.
	 */
	public void openDownloadLink(){
		Thread dl = new Thread("openDownloadLink"){
			public void run() {
				mgr2.openDownloadLink();
			}
		};
		dl.start();
	}

	/**
	 * The prize appears two seconds after the call, on prizeHandler's looper.
	 */
	public void showEmailLinkPrize(){
		prizeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SNSServerHelper.getHelper().showEmailLinkPrize();
			}
		}, 2000);
	}

	public boolean showPopupOfferOfType(String offerType) {
		return SNSServerHelper.getHelper().showPopupOfferOfType(offerType);
	}
	
	/**
	 * Outside DEBUG_MODE the offer appears at most once per date: kChartboostPopTime stores the
	 * last date shown, and the check runs on the UI thread.
	 */
	public void showRandomPopupOffer() {
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
                if (SNSConfigManager.DEBUG_MODE) {
					SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper","showPopupOffer");
                } else {
                    SNSConfigManager configManager = SNSConfigManager.getConfigManager();
                    int lastDate = configManager
                            .getNSDefaultInt("kChartboostPopTime");
                    int today = configManager.getTodayDate();
                    if (today != lastDate) {
						SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper","showPopupOffer");
                        configManager.setNSDefaultInt(
                                "kChartboostPopTime", today);
                    }
                }
			}
		});		
	}
	/**
	 * Picks a random offer from kPopupOfferSpin5List, falling back to kPopupOfferList;
	 * Math.random() is below 1, so the index stays inside the list. No list means no offer.
	 */
	public void showSpin5PopupOffer() {
		String orderlist = mgr2.getConfigValue("kPopupOfferSpin5List");
		if (orderlist == null || orderlist.length() == 0) {
            orderlist = mgr2.getConfigValue("kPopupOfferList");
		}
		if (orderlist == null || orderlist.length() == 0)
			return;
		
		String[] offerList = orderlist.split(",");
		int idx = (int)(offerList.length * Math.random());
		
		showPopupOfferOfType(offerList[idx]);
	}
	
	public void showPopupOffer() { 
		PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("colorsweet");
		// Pending cross-game notices are shown first on the UI thread; the offer rotation below
		// runs regardless.
		if (TopNoticeHelper.helper().getCrossGameCount() > 0) {
			slotsCasino.runOnUiThread(new Runnable() {
		        public void run() {
		        	slotsCasino.showPopupNotice();
		        }
		    });
		}
		String orderlist = mgr2
                .getConfigValue("kPopupOfferList");
        if (orderlist == null || orderlist.length() == 0)
            return;
        String[] offerList = orderlist.split(",");

        // try each offer at most once, starting after the last one shown
        for (int trys = 0; trys < offerList.length && m_popupShown < offerList.length; ++trys) {
            // Example with "a,b,c" and m_popupShown 1: b is tried and the index becomes 2, then c
            // and the index wraps to 0, then a; the first offer that shows ends the loop, and the
            // next call starts after it. If the list has shrunk below the stored index, the loop
            // condition fails at once and no offer is tried.
            String popupItem = offerList[m_popupShown];
            m_popupShown++;
            if (m_popupShown >= offerList.length)
                m_popupShown = 0;

            if (showPopupOfferOfType(popupItem))
                break;
        }
	}
	
	/**
	 * Shows the popup notice on the UI thread when there is any cross-game or regular notice.
	 */
	public void showNotices() {
		if (TopNoticeHelper.helper().getCrossGameCount() > 0 || TopNoticeHelper.helper().getNoticeCount() > 0) {
			slotsCasino.runOnUiThread(new Runnable() {
		        public void run() {
		            slotsCasino.showPopupNotice();
		        }
		    });
		    return;
		}
	}

	public String getReportPath(){
		return mgr2.getReportPath();
	}

	public String getRemoteFolderPath(){
		return mgr2.getItemImagePath();
	}

	public String getRemoteFilePath(String fileName){
		return getRemoteFolderPath() + "/" + fileName;
	}

	public String getRemoteSubFolderFilePath(String folder_name, String fileName){
		return getRemoteFolderPath() + "/" + folder_name + "/" + fileName;
	}
	
	/**
	 * Absolute paths under /data/ are checked on the file system; anything else is treated as an
	 * asset path, trimmed after "assets/" so "foo/assets/img/a.png" becomes "img/a.png", and
	 * probed by opening it. null or empty names return false.
	 */
	public boolean isAssetsFileExist(String file){
		int idx;
		mgr2.logErrorInfo("-------file=-----" + file);
		if (file == null || file.length() == 0)
			return false;
		if (file.startsWith("/data/")) {
	        File f = new File(file);
	        return f.exists();
	    } else {
			idx = file.indexOf("assets/");
			if (idx > -1) {
				file = file.substring(idx + 7);
			}
			
			try {
	            AssetManager amgr = slotsCasino.getAssets();
	            amgr.open(file).close();
	            return true;
	        } catch (Exception e) {
	            e.printStackTrace();
	            return false;       
	        }
	    }
	}
	

	/**
	 * Relative names are resolved under the remote item folder. The file must exist and, after an
	 * absolute path is reduced to its last segment, must also pass isRemoteFileLoaded, which
	 * checks the bundled name table and the remote record's format version.
	 */
	public boolean isRemoteFileExists(String fileName){
		File f;

		if (fileName.charAt(0) != '/')
			f = new File(getRemoteFilePath(fileName));
		else
			f = new File(fileName);
		mgr2.logErrorInfo(fileName + ":" + (f.exists() ? "exist!" : "no exist!"));
		if (!f.exists())
			return false;
		if (fileName.charAt(0) == '/')
			fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
		return isRemoteFileLoaded(fileName);
	}

	/**
	 * True only when machineId has a record, its RemoteFile name has at least three characters,
	 * that file exists under the remote folder, and, for fmtVer above 0, the record's FormatVer is
	 * at least fmtVer; FormatVer "3" passes a request for 2 and fails one for 4.
	 */
	boolean isRemoteMachineFileLoaded(String machineId, int fmtVer) {
		if (m_remoteMachines == null || machineId == null)
			return false;
		if (!m_remoteMachines.has(machineId))
			return false;

		JSONObject machine = m_remoteMachines.optJSONObject(machineId);
		if (machine == null)
			return false;
		String fileName = machine.optString("RemoteFile");
		if (fileName == null || fileName.length() < 3)
			return false;
		fileName = getRemoteFilePath(fileName);

		File f = new File(fileName);
		if (!f.exists())
			return false;

		if (fmtVer <= 0)
			return true;

		// FormatVer must be a decimal string; a non-numeric value throws, and isRemoteFileLoaded's
		// catch turns that into false.
		int remoteFmtVer = Integer.parseInt(machine.optString("FormatVer"));
		return (remoteFmtVer >= fmtVer);
	}

	/**
	 * Looks the bare file name up in the bundled remotefilenames CSV, which is re-read on every
	 * call, and checks its MachineID and minFormatVer against the downloaded records. Unknown
	 * names and any exception return false.
	 */
	boolean isRemoteFileLoaded(String fileName) {
		try {
			 SNSConfigManager configManager = SNSConfigManager.getConfigManager();
			 int ifileid = configManager.getResourceID("remotefilenames", "raw");
			 InputStream ins =  configManager.getContext().getResources().openRawResource(ifileid);
			 if (ins == null)
				 return false;
			 InputStreamReader in = new InputStreamReader(ins, "UTF-8");

			JSONObject jsObj = CSVReader.readCSVFileIntoDictionary(in, ',');
			ins.close();
			in.close();
			JSONObject item = jsObj.optJSONObject(fileName);
			if (item == null)
				return false;

			String machineId = item.optString("MachineID");
			int fmtVer = Integer.parseInt(item.optString("minFormatVer"));

			return isRemoteMachineFileLoaded(machineId, fmtVer);

		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Grants the purchaser daily bonus at most once per date. The date is stored before the dialog
	 * appears, so closing it without button 0 forfeits that day's coins. The tier comes from
	 * totalPay: 5,000 lies between 4,900 and 9,900 and gives 3,000 coins, and 299,000 or more
	 * gives 40,000.
	 */
	public boolean checkDailyBonus()	{
		int lastBonusDate = getExtraInfoInt("kSlotDailyBonusDate");
		int date = mgr2.getTodayDate();
		
		if (lastBonusDate != date) {
			setExtraInfoInt("kSlotDailyBonusDate", date);
			
			int totalMoney = getTotalPayment();
			
			// 500 is the base below 900; each following check can only raise count, so the highest
			// threshold met wins.
			int count = 500;

			if (totalMoney >= 900) count = 1000;
			if (totalMoney >= 4900) count = 3000;
			if (totalMoney >= 9900) count = 5000;
			if (totalMoney >= 29000) count = 10000;
			if (totalMoney >= 49000) count = 15000;
			if (totalMoney >= 99000) count = 20000;
			if (totalMoney >= 149000) count = 25000;
			if (totalMoney >= 199000) count = 30000;
			if (totalMoney >= 249000) count = 35000;
			if (totalMoney >= 299000) count = 40000;
			
			if (mgr2.getPackageID().indexOf("slotsvegas") >= 0) {
				// slotsvegas packages scale the bonus by game resource 4
				int resource = getGameResource(SNSConfigManager.RESOURCE_TYPE_LEVEL);
				
				// Integer division groups levels by five: level 12 gives 12 / 5 + 1 = 3, so a
				// 3,000 tier pays 9,000.
				count = count * (resource / 5 + 1);
			}
			
			final int coins = count; 
			SNSDialogListener listener = new SNSDialogListener(){

				@Override
				public void onButtonClick(int buttonIndex) {
					if (buttonIndex == 0) {
						onAddFreeCoins(coins);
					}
				}
				
			};
			
			// Returns true as soon as the dialog is requested, before the user has answered.
			SNSConfigManager.getConfigManager().showAlertDialog(
					 "System Message",
					 String.format("To thank you for having made purchases from the in-game store, we are giving you %s bonus coins. Come back tomorrow to collect this bonus again. The more purchases you make, the higher your daily bonus will be.", coins),
					 new String[]{"ok"},
					 listener
					 );
			
			return true;
		}
		
		return false;
	}

	/**
	 * Also overwrites pendingParam with the URL, and opens the browser from a new thread.
	 */
	public void openURL(final String url){
		pendingParam = url;
		new Thread(){
			@Override
			public void run() {
				mgr2.openURLByBrowser(url);
			}
		}.start();
	}

	public void showTinyMobi(){
		new Thread(){
			@Override
			public void run() {
			}
		}.start();
	}
	
	public void onBackPressed(){
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (slotsCasino != null)
					slotsCasino.onBackPressed();
			}
		});
	}

//////////////////////////////////////////////////////
//////////////////////////////////////////////////////
/////////////////  WeiXin
//////////////////////////////////////////////////////
//////////////////////////////////////////////////////
	@Override
	public Bitmap getNativeThumbBitmap(String nativePath) {
		
		// Maps five fixed names to bundled drawables for WeiXin sharing; any other path yields
		// null.
		Log.i("morrow", "morrow getNativeThumbBitmap = " + nativePath);
		if (nativePath.equals("weixin-feed-thumb.jpg")) {
			return BitmapFactory.decodeResource(slotsCasino.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_feed_thumb"));
		} else if (nativePath.equals("weixin-invite-icon.jpg")) {
			return BitmapFactory.decodeResource(slotsCasino.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_invite_icon"));
		} else if (nativePath.equals("weixin-passlevel-thumb.jpg")) {
			return BitmapFactory.decodeResource(slotsCasino.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_passlevel_thumb"));
		} else if (nativePath.equals("weixin-passlevel.jpg")) {
			return BitmapFactory.decodeResource(slotsCasino.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_passlevel"));
		} else if (nativePath.equals("weixin-addfrd-icon.jpg")) {
			return BitmapFactory.decodeResource(slotsCasino.getResources(), AppBaseActivity.resourceId("R.drawable.weixin_addfrd_icon"));
		} else {
			return null;
		}
	}

	/**
	 * Answers numbered configuration questions: 1 is a fixed tag, 2 the channel id, 3 and 5 the
	 * manifest values APP_APPSCHEME and APP_KEYWORD, 4 a fixed "1", 6 "1" only for the jellymania
	 * keyword, 7 a fixed saved-data key; other numbers return null.
	 */
	@Override
	public String getGameConfigParam(int param) {
		
		if (param == 1) {
			return "GPA";
		} else if (param == 2) {
			// channel id chosen by package type, then by platform
			if(PackageType.instance().getPackageType() == 10) {
				// Package type checks come before the platform checks, so package 10, which the
				// constructor maps to PLATFORM_GOOGLE, gets "80" rather than the Google "20".
				return "80";
			} else if (PackageType.instance().getPackageType() == 12) {
				return "65";
			} else if (PackageType.instance().getPackageType() == 18) {
				return "66";
			} else if (PackageType.instance().getPackageType() == 19) {
				return "67";
			} else if (PackageType.instance().getPackageType() == 22) {
				return "68";
			} else if (PackageType.instance().getPackageType() == 23 
					||PackageType.instance().getPackageType() == 27
					||PackageType.instance().getPackageType() == 28 
					||PackageType.instance().getPackageType() == 30
					||PackageType.instance().getPackageType() == 31
					||PackageType.instance().getPackageType() == 32) {
				return "0";
			} else if (PackageType.instance().getPackageType() == 24
					||PackageType.instance().getPackageType() == 25
					||PackageType.instance().getPackageType() == 26) {
				return "0";
			} else if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON) {
				return "30";
			} else if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_ALIPAY) {
				return "41";
			} else if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MAXIS) {
					return "60";
			} else if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MOL) {
				return "62";
			} else if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATFTM) {
				return "63";
			} else if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATTHAI) {
				return "64";
			} else if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MM || SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MM_ALIPAY) {
				// For the two MM platforms the channel id comes from the billing plugin and may be
				// null.
				return (String) SNSConfigManager.callPluginMethod("SNSMMBillingHelper",  "getHelper", "getSubAppIDByChannelId");
			} else  if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MM_TUYOO) {
				return "52";
			} else if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE) {
				// A Google build with package type 3 gets "1"; any platform not matched above
				// falls through to "20".
				if (PackageType.instance().getPackageType() == 3) {
					return "1";
				}
				return "20";
			} else if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_CHANGYOU) {
				return "61";
			}
			return "20";
		} else if (param == 3)	{
			return (String) readManifestMeta("APP_APPSCHEME");
		} else if (param == 6)	{
			String gameName = (String) readManifestMeta("APP_KEYWORD");
			if (gameName.equals("jellymania"))
				return "1";
			return "0";
		} else if (param == 5)	{
			return (String) readManifestMeta("APP_KEYWORD");
		} else if (param == 4)	{
			return "1";
		} else if (param == 7)	{
			return "jigsaw_journey_us";
		} 
		
		return null;
	}
	
	/**
	 * Chooses an index from the app keyword, or from the package type when no keyword matches,
	 * then asks SNSGLKey for the key at that index. Keyword matches are exact except cookingqueen,
	 * which ignores case; icecream on package 22 uses 10 instead of 8.
	 */
	@Override
	public String getGoogleLicenseKey() {
		int idx = 12;
		if ("fruitsplash".equals(PackageType.instance().getPackageAppKeyword())) {
			idx = 3;
		} else if ("Jigsaw".equals(PackageType.instance().getPackageAppKeyword())) {
			idx = 6;
		} else if ("farmwar".equals(PackageType.instance().getPackageAppKeyword())) {
			idx = 7;
		} else if ("icecream".equals(PackageType.instance().getPackageAppKeyword())) {
			idx = 8;
			if (PackageType.instance().getPackageType() == 22)
				idx = 10;
		} else if ("restaurant".equals(PackageType.instance().getPackageAppKeyword()))
			idx = 11;
		else if (PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("cookingqueen"))
			idx = 13;
		else if ("farmfree".equals(PackageType.instance().getPackageAppKeyword())) {
			idx = 9;
		} else if ("petgarden".equals(PackageType.instance().getPackageAppKeyword())) {
			idx = 12;
		} else {
			idx = 1;
			if (PackageType.instance().getPackageType() == 3) {
				idx = 2;
			} else if (PackageType.instance().getPackageType() == 10) {
				idx = 4;
			} else if (PackageType.instance().getPackageType() == 12) {
				idx = 5;
			} else {
				idx = 1;
			}
		}
		return SNSGLKey.getInstance().getGoogleLicenseKey(idx);
	}

	public void showFreeGamesOffer(){
		Log.d("","SNSServerHelper.getHelper().showPopupOfferOfType");
		SNSServerHelper.getHelper().showPopupOfferOfType("metaps");
	}
	
	public int getPackageType() {
		return PackageType.instance().getPackageType();
	}
	
	public int getSkipIAPCount(){
		return extraInfo.optInt("iapSkipCount");
	}
	
	/**
	 * Korean builds read the stored Kakao name; others ask the WeiXin plugin's getFacebookName,
	 * with "" for null.
	 */
	public String getFacebookUsername() {
		if ("ko".equals(getLanguageCode())) {
			return mgr2.getNSDefaultValue("kakaoname"); 
		}
		String fbName = (String) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "getFacebookName");
		return fbName == null ? "" : fbName;
	}

	/**
	 * In Korean builds pic is taken as a Kakao user id, falling back to the stored kakaouid when
	 * null; other builds ignore pic and return the WeiXin plugin's local icon path, or "".
	 */
	public String getFacebookIcon(String pic) {
		if ("ko".equals(getLanguageCode())) {
			String kakaouid = pic;
			if (kakaouid == null) {
				kakaouid = mgr2.getNSDefaultValue("kakaouid");
			}
			return (String)SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "getKakaoIconPath", kakaouid);
		}
		String fbIcon = (String) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "getFacebookIconLocal");
		return fbIcon == null ? "" : fbIcon;
	}

	/**
	 * Korean builds return the stored kakaouid or ""; others the WeiXin plugin's getFacebookUid,
	 * with "" for null.
	 */
	public String getFacebookUid() {
		if ("ko".equals(getLanguageCode())) {
			String uid = mgr2.getNSDefaultValue("kakaouid");
			if (uid == null || uid.length() ==0)
				return "";
			return uid;
		}
		String fbId = (String) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "getFacebookUid");
		return fbId == null ? "" : fbId;
	}



	/**
	 * Reads a manifest meta-data value from the main activity's package, or from the splash
	 * activity before initSession. Only NameNotFoundException is caught, and it yields null.
	 */
	public Object readManifestMeta(String key) {
		Context act = slotsCasino;
        if (act == null) {
            if (splashActivity != null) act = splashActivity;
        }
		try {
			 ApplicationInfo ai = act.getPackageManager().getApplicationInfo(
					 act.getPackageName(), PackageManager.GET_META_DATA);
			 Bundle bundle = ai.metaData;
			 
			 return bundle.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}


	@Override
	public int getTopFarmCurAPIVersion() {
		return (Integer)readManifestMeta("TOPFARM_CURRENT_APIVER");
	}

	@Override
	public void showFaceBookInviteFriendsList(
			String fbId,
			ArrayList<HashMap<String, Object>> fbFriends,
			SNSFBFriendListListener listener,
			Object object
            ){
		
		slotsCasino.showFaceBookInviteFriendsList(fbId, fbFriends, listener, object);
	}

    /**
     * Runs once the engine reports loading done: restaurant-style apps get a notice first, then on
     * the UI thread isGameLoaded is set, item loading and message fetching start and the loading
     * view goes; a second later notices appear and, when SNSConfigManager.s_hasBanner is set,
     * every banner plugin is asked to show.
     */
    public void onGameLoadCompleted() {
    	if(PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("restaurant") 
    			|| PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("cookingqueen")) {
    		TopNoticeHelper.helper().addRestaurantNotice();
    	}
    	slotsCasino.runOnUiThread(new Runnable() {
            public void run() {
                isGameLoaded = true;
                SNSLoadItemsRequest.getSNSLoadItemsRequest().start(SNSGameHelper.this);
                getFacebookMessages(true);
                slotsCasino.removeLoadingView();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showNotices();
						if(SNSConfigManager.s_hasBanner) {
							SNSConfigManager.callPluginMethod("SNSOppoAdsHelper", "getHelper", "showBanner");
							SNSConfigManager.callPluginMethod("SNSTencentAdsHelper", "getHelper", "showBanner");
							SNSConfigManager.callPluginMethod("SNSAdmobHelper", "getHelper", "showBanner");
							SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "showBanner");
						}									
					}
				}, 1000);
                
            }
        });
    }

    /**
     * Becomes true on the UI thread inside onGameLoadCompleted and nothing in this class sets it
     * back.
     */
    @Override
    public boolean isGameLoaded() {
        return isGameLoaded;
    }

    /**
     * Returns null before loadIapItemList succeeds.
     */
    @Override
    public JSONObject getIAPItems() {
        return iapItemList;
    }

    /**
     * The PLATFORM_CHANGYOU build asks its pay plugin for config one second after entering the
     * store; the return value is always 0.
     */
    public int onAppstoreEnter() {
        if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_CHANGYOU) {
            postHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SNSConfigManager.callPluginMethod("SNSCYPayHelper", "getHelper", "requestConfig");
                }
            }, 1000);
        }
        return 0;
    }

    /**
     * Both posting helpers go through the activity from initSession.
     */
    @Override
    public void runOnGLThread(Runnable r) {
        slotsCasino.runOnGLThread(r);
    }

    @Override
    public void runOnUIThread(Runnable r) {
        this.slotsCasino.runOnUiThread(r);
    }


    /**
     * Package types 5 and 15 always show the minigame; others follow the showMiniGame flag, 0
     * meaning hidden.
     */
    public boolean showMinigame() {
        if (PackageType.instance().getPackageType() == 5 || PackageType.instance().getPackageType() == 15) {
            return true;
        }
        return mgr2.getNSDefaultInt("showMiniGame") == 0 ? false : true;
    }

    /**
     * Converts a date string to whole seconds since 1970 through SNSStringUtil, or 0 when it
     * cannot be parsed.
     */
    public long convertStringDateTo1970Sec(String dateStr) {
        Date date = SNSStringUtil.convertStringToDate(dateStr);
        long res = 0;
        if (date != null) {
            res = date.getTime() / 1000;
        }
        return res;
    }

    public long convertStringDateTo1970SecWithGMT(String dateStr) {
        Date date = SNSStringUtil.convertStringToDate(dateStr);
        long res = 0;
        if (date != null) {
            res = date.getTime() / 1000;
        }
        return res;
    }

    /**
     * Korean builds resolve names from the Kakao friend list; others ask the WeiXin plugin, with
     * "" for null.
     */
    public String getFBNameWithId(String uid) {
        if ("ko".equals(getLanguageCode())) {
            return SNSFriendMultiReqsHelper.getHelper().getKakaoNameWithId(uid);
        }

        String fbname = (String) SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "getFBNameWithId", uid);
        return fbname == null ? "" : fbname;
    }

    /**
     * Starts a friend request and routes its result. Types 4 and 14 close the Kakao loading
     * dialog; type 4 with shouldExit set, and type 15, clear local data and exit without telling
     * the engine. Every other result, including 4 and 14 when not exiting, reaches
     * onRequestFinishedNative on the GL thread.
     */
    public boolean postRequest(final int requestId, final int type, final String data, final int status) {
        SNSConfigManager.getConfigManager().logErrorInfo("postRequest will be called, type is " + type);
        return SNSFriendMultiReqsHelper.getHelper().start(requestId, type, data, status, new SNSFriendMultiListenner() {
            @Override
            public void onRequestFinished(final int errCode, final int reqId, final String decDataStr) {
                if (type == 4) {
                    //关闭加载框
                    closeKakaoLoadingDialog();
                    if (shouldExit) {
                        String prevUid = getFacebookUid();
                        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "clearLogoutLocalData");
                        saveGame();
                        // The current state is saved first, then save.dat is renamed with the
                        // previous user id appended, so the next start finds no save.dat and the
                        // old data remains under the new name.
                        File newfile = new File(slotsCasino.getFilesDir(), "save.dat");
                        if (newfile.exists()) {
                            newfile.renameTo(new File(slotsCasino.getFilesDir(), "save.dat" + prevUid));
                        }
                        exit();
                        return;
                    }
                } else if (type == 14) {
                    //关闭加载框
                    closeKakaoLoadingDialog();
                } else if (type == 15) {
                    SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "clearLocalData");
                    exit();

                    return;
                }

                slotsCasino.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("onRequestFinished", "type:" + type + " reqId:" + reqId + " decDataStr:" + decDataStr);
                        onRequestFinishedNative(errCode, reqId, decDataStr);
                    }
                });

            }
        });
    }

    /**
     * Posts the dismissal to handler instead of running it on the calling thread.
     */
    private void closeKakaoLoadingDialog() {
        //关闭加载框
        handler.post(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "dismissLoadingDialog");

            }
        });
    }

    /**
     * This and the tracking wrappers that follow post their plugin call to the UI thread and
     * return at once.
     */
    public void trackTutorial(final int step) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackTutorial", step);
            }
        });
    }

    public void trackBuyBooster(final String name, final int cost, final String location, final int count, final int totalCount) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Korean builds send the full booster details to SNSAvocadoHelper; others send
                // only name and cost to SNSiOmniataHelper.
                if ("ko".equals(getLanguageCode())) {
                    SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackBuyBooster", name, cost, location, count, totalCount);
                } else {
                    SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackBuyBooster", name, cost);
                }
            }
        });
    }

    public void trackLevelFinish(final String level, final boolean complete, final int score, final int star) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackLevelFinish", level, complete);
                SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackGameOver", level, complete, score, star);
            }
        });
    }

    public void trackLoginFb(final String gender, final String dob) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackLoginFb", gender, dob);
            }
        });
    }

    public void trackPurchase(final String item, final double price) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The price is cut to an int before sending, so 4.99 is reported as "4".
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackPurchase", item, String.valueOf((int) price));
            }
        });
    }

    public void trackLoginSuccess() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackLoginSuccess");
            }
        });
    }

    public void publishWeiXinCustomerFeed(String imgePath) {
        final String param = imgePath;
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "publishCustomerFeed", param);
            }
        });
    }

    /**
     * Schedules the next timed-event notification. Between 12:00 and 18:00 it targets 18:00 with
     * the time_attack2 text; before 12:00 it targets noon today, and from 18:00 on noon tomorrow,
     * with the time_attack1 text.
     */
    public void clockRewardNote() {
        int hour = mgr2.getCurrentHour();
        int min  = mgr2.getCurrentMinute();
        int sec  = mgr2.getCurrentSecond();

        int nextTimer = 0;
        String message = "";
        if (hour >= 12 && hour < 18) {
            // Seconds to the target hour: at 14:30:20 it is 3 * 3600 + 29 * 60 + 40 = 12,580,
            // landing exactly on 18:00:00.
            nextTimer = (18-1-hour)*60*60+(60-1-min)*60 +(60-sec);
            message = mgr2.getLocalizedString("time_attack2", "\uc824\ub9ac\ub9e4\ub2c8\uc544 \ud0c0\uc784 \uc774\ubca4\ud2b8! \uc9c0\uae08\ubd80\ud130 2\uc2dc\uac04 \ub3d9\uc548 5\ubc88 \ud50c\ub808\uc774 \ud558\uba74 \ub7ed\ud0a4 \ubcf4\ub108\uc2a4 \ud2f0\ucf13 100% \uc9c0\uae09!");
        } else {
            if (hour < 12) {
                nextTimer = (12-1-hour)*60*60+(60-1-min)*60 +(60-sec);
            } else {
                // Adding 24 to the target hour reaches noon tomorrow: at 20:00:00 it is 15 * 3600
                // + 59 * 60 + 60 = 57,600 seconds, 16 hours.
                nextTimer = (36-1-hour)*60*60+(60-1-min)*60 +(60-sec);
            }
            message = mgr2.getLocalizedString("time_attack1", "\uc9c0\uae08\ubd80\ud130 2\uc2dc\uac04! \uc824\ub9ac\ub9e4\ub2c8\uc544 \ud0c0\uc784 \uc774\ubca4\ud2b8~~  2\uc2dc\uac04 \ub3d9\uc548 5\ubc88 \ud50c\ub808\uc774 \ud558\uba74 \uc544\uc774\ud15c 100% \uc9c0\uae09!");
        }

        AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, message, nextTimer, AlarmReceiver.TYPE_CLOCK_REWARD);
    }

    /**
     * Schedules the daily spin reminder for the next 08:00 local time. At 10:00:00, 28,800 -
     * 36,000 = -7,200, so a day is added and the alarm fires in 79,200 seconds; at exactly
     * 08:00:00 the delay is 0.
     */
    public void freeSpinNote() {
        Date date = new Date(System.currentTimeMillis());
        String text = SNSConfigManager.getConfigManager().getLocalizedString("daily_bonus", "Your daily spin is ready! Try your luck now!");
        int secondElpased = date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds();
        int targetSeconds = 8 * 60 * 60;
        int secondsUntilNextAlarm = targetSeconds - secondElpased;
        if (secondsUntilNextAlarm < 0)
            secondsUntilNextAlarm += 24 * 60 * 60;
        AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, text, secondsUntilNextAlarm, AlarmReceiver.TYPE_FREESPIN);
    }


    /**
     * Returns quietly before initSession; otherwise schedules the lives-refilled reminder after
     * delaySeconds from the UI thread.
     */
    public void livesRefillNote(final int delaySeconds) {
        if (slotsCasino == null) {
            return;
        }
        slotsCasino.runOnUiThread(new Runnable() {
            public void run() {
                String text = mgr2.getLocalizedString("lives_refilled", "Lives have been refilled. Come on! Let's play! ");
                AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, text, delaySeconds, AlarmReceiver.TYPE_REFILL_LIVES);
            }
        });
    }

    /**
     * Korean builds log in to Kakao and tell the engine only when the callback returns a result;
     * other builds start both Facebook helpers' logins and get no callback here.
     */
    public void connectToFacebook() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if ("ko".equals(getLanguageCode())) {
                    SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "loginKakao", new SNSFBFuncCallback() {
                        @Override
                        public void onFuncCompleted(Object result, Object data) {
                            if (result != null)
                                onFacebookLoginFinished();
                        }
                    });
                } else {
                    SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "login");
                    SNSConfigManager.callPluginMethod("SNSFacebookSDKHelper", "getHelper", "login", slotsCasino);
                }
            }
        });
    }

    //邀请好友
    public void fbInvite() {
        // Starts the invite from the UI thread through SNSFriendMultiReqsHelper.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSFriendMultiReqsHelper.getHelper().fbInvite();
            }
        });

    }

    /**
     * When the invite callback returns a result, the engine is told on the GL thread through
     * processFacebookInviteCallback.
     */
    public void fbInvitewithuid(final String uid) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSFriendMultiReqsHelper.getHelper().fbInviteWithUid(uid, new SNSFBFuncCallback() {
                    @Override
                    public void onFuncCompleted(Object result, Object info) {
                        if (result != null) {
                            String[] selectedFriendsIDs = uid.split(",");
                            if (selectedFriendsIDs != null) {
                                slotsCasino.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        processFacebookInviteCallback();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
    }

    public void fbAskForLife() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSFriendMultiReqsHelper.getHelper().fbAskForLife();
            }
        });
    }

    /**
     * After a successful send, every uid in the comma list is passed to setSendMsgInterval with 1,
     * then the engine is told on the GL thread: farmfree gets processCallbackFunc0 with reqId,
     * other apps processSendLifeCallback.
     */
    public void sendLifeToFriend(final int reqId, final String uid) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSFriendMultiReqsHelper.getHelper().fbSendLife(uid, new SNSFBFuncCallback() {
                    @Override
                    public void onFuncCompleted(Object result, Object info) {
                        if (result != null) {
                            String[] selectedFriendsIDs = uid.split(",");
                            if (selectedFriendsIDs != null) {
                                for (int i = 0; i < selectedFriendsIDs.length; i++) {
                                    SNSFriendMultiReqsHelper.getHelper().setSendMsgInterval(selectedFriendsIDs[i], 1);
                                }
                                slotsCasino.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ("farmfree".equals(PackageType.instance().getPackageAppKeyword()))  {
                                            processCallbackFunc0(reqId);
                                        } else {
                                            processSendLifeCallback();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Korean builds read Kakao messages; others first call stopGetMsgs with the opposite of value,
     * so true keeps fetching, then read Facebook messages. Returns the helper's result.
     */
    public boolean getFacebookMessages(boolean value) {
        boolean readfromKaKao = false;
        if ("ko".equals(getLanguageCode())) {
            readfromKaKao = SNSFriendMultiReqsHelper.getHelper().getKakaoMsgs();
        } else {
            SNSFriendMultiReqsHelper.getHelper().stopGetMsgs(!value);
            readfromKaKao = SNSFriendMultiReqsHelper.getHelper().getFBMsgs();
        }
        return readfromKaKao;
    }

    public int facebookFrdCount() {
        return SNSFriendMultiReqsHelper.getHelper().getFBFrdCount();
    }

    public void deleteAppRequest(final String requestId) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Korean builds post the level result to Kakao Story, logging in first when needed. Other
     * builds check the Facebook helper; when not logged in, a No/Yes prompt appears, and Yes
     * installs a login callback that publishes the level before starting the login.
     */
    public void publicFBPassLevel(final String level, final String score, final int star) {
        if ("ko".equals(SNSConfigManager.getConfigManager().getGameDataListener().getLanguageCode())) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    boolean loggedin = (Boolean) (SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "isKakaoLogin"));
                    if (loggedin == false) {
                        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "loginKakao", new SNSFBFuncCallback() {
                            @Override
                            public void onFuncCompleted(Object result, Object data) {
                                SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "postToKakaoStory", String.format("\uc557\uc2f8~~ %s\ub808\ubca8\uc5d0\uc11c %s\uc810 \ud68d\ub4dd! %d \uc2a4\ud0c0 \ub2ec\uc131!!!", level, score, star),
                                        "kakao_levelpass.jpg", "game complete");
                            }
                        });
                    } else {
                        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "postToKakaoStory", String.format("\uc557\uc2f8~~ %s\ub808\ubca8\uc5d0\uc11c %s\uc810 \ud68d\ub4dd! %d \uc2a4\ud0c0 \ub2ec\uc131!!!", level, score, star),
                                "kakao_levelpass.jpg", "game complete");
                    }
                }
            });

        } else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Boolean bSuccess = (Boolean)SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "isLoggedIn");
                    if (bSuccess == null) {
                        return;
                    }
                    boolean loggedin = bSuccess;
                    if (loggedin) {
                        String url = SNSConfigManager.getConfigManager().getSystemInfoValue("kFacebookRequestLink") + "swf/feedjellys/jelly1.png";
                        "farmwar".equals(PackageType.instance().getPackageAppKeyword());
                        if (!"farmfree".equals(PackageType.instance().getPackageAppKeyword())) {
                            "colorsweet".equals(PackageType.instance().getPackageAppKeyword());
                        }
                    } else {
                        // Button index 1 is "Yes" because the labels are passed as {"No", "Yes"}.
                        SNSConfigManager.getConfigManager().showAlertDialog("Facebook", "You need to login Facebook to share this level!", new String[]{"No", "Yes"}, new SNSDialogListener() {
                            @Override
                            public void onButtonClick(int atButtonIndex) {
                                switch (atButtonIndex) {
                                    case 1: {
                                        SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "setLoginCallback", new SNSFBFuncCallback() {
                                            @Override
                                            public void onFuncCompleted(Object result, Object info) {
                                                SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "publicFBPassLevel", level, score);
                                            }
                                        });
                                        SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "login");
                                    }
                                    break;

                                    case 0:
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 无限体力
     *
     * @return 是否还有无限体力
     */
    public boolean showUnlimitLife() {
        Log.d("showUnlimitLife", "showUnlimitLife called");
        return SNSFriendMultiReqsHelper.getHelper().showUnlimitLife();
    }

    public int getChristmasEndTime() {
        return SNSFriendMultiReqsHelper.getHelper().getChristmasEndTime();
    }

    public boolean isInChristmas() {
        return SNSFriendMultiReqsHelper.getHelper().isInChristmas();
    }

    public void addFBMsgCheckTimes(final String uidstr, final String typestr) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSFriendMultiReqsHelper.getHelper().addFBMsgCheckTimes(uidstr, typestr);
            }
        });
    }

    public void keyBackClickedInRootLayer() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                slotsCasino.onBackPressed();
            }
        });
    }

    /**
     * Uses the main activity, or the splash activity before initSession, and returns "" when the
     * APK path does not exist.
     */
    public String getApkPath() {
        Activity curActivity = slotsCasino == null ? splashActivity : slotsCasino;
        String apkPath = curActivity.getApplicationInfo().sourceDir;
        File file = new File(apkPath);
        if (!file.exists()) {
            return "";
        } else {
            return apkPath;
        }
    }

    /**
     * Rejects data shorter than 50 characters and anything that does not parse as a JSON object,
     * with a rate-limited error report either way.
     */
    @Override
    public boolean isGameDataValid(String localData) {
        if (localData.length() < 50) {
            if (whetherSendErrorMessage()) {
                setErrorFileRecord("SNSGameHelper_line_2956_gameData.length()<50");
                SNSFeedbackActivity.getHelper().sendErrorMessage("SNSGameHelper_line_2956_gameData.length()<50");
            }
            return false;
        } else {
            try {
                JSONObject json = new JSONObject(localData);
                return true;
            } catch (JSONException e) {
                if (whetherSendErrorMessage()) {
                    setErrorFileRecord("SNSGameHelper_line_2969=" + e.toString());
                    SNSFeedbackActivity.getHelper().sendErrorMessage(e.toString() + "SNSGameHelper_line_2969");
                }
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Only PLATFORM_GOOGLE builds reach the game service plugin; the platform check runs on the UI
     * thread, as in unlockAchievement.
     */
    public void openAchievement() {
        SNSConfigManager.getConfigManager().getGameDataListener().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE) {
                    SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "loginOrOpenAchievement");
                }
            }
        });
    }

    public void unlockAchievement(final int level) {
        SNSConfigManager.getConfigManager().getGameDataListener().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE) {
                    SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "unlockAchievement", level);
                }
            }
        });
    }

    public void googlePlayLogout() {
        SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "logout");
    }

    public boolean isGooglePlayLogin() {
        return (Boolean) SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "isLogin");
    }

	/**
	 * Stores the current time in seconds under kLastRateTime from the UI thread.
	 */
	public void setlastRateTime(){
		 runOnUIThread(new Runnable()
	        {
	    		public void run() {
	    			final int time = (int) mgr2.getCurrentTime();
	    			mgr2.setNSDefaultInt("kLastRateTime", time);
	    		}
	        });
	}
	
	/**
	 * Package types 7, 11 and 8 always report the current time; the rest return the stored
	 * kLastRateTime.
	 */
	public int getLastRateTime(){
		int packageType = PackageType.instance().getPackageType();
		
		if(packageType == 7 || packageType == 11 || packageType == 8){
			return (int) mgr2.getCurrentTime();
		}
		
		return mgr2.getNSDefaultInt("kLastRateTime");
	}
	
	/**
	 * Does nothing when no rate link is configured; recommendApp follows the same rule.
	 */
	public void toRateIt(){
		 runOnUIThread(new Runnable()
	        {
	    		public void run() {
	    			String link = mgr2.getAppRateLink();
	    			if(link==null || link.length()==0){return;}
	    			mgr2.openURLByBrowser(link);
	    		}
	        });
	}
	
	public void recommendApp(){
		 runOnUIThread(new Runnable()
		{
			public void run() {
				String link = mgr2.getAppRecommendLink();
				if(link==null || link.length()==0){return;}
				mgr2.openURLByBrowser(link);
			}
		});
	}
   
	/**
	 * Type 1 sends a fixed Korean message with the sendlife image and template "3472"; other types
	 * send the caller's text with the askforlife image and template "3473".
	 */
	public void sendMsgtoKakaoFriend(final String fid, final String amsg, final int type){
		 runOnUIThread(new Runnable()
	        {
	    		public void run() {
	                String message;
	                String image;
	                String templateId;
	                
	                if (type == 1) {
	                    message = "사랑의 하트를 보냅니다~ 어서 게임에 접속해서 귀여운 젤리 친구들을 만나보세요~";
	                    image   = "kakao_sendlife.jpg";
	                    templateId = "3472";
	                }
	                else {
	                    message = amsg;
	                    image   = "kakao_askforlife.jpg";
	                    templateId = "3473";
	                }
	                
	                SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "postMsgToKakaoFriend", fid,
	                                                  message, image, type, templateId);
	    		}
	        });
	}
		
	/**
	 * URLs containing "jelly_invite_event.php" open in the SNSAvocadoHelper web view; all others
	 * open in showWebInner's dialog.
	 */
	public void showWeb(final String url){		
		 runOnUIThread(new Runnable()
	        {
	    		public void run() {
	    			if (url.contains("jelly_invite_event.php")) {
	    				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "showAWebview", url);
	    			}else{
	    				showWebInner(url);
	    			}
	    		}
	        });
		
	}	

	/**
	 * Builds a dialog holding a close button and a JavaScript-enabled WebView that loads url; the
	 * dialog spans the full width and 90 percent of the screen height. It creates views, so it
	 * runs on the UI thread, as showWeb arranges.
	 */
	public void showWebInner(final String url){

		LinearLayout layout = new LinearLayout(slotsCasino);
		layout.setGravity(Gravity.TOP);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		DisplayMetrics metrics = new DisplayMetrics();
		slotsCasino.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float dimen = metrics.density;
		
		Button btn = new Button(slotsCasino);
		btn.setBackgroundResource(AppBaseActivity.resourceId("R.drawable.pageheader_more"));
		final Dialog dialog = new Dialog(slotsCasino);
        
		btn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		int width = metrics.widthPixels;
		int height= metrics.heightPixels;
		// The button height scales with screen width: 1080 px gives (1080 - 20) / 15.8 = 67 px
		// after truncation.
		layout.addView(btn,new LinearLayout.LayoutParams(
				   LinearLayout.LayoutParams.FILL_PARENT, (int)(((float)width-20)/15.8f)));
		
		
		WebView view = new WebView(slotsCasino);
		layout.addView(view, new LinearLayout.LayoutParams(
		        		   LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		WebSettings settings = view.getSettings();
		settings.setJavaScriptEnabled(true);
	    view.getSettings().setSupportZoom(true);
	    view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
	    view.getSettings().setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		view.loadUrl(url);
		
		// The title feature has to be requested before setContentView; Dialog refuses feature
		// requests once content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		
		// set dialog size
	    WindowManager.LayoutParams lp;
	    Window window = dialog.getWindow();
	    lp = window.getAttributes();
	    Display d = slotsCasino.getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    d.getMetrics(outMetrics);
	    lp.height = (int) (0.90 * outMetrics.heightPixels);
	    lp.width = (int) (1 *outMetrics.widthPixels);
	    
	    window.setAttributes(lp);
		
		dialog.show();
		
	}
	
	/**
	 * Shows a two-button dialog and reports the click to the engine on the GL thread: isConfirm is
	 * true when the pressed button is DialogInterface.BUTTON_NEGATIVE (-2), and tag identifies the
	 * caller's node.
	 */
	public void showAlert(final int tag, final String title, final String des, final String cancel, final String other){
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				mgr2.showDialog(title, des, cancel, other, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, final int which) {
						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								alertCallback(which == -2, tag);		
							}
						});
					}
					
				});
			}
		});
	}
	
	/**
	 * Shows a dialog, optionally with a text field, and reports to the engine on the GL thread:
	 * code 1 for DialogInterface.BUTTON_NEUTRAL (-3), 0 for any other button, together with the
	 * field's text read at click time.
	 */
	public void showAlert(final String msg, final String title, final String positive, final String negative, final boolean isTextField){		
		runOnUIThread(new Runnable() {
			
			public void run() {
				DialogInterface.OnClickListener clickListener = null;
				clickListener  = new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						final String text = mgr2.getShowDialogEditTextValue();
						final int i = which;
						runOnGLThread(new Runnable() {
							
							public void run() {
								int code = 0;
								if(i == -3){
									code = 1;
								}
								try {
									alertCallBackNative(code,text);
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						
					}
				};
				mgr2.showDialog(title, msg, negative , positive, isTextField, clickListener);								
			}
		});

	}
	
	/**
	 * Flags stored by the Kakao plugin side; a stored 1 means blocked, as in isKakaoBlockedInGame.
	 */
	public boolean isKakaoBlocked(){
		int ret = mgr2.getNSDefaultInt("kakaomsgblocked");
		return ret == 1;
	}
	
	public boolean isKakaoBlockedInGame(){
		int ret = mgr2.getNSDefaultInt("kakaoblockedingame");
		return ret == 1;
	}
	
	/**
	 * Returns true only the first time, storing showkakaodialog = 1 so later calls return false.
	 */
	public boolean isNeedShowKakaoDialog(){
		int ret = mgr2.getNSDefaultInt("showkakaodialog");
		boolean isShow = (ret != 1);
		if(isShow){
			mgr2.setNSDefaultInt("showkakaodialog", 1);
		}
		
		return isShow;
	}
	
	/**
	 * Logs out of Kakao in two steps: the server request type 4 with status 2, then on status 0
	 * the plugin logout. A successful plugin logout clears local logout data and notifies the
	 * engine on the GL thread; each failure only closes the loading dialog.
	 */
	public void logoutKakao(){
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
		        int getFriendRelType = 4;
		        
		        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "showLoadingDialog", "로그아웃중 ...");

		        
		        SNSFriendMultiReqsHelper.getHelper().start(0, getFriendRelType, null,
		           2, new SNSFriendMultiListenner() {
		        	public void onRequestFinished(int status, int failedRequestCount, String msg) {
		        		if (status == 0) {
		        			
		        			SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "logoutKakao", new SNSFBFuncCallback() {
							
							@Override
							public void onFuncCompleted(Object result, Object extra) {
								if (result != null) {
		                            closeKakaoLoadingDialog();
		                            getFacebookUid();
		                            
		                            SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "clearLogoutLocalData");
		                            
		                            runOnGLThread(new Runnable() {
		                                @Override
		                                public void run() {
		                                    onKakaoLogoutSeccess();
		                                }
		                            });
		                        } else {
		                            closeKakaoLoadingDialog();
		                        }	
							}
						});
		        		} else {
		                                closeKakaoLoadingDialog();
		                            }
		            }
		        });

		    }
		});
	
	}

	/**
	 * Unregisters from Kakao through request type 15, then the plugin's unregister; success tracks
	 * it, clears local data and exits the app, while failures only close the loading dialog.
	 */
	public void RegLogoutKakao(){
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
		        int getFriendRelType = 15;
		        
		        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "showLoadingDialog", "로그아웃중 ...");

		        SNSFriendMultiReqsHelper.getHelper().start(0, getFriendRelType, null,
		           2, new SNSFriendMultiListenner() {
		        	public void onRequestFinished(int status, int failedRequestCount, String msg) {
		        		 if (status == 0) {
		        			 
		        			 SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "unregisterKakao", new SNSFBFuncCallback() {
									
									@Override
									public void onFuncCompleted(Object result, Object extra) {
										if (result != null) {
				                            closeKakaoLoadingDialog();
				                            
				                            SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackUnregist");
				                            SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "clearLocalData");
				                            exit();
				                         }else{
				                        	 closeKakaoLoadingDialog();
				                         }
										
									}
								});									
		        		 	}else {
		        		 		closeKakaoLoadingDialog();
		        		 	}            
				}
		    });
		  }
		});
	}
	
	public int getSendMsgInterval(String userID, int actionType){
		return SNSFriendMultiReqsHelper.getHelper().getSendMsgInterval(userID, actionType);
	}
		
	/**
	 * When bInvite is true only a message dialog appears and nothing is sent. Otherwise the invite
	 * goes out with template "3474"; a non-null extra sets a 30-day (2,592,000 second) send
	 * interval with action 3, and the engine learns on the GL thread whether result was non-null.
	 */
	public void inviteKakaoFriend(final String fid, final boolean bInvite){
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(bInvite){
					showDialog("", "카카오톡 메시지 수신을 거부한 유저입니다.");
					return;
				}
				
				String nickName = SNSFriendMultiReqsHelper.getHelper().getKakaoNameWithId(fid);
				
				SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "InviteFriend", fid, nickName, new SNSFBFuncCallback() {
					
					@Override
					public void onFuncCompleted(final Object result, Object extra) {
						if (extra != null) {									
							SNSFriendMultiReqsHelper.getHelper().setSendMsgInterval(fid, 3, 30 * 24 * 3600);
						}
						
	                runOnGLThread(new Runnable() {
	                    @Override
	                        public void run() {
	                            onKakaoInviteSend(fid, result != null);
	                    }
	                });						
					}
				}, "3474");
			}
		});
	}	
	
	/**
	 * Closes through the activity on the UI thread.
	 */
	public void exit(){
		runOnUIThread(new Runnable() {
			
			public void run() {
				slotsCasino.exit();
			}
		});
	}
	
	@Override
	public void kakaoLogoutFinishedFile(){
		kakaoLogoutFinished();			
	}
	
    public void onEnterInvite() {
         runOnUIThread(new Runnable() {
            @Override
                public void run() {
                    SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "getAppFriends", SNSFriendMultiReqsHelper.getHelper());
                }
         });
    }
    
    public void trackReceiveSystemItem(final String slotName, final String suid, final String itemName, final int itemCount, final int remaining){
    	runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackReceiveSystemItem", slotName, suid, itemName, itemCount, remaining);
			}
		});
    	
    }
    
    public void trackLevelStart(final String lvlName){
    	runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackStartGameStage", lvlName);
			}
		});
    }

    public void trackUseItem(final String itemName){
    	runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackUseItem", itemName);
			}
		});
    }

    public void trackSendItem(final String suid, final String itemName){
    	runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackSendItem", suid, itemName);
			}
		});
    }    

    public void trackReceiveItem(final String suid, final String itemName, final int remaining){
    	runOnUIThread(new Runnable() {
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "trackReceiveItem", suid, itemName, remaining);
			}
		});
    }
    
    public void openKakaoNotice(){    	
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "showANotice");
			}
		});
    }
    
    public void onEnterWorldMapNode(){    	
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSAvocadoHelper", "getHelper", "showABanner");
			}
		});
    }
    
    public int getCurrentYear(){
    	return getTodayYear();
    }
    
    public int getCurrentMonth(){
    	return getTodayMonth();
    }
    
    public void setPopupStatus(boolean status){
    	popupStatus = status;
    }
    
    /**
     * Returns the cached flag without re-checking dates.
     */
    public boolean isKakaoIAPOffer(){
    	return value;
    }
    
    /**
     * Checks the kKakaoIAPOffer config, JSON with "start" and "end" dates, and sets the cached
     * flag when now lies inside the range, both ends included. Only package type 10 with mgr2 and
     * a parseable config gets this far; the early returns give false but leave the cached value
     * unchanged.
     */
    @Override
    public boolean getKakaoIAPOffer(){
    	int packageType = PackageType.instance().getPackageType();
		
		if(packageType != 10) {return false;}
		
		
		if(mgr2 == null){return false;}
		
		String re = mgr2.getConfigValue("kKakaoIAPOffer");
		if(re == null || re.length() == 0){return false;}
		
		JSONObject json = null;
		try {
			json = new JSONObject(re);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(json == null){return false;}
		long currentTime = getCurrentTime();
		String startDate = json.optString("start");
		String endDate = json.optString("end");
		Date sDate = SNSStringUtil.convertStringToDate(startDate);
		Date eDate = SNSStringUtil.convertStringToDate(endDate);
		
		// Dates become seconds so they compare with getCurrentTime(); an offer from start 1,000 to
		// end 2,000 is active at 1,000 and at 2,000.
		long sTime = sDate.getTime()/1000;
		long eTime = eDate.getTime()/1000;
		
		value =(sTime <= currentTime && eTime >= currentTime);
		
		
		return value;
		
    }

    
    /**
     * Loads save.dat and immediately applies the buffered game data on the caller's thread. The
     * buffer is not cleared here, so a later onGameSceneLoaded applies it again.
     */
    public void loadGameData(){
    	loadSaveData();
    	setGameData(loadedGameData);
    }
    

		
	/**
	 * Sends on a new thread so the caller is not blocked.
	 */
	public void sendEmail(final String subject, final String content,final String target,final String attachmentFilePath){
		Thread thread = new Thread(){
			@Override
			public void run() {
				 mgr2.sendEmailWithAccessory(target,subject,content,attachmentFilePath);
			}
		};
		thread.start();
	}
	
	/**
	 * Signs request parameters: HMAC-MD5 keyed with the bytes of targetUrlString over the values
	 * taken in sorted key order and fed without separators, returned as hex. For {"b":"2","a":"1"}
	 * the MAC covers "1" then "2", the same bytes as a single value "12". Returns null for an
	 * object with no keys or on any error.
	 */
	public String httpParametersEncode(String targetUrlString, String parameterJsonString) {
		try {
			JSONObject jsonObject = new JSONObject(parameterJsonString);
			JSONArray jsonArray = jsonObject.names();
			// names() returns null for an object with no keys.
			if (jsonArray == null) {
				return null;
			}
			
			ArrayList<String> jsonNameArray = new ArrayList<String>();
			for(int i = 0; i < jsonArray.length(); i++){
				String name = jsonArray.optString(i);
				jsonNameArray.add(name);				
			}
			
			// Sorting makes the digest independent of the key order in the JSON text.
			Collections.sort(jsonNameArray);
			
			// getBytes() uses the platform default charset for both key and values.
			SecretKey secretKey = new SecretKeySpec(targetUrlString.getBytes(), "HmacMD5");
			Mac mac = Mac.getInstance(secretKey.getAlgorithm());
			mac.init(secretKey);						
			
			for (String name : jsonNameArray) {
				String value = jsonObject.optString(name);
				mac.update(value.getBytes());
			}
			
			byte[] digest = mac.doFinal();
			String result = MD5Util.bufferToHex(digest);
			
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			
			return null;
		}
	}
	
	/**
	 * Reads "cnt" from extInfo of the locally saved string; 1 when there is no save, no extInfo,
	 * no counter or any error.
	 */
	public int getUserDataCnt(){
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();		
		try {
			int cnt = 1;
			String string = configManager.getSaveDataFromLocalFile();
			if(string == null) {return cnt;}
			
			String gameDataString = configManager.stripHashFromSaveData(string);
			JSONObject extInfo = new JSONObject(gameDataString).optJSONObject("extInfo");
			if(extInfo == null){return cnt;}
			String ret = extInfo.optString("cnt");
			if(ret != null && ret.length() > 0){	
				cnt = Integer.parseInt(ret);			
			}
			return cnt;
		} catch (Exception e) {
			configManager.logException(e);
		}
		
		return 1;

	}
	
	/**
	 * Returns the stored save string, hash included, or "" when nothing can be read.
	 */
	public String getGameDataString(){
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();		
		String gameDataString = "";
		try {
			gameDataString = configManager.getSaveDataFromLocalFile();
			if(gameDataString == null) {
				gameDataString = "";
				return gameDataString;
			};
		} catch (Exception e) {
			configManager.logException(e);
			gameDataString = "";
		}
		return gameDataString;
	}
	
	public void setNSDefaultInt(String key,int value){
		SNSConfigManager.getConfigManager().setNSDefaultInt(key, value);
	}
	
	public int getNSDefaultInt(String key){
		return SNSConfigManager.getConfigManager().getNSDefaultInt(key);
	}
	
	public void setNSDefaultString(String key,String value){
		SNSConfigManager.getConfigManager().setNSDefaultValue(key, value);
	}
	
	public String getNSDefaultString(String key){
		return SNSConfigManager.getConfigManager().getNSDefaultValue(key);
	}
	
	public void bindSNSId(final String previousSnsid,final String previousPlatform){
		runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				bindSNSIdNative(previousSnsid, previousPlatform);
				
			}
		});
	}

	/**
	 * Always returns the single value 0, whatever saveData holds.
	 */
	@Override
	public int[] getKeyValuesFromSaveData(String saveData) {
		int [] ret = new int [1];
		ret[0] = 0;
		return ret;
	}
	
	public void setExtraInfoString(String key,String value){
		setExtraInfo(key, value);
	}
	
	/**
	 * The stored value has to be a String or null; a number stored by setExtraInfoInt cannot be
	 * cast to String.
	 */
	public String getExtraInfoString(String key){
		return (String)getExtraInfo(key);
	}
	
	/**
	 * Stores cnt as a number and saves; saveGame then increments it, so setCnt(5) leaves "6" in
	 * save.dat and setCnt(0) leaves "2".
	 */
	public void setCnt(int cnt){
		setExtraInfo("cnt", cnt);
		saveGame();
	}
	
	
	public String parseSaveStringFromData(String saveData){
		return mgr2.parseSaveStringFromData(saveData);
	}

    /**
     * PLATFORM_BAIDU and PLATFORM_MIGU builds exit through their plugins; everything else cleans
     * up with onDestroy on the UI thread and then ends the process.
     */
    public void exitGame() {
        if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_BAIDU) { //百度渠道，退出页面
            SNSConfigManager.callPluginMethod("SNSBaiduHelper", "getHelper", "bdExit", slotsCasino);
        }else if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MIGU) {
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

    /**
     * Ignores type and returns game config parameter 7.
     */
    @Override
    public String getSavedDataKeyForType(int type) {
        return getGameConfigParam(7);
    }

    /**
     * Parses the engine's ranking state; null when it is not valid JSON.
     */
    @Override
    public JSONObject getCustomInfoForFacebookRanking() {

        String stateJsonString = GetFacebookRankingData();
        JSONObject jobject = null;

        try {
            jobject = new JSONObject(stateJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jobject;
    }

    /**
     * Fetches app messages through the Facebook helper; on a non-null result each message's "data"
     * value is copied into "type" on the GL thread before the whole array goes to the engine.
     */
    public void getFacebookAppMessage() {

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSFacebookHelper","getHelper","getAppMessage",new SNSFBFuncCallback() {
                    @Override
                    public void onFuncCompleted(final Object result, Object value2) {
                        if (result != null) {
                            SNSGameHelper.this.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONArray results = (JSONArray) result;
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

    /**
     * Turns a JSON array of {id, name} into list rows, with the id as image and text and the name
     * as title, and shows them in the activity's friend list with "Ask For Energy" passed as fbId.
     */
    public void askForGift(final String gifts, final String message) {

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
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

    /**
     * Collects the ids and message ids of "energy" gifts from a JSON array; other gift types are
     * ignored. A parse error or an empty result resets isSendingGifts and stops.
     */
    public void sendGifts(final String gifts) {

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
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

    /**
     * Parses the id list, asks the Facebook helper for their ranking data and, on status 0, passes
     * {"result": rankings} to the engine on the GL thread; an unparseable or empty list sends
     * nothing.
     */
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

                if(ids!=null && ids.length()>0) {
                    int len = ids.length();
                    String[] idarray = new String[len];
                    for(int i=0; i<len; ++i) {
                        idarray[i] = ids.optString(i);
                    }

                    SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "getRankingDataWithFIDs", idarray, new SNSFBFuncCallback() {
                        @Override
                        public void onFuncCompleted(final Object status, Object rankingData) {
                            // status is an Integer, where 0 means success. On any
                            // other status the game is never called back.
                            int result = (Integer)status;
                            if(result==0) {
                                final JSONArray rankings = (JSONArray)rankingData;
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

    /**
     * Only Korean builds publish, posting description, picture and location to Kakao Story; a
     * missing key throws JSONException, which is printed, and nothing is posted.
     */
    public void publishFeed(final String data) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {

                if("ko".equals(SNSGameHelper.this.getLanguageCode())) {
                    try {

                        JSONObject dataObj = new JSONObject(data);

                        SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "postToKakaoStory",dataObj.getString("description"),dataObj.getString("picture"),dataObj.getString("location"));

                    }catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Schedules one reminder per limited-time item from the engine's JSON {"content": [{"time":
     * ...}]}, each two hours before that item's one-day lifetime ends.
     */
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
                        limitPropsInfo = new JSONObject(limitprops);

                        JSONArray content = (JSONArray)limitPropsInfo.get("content");
                        if(content!=null && content.length()>0) {
                            for(int i=0; i<content.length(); ++i) {
                                JSONObject item = content.getJSONObject(i);
                                JSONObject notification = new JSONObject();
                                // fire two hours before the item's one-day lifetime runs out
                                long timeSeconds = 86400 + item.getInt("time") - getCurrentTime() - 3600*2;

                                // Example: an item with time T read at T + 10,000 gives 86,400 -
                                // 10,000 - 7,200 = 69,200 seconds.
                                final long sendTime = timeSeconds;
                                runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // PLATFORM_MIGU builds use a Chinese text; all others an
                                        // English one.
                                        if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MIGU)
                                        {
                                            String content = "您有一个限时道具，将在2小时后过期，别忘了用掉它哦~";
                                            AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, content, (int)sendTime, AlarmReceiver.TYPE_CLOCK_LIMIT_TIME);
                                        }
                                        else
                                        {
                                            AlarmReceiver.pushNotificationAfterSeconds(slotsCasino, "One of your temporary items will expire in two hours, don't forget to use it!", (int)sendTime, AlarmReceiver.TYPE_CLOCK_LIMIT_TIME);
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


    /**
     * Schedules one notification per entry of the engine's {"arr": [...]}, each after its infoDate
     * seconds with its infoTip text; entry i uses notification type i + 8, so the first is 8 and
     * the second 9.
     */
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
                        JSONArray arr = (JSONArray)resData.get("arr");
                        if(arr!=null && arr.length()>0)
                        {
                            for(int i=0; i<arr.length(); ++i)
                            {
                                JSONObject restInfo = arr.getJSONObject(i);
                                int inTime = restInfo.getInt("infoDate");
                                String infoTip = restInfo.getString("infoTip");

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

    /**
     * Always returns a new empty list.
     */
    @Override
    public ArrayList<JSONObject> getNotificationList() {

        ArrayList<JSONObject> notifyList = new ArrayList<JSONObject>();

        return notifyList;
    }

    /**
     * The SNSUMengHelper wrappers from here on post to the UI thread and pass their arguments
     * unchanged to the plugin method named in each call.
     */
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

    /**
     * Level events go to SNSUMengHelper with the level id and to SNSTalkingGameHelper without it;
     * umFinishLevel and umFailLevel do the same.
     */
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

    /**
     * SNSUMengHelper receives the level as a string, SNSTalkingGameHelper as an int.
     */
    public void setUserLevel(final int userLevel) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "setUserLevel", userLevel+"");
                SNSConfigManager.callPluginMethod("SNSTalkingGameHelper", "getHelper", "setUserLevel", userLevel);
            }
        });
    }


    /**
     * The same event also goes to SNSThinkMobileHelper, with the attributes JSON text.
     */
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
                int todayDate=mgr2.getTodayDate();
                mgr2.setNSDefaultValue("kFacebookLikeDate", String.valueOf(todayDate));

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

    /**
     * Copies an image file into the media store and shows a confirmation. Nothing happens unless
     * external storage is mounted and the file exists; SDK 19 and later request a scan of that
     * file, older versions broadcast a media-mounted event for the whole storage.
     */
    public void saveImgToPhoto(final String name) {
        runOnUIThread(new Runnable(){
            @Override
            public void run() {
                File fileImage=new File(name);
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    return;
                }

                if (fileImage.exists()){
                    Bitmap bitmap=BitmapFactory.decodeFile(name);
                    String url= MediaStore.Images.Media.insertImage(slotsCasino.getContentResolver(), bitmap, "screenshot","screenshot");
                    if (Build.VERSION.SDK_INT >= 19) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(fileImage);
                        intent.setData(uri);
                        slotsCasino.sendBroadcast(intent);
                    } else {
                        slotsCasino.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }

                    // The confirmation appears only when both decoding and insertion succeeded.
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

    /**
     * Posts the result to the engine on the GL thread.
     */
    public void addWeeklyBonusTimes(final int pSuccess) {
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
    public void reportScore(){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager.callPluginMethod("SNSLeaderboard", "getHelper", "commitScore");
            }
        });
    }

    /**
     * PLATFORM_GOOGLE_UC uses AggregationHelper for videos and, in showChaPingAd, for
     * interstitials; all others use VideoAdHelper.
     */
    public void showVideoAd(final int pType) {
        Log.i("rowan","rowan showVideoAd");
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC)
                    SNSConfigManager.callPluginMethod("AggregationHelper","getHelper","showVideoAd",pType);
                else
                    SNSConfigManager.callPluginMethod("VideoAdHelper","getHelper","showVideoAd",pType);
            }
        });
    }

    public void showChaPingAd() {
    	Log.i("zhang","zhang showChaPingAd");
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				if(SNSConfigManager.PLATFORM_CURRENT==SNSConfigManager.PLATFORM_GOOGLE_UC)
				{
				    SNSConfigManager.callPluginMethod("AggregationHelper", "getHelper", "showChaPingAd");					
				}
				else
				{
			        SNSConfigManager.callPluginMethod("VideoAdHelper", "getHelper", "showChaPingAd");			
				}
			}
		});      
    }
    public void showMoreGames() {
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
			    SNSConfigManager.callPluginMethod("MoreGameHelper", "getHelper", "showMoreGame");		
			}
		});      
    }
    /**
     * PLATFORM_MIGU builds never show the button; a null plugin answer also counts as false.
     */
    public boolean videoBtnCanShow() {
        Boolean canShow = false;
        if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC)
        {
            canShow =  (Boolean)SNSConfigManager.callPluginMethod("AggregationHelper", "getHelper", "videoBtnCanShow");
        }
        else if(SNSConfigManager.PLATFORM_CURRENT != SNSConfigManager.PLATFORM_MIGU)
        {
            canShow =  (Boolean)SNSConfigManager.callPluginMethod("VideoAdHelper", "getHelper", "videoBtnCanShow");
        }
        return canShow != null && canShow;
    }

    @Override
    public void postNewCrossGameCountChangedNotification()
    {
    	runOnGLThread(new Runnable() {
    		@Override
    		public void run() 
    		{
    			postNewCrossGameCountChangedNotificationNative();
    		}
    	});
    }

    public void show2DBCode(final String pContent)
    {
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSConfigManager.callPluginMethod("SNSZBarHelper", "getHelper", "show2DBCode",pContent);		
			}
		});
    }
    public void scan2DBCode()
    {
    	runOnUIThread(new Runnable() {
    		
    		@Override
    		public void run() {
    			SNSConfigManager.callPluginMethod("SNSZBarHelper", "getHelper", "scan2DBCode");		
    		}
    	});
    }

    /**
     * Calls SNSZBarViewActivity.getZbPath by reflection and returns its String result.
     */
    public String get2DBSprite(String pFileName)
    {
    	return (String)SNSClassCaller.callStaticMethod("com.evsara.snsutils.SNSZBarViewActivity", "getZbPath",pFileName);
    }
    

    /**
     * Opens SNSFeedbackActivity from the bound activity on the UI thread.
     */
    public void sendFeedback()
    {
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
		        Intent mIntent = new Intent(getActivity(), SNSFeedbackActivity.class);
		        SNSGameHelper.getHelper().getActivity().startActivity(mIntent);
			}
		});
    }

    public void petSendFeedback()
    {
        runOnUIThread(new Runnable() {

                @Override
                public void run() {
                	Log.i("zhang","zhang snsgamehelper sendFeedback pet startActivity");
                    Intent mIntent = new Intent(getActivity(), SNSFeedbackActivity.class);
                    SNSGameHelper.getHelper().getActivity().startActivity(mIntent);
                }
            });
    }

    public void sendFeedback(final String content)
    {
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSFeedbackActivity.getHelper().sendFeedbackHttp(content);		
			}
		});
    }
    
    public void updateLocation()
    {
    	SNSlocaitonHelper.getHelper().updateLocation();
    }
    public void stopUpdateLocation()
    {
    	SNSlocaitonHelper.getHelper().stopUpdateLocation();
    }
    public String getCurrentLanguage()
    {
    	return SNSConfigManager.getConfigManager().getCurrentLanguage();
    }

    public void queryFeedback(final String adviseID)
    {
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSFeedbackActivity.getHelper().queryFeedback(adviseID);				
			}
		});
    }



    public void getActivityList()
    {
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSActivityOparationsHelper.getHelper().activityListCallback();				
			}
		});
    }



    public void getSystemMessageData(final int startID,final int len,final int chatServerID,final int chatLocalID,final int saveID)
    {
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSFeedbackActivity.getHelper().querySystemMsg( startID, len, chatServerID, chatLocalID, saveID);
			}
		});
    }

    public void syncSmashRewards(final int itemID,final int itemNum,final int isBestReward,final String jsonData)
    {
    	Log.i("zhang","zhang snsgmaehhelper syncSmashReward");
    	runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				SNSFeedbackActivity.getHelper().syncSmashReward(itemID,itemNum,jsonData,isBestReward);
			}
		});
    }
    public void querySmashRewards()
    {
    	runOnUIThread(new Runnable() {

			@Override
			public void run() {
				SNSFeedbackActivity.getHelper().querySmashRewards();			
			}
		});
    }

    public String getOriginCountryCode()
    {
    	return SNSConfigManager.getConfigManager().getOriginalCountryCode();
    }
	
	/**
	 * Matches any model name containing "MI" in upper case anywhere in it.
	 */
	public boolean whetherXiaoMi()
	{
		return Build.MODEL.contains("MI");
	}

    public void getMyWeiXinRedData(final int getMyWeiXinRed,final int expireBoxTime, final int issure)
    {
    	runOnUIThread(new Runnable() {

    		@Override
    		public void run() {
    			SNSActivityOparationsHelper.getHelper().queryRedBoxExpireSaveId(getMyWeiXinRed, expireBoxTime, issure);
    		}
    	});	
    }
    public void weixinPublishUuid(final String uuid, final String title)
    {    	
    	runOnUIThread(new Runnable() {

    		@Override
    		public void run() {
    			SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "publishAppLinkNew", 0, uuid, title);
    		}
    	});	
    }

    public void getFriendWeiXinRedData(final String uuid, final int issure)
    {
    	runOnUIThread(new Runnable() {

    		@Override
    		public void run() {
    			SNSActivityOparationsHelper.getHelper().receiveRedBoxSaveIdCallback( uuid,  issure);
    		}
    	});
    }
    /**
     * Sends the stored error record only when it is longer than two characters.
     */
    public void sendErrorMessage()
    {
        String sendString = SNSGameHelper.getHelper().getErrorFileRecord();
        if(sendString!=null && sendString.length()>2)
            SNSFeedbackActivity.getHelper().sendErrorMessage(sendString);
    }

    public void saveDocumentJson(String jsonString)
    {
        SNSConfigManager.getConfigManager().saveDocumentJson(jsonString);
    }

    public String readDocumentJson()
    {
        return SNSConfigManager.getConfigManager().readDocumentJson();
    }
    
    
    /**
     * Rate limit for error reports: true at most once per 12 hours (43,200 seconds), and a true
     * answer stores the current time in sendErrorTime. A missing or unparseable time counts as 0,
     * so the first call is true. Example: last 1,000,000 and now 1,043,201 give true; now
     * 1,043,200 gives false.
     */
    private boolean whetherSendErrorMessage()
    {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	
		String strTime = mgr.getNSDefaultValue("sendErrorTime");
		if(strTime==null || strTime.length()==0)
			strTime ="0";
		long lastTime = 0;
		try{
			lastTime = Long.parseLong(strTime);
		}catch (Exception e){}
		long currentTime = mgr.getCurrentTime();
		if(currentTime - lastTime > 3600*12)//超过12小时才发一次；
		{
			mgr.setNSDefaultValue("sendErrorTime", currentTime+"");
			return true; 
		}
		return false;
    }
    public boolean isNetworkEnabled()
    {
    	return SNSConfigManager.getConfigManager().isNetworkAvailable(slotsCasino);
    }
    
   

    public void requestHelpOrderCar(int saveID, int helpType, int helpCount,int isReward, int reqID)
    {
    	SNSFeedbackActivity.getHelper().requestHelpOrderCar(saveID, helpType, helpCount, isReward, reqID);
    }

    public void helpOrderCar(int whoID,int lvlOrder,int isReward, int lvlParker,int reqID, int saveID, String nickName)
    {
    	Log.i("zhang","zhang helpOrderCar tarSaveID 1= " + lvlOrder);
    	SNSFeedbackActivity.getHelper().helpOrderCar(whoID, lvlOrder, isReward, lvlParker, reqID, saveID, nickName);
    }
    public void queryHelpsOrderCar(String helpID, int isReward)
    {
	    SNSFeedbackActivity.getHelper().queryHelpsOrderCar(helpID, isReward);
    }
    
    public void syncGGLReward(final int itemID,final int itemNum,final String jsonData,final int isBestReward)
    {
    	SNSFeedbackActivity.getHelper().syncGGLReward(itemID, itemNum, jsonData, isBestReward);
    }
    
    public void queryGGLList()
    {
    	SNSFeedbackActivity.getHelper().queryGGLList();
    }

    public void queryGroupPurchaseList(String startString)
    {
    	SNSFeedbackActivity.getHelper().queryGroupPurchaseList(startString);
    }

    public void buyGroupPruchaseItem(int buyID, int saveID)
    {
    	SNSFeedbackActivity.getHelper().buyGroupPruchaseItem(buyID, saveID);
    }
    
    
    public void petQueryFeedback(final String adviseID)
    {
    	SNSFeedbackActivity.getHelper().petQueryFeedbackHttp(adviseID);
    }

    public void writeEmail(String strLog)
    {
		SNSConfigManager.getConfigManager().writeEmailToSupport(strLog);
    }
    public void sendWeixinMessageToFriend(String title)
    {
    	SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "publishAppLink",1,title);
    }
    public void shareMessageToWeibo(String title)
    {
    	SNSConfigManager.callPluginMethod("SNSSinaWeiboHelper", "getHelper", "shareMessageToWeibo",title);
    }

    public void publishInviteCodeFeedToFacebook(final String code)
    {
    	runOnUIThread(new Runnable() {

    		@Override
    		public void run() {
    		}
    	});
    }
    
    public void weixinLogin()
    {
    	runOnUIThread(new Runnable() {

    		@Override
    		public void run() {
    			SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "login");
    		}
    	});
    }
    
    /**
     * A null plugin result counts as logged out.
     */
    public boolean weixinisLogin()
    {
        Boolean result = (Boolean)SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "islogin");
        if(result==null)
           result = false;
    	return result;
    }
    
    /**
     * The plugin's result has to be an Integer; it goes to the engine with reqId on the GL thread.
     */
    public void wixinSendAppLink(final String title,final String url, final int reqID)
    {
    	runOnUIThread(new Runnable() {
    		
    		@Override
    		public void run() {
    			SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper", "wixinSendAppLink",title,url,new SNSFBFuncCallback(){

					@Override
					public void onFuncCompleted(final Object result, Object data) {
						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								processFuncCallback(reqID, (Integer)result);
							}
						});
					}});		
    		}
    	});
    }

    public String getDownloadLink()
    {
        return SNSConfigManager.getConfigManager().getDownloadLink();
    }

    /**
     * Dispatches a JSON command {"func": n, ...} from the engine. 100 shows interstitials, 101
     * rewarded videos, 102 an offer wall, 103 a banner, 104 returns the point balance, 105 spends
     * points, 106 and 107 create and query help operations, 108 shares an image or text. Only 104
     * returns a value; the other cases, unknown numbers and parse errors return null.
     */
    public String doJavaFunction(final String jsonValue)
    {
        try {
            final JSONObject fobj = new JSONObject(jsonValue);
            switch(fobj.optInt("func"))
            {
                case 100:
                    final String name = fobj.optString("name");
                    runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            // Interstitials are skipped while kCloseSpotAdAndroid is non-zero;
                            // otherwise each ad plugin is asked.
                            if(SNSConfigManager.getConfigManager().getConfigInt("kCloseSpotAdAndroid") == 0) {
                                SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "showInterstitialAd", name);
                                SNSConfigManager.callPluginMethod("SNSAdmobHelper", "getHelper", "showInterstitialAd");
                                SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "showSpotAd");
                                SNSConfigManager.callPluginMethod("SNSOppoAdsHelper", "getHelper", "showInterstitialAd");
                                SNSConfigManager.callPluginMethod("SNSTencentAdsHelper", "getHelper", "showInterstitialAd");
                            }
                        }
                    });
                    break;
                // Each video plugin is asked to show, and each callback reports to
                // processFuncCallback with the same reqId; string results map "rewarded" to 0 and
                // anything else to -1, while integer results pass through.
                case 101:
                    runOnUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "showVideo", new SNSFBFuncCallback()
                            {
                                @Override
                                public void onFuncCompleted(final Object result, Object other)
                                {
                                    runOnGLThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            String res = (String)result;
                                            int reqId = fobj.optInt("reqId");
                                            processFuncCallback(reqId, res.equals("rewarded") ? 0 : -1);
                                        }
                                    });
                                }
                            });

                            SNSConfigManager.callPluginMethod("SNSAdmobHelper", "getHelper", "showVideo", new SNSFBFuncCallback()
                            {
                                @Override
                                public void onFuncCompleted(final Object result, Object other)
                                {
                                    runOnGLThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            String res = (String)result;
                                            int reqId = fobj.optInt("reqId");
                                            processFuncCallback(reqId, res.equals("rewarded") ? 0 : -1);
                                        }
                                    });
                                }
                            });

                            SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "showVideo", new SNSFBFuncCallback()
                            {
                                @Override
                                public void onFuncCompleted(final Object result, Object other)
                                {
                                    runOnGLThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Integer res = (Integer)result;
                                            int reqId = fobj.optInt("reqId");
                                            processFuncCallback(reqId, res);
                                        }
                                    });
                                }
                            });

                            SNSConfigManager.callPluginMethod("SNSOppoAdsHelper", "getHelper", "showVideo", new SNSFBFuncCallback()
                            {
                                @Override
                                public void onFuncCompleted(final Object result, Object other)
                                {
                                    runOnGLThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Integer res = (Integer)result;
                                            int reqId = fobj.optInt("reqId");
                                            processFuncCallback(reqId, res);
                                        }
                                    });
                                }
                            });
                            SNSConfigManager.callPluginMethod("SNSTencentAdsHelper", "getHelper", "showVideo", new SNSFBFuncCallback()
                            {
                                @Override
                                public void onFuncCompleted(final Object result, Object other)
                                {
                                    runOnGLThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Integer res = (Integer)result;
                                            int reqId = fobj.optInt("reqId");
                                            processFuncCallback(reqId, res);
                                        }
                                    });
                                }
                            });
                        }
                    });
                    break;
                case 102:
                    runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "showOfferWall");
                        }
                    });
                    break;
                case 103:
                    runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "showBanner");
                        }
                    });
                    break;
                case 104:
                    Float points = (Float)SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "qureyPoints");
                    // The float balance is truncated, so 12.7 points return "12"; a null result
                    // returns "0".
                    return String.valueOf(points!=null ? points.intValue() : 0);
                    
                case 105:
                    runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "spendPoints", fobj.optInt("points"));
                        }
                    });
                    break;
                // Reads the saveid, hours, nick and name fields and passes them with fixed
                // helpCount, areaCode and creditValue; the engine then gets 1 and the uuid when
                // one came back, otherwise 0.
                case 106:
                    int saveID = fobj.optInt("saveid");
                    int lvlOrder = fobj.optInt("hours");
                    final String nick = fobj.optString("nick");
                    final String strType = fobj.optString("name");
                    int helpCount = 1;
                    int areaCode = 86400;
                    int creditValue = 10;
                    SNSFeedbackActivity.createHelpOprWithsaveID(saveID, nick, strType, lvlOrder, helpCount, areaCode, creditValue, new SNSFBFuncCallback() {
                        @Override
                        public void onFuncCompleted(Object result, Object callBackID)
                        {
                            final String uuid = (String)result;
                            runOnGLThread(new Runnable() {

                                @Override
                                public void run() {
                                    int reqId = fobj.optInt("reqId");
                                    processFuncCallbackISS(reqId, uuid!=null ? 1 : 0, uuid);
                                }
                            });
                        }
                    });
                    break;
                // The engine gets 1 with the JSON text when the query returned one, otherwise 0
                // and null.
                case 107:
                    SNSFeedbackActivity.queryHelpOprWithUUID(fobj.optString("uuid"), new SNSFBFuncCallback() {

                        @Override
                        public void onFuncCompleted(Object result, Object other)
                        {
                            final String strJSON = (String)result;
                            runOnGLThread(new Runnable() {

                                @Override
                                public void run() {
                                    int reqId = fobj.optInt("reqId");
                                    processFuncCallbackIIV(reqId, strJSON!=null ? 1 : 0, strJSON);
                                }
                            });
                        }
                    });
                    break;
                // With an image, the background bkimage is merged with the image, saved to the
                // gallery and shared with subject and URL text; without one, only text is shared.
                case 108:
                    runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            String imagePath = fobj.optString("image");
                            String subject = fobj.optString("title");
                            String content = fobj.optString("url");
                            String bkpath = fobj.optString("bkimage");
                            if(imagePath.length() > 0) {
                                Intent msg = new Intent(Intent.ACTION_SEND);
                                Bitmap bk;
                                // substring(7) removes "assets/", so "assets/bg.png" opens
                                // "bg.png" through the AssetManager.
                                if(bkpath.startsWith("assets"))
                                    bk = getImageFromAssetsFile(bkpath.substring(7));
                                else
                                    bk = BitmapFactory.decodeFile(bkpath);
                                Bitmap bm = BitmapFactory.decodeFile(imagePath);
                                Bitmap fg = drawImageToImage(bk, bm);
                                String shotImageInGallery = MediaStore.Images.Media.insertImage(slotsCasino.getContentResolver(), fg, "screenshot", "screenshot");
                                // If the gallery insert returns null, nothing is shared.
                                if (null == shotImageInGallery) {
                                } else {
                                    // shotImageInGallery 为图片在相册中的地址，比如：content://media/external/images/media/2270
                                    msg.putExtra(Intent.EXTRA_STREAM, Uri.parse(shotImageInGallery));
                                    msg.putExtra(Intent.EXTRA_SUBJECT, subject); // 分享内容的标题
                                    msg.putExtra(Intent.EXTRA_TEXT, content); // 分享的附加文字
                                    msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    msg.setType("image/*");
                                    slotsCasino.startActivity(Intent.createChooser(msg, "分享到"));
                                }
                            }
                            else {
                                Intent msg = new Intent(Intent.ACTION_SEND);
                                msg.putExtra(Intent.EXTRA_SUBJECT, subject);
                                msg.putExtra(Intent.EXTRA_TEXT, content);
                                msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                msg.setType("text/plain");
                                slotsCasino.startActivity(Intent.createChooser(msg, "分享到"));
                            }
                        }
                    });
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes an asset into a Bitmap, or returns null when it cannot be opened.
     */
    private Bitmap getImageFromAssetsFile(String fileName)
    {
        AssetManager am = slotsCasino.getResources().getAssets();
        Bitmap image = null;
        try
        {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Turns SNSConfigManager.s_hasBanner on when the ad config's showBanner is true; it never
     * turns it off.
     */
    @Override
    public void callAdvertConfigFirst() {
        JSONObject config = SNSConfigManager.getConfigManager().getGameDataListener().advertConfig();

        double bannerRatio = config.optDouble("bannerRatio");
        boolean showbaner = config.optBoolean("showBanner");
        if (showbaner) {
            SNSConfigManager.s_hasBanner = true;
        }
    }

    /**
     * Overlays a cut-out of icon onto a copy of imageResult. The cut-out covers the bottom 78
     * percent of icon's height, with width height / 1.432, centered; it is scaled by the ratio of
     * the two heights and placed centered at the same 22 percent offset from the top.
     */
    public Bitmap drawImageToImage(Bitmap imageResult, Bitmap icon) {

        // 以头像图的高为标准，取出头像图中要画的区域
        float fHeight = icon.getHeight() * 0.78f;
        float fWidth = fHeight / 1.432f;
        RectF headRect = new RectF();
        // Example: a 400 x 200 icon gives fHeight 156 and fWidth about 108.94, so the source
        // rectangle runs from x 145.53 to 254.47 and y 44 to 200, reaching the icon's bottom edge.
        headRect.set(((float) icon.getWidth() - fWidth) / 2.0f, icon.getHeight() * 0.22000003f, ((float) icon.getWidth() - fWidth) / 2.0f + fWidth, icon.getHeight() * 0.22000003f + fHeight);
        // Continuing with an 800 x 400 background: heightScale is 2, so the target is 217.88 wide,
        // from x 291.06 to 508.94 and y 88 to 400.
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

        // The background is drawn first so the cut-out covers it; the float rectangles are
        // truncated to int pixels.
        canvas.drawBitmap(imageResult, 0, 0, null);

        // 把头像画到目标矩形上
        canvas.drawBitmap(icon, headRectDst, outerRectDst, null);

        return output;
    }


    /**
     * True as soon as any char falls outside isEmojiCharacter's allowed ranges; an empty string is
     * false.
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
     * Works on single UTF-16 chars, so the 0x10000 range can never match; characters beyond the
     * basic plane arrive as surrogate halves 0xD800 to 0xDFFF, which fall outside every allowed
     * range and count as emoji, as do 0xFFFE, 0xFFFF and control characters other than NUL, tab,
     * LF and CR.
     */
    private boolean isEmojiCharacter(char codePoint) {
        if ((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xfffd))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)))
            return false;
        else
            return true;
    }

    /**
     * Puts content on the clipboard as plain text labelled "test", from the UI thread.
     */
    @SuppressLint("NewApi")
    public void copyToClipboard(final String content) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager) slotsCasino.getSystemService(Context.CLIPBOARD_SERVICE);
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
     * Package type 1 asks SNSThinkMobileHelper, 25 asks SNSOppoAdsHelper, all others
     * SNSTencentAdsHelper; a null answer counts as not loaded.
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
     * A null answer from SNSOppoAdsHelper counts as not loaded.
     */
    public  boolean isInterstitialAdLoaded() {
        Boolean bInterstitialLoaded = (Boolean) SNSConfigManager.callPluginMethod("SNSOppoAdsHelper", "getHelper", "isInterstitialAdLoaded");
        if (bInterstitialLoaded == null) {
            return false;
        }
        return bInterstitialLoaded;
    }

    /**
     * Always returns true at once; the work happens on the UI thread. For "interstitial" and
     * "video", SNSAdmobHelper is asked first and SNSThinkMobileHelper only when that answer is
     * null; when ready, both plugins are told to show. Video results go to
     * processFuncCallbackString with reqId. Other types do nothing.
     */
    public boolean showPopupAd(final int reqId, String type) {
        final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        if ("interstitial".equals(type)) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Boolean bInterstitial = (Boolean) SNSConfigManager.callPluginMethod("SNSAdmobHelper", "getHelper", "isInterstitialAdLoaded");
                    if (bInterstitial == null) {
                        bInterstitial = (Boolean) SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "isInterstitialAdLoaded");
                    }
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
     * Shows the banner of all four ad plugins at once on the UI thread; hideBanner hides them the
     * same way.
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
     * Returns the cached ad config. The first call reads advertise_config from the stored
     * defaults, falls back to a built-in JSON that is then stored, and asks the engine for its
     * config on the GL thread. If parsing fails the cache stays null and the next call repeats all
     * of this.
     */
    @Override
    public JSONObject advertConfig() {
        if (_advertConfig == null) {
            String defaultStr = SNSConfigManager.getConfigManager().getNSDefaultValue("advertise_config");
            if (defaultStr == null) {
                defaultStr = "{\"appId\": \"YOUR_APP_ID\",\"adInfoId\": \"YOUR_AD_INFO_ID\",\"adPlat\": \"admob\",\"showBanner\": true,\"bannerRatio\": 0.75,\"firstShowBanner\": 3,\"showInter\": true,\"interRatio\": 0.65,\"firstShowInter\": 4,\"showReward\": true,\"rewardRatio\": 0.8,\"firstShowReward\": 1,\"version\": 1}";
            }
            SNSConfigManager.getConfigManager().setNSDefaultValue("advertise_config", defaultStr);

            try {
                _advertConfig = new JSONObject(defaultStr);
            } catch (JSONException ex) {

            }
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
     * Native engine entry points. They run on whatever thread calls them; the Java wrappers above
     * post many engine calls to the GL thread first, while some, such as getGameResource and
     * updateWorldMapUI, call straight through.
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
    /**
     * Native key lookup from a context; getServerKey() passes the splash activity.
     */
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

    /**
     * alertCallback receives whether the negative button was pressed and the tag given to
     * showAlert.
     */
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
     * Accepts every save string without checking it.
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


    /**
     * The listener callbacks from here through onExitChannel have empty bodies or return 0.
     */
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

    /**
     * Used by onBuyIAPItem for the icecream and farmfree apps: isIapWheelShown decides whether a
     * purchase only feeds the wheel.
     */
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

    /**
     * Receives a task id and the task's end time in seconds from loadTaskList.
     */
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

    /**
     * The processFuncCallback family returns results of asynchronous plugin calls to the engine,
     * keyed by the reqId the engine supplied.
     */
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

    /**
     * Always reports that no ad is visible.
     */
    public boolean isAdVisible() {
        return false;
    }

    public void loadFacebookIconByUid(String s) {

    }

    @Override
    public void setFbPlayerInfo(String playerID, String playerName) {

    }

    public native boolean onBackKeyPressed();

    @Override
    public void onReceiveFBTicket(Message message) {

    }

    public void hideSystemUI() {


    }

}
