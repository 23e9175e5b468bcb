package com.evsara.apphelper;
import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.evsara.snsutils.CSVReader;
import com.evsara.snsutils.PackageType;
import com.evsara.snsutils.SNSApplicationListener;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSFacebookListener;
import com.evsara.snsutils.SNSFileUtil;
import com.evsara.snsutils.SNSGameDataListener;
import com.evsara.snsutils.SNSServerHelper;
import com.evsara.snsutils.WeiXinListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SNSGameHelper implements SNSGameDataListener, SNSFacebookListener, WeiXinListener, SNSApplicationListener
{
	public static final int RESOURCE_TYPE_BOOSTER_X3 = 101;
	public static final int RESOURCE_TYPE_BOOSTER_X5 = 102;
	public static final int RESOURCE_TYPE_BOOSTER_X10 = 103;
	public static final int RESOURCE_TYPE_COLLECTION_ITEM = 104;
	public static final int RESOURCE_TYPE_MACHINE_KEY = 105;

	private static SNSGameHelper     gHelper;

	private SnsLoadingActivity  loadingActivity = null;
    private AppBaseActivity     slotsCasino = null;
	private SplashActivity      splashActivity = null;
	private JSONObject          extraInfo = null;

	private JSONObject m_remoteMachines = null;
	public String curItemID = null;

	private SNSConfigManager    mgr2 = null;
	
	public static boolean		s_first;
	static long					prevTime1;
	
	boolean                     initialized = false;
	public String loadedGameData = null;
	long prevtime = 0;

	Handler prizeHandler = new Handler();

	int m_popupShown = 0;

	private String pendingParam = null;
	private HandlerThread pendingThread = null;

	boolean shouldExit = false;
	boolean popupStatus = true;
	private boolean value = false;
	boolean isSendingGifts = false;
	JSONObject _advertConfig = null;

	@Override
	public  void showDialog(String title, String msg)
	{
	    slotsCasino.showDialog(title, msg);
	}
	
	/** ---------------------- config file loader ----------------------- */
	
	private JSONObject          iapItemList = null;
	private JSONArray			iapItemListArray = null;
	
	private void loadIapItemList()
	{
		// The IAP list is loaded once and cached. Coming back to the foreground re-reads only the
		// task list and the remote files.
		if (iapItemList != null) return;
		
		SNSConfigManager conf = SNSConfigManager.getConfigManager();
        
		int resID = 0;
		String resString = "iapitemlist";
		// The platform selects the CSV: 2 uses iapitemlist1, 3 uses iapitemlist2, and any other
		// platform uses iapitemlist.
		if(SNSConfigManager.PLATFORM_CURRENT == 2)
			resString = "iapitemlist1";
		else if(SNSConfigManager.PLATFORM_CURRENT == 3)
			resString = "iapitemlist2";
		
		resID = conf.getResourceID(resString, "raw");
    	
        InputStream input = conf.getContext().getResources().openRawResource(resID);
        try 
        {
	        InputStreamReader reader = new InputStreamReader(input, "UTF-8");
	        iapItemList = CSVReader.readCSVFileIntoDictionary(reader, ',' );
	        conf.logErrorInfo("fileHash:" + iapItemList.toString());
	        reader.close();
	        
	        // The resource is opened a second time because the first reader has already been
	        // consumed. This pass keeps the rows in file order for getIAPItemIDText.
	        InputStream input2 = conf.getContext().getResources().openRawResource(resID);
	        InputStreamReader reader2 = new InputStreamReader(input2, "UTF-8");
	        iapItemListArray = CSVReader.readCSVFileIntoArray(reader2, ',' );
	        reader2.close();
	        input2.close();
        }
        catch (Exception e) 
        {
        }
        
        // setGoldsAmount runs only when the dictionary parse succeeded. The array form may still
        // be null if the second pass failed.
        if(iapItemList != null)
        	setGoldsAmount();
	}
	
	/**
	 * Creating the helper here runs the constructor, so the first call also fixes
	 * PLATFORM_CURRENT.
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
	 * Returns the Price column as a whole number. It returns 0 when the list cannot be loaded or
	 * the lookup throws.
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
		SNSConfigManager conf = SNSConfigManager.getConfigManager();

		String fileHash = conf.readHashedSaveData(conf.getConfigPath()
				+ "/item_tasklist_new");
		if (fileHash == null) {
			return;
		}

		try {
			InputStream input = new ByteArrayInputStream(
					fileHash.getBytes("UTF-8"));

			int subAppID = Integer.parseInt(conf.getSubAppID());
			String ID;
			String sTime;
			String eTime;
			String subID;
			String periodType;
			String temp;
			int durationHour;

			// The task list file holds a bare JSON array. The remote files list is an object with
			// its array under "item_remotefiles".
			JSONArray job = new JSONArray(fileHash);
			for (int i = 0; i < job.length(); i++) {
				JSONObject jst = job.optJSONObject(i);
				ID = jst.optString("ID");
				eTime = jst.optString("endTime");
				sTime = jst.optString("startTime");
				subID = jst.optString("subID");
				periodType = jst.optString("periodType");
				temp = jst.optString("durationHour");
				// A missing or non-numeric durationHour throws and jumps to the catch below, so no
				// later entry in the array is registered.
				durationHour = Integer.parseInt(temp);

				if (isSubApp(subAppID, subID)) {
					Date date = null;
					SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
					long startTime, endTime, currentTime;
					date = simple.parse(eTime);
					// Dates are parsed at midnight in the device's default time zone and converted
					// to seconds; currentTime is compared against them directly, so it has to be
					// in seconds too.
					endTime = date != null ? date.getTime() / 1000 : 0;
					date = simple.parse(sTime);
					startTime = date != null ? date.getTime() / 1000 : 0;
					currentTime = conf.getCurrentTime();

					// Both bounds are strict, so a task is not registered at exactly its start or
					// end second.
					if (currentTime > startTime && currentTime < endTime) {
						// periodic tasks end at the close of the current week/month period
						if (periodType != null && periodType.equals("week")) {
							// Periodic tasks snap to the start of the current 7-day block counted
							// from startTime, then run durationHour hours, or the whole week when
							// durationHour is 0 or less. With startTime 0 and currentTime
							// 1,000,000: durations = 1, endTime = 604,800; with durationHour 24 it
							// becomes 691,200, which is before currentTime, so the task is
							// skipped; with no durationHour it becomes 1,209,600 and the task is
							// kept.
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
							// A month is a fixed block of 30 days (2,592,000 seconds) from
							// startTime, not a calendar month.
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

						// The task ID must be numeric, and the computed end time is narrowed to
						// int.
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
	 * A null, empty or "all" subID matches every sub-app. Otherwise it is a comma-separated list,
	 * so "3,7" matches sub-app 3 or 7. A non-numeric entry throws to the caller.
	 */
	private boolean isSubApp(int subAppID2, String sunID) {
		if (sunID == null || sunID.length() == 0 || sunID.equals("all"))
		{
			return true;
		}

		String[] ids = sunID.split(",");
		for (String str : ids) {
			if (subAppID2 == Integer.parseInt(str))
			{
				return true;
			}
		}
		return false;
	}
	
	private void loadRemoteFiles() {
		
		SNSConfigManager conf = SNSConfigManager.getConfigManager();
        
        String fileHash = conf.readHashedSaveData(conf.getConfigPath() + "/item_remotefiles");
        if (fileHash == null)
        	return;
        
        try {
        	InputStream input = new ByteArrayInputStream(fileHash.getBytes("UTF-8"));
        	InputStreamReader reader = new InputStreamReader(input, "UTF-8");
        	
        	JSONArray job = new JSONObject(fileHash).optJSONArray("item_remotefiles");
        	JSONObject jst;
        	for(int i = 0; i < job.length(); i++)
        	{
        		jst = job.optJSONObject(i);
        		// Entries are keyed by ID, so a later entry with a duplicate ID replaces the
        		// earlier one.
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
	
	@Override
	public ArrayList<String> getIAPItemIDList()
    {
    	// Returns null rather than an empty list before the IAP list is loaded. The order follows
    	// JSONObject key iteration, not the file.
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
     * With a null array, org.json drops the key, so the result is "{}".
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
    
	@Override
	public int getIAPItemType(String src)
    {
		// On platforms 3, 6 and 10, every source maps to type 1. On other platforms an unknown
		// source maps to 0.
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
			if(src.equals("金币"))
				return 1;
			else 
				return 1;
		}
		else
		{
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

	@Override
	public void loadConfigFiles() 
	{
		loadIapItemList();
		loadTaskList();
		loadRemoteFiles();
	}
	
	@Override
	public boolean setGameDataStr(String string)
	{

		// A null argument means "use the data cached by loadSaveData". It is cleared first, so a
		// second null call passes null on.
		if (string == null)
		{
			string = loadedGameData;
			loadedGameData = null;
		}

		return setGameData(string);
	}

	@Override
	public boolean isGameDataCNTBigThenSaveData(String string) 
	{
		SNSConfigManager conf = SNSConfigManager.getConfigManager();

		int currentCNT;
		try 
		{
			// The incoming string is checked and stripped the same way as save.dat, but its
			// counter is read from the "data" field, not from gameDataFieldStr().
			if (!conf.verifySaveDataWithHash(string))
			{
				return false;
			}
			String jsonStr = conf.stripHashFromSaveData(string);
			JSONObject dictionary = new JSONObject(jsonStr);
			String innerJson = dictionary.optString("data");
			dictionary = new JSONObject(innerJson);
			currentCNT = dictionary.optInt("cnt");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}

		// The incoming data wins when there is no local save.dat, when the local file fails its
		// hash check or cannot be read, or when its cnt is strictly larger. Equal counts keep the
		// local save.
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
	
	@Override
	public void loadSaveData() 
	{
		// Every path ends in setGameData(null), so the game gets exactly one call whether the save
		// is missing, corrupt or valid.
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
    		if (extraInfo == null)
    		{
    			extraInfo = new JSONObject();
    		}

    		String gameDataStr2 = map.optString(gameDataFieldStr());
            Log.i("zhang", "zhang SNSGameHelper gameStr = " + gameDataStr2);
    		// The game data stays cached until onGameSceneLoaded or setGameDataStr(null) consumes
    		// it.
    		loadedGameData = gameDataStr2;
            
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
    private boolean     isGameLoaded = false;

    Handler     postHandle = new Handler();
    Handler     handler = new Handler();
	
	
	/**
	 * The package type decides SNSConfigManager.PLATFORM_CURRENT, which loadIapItemList and
	 * getIAPItemType read later. Several package types share platform 0 or 16, and unlisted types
	 * leave it unchanged.
	 */
	public SNSGameHelper()
	{
        extraInfo = new JSONObject();
        
		m_remoteMachines = new JSONObject();
		
        // calculate PLATFORM_CURRENT from the package type
        if (PackageType.instance().getPackageType() == 4)
        {
            SNSConfigManager.PLATFORM_CURRENT = 3;
        }
        else if (PackageType.instance().getPackageType() == 2)
        {
            SNSConfigManager.PLATFORM_CURRENT = 2;
        }
        else if (PackageType.instance().getPackageType() == 1)
        {
            SNSConfigManager.PLATFORM_CURRENT = 0;
        }
        else if (PackageType.instance().getPackageType() == 5 
        		|| PackageType.instance().getPackageType() == 15)
        {
            SNSConfigManager.PLATFORM_CURRENT = 1;
        }
        else if (PackageType.instance().getPackageType() == 6)
        {
            SNSConfigManager.PLATFORM_CURRENT = 6;
        }
        else if (PackageType.instance().getPackageType() == 7)
        {
            SNSConfigManager.PLATFORM_CURRENT = 4;
        }
        else if (PackageType.instance().getPackageType() == 8)
        {
        	SNSConfigManager.PLATFORM_CURRENT = 5;
        }
        else if (PackageType.instance().getPackageType() == 9)
        {
        	SNSConfigManager.PLATFORM_CURRENT = 10;
        }
        else if (PackageType.instance().getPackageType() == 10)
        {
        	SNSConfigManager.PLATFORM_CURRENT = 0;
        }
        else if (PackageType.instance().getPackageType() == 11)
        {
        	SNSConfigManager.PLATFORM_CURRENT = 7;
        }
        else if (PackageType.instance().getPackageType() == 12)
        {
        	SNSConfigManager.PLATFORM_CURRENT = 0;
        }
        else if (PackageType.instance().getPackageType() == 13)
        {
        	SNSConfigManager.PLATFORM_CURRENT = 8;
        }
        else if (PackageType.instance().getPackageType() == 14)
        {
        	SNSConfigManager.PLATFORM_CURRENT = 9;
        }
        else if (PackageType.instance().getPackageType() == 16)
        {
        	SNSConfigManager.PLATFORM_CURRENT = 11;
        }
        else if (PackageType.instance().getPackageType() == 18)
        {
        	SNSConfigManager.PLATFORM_CURRENT = 13;
        }
        else if (PackageType.instance().getPackageType() == 19)
        {
        	SNSConfigManager.PLATFORM_CURRENT = 14;
        }
        else if (PackageType.instance().getPackageType() == 22)
        {
        	SNSConfigManager.PLATFORM_CURRENT = 15;
        }
        else if (PackageType.instance().getPackageType() == 20)
        {
        	SNSConfigManager.PLATFORM_CURRENT = 16;
        }
        else if (PackageType.instance().getPackageType() == 23)
        {
        	SNSConfigManager.PLATFORM_CURRENT = 16;
        }
        else if (PackageType.instance().getPackageType() == 24)
        {
        	SNSConfigManager.PLATFORM_CURRENT = 16;
        }
        else if (PackageType.instance().getPackageType() == 25) {
    		SNSConfigManager.PLATFORM_CURRENT = 16;
    	}
        else if(PackageType.instance().getPackageType() == 26){
        	SNSConfigManager.PLATFORM_CURRENT = 16;
        }else if(PackageType.instance().getPackageType() == 27){
        	SNSConfigManager.PLATFORM_CURRENT = 16;
        }else if(PackageType.instance().getPackageType() == 28){
        	SNSConfigManager.PLATFORM_CURRENT = 16;
        }else if(PackageType.instance().getPackageType() == 30){
        	SNSConfigManager.PLATFORM_CURRENT = 16;
        }else if(PackageType.instance().getPackageType() == 31){
        	SNSConfigManager.PLATFORM_CURRENT = 16;
        }else if(PackageType.instance().getPackageType() == 32){
        	SNSConfigManager.PLATFORM_CURRENT = 16;
        }
    }
	
	public Activity getActivity()
	{
		return slotsCasino;
	}

	
	public void initSession(AppBaseActivity casino)
	{
		// Passing the same activity again is a no-op, so listeners are registered only when the
		// activity changes.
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
	
	@Override
	public void startMainActivity() {
		splashActivity.startGameScene();
	}
	
	public void onGameSceneLoaded()
	{
		// Save data is held back until the game scene exists. It is applied on the GL thread and
		// cleared there, so it is not applied twice.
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
		
		// The current time is stored as an int when the scene starts.
		mgr2.setNSDefaultInt("kLastExitTime", (int)getCurrentTime());
	}

	public void onGoesBackground() {
	    SNSServerHelper.getHelper().onApplicationGoesBackground();
	}
	
	public void onGoesForground()
    {
        SNSServerHelper.getHelper().onApplicationGoesForground();
        
        loadConfigFiles();
    }
	
	@Override
	public Object getExtraInfo(String key)
	{
		if (extraInfo == null || key ==null)
			return null;
		return extraInfo.opt(key);
	}

	@Override
	public int getExtraInfoInt(String key)
	{
		if (extraInfo == null || key ==null)
			return 0;
		return extraInfo.optInt(key);
	}

	@Override
	public void setExtraInfo(String key, Object info)
	{
		if (key == null)
			return;
		// extraInfo is created on first write. A value org.json rejects is silently dropped, and a
		// null value removes the key.
		if (extraInfo == null)
			extraInfo = new JSONObject();
		try 
		{
			extraInfo.put(key, info);
		} catch (Exception e) 
		{
		}
	}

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

	@Override
	public void addGameResource(final int type, final int amount) 
	{
		// Resource changes are posted to the GL thread. getGameResource below reads on the
		// caller's thread.
		slotsCasino.runOnGLThread(new Runnable()
		{
			public void run()
			{
				addGameResourceNative(type, amount);
			}
		});

	}
	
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
	
	@Override
	public int getGameResource(final int type)
	{
		return getGameResourceNative(type);
	}
	
	@Override
	public void onAddFreeCoins(int num) 
	{
		// Free coins are added as resource type 1, the same type getIAPItemType returns for gold
		// and coin.
		addGameResource(1, num);
	}
	
}
