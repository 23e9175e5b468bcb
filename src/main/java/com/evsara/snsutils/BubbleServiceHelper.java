/*
 * Keeps a local cache of game level definitions, syncs it with a level server, downloads missing
 * level asset files one at a time, and posts play statistics. At startup, init reads index.plist
 * or seeds it from a packaged resource through saveLevelData, then reloadBlocks groups the index
 * entries by block. startSyncWithServer posts the stored id:etime list with a hash. The first of
 * reply, failure or a 4-second timeout ends the sync, and a parsed reply goes through
 * loadLevelsComplete and saveLevelData again before syncFinished either alerts or calls native
 * code. The methods share arrLevelList, dictLevels, dictBlocks and syncStatus, and queued
 * downloads run through downloadTask and isLoading.
 */
package com.evsara.snsutils;

import android.os.Handler;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the response handler on its inherited failure path and as the callback for each
 * AsyncFileLoader it starts, so each finished download returns to fileLoaded.
 */
public class BubbleServiceHelper extends AsyncHttpResponseHandlerExt implements AsyncFileLoader.FileLoaderCallback
{
	/**
	 * Sync states; a new sync starts only from kSyncStatusNone, and syncFinished always returns to
	 * it.
	 */
	private static final int kSyncStatusNone = 0;
	private static final int kSyncStatusLoadingLevels = 1;
	private static final int kSyncStatusLoadingLevelFiles = 2;
	private static final int kSyncStatusUploadingSubLevel = 3;
	public static final String kStatusCheckSecret = "YOUR_STATUS_CHECK_SECRET";
	
	/**
	 * Service root URL from getServiceRoot, and the absolute folder holding index.plist, the
	 * per-level .plist files and the downloaded asset files.
	 */
	String stServiceRoot, stLocalSavePath;
	
	String respHash = null;
	RequestParams reqParams = null;
	private int syncStatus = kSyncStatusNone;
	private boolean syncSuccess = false;
	/**
	 * Text shown by syncFinished in place of the default alert; reset to null at each sync start.
	 */
	String strSyncMessage = null;
	
	String uploadFailedMessage = null;
	boolean uploadSubLevelSuccess = false;
	
	/**
	 * Parsed full level objects keyed by level id, filled lazily by getLevelByID and emptied by
	 * reloadBlocks.
	 */
	JSONObject dictLevels = null;
	
	/**
	 * Index entries in index.plist order; null until loaded from disk or seeded from the package.
	 */
	JSONArray arrLevelList;
	/**
	 * Maps a block id string to the JSONArray of index entries in that block.
	 */
	JSONObject dictBlocks = null;
	/**
	 * Last block id list passed to a sync; it is replaced unless it already ends with the new
	 * list.
	 */
	String defaultBlockIDs;

	/**
	 * Asset downloads queued while handling the current reply; when it is nonzero, the status
	 * moves to loading files.
	 */
	int pendingFileCount = 0;
	/**
	 * Set when an incoming level needs a newer API version than the game reports; read by
	 * hasUnsupportLevels.
	 */
	boolean hasUnsupportLevel = false;
	
	private static final int API_VERSION = 1;
	
	
	private static BubbleServiceHelper helper = null;
	/**
	 * Creates the shared instance on first use and runs init on it once, so the first call reads
	 * the local levels from disk.
	 */
	public static BubbleServiceHelper getBubbleServiceHelper()
	{
		if (helper == null)
		{
			helper = new BubbleServiceHelper();
			helper.init();
		}
		
		return helper;
	}
	
	/**
	 * Replaces the shared instance with a fresh one; a sync or download already running still
	 * reports to the old object it captured.
	 */
	public static void renewHelper()
	{
		helper = new BubbleServiceHelper();
		helper.init();
	}
	
	/**
	 * The order matters: the save path must be set before loadLocalLevels reads it, and
	 * reloadBlocks needs the arrLevelList that load fills.
	 */
	public void init()
	{
		hasUnsupportLevel = false;
		SNSConfigManager snsCfg = SNSConfigManager.getConfigManager();
		stServiceRoot = getServiceRoot();
		
		String stSaveDir = snsCfg.getSystemInfoValue("kLocalSavePath");
		// For example, a document root of /data/app and a kLocalSavePath of levels give
		// /data/app/Documents/levels.
		stLocalSavePath = String.format("%s/%s/%s", snsCfg.getDocumentRootPath(), "Documents", stSaveDir);
		
		dictLevels = new JSONObject();
		dictBlocks = new JSONObject();
		
		loadLocalLevels();
		reloadBlocks();
		return;
	}
	
	/**
	 * Seeds the save folder from the packaged resource when the folder or its index.plist is
	 * missing, or when index.plist cannot be read.
	 */
	public void loadLocalLevels()
	{
		
		File dlFolder = new File(stLocalSavePath);
		if (!dlFolder.exists())
		{
			// A newly made folder has no index yet, so the packaged list is written into it at
			// once.
			dlFolder.mkdirs();
			
			loadCachedLevelInPackage();
			return;
		}
		
		String filePath = stLocalSavePath + "/index.plist";
		
		File f = new File(filePath);
		if (!f.exists())
		{
			loadCachedLevelInPackage();
			return;
		}
		
		try
		{
			InputStream in = new FileInputStream(filePath);
			String txt = SNSFileUtil.readTextFromInputStream(in);
			// A read or parse failure leaves arrLevelList as it was, which is null on a first
			// load, and the check below then reseeds from the package.
			if (txt != null) arrLevelList = new JSONArray(txt);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		SNSConfigManager snsCfg = SNSConfigManager.getConfigManager();
		String bubbleLevelClientVersion = snsCfg.getNSDefaultValue("kBubbleLevelClientVersion");
		String clientVersion = snsCfg.getPackageVersion();
		// reload the packaged levels when the client version is newer than the stored one
		if(arrLevelList==null||bubbleLevelClientVersion==null||SNSStringUtil.compareVersions(bubbleLevelClientVersion, clientVersion) < 0)
		{
			// The current version is stored before reseeding, so the package is merged in again
			// only once per upgrade, e.g. a stored 1.2 against a package of 1.3.
			snsCfg.setNSDefaultValue("kBubbleLevelClientVersion", clientVersion);
			loadCachedLevelInPackage();
		}
	}
	
	/**
	 * Reads the raw resource named topbubbleinfo and passes the parsed array to saveLevelData,
	 * which writes the level files and index.plist.
	 */
	public void loadCachedLevelInPackage()
	{
		//check cached level in package
		SNSConfigManager snsCfg = SNSConfigManager.getConfigManager();
		int rawID = snsCfg.getResourceID("topbubbleinfo", "raw");
		InputStream in = snsCfg.getContext().getResources().openRawResource(rawID);
		
		String txt = SNSFileUtil.readTextFromInputStream(in);
		JSONArray list = null;
		if (txt != null)
		{
			try
			{
				list = new JSONArray(txt);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		saveLevelData(list);
	}
	
	public void startSyncWithServer()
	{
		// The default block ids are 1 to 20 plus 100.
		String bids = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,100";
		startSyncWithServer(bids);
	}
	
	public void startSyncWithServer(String bids)
	{
		// For example, a stored 1,2,5 is kept when bids is 5, because of the suffix match.
		if (defaultBlockIDs == null || !defaultBlockIDs.endsWith(bids))
			defaultBlockIDs = bids;
		
		// While a sync is in flight, a call only updates defaultBlockIDs.
		if (syncStatus != kSyncStatusNone)
			return;
		
		
		syncStatus = kSyncStatusLoadingLevels;
		syncSuccess = false;
		// A one-element array lets the response handler and the timeout Runnable read and set the
		// same flag.
		final boolean[] isFinished = { false };
		strSyncMessage = null;
		
		// Builds id:etime pairs joined by commas, e.g. 7:100,9:250; the same text feeds both the
		// hash and the levels parameter.
		StringBuffer arrLvs = new StringBuffer();
		if (arrLevelList != null)
		{
			for (int i = 0; i < arrLevelList.length(); i++)
			{
				JSONObject dict;
				try
				{
					dict = arrLevelList.getJSONObject(i);
					if (i > 0) arrLvs.append(",");
					arrLvs.append(String.format("%s:%s", dict.opt("id"), dict.opt("etime")));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
				
		
		SNSConfigManager snsCfg = SNSConfigManager.getConfigManager();
		String time = String.valueOf(snsCfg.getCurrentTime());
		String mac = snsCfg.getLocalMacAddress();
		// SHA-1 of the time, the MAC address and the level list around fixed middle text; time,
		// hmac and levels are also sent as plain parameters.
		String txt = String.format("%s-YOUR_HASH_SALT-%s-%s", time, mac,arrLvs.toString());
		String hash = SNSConfigManager.sha1(txt);
		
		// The path is joined without a separator, so a root ending in /api/ gives /api/level/sync.
		String strDownLoadUrl = String.format("%s%s", stServiceRoot, "level/sync");
		
		RequestParams pars = new RequestParams();
		pars.put("time", time);
		pars.put("hmac", mac);
		pars.put("debug", "0");
		pars.put("hash", hash);
		pars.put("levels", arrLvs.toString());
		pars.put("bid", bids);
		pars.put("country", snsCfg.getOriginalCountryCode());
		pars.put("lang", SNSMiscUtil.getDeviceLanguage());
		pars.put("ver", snsCfg.getPackageVersion());
		pars.put("model", SNSMiscUtil.getDeviceModel());
		
		AsyncHttpResponseHandlerExt resp = new AsyncHttpResponseHandlerExt()
		{
			public void onReceiveHeaders(Header[] headers)
			{
			}
			
			@Override
			public void onFailure(Throwable error, String content)
			{
				// Success, failure and the 4-second timeout of one sync share isFinished. Only the first of
				// the three notifies SNSServerHelper, and a late reply is then ignored.
				if (isFinished[0]) return;
				isFinished[0] = true;
				SNSConfigManager snsCfg = SNSConfigManager.getConfigManager();
				snsCfg.logErrorInfo("SyncWithServer failed, response:" + content);
				SNSServerHelper.getHelper().sendServerHandler();
				syncFinished();
			}
			@Override
			public void onSuccess(String content)
			{
				if (isFinished[0]) return;
				isFinished[0] = true;
				// Parses and stores the levels, which calls syncFinished itself, and only then
				// notifies SNSServerHelper.
				loadLevelsComplete(content);
				
				SNSServerHelper.getHelper().sendServerHandler();
			}
		};
		
		SNSHttpHelper.post(strDownLoadUrl, pars, resp);
		
		// continue without the server answer after 4 seconds
		Handler timeoutHandler = new Handler();
		timeoutHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() 
			{
				// The timeout leaves syncSuccess false and strSyncMessage null, so the default
				// alert appears only when no level is stored.
				if (isFinished[0]) return;
				isFinished[0] = true;
				SNSServerHelper.getHelper().sendServerHandler();
				SNSConfigManager snsCfg = SNSConfigManager.getConfigManager();
				snsCfg.logErrorInfo("SyncWithServer timeout, continue");
				syncFinished();
			}
		}, 4000);
		
		return;
	}
		
	
	/**
	 * An empty reply and a reply that is not a JSON array both end the sync early; in the second
	 * case the raw reply body becomes the alert text.
	 */
	public void loadLevelsComplete(String txt)
	{
		SNSConfigManager snsCfg = SNSConfigManager.getConfigManager();
		if (txt == null || txt.length() == 0)
		{
			snsCfg.logErrorInfo("Invalid response content:" + txt);
			strSyncMessage = "Empty response from server!";
			syncFinished();
			return;
		}
		
		JSONArray arrLevels = null;
		try
		{
			arrLevels = new JSONArray(txt);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			strSyncMessage = txt;
			syncFinished();
			return;
		}
		
		// Reset before saving, so the count covers only the files queued for this reply.
		pendingFileCount = 0;
		saveLevelData(arrLevels);
		reloadBlocks();
		
		syncSuccess = true;
		
		// When saving queued nothing, each index entry without an image file is checked again, and
		// any missing asset file is queued.
		if (pendingFileCount == 0)
		{
			for (int i = 0; i < arrLevelList.length(); i++)
			{
				JSONObject dict = null;
				try
				{
					dict = arrLevelList.getJSONObject(i);
				}
				catch (JSONException e1)
				{ 
					e1.printStackTrace();
					continue;
				}
				String levelID = dict.optString("id");
				
				// The image path is the bare id in the save folder, e.g. id 12 gives <save>/12;
				// when that file exists, the level is skipped.
				String imagePath = getLevelImagePath(levelID);
				File imageFile = new File(imagePath);
				if (imageFile.exists()) continue;
				
				JSONObject level = getLevelByID(levelID);
				if (level == null) continue;
				
				String stfileName = level.optString ("iPhone");
				String stfilePath = stLocalSavePath + "/" + stfileName;
				
				File f = new File(stfilePath);
				if (!f.exists())
				{
					addLoadFileTask(stfileName, level.optString("linkPath"));
					pendingFileCount++;
				}
			}
		}
		
		// syncFinished below sets the status back to none at once, so the loading-files state does
		// not stop a later sync from starting.
		if (pendingFileCount > 0)
			syncStatus = kSyncStatusLoadingLevelFiles;
		
		syncFinished();
		return;
	}
		
	
	/**
	 * Successes on the inherited handler need no action; failures go to loadFailed.
	 */
	@Override
	public void onSuccess(String content)
	{
		
	}
	
	@Override
	public void onFailure(Throwable error, String content)
	{
		SNSConfigManager.getConfigManager().logErrorInfo("Failed to request getStatus.php:" + content);
		loadFailed();
	}
	
	
	/**
	 * Entries without subLevel1 enter the index whole; the others are written to <id>.plist, have
	 * their asset queued, and leave only a six-field summary in the index.
	 */
	public void saveLevelData(JSONArray list)
	{
		SNSConfigManager snsCfg = SNSConfigManager.getConfigManager();
		
		JSONArray newList = new JSONArray();
		for (int i = 0; i < list.length(); i++)
		{
			Object o;
			try
			{
				o = list.get(i);
			}
			catch (JSONException e2)
			{
				e2.printStackTrace();
				continue;
			}
			// Nulls and non-object entries are dropped.
			if (o == null || !(o instanceof JSONObject)) continue;
			
			JSONObject dict = (JSONObject)o;
			// A missing apiVer reads as 0.
			int apiVer = dict.optInt("apiVer");
			if (apiVer > SNSConfigManager.getConfigManager().getGameDataListener().getTopFarmCurAPIVersion())
			{
				snsCfg.logErrorInfo("saveLevelData unsupport level:" + dict.optString("id"));
				hasUnsupportLevel = true;
				continue;
			}
			
			// Entries without subLevel1 get no level file and no download.
			String subLevelID = dict.optString("subLevel1");
			if (subLevelID == null || subLevelID.length() <= 0)
			{
				newList.put(dict);
				continue;
			}
			
			String localID = dict.optString("id");
			String cachedLevel = dictLevels.optString(localID);
			if (cachedLevel != null && cachedLevel.length() > 0)
			{
				try
				{
					dictLevels.put(cachedLevel, dict);
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}
			}
			
			// The id becomes part of a file path, so the canonical-path check keeps an id such as
			// ../x from writing outside the save folder.
			String fileName = getLevelFile(localID);
			if (!isInsideSaveFolder(fileName))
			{
				snsCfg.logErrorInfo("saveLevelData invalid level id:" + localID);
				continue;
			}
			
			try
			{
				// The full level object goes to <save>/<id>.plist, which getLevelByID reads back
				// later.
				OutputStream out = new FileOutputStream(fileName);
				SNSFileUtil.writeTextToOutputStream(out, dict.toString());
				out.close();
			}
			catch (Exception e)
			{
				snsCfg.logException(e);
			}
			
			String stfileName = dict.optString ("iPhone");
			String stfilePath = stLocalSavePath + "/" + stfileName;
			
			File f = new File(stfilePath);
			// A missing asset file queues a download and raises pendingFileCount.
			if (!f.exists())
			{
				addLoadFileTask(stfileName, dict.optString("linkPath"));
				pendingFileCount++;
			}
			
			// The summary stores every value as a string; reloadBlocks reads blockID back with
			// optInt, which parses numeric strings.
			JSONObject d = null;
			try
			{
				d = new JSONObject();
				d.put("id", localID);
				d.put("etime", dict.optString("etime"));
				d.put("blockID", dict.optString("blockID"));
				d.put("apiVer", dict.optString("apiVer"));
				d.put("subLevelCount", dict.optString("subLevelCount"));
				d.put("unlockLevelCount", dict.optString("unlockLevelCount"));
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				continue;
			}
			
			newList.put(d);
		}
		

	
		// The index is written before the merge below, so the file holds only the entries from
		// this call.
		String filePath = stLocalSavePath + "/index.plist";
		try
		{
			OutputStream out = new FileOutputStream(filePath);
			SNSFileUtil.writeTextToOutputStream(out, newList.toString());
			out.close();
		}
		catch (Exception e)
		{
			snsCfg.logException(e);
		}
		
		// When the new list is shorter than the old one, old entries past its length are appended
		// in memory only; e.g. old 5 and new 3 keeps old entries 3 and 4.
		if (arrLevelList != null)
		{
			if(newList.length()<arrLevelList.length())
			{
				for(int i = newList.length(); i < arrLevelList.length(); i++)
				{
					try
					{
						newList.put(arrLevelList.getJSONObject(i));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		arrLevelList = newList;

		return;
	}

	public boolean hasUnsupportLevels()
	{
		return hasUnsupportLevel;
	}
	
	
	/**
	 * Rebuilds dictBlocks from arrLevelList and also empties the dictLevels cache, so later
	 * lookups read the .plist files again.
	 */
	public void reloadBlocks()
	{
		dictLevels = new JSONObject();
		dictBlocks = new JSONObject();
		
		try
		{
			for (int i = 0; i < arrLevelList.length(); i++)
			{
				JSONObject dict = arrLevelList.getJSONObject(i);
				int bID = dict.optInt("blockID");
				// A blockID that is 0, negative or missing puts the entry in block 1.
				if (bID <= 0) bID = 1;
				
				String key = String.valueOf(bID);
				JSONArray arrLevels = dictBlocks.optJSONArray(key);
				if (arrLevels == null)
				{
					arrLevels = new JSONArray();
					dictBlocks.putOpt(key, arrLevels);
				}
				
				boolean find = false;
				// JSONObject.equals compares identity, so this only skips the same object being
				// added twice.
				for (int j = 0; j < arrLevels.length(); j++)
				{
					JSONObject dd = arrLevels.getJSONObject(j);
					if (dd.equals(dict)) 
					{
						find = true;
						break;
					}
				}
				
				if (!find)
				{
					arrLevels.put(dict);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		checkApiVersion();
		return;
	}
	
	public void checkApiVersion()
	{
		JSONArray names = dictBlocks.names();
		if (names == null) return;
		for(int i = 0; i < names.length(); i++)
		{
			String key = names.optString(i);
			JSONArray arrLevels = dictBlocks.optJSONArray(key);
			JSONArray newarrLevels = new JSONArray();
			for(int iLevel = 0; iLevel < arrLevels.length(); iLevel++)
			{
				Object oLevel = arrLevels.opt(iLevel); 
				if(!(oLevel instanceof JSONObject)) 
					continue;
				JSONObject level = (JSONObject)oLevel;
				int apiTemp = level.optInt("apiVer");
				
				if (apiTemp <= SNSConfigManager.getConfigManager().getGameDataListener().getTopFarmCurAPIVersion())
				{
					newarrLevels.put(oLevel);
				}
			}
		}
	}
	
	
	/**
	 * The image path is the bare id in the save folder, with no extension.
	 */
	public String getLevelImagePath(String skey)
	{
		return stLocalSavePath + "/" + skey;
	}
	
	public String getLevelFile(String skey)
	{
		return stLocalSavePath + "/" + skey + ".plist";
	}
	
	
	/**
	 * Uses the in-memory cache first, otherwise reads <id>.plist and caches it; returns null when
	 * the path leaves the save folder, the file is missing or unreadable, or the JSON fails to
	 * parse.
	 */
	public JSONObject getLevelByID(String skey)
	{
		JSONObject dictLevel = dictLevels.optJSONObject(skey);
		if(dictLevel != null)
			return dictLevel;
		
		SNSConfigManager snsCfgMgr = SNSConfigManager.getConfigManager();
		
		String filePath = getLevelFile(skey);
		if (!isInsideSaveFolder(filePath)) return null;
		String txt = SNSFileUtil.readTextFromFile(filePath);
		
		dictLevel = null;
		
		if (txt == null) return dictLevel;
		
		try
		{
			dictLevel = new JSONObject(txt);
			dictLevels.putOpt(skey, dictLevel);
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		return dictLevel;
	}
	
	
	/**
	 * Returns the same JSON text as getLevelStringAtIndex.
	 */
	public String getLevelAtIndex(int index, int blockID)
	{
		JSONObject dict = getLevelObjectAtIndex(index, blockID);
		if (dict == null) return null;
		return dict.toString();
	}
	
	public String getLevelStringAtIndex(int index, int blockID)
	{
		JSONObject dict = getLevelObjectAtIndex(index, blockID);
		if (dict == null) return null;
		return dict.toString();
	}
	
	
	/**
	 * index is a position inside the block's list, not a level id; the entry's id is then resolved
	 * to the full level. An unknown block or an out-of-range index gives null.
	 */
	public JSONObject getLevelObjectAtIndex(int index, int blockID)
	{		
		String key = String.valueOf(blockID);
		JSONArray arrLvs = dictBlocks.optJSONArray(key);
		if (arrLvs == null) return null;
		
		{
			if (index >= 0 && index < arrLvs.length())
			{
				JSONObject lvDict = null;
				try
				{
					lvDict = arrLvs.getJSONObject(index);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				String levelID = lvDict.optString("id");
				
				if (levelID == null || levelID.length() == 0)
					return null;
				
				
				return getLevelByID(levelID);
			}
			
		}
		
		return null;
	}
	
	
	/**
	 * For CN, the China backup root is used when kUseBackupBubbleServer is 1 and that root is
	 * configured, then the China root; otherwise the general backup and main roots are tried the
	 * same way.
	 */
	public String getServiceRoot()
	{
		SNSConfigManager snsCfg = SNSConfigManager.getConfigManager();
		int useBk = snsCfg.getNSDefaultInt("kUseBackupBubbleServer");
		boolean isChina = snsCfg.getOriginalCountryCode().equals("CN");
		
		if (isChina)
		{
			String bkLink = null;
			if (useBk == 1)
				bkLink = snsCfg.getConfigValue("kServiceRootChinaBackup");
			if (bkLink == null)
				bkLink = snsCfg.getConfigValue("kServiceRootChina");
			if (bkLink != null)
				return bkLink;
		}
		
		String bkRoot = useBk == 1 ? snsCfg.getConfigValue("kServiceRootBackup") : null;
		
		if (bkRoot == null)
			bkRoot = snsCfg.getConfigValue("kServiceRoot");
		
		return bkRoot;
	}
	
	
	public String getDownloadLinkRoot()
	{
		SNSConfigManager snsCfg = SNSConfigManager.getConfigManager();
		// A configured server list longer than 5 characters wins, and for CN a CN list longer than
		// 3 characters replaces it.
		String serverList = snsCfg.getConfigValue("kLevelDownloadServerList");
		
		String curCountry = snsCfg.getOriginalCountryCode();
		if (curCountry.equals("CN"))
		{
			String cnServerList = snsCfg.getConfigValue("kLevelDownloadServerListCN");
			if (cnServerList != null && cnServerList.length() > 3)
				serverList = cnServerList;
		}
		
		if (serverList != null && serverList.length() > 5)
		{
			String[] servers = serverList.split(",");
			// A single entry is returned as it is; several entries are each turned into an http
			// URL with the upload path, e.g. a,b picks a or b with equal odds.
			if (servers.length == 1)
				return servers[0];
			
			// pick one of the configured servers at random
			int index = (int)(servers.length * Math.random());
			String baseLink = String.format("http://%s/static/upload/level/", servers[index]);
			return baseLink;
		}
		
		
		
		// Without a usable list, the roots are chosen the same way as in getServiceRoot.
		int useBk = snsCfg.getNSDefaultInt("kUseBackupBubbleServer");
		boolean isChina = curCountry.equals("CN");
		
		if (isChina)
		{
			String bkLink = null;
			if (useBk == 1)
				bkLink = snsCfg.getConfigValue("kDownloadLinkRootChinaBackup");
			if (bkLink == null)
				bkLink = snsCfg.getConfigValue("kDownloadLinkRootChina");
			if (bkLink != null)
				return bkLink;
		}
		

		String stDownloadLinkRoot = null;
		
		if (useBk == 1)
			stDownloadLinkRoot = snsCfg.getConfigValue("kDownloadLinkRootBackup");
		else
			stDownloadLinkRoot = null;
		
		if (stDownloadLinkRoot == null)
			stDownloadLinkRoot = snsCfg.getConfigValue("kDownloadLinkRoot");
		

		return stDownloadLinkRoot;
	}
	
	
	/**
	 * Always resets the status, then either shows an alert whose button does nothing, when no
	 * level is stored, or calls into native code.
	 */
	public void syncFinished()
	{
		syncStatus = kSyncStatusNone;
		
		String alertMessage = "Bubble Dash requires Internet access.";
		if (strSyncMessage != null)
			alertMessage = strSyncMessage;
		
		if (!hasLocalLevels())
		{
			SNSDialogListener pDelegate = new SNSDialogListener() 
			{
				@Override
				public void onButtonClick(int buttonIndex)
				{
				}

			};
			SNSConfigManager.getConfigManager().showAlertDialog("Network Required", alertMessage, new String[]{"ok"}, pDelegate);
		}
		else
		{
			onLoadLevelComplete();
		}
		
		return;
	}
	
  
	private boolean hasLocalLevels()
	{
		if (arrLevelList == null || arrLevelList.length() == 0)
			return false;
		
		return true;
	}
	
	/**
	 * Implemented in native code through JNI; called at the end of each sync when levels are
	 * stored.
	 */
	public native void onLoadLevelComplete();
	
	/**
	 * Tells SNSServerHelper that loading has ended; reached only from the inherited onFailure.
	 */
	private void loadFailed()
	{
		SNSServerHelper.getHelper().loadFinished();
	}
	
	/**
	 * Pending downloads as file name to URL; together with isLoading, this makes downloads run one
	 * at a time.
	 */
	private JSONObject downloadTask = null;
	private boolean isLoading = false;
	
	/**
	 * Both paths are resolved canonically, and the target must lie strictly under the folder, so
	 * the folder itself or a sibling such as levels2 fails; an IOException counts as outside.
	 */
	private boolean isInsideSaveFolder(String path)
	{
		try
		{
			String base = new File(stLocalSavePath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	public void addLoadFileTask(String fileName, String linkPathName)
	{
		String baseLink = getDownloadLinkRoot();
		// The URL is root, then link path, then file name, e.g. a root ending in /level/, link 3/
		// and file a.zip give /level/3/a.zip.
		String downLink = String.format("%s%s%s", baseLink, linkPathName, fileName);
		
		if (fileName == null) return;
		if (!isInsideSaveFolder(stLocalSavePath + "/" + fileName)) return;
		if (downloadTask == null)
			downloadTask = new JSONObject();
		
		try
		{
			// Queuing a name that is already queued replaces its URL instead of adding a second
			// entry.
			downloadTask.put(fileName, downLink);
			startDownload();
		}
		catch (Exception e)
		{
			
		}
	}
	
	private void startDownload()
	{
		if (isLoading) return;
		if (downloadTask == null || downloadTask.length() == 0) return;
		
		isLoading = true;
		
		// Downloads whichever name names() lists first to <save>/<name>; the name rides along as
		// user data so fileLoaded can remove it.
		JSONArray nameKeys = downloadTask.names();
		String fileName = nameKeys.optString(0);
		String stUrl = downloadTask.optString(fileName);
				
		String filePath = stLocalSavePath + "/" + fileName;
		AsyncFileLoader loader = new AsyncFileLoader(stUrl, filePath, this);
		
		loader.setUserData(fileName);
		loader.load();

		return;
	}

	@Override
	public void fileLoaded(AsyncFileLoader fileLoader, boolean succ) 
	{
		SNSConfigManager cfgManager = SNSConfigManager.getConfigManager();
		String fileName = (String) fileLoader.getUserData();
		
		// The entry is removed whether or not the download succeeded, and the next one starts, so
		// a failed file is fetched again only if it is queued again.
		downloadTask.remove(fileName);

		isLoading = false;
		startDownload();
	}
	
	@Override
	public void fileLoadingPercent(AsyncFileLoader fileLoader, int percent) 
	{
	
		return;
	}
	
	public int getLevelCount(int blockID)
	{
		String key = String.valueOf(blockID);
		JSONArray arrLvs = dictBlocks.optJSONArray(key);
		// A block with no entries counts as 0.
		if (arrLvs == null) return 0;
		return arrLvs.length();
	}
	
	//for stat
	public void reportToStatLevel(String logData)
	{
		SNSConfigManager snsConfig = SNSConfigManager.getConfigManager();
		String stLinkRoot = snsConfig.getConfigValue("kTopStatLinkRoot");
		String stAppID = snsConfig.getConfigValue("kTopStatAppID");
		
		if (stLinkRoot == null || stLinkRoot.length() < 10 || stAppID == null || stAppID.length() < 2)
		{
			snsConfig.logErrorInfo("sendLevelStats invalid link: " + stLinkRoot + " appID:" + stAppID);
			return;
		}
		
		String strReqURL = String.format("%s%s", stLinkRoot, "statFinishLevel.php");
		String stCountry = SNSMiscUtil.getDeviceCountry();
		String stClientVer = snsConfig.getPackageVersion();
		String stUserID = snsConfig.getCurrentUserID();
		String stSubApp = snsConfig.getSubAppID();
		if (stSubApp == null) stSubApp = "0";
		
		// Debug builds mark the report as coming from a test user.
		String isTestUser = SNSConfigManager.DEBUG_MODE ? "1" : "0";
		
		RequestParams params = new RequestParams();
		
		params.put("appID", stAppID);
		params.put("country", stCountry);
		params.put("isTestUser", isTestUser);
		params.put("userID", stUserID);
		params.put("clientVer", stClientVer);
		params.put("subID", stSubApp);
		params.put("osType", "0");
		params.put("data", logData);
		
		AsyncHttpResponseHandlerExt resp = new AsyncHttpResponseHandlerExt()
		{
			@Override
			public void onSuccess(String content)
			{
				SNSConfigManager snsConfig = SNSConfigManager.getConfigManager();
				snsConfig.logErrorInfo("sendLevelStats report success, response:" + content);
			}
			
			@Override
			public void onFailure(Throwable error, String content)
			{
				SNSConfigManager snsConfig = SNSConfigManager.getConfigManager();
				snsConfig.logErrorInfo("sendLevelStats report failed, response:" + content);
			}

			public void onReceiveHeaders(Header[] headers)
			{

			}
		};

		SNSHttpHelper.post(strReqURL, params, resp);
		return;
	}
	
	
	//for stat
	public void reportToStatUnlockEpisode(String logData)
	{
		SNSConfigManager snsConfig = SNSConfigManager.getConfigManager();
		String stLinkRoot = snsConfig.getConfigValue("kTopStatLinkRoot");
		String stAppID = snsConfig.getConfigValue("kTopStatAppID");
		
		if (stLinkRoot == null || stLinkRoot.length() < 10 || stAppID == null || stAppID.length() < 2)
		{
			snsConfig.logErrorInfo("sendLevelStats invalid link: " + stLinkRoot + " appID:" + stAppID);
			return;
		}
		
		String strReqURL = String.format("%s%s", stLinkRoot, "statUnlockEpisode.php");
		String stCountry = SNSMiscUtil.getDeviceCountry();
		String stClientVer = snsConfig.getPackageVersion();
		String stUserID = snsConfig.getCurrentUserID();
		String stSubApp = snsConfig.getSubAppID();
		if (stSubApp == null) stSubApp = "0";
		
		String isTestUser = SNSConfigManager.DEBUG_MODE ? "1" : "0";
		
		RequestParams params = new RequestParams();
		
		params.put("appID", stAppID);
		params.put("country", stCountry);
		params.put("isTestUser", isTestUser);
		params.put("userID", stUserID);
		params.put("clientVer", stClientVer);
		params.put("subID", stSubApp);
		params.put("osType", "0");
		params.put("data", logData);
		
		AsyncHttpResponseHandlerExt resp = new AsyncHttpResponseHandlerExt()
		{
			@Override
			public void onSuccess(String content)
			{
				SNSConfigManager snsConfig = SNSConfigManager.getConfigManager();
				snsConfig.logErrorInfo("sendLevelStats report success, response:" + content);
			}
			
			@Override
			public void onFailure(Throwable error, String content)
			{
				SNSConfigManager snsConfig = SNSConfigManager.getConfigManager();
				snsConfig.logErrorInfo("sendLevelStats report failed, response:" + content);
			}

			public void onReceiveHeaders(Header[] headers)
			{

			}
		};

		SNSHttpHelper.post(strReqURL, params, resp);
		return;
	}
}
