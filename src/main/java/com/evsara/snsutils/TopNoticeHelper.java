/*
 * Fetches in-game notices and cross-game entries from a remote notice server, caches them in a
 * local JSON file, downloads their images and reports clicks. Records live in three JSON maps
 * keyed by id: text or image notices, cross-game entries, and image records that wait for a
 * download. initSession must run first, because it creates the maps, reloads the cache and
 * computes the sync link. Each record from the cache or the server reply passes through
 * addNoticeToList, which files it by type. A finished download moves a record from pending to its
 * final map through addImageNotice. noticeClicked stores the viewed version, grants rewards once
 * and removes plain notices.
 */
package com.evsara.snsutils;

import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopNoticeHelper extends SNSPluginBase {
	
	/**
	 * Lazily created single instance returned by helper().
	 */
	private static TopNoticeHelper _gTopNoticeHelper = null;
    
	private Boolean isInitialized;
	JSONObject pendingNoticeList;
	JSONObject crossGameList;
	JSONObject noticeList;
	String link;
	String imgURLRoot;
	/**
	 * Number of cross-game entries not yet viewed, raised in addImageNotice and lowered in
	 * noticeClicked.
	 */
	int newCrossGameCount;
	/**
	 * Download results for the current image batch; both are reset at the start of each
	 * startLoadNoticeImage call.
	 */
	int failedLoadingImage;
	int succeededLoadingImage;
	
    /**
     * The first call builds the instance and runs init, so every field starts from its empty
     * state.
     */
    public static TopNoticeHelper helper() {
        if (_gTopNoticeHelper == null) {
        	_gTopNoticeHelper = new TopNoticeHelper();
        	_gTopNoticeHelper.init();
        }
        return _gTopNoticeHelper;
    }
    
    TopNoticeHelper() {
    }
    
    /**
     * Leaves the maps and link null, so syncNoticeList and onResumeFromBackground return early
     * until initSession has run.
     */
    public void init() {
		isInitialized = false;
		link = null;
		pendingNoticeList = null;
		crossGameList = null;
		noticeList = null;
		imgURLRoot = null;
		newCrossGameCount = 0;
    }
    
    private String getSyncLink() {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	String link = mgr.getSystemInfoValue("kTopNoticeServer");
    	
    	if (mgr.getUserCountryCode().equals("CN")) {
			String cnServer = mgr.getSystemInfoValue("kTopNoticeServerCN");
			if (cnServer != null && cnServer.length() >= 10) {
				link = cnServer;
			}
    	}
    	return "http://" + link + "/syncNotice.php";
    }
    
    /**
     * A missing file, unparsable JSON or an empty array leaves the maps unchanged. saveFile is
     * false, so reloading does not rewrite the cache it was just read from.
     */
    private void loadLocalNotice() {
    	String filename;
    	JSONArray array;
    	
    	filename = SNSConfigManager.getConfigManager().getDocumentRootPath() + "notice.plist";
    	
    	if (!(new File(filename)).exists()) {
    		return;
    	}
    	
    	try {
        	String text = SNSFileUtil.readTextFromFile(filename);
        	array = new JSONArray(text);
        	
        	if (array.length() == 0) {
        		return;
        	}
        	
        	addNoticeToList(array, true);
        	postNewCrossGameCountChangedNotification();
    	} catch (Exception e) {
    	}    	
    }
    
    /**
     * Compares the version stored for "notice_<id>" with the record's ver as integers. For
     * example, stored "3" and ver "3" give true, and no stored value gives false. A non-numeric
     * ver throws NumberFormatException.
     */
    public Boolean isNoticeViewed(JSONObject notice) {
    	String key = "notice_" + notice.optString("id");
    	String ver = SNSConfigManager.getConfigManager().getNSDefaultValue(key);
    	String newVer = notice.optString("ver");
    	
    	if (ver != null && Integer.parseInt(newVer) == Integer.parseInt(ver)) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Example: id 7 with picVer 2 gives "notice_7_2.png" under the notice image directory.
     */
    public String getImageFilePath(JSONObject rec) {
    	String filename = "notice_" + rec.optString("id") + "_" + rec.optString("picVer") + ".png";
    	return SNSConfigManager.getConfigManager().getNoticeImagePath() + filename;
    }
    
    /**
     * Resolves both paths canonically and accepts the target only if its parent is the notice
     * image directory itself. An id that resolves elsewhere, for example one containing "../",
     * makes startLoadNoticeImage skip that download.
     */
    private boolean isInNoticeImageDir(String path) {
    	try {
    		String root = SNSConfigManager.getConfigManager().getNoticeImagePath();
    		File expectedDir = new File(root + "notice_").getCanonicalFile().getParentFile();
    		File targetDir = new File(path).getCanonicalFile().getParentFile();
    		return expectedDir != null && expectedDir.equals(targetDir);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    /**
     * Needs both the file on disk and the flag that a successful download sets to 1. A file left
     * without the flag counts as not loaded and is downloaded again.
     */
    public Boolean isNoticeImageLoaded(JSONObject rec) {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	String key = "top_notice_img_" + rec.optString("id") + "_" + rec.optString("picVer");
    	String path = getImageFilePath(rec);
    	File file = new File(path);
    	
    	if (!file.exists()) {
    		return false;
    	}
    	if (file.exists() && mgr.getNSDefaultInt(key) == 1) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Types 1 to 3 are counted and every other type is skipped. Only types 1 and 2 are dropped
     * once viewed; type 3 is kept so its viewed state can be checked in addImageNotice. An
     * exception ends the loop, and records already added stay in the maps.
     */
    private void addNoticeToList(JSONArray recs, Boolean saveFile) {
    	
    	try {
    		int count = 0;
    		for (int i = 0; i < recs.length(); i++) {
    			if (!(recs.opt(i) instanceof JSONObject)) {
    				continue;
    			}
    			
    			JSONObject rec = recs.getJSONObject(i);
    			String id = rec.optString("id");
    			int type = rec.optInt("type");
    			
    			// 当前ver已查看过的通知不再加入
    			if ((type == 1 || type == 2) && isNoticeViewed(rec)) {
    				continue;
    			}
    			if (type == 1) {
    				noticeList.putOpt(id, rec);
    				count++;
    			} else if (type == 2 || type == 3) {
    				if (isNoticeImageLoaded(rec)) {
    					addImageNotice(rec);
    				} else {
    					pendingNoticeList.putOpt(id, rec);
    				}
    				count++;
    			}
    		}

    		// The cache is rewritten only when at least one record was accepted.
    		if (saveFile && count > 0) {
    			saveNoticeList();
    		}
    		
    		if (newCrossGameCount > 0) {
    			postNewCrossGameCountChangedNotification();
    		}
    	} catch (Exception e) {
    	}
    }
    
    /**
     * Type is parsed from its string form, so a missing type throws and the record is not added.
     */
    private void addImageNotice(JSONObject rec) {
		try {
			int type = Integer.parseInt(rec.optString("type"));
			String id = rec.optString("id");
			if (type == 2) {
				noticeList.putOpt(id, rec);
			}
			// A cross-game entry counts as new when it is unviewed and either has no earlier entry
			// or replaces one that was viewed. Example: the stored entry was viewed at ver 1 and
			// the incoming one has ver 2, so the count rises by one.
			if (type == 3) {
				if (!isNoticeViewed(rec)) {
					JSONObject existingRec = crossGameList.optJSONObject(id);
					if (existingRec == null) {
						newCrossGameCount++;
					} else if (isNoticeViewed(existingRec)) {
						newCrossGameCount++;
					}
				}
				crossGameList.putOpt(id, rec);
			}
    	} catch (Exception e) {
    	}
    }
    
    /**
     * Writes pending, notice and cross-game records into one array. On reload, addNoticeToList
     * sorts them again by type and image state, so the order does not matter.
     */
    private void saveNoticeList() {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	
    	JSONArray array = new JSONArray();
    	if (pendingNoticeList.length() > 0) {
    		getArrayFromDict(array, pendingNoticeList);
    	}
    	if (noticeList.length() > 0) {
    		getArrayFromDict(array, noticeList);
    	}
    	if (crossGameList.length() > 0) {
    		getArrayFromDict(array, crossGameList);
    	}
    	
    	String filename = mgr.getDocumentRootPath() + "notice.plist";
    	String text = array.toString();
    	SNSFileUtil.writeTextToFile(filename, text);
    }
    
	private void getArrayFromDict(JSONArray array, JSONObject objects) {
    	
    	Iterator<String> it = objects.keys();
		while (it.hasNext()) {
			String key = it.next();
			JSONObject object = objects.optJSONObject(key);
			array.put(object);
		}
    }
	
	/**
	 * The maps must exist before loadLocalNotice, because addNoticeToList writes into them. The
	 * guard keeps a second call from discarding them.
	 */
	public void initSession() {
		Log.i("kestrel", "kestrel tonotice initSession");
		if (isInitialized) {
			return;
		}
		isInitialized = true;
		this.pendingNoticeList = new JSONObject();
		this.crossGameList = new JSONObject();
		this.noticeList = new JSONObject();
		
		loadLocalNotice();

		this.link = getSyncLink();
		this.imgURLRoot = SNSConfigManager.getConfigManager().getNSDefaultValue("noticeImageRoot");

		syncNoticeList();
	}
	
	public void onResumeFromBackground() {
		syncNoticeList();
	}
	
	/**
	 * Sends device, user and progress data together with the last stored noticeVer, which defaults
	 * to "0".
	 */
	private void syncNoticeList() {
		if (link == null) {
			return;
		}
		
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();

		String subID = mgr.getSystemInfoValue("kSubAppID");
		if (subID == null) {
			subID = "0";
		}
		
		int level = 0;
		int pay = 0;
		if (mgr.getGameDataListener() != null) {
			level = mgr.getGameDataListener().getGameResource(SNSGameDataListener.GAME_RESOURCE_TYPE_LEVEL);
			pay = mgr.getGameDataListener().getGameResource(8);
		}
		
		String noticeVer = mgr.getNSDefaultValue("noticeVer");
		if (noticeVer == null) {
			noticeVer = "0";
		}
		
        RequestParams params = new RequestParams();
        params.put("appID", mgr.getTopAppID());
        params.put("uid", mgr.getCurrentUserID());
        params.put("device", SNSMiscUtil.getDeviceModel());
        params.put("osType", "0");
        params.put("country", SNSMiscUtil.getDeviceCountry());
        params.put("lang", mgr.getLanguageEnv());
        params.put("cVer", mgr.getPackageVersion());
        params.put("subID", subID);
        params.put("osVer", SNSMiscUtil.getOSVersion());
        params.put("package", mgr.getPackageID());
        params.put("level", String.format("%d", level));
        params.put("pay", String.format("%d", pay));
        params.put("noticeVer", noticeVer);
        params.put("test", SNSConfigManager.DEBUG_MODE ? "1" : "0");
        
        Log.i("kestrel", "kestrel syncNoticeList = " + link + "?" + params.toString());
        
		SNSHttpHelper.get(link, params, new AsyncHttpResponseHandlerExt() {
			@Override
			public void onSuccess(String content) {
				if (content == null || content.length() == 0) {
					return;
				}
				try {
					JSONObject reply = new JSONObject(content);
					int result = Integer.parseInt(reply.optString("success"));
					JSONArray recs = reply.optJSONArray("recs");
					// A failed result or an empty recs list still starts downloads, so pending
					// records reloaded from the cache are retried.
					if (result != 1 || recs == null || recs.length() == 0) {
						startLoadNoticeImage();
						return;
					}
					
					String imgURL = reply.optString("imgRoot");
					// The image root is replaced and stored only when the reply supplies one
					// longer than 10 characters.
					if (imgURL != null && imgURL.length() > 10) {
						imgURLRoot = imgURL;
						mgr.setNSDefaultValue("noticeImageRoot", imgURLRoot);
					}
					
					String noticeVer = reply.optString("noticeVer");
					mgr.setNSDefaultValue("noticeVer", noticeVer);
					
					addNoticeToList(reply.optJSONArray("recs"), true);
					startLoadNoticeImage();
					postNewCrossGameCountChangedNotification();
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}
	
	public JSONObject getNoticeList() {
		return noticeList;
	}
	
	public JSONObject getCrossGameList() {
		return crossGameList;
	}
	
	public int getNoticeCount() {
		return noticeList.length();
	}
	
	public int getCrossGameCount() {
		return crossGameList.length();
	}
	
	public int getCrossNewGameCount() {
		return newCrossGameCount;
	}
	
	/**
	 * Checks the viewed state before the version is stored below; after that store, isNoticeViewed
	 * would already be true and the count could not drop.
	 */
	public void noticeClicked(JSONObject rec) {
    	int type = Integer.parseInt(rec.optString("type"));
    	String id = rec.optString("id");
    	String key = "notice_" + id;
    	
    	if (type == 3) {
    		if (newCrossGameCount > 0 && !isNoticeViewed(rec)) {
    			newCrossGameCount--;
        		postNewCrossGameCountChangedNotification();
    		}
    	}
    	
    	final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	String oldVer = mgr.getNSDefaultValue(key);
    	// Rewards are granted only if no version was ever stored for this id, so a later version
    	// of the same notice grants nothing. coin and gem must be numeric strings, or parseInt
    	// throws to the caller.
    	if (oldVer == null || oldVer.length() == 0) {
    		String coin = rec.optString("coin");
    		String gem = rec.optString("gem");
    		final int coinInt = Integer.parseInt(coin);
    		final int gemInt = Integer.parseInt(gem);
    		
    		if (coinInt > 0 || gemInt > 0) {
            	// Resource changes run on the game's GL thread, not on the caller's thread.
            	mgr.getGameDataListener().runOnGLThread(new Runnable() {
            		@Override
            		public void run() {
            			mgr.getGameDataListener().addGameResource(SNSGameDataListener.GAME_RESOURCE_TYPE_COIN, coinInt);
            			mgr.getGameDataListener().addGameResource(SNSGameDataListener.GAME_RESOURCE_TYPE_LEAF, gemInt);
            		}
            	});
    		}
    	}
    	
    	mgr.setNSDefaultValue(key, rec.optString("ver"));
    	
    	// Plain and image notices leave the list once clicked. Cross-game entries stay in their
    	// list.
    	if (type == 1 || type == 2) {
    		noticeList.remove(id);
    		saveNoticeList();
    		postNewCrossGameCountChangedNotification();
    	}
    	
    	mgr.openURLByBrowser(rec.optString("url"));
	}
	
	private void postNewCrossGameCountChangedNotification() {
        SNSConfigManager.getConfigManager().getGameDataListener().postNewCrossGameCountChangedNotification();
	}
	
	/**
	 * Each pending record is downloaded from imgURLRoot + picVer + "/" + id + "_general_hd.png".
	 * For example, id 7 with picVer 2 gives the root plus "2/7_general_hd.png".
	 */
	private void startLoadNoticeImage() {
		if (pendingNoticeList.length() == 0) {
			return;
		}
		
		failedLoadingImage = 0;
		succeededLoadingImage = 0;
		
		JSONArray array = pendingNoticeList.names();
		try {
			for (int i = 0; i < array.length(); i++) {
				String id = array.getString(i);
				final String idStr = id;
				final JSONObject rec = pendingNoticeList.optJSONObject(id);
				if (rec == null) {
					continue;
				}
				
				String picVer = rec.optString("picVer");
				String url = imgURLRoot + picVer + "/" + id + "_general_hd.png";
				String destPath = getImageFilePath(rec);
				if (!isInNoticeImageDir(destPath)) {
					continue;
				}
				SNSFileUtil.downloadFile(url, destPath, new SNSFBFuncCallback() {
	
					@Override
					public void onFuncCompleted(Object result, Object loaded) {
						// The callback reports "0" for a failed download; the record then stays
						// pending for the next batch.
						if (Integer.parseInt((String) loaded) == 0) {
							failedLoadingImage++;
							postNewCrossGameCountChangedNotification();
							return;
						}
						
						succeededLoadingImage++;
						
						addImageNotice(rec);
						pendingNoticeList.remove(idStr);
						// The cache is saved once every remaining pending record is a failure and
						// at least one download succeeded. Example: with 3 pending, one failure
						// and two successes, after the last success 1 pending equals 1 failed, so
						// the list is saved.
						if (pendingNoticeList.length() == failedLoadingImage && succeededLoadingImage > 0) {
							saveNoticeList();
						}
						// Sets the flag that isNoticeImageLoaded checks, so this image is not
						// downloaded again.
						String key = "top_notice_img_" + rec.optString("id") + "_" + rec.optString("picVer");
						SNSConfigManager.getConfigManager().setNSDefaultInt(key, 1);
						postNewCrossGameCountChangedNotification();
					}
					
				});
			}
		} catch (Exception e) {
			
		}
	}
	
    private void showPopupNotice() {
    }
	
    public void addRestaurantNotice() {
    	
    }
    
    private void popupNoticeClosed() {
    }
    
    private void showCrossGame() {
    	
    }
}
