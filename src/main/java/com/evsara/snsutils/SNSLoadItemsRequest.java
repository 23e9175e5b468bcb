/*
 * Fetches item configuration from the game server and keeps downloaded resource files in step with
 * server versions. start compares stored versions and, when needed, sends a GET to getItemList.php
 * with this object as the handler. onSuccess writes each expected config file with a "_new" suffix
 * and passes the remote file list to loadRemoteFiles. loadRemoteFiles filters that list and queues
 * files in downloadTask. Downloads run one at a time: startDownload takes the first queued name,
 * and fileLoaded stores its version, removes it from the queue and starts the next one. The static
 * remoteFilesObj and stopLoading flag are shared by every instance.
 */
package com.evsara.snsutils;

import com.loopj.android.http.RequestParams;
import com.evsara.apphelper.SNSGameHelper;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSLoadItemsRequest extends AsyncHttpResponseHandlerExt implements CopyOfAsyncFileLoader.FileLoaderCallback {
    /**
     * Shared instance, created on the first call to getSNSLoadItemsRequest.
     */
    private static SNSLoadItemsRequest request;
    /**
     * Maps a file ID to {fileName, remoteVer}. Entries are added in loadRemoteFiles. fileLoaded
     * reads it to find versions for files that were not queued, and fileLoadingPercent reads it to
     * map a file name back to its ID.
     */
    static JSONObject remoteFilesObj = new JSONObject();
    private SNSLoadItemsListener listener = null;
    private SNSApplicationListener appDelegate = null;
    /**
     * Once set by stopDownload, startDownload begins nothing new and both loader callbacks return
     * at once.
     */
    private static boolean stopLoading = false;
    /**
     * Filled from the Sg-Hash-Info response header in onReceiveHeaders.
     */
    String respHash = null;
    private JSONArray itemFiles = null;
    /**
     * Download queue that maps a relative file name to its version. Pushing a name that is already
     * queued overwrites its version instead of adding a second entry.
     */
    private JSONObject downloadTask = new JSONObject();
    /**
     * True while one download is in flight, so startDownload never runs two at once.
     */
    private boolean isLoading = false;
    private String localFileRoot = null;
    private String remoteURLRoot = null;
    private final String kItemFileVerKey = "itemVer";
    
    public SNSLoadItemsRequest() {
        
    }
    public static SNSLoadItemsRequest getSNSLoadItemsRequest() {
        if (request == null) {
            request = new SNSLoadItemsRequest();
        }
        return request;
    }
    
    public void setSNSLoadItemsListener(SNSLoadItemsListener listener) {
        this.listener = listener;
    }
    
    public void setAppDelegate(SNSApplicationListener l) {
           appDelegate = l;
    }
    
    /**
     * Returns early, reporting completion, when the cached item data is current. For example, with
     * kDownloadItemRequired 0, a server version of 5 and a local version "itemVerLocal-<lang>" of
     * 5, no request is made. A local version of 0 always triggers a request.
     */
    public void start(SNSApplicationListener l) {
        setAppDelegate(l);
        SNSConfigManager config = SNSConfigManager.getConfigManager();
        
        int serverVer = config.getConfigInt(kItemFileVerKey);
        int localVer = config.getConfigInt(kItemFileVerKey + "Local-" + SNSMiscUtil.getDeviceLanguage());
        
        int downloadRequired = config.getNSDefaultInt("kDownloadItemRequired");
        
        if(downloadRequired == 0 && (serverVer == localVer && localVer > 0)) {
            loadSucceed();
            return;
        }
        
        this.itemFiles = config.getRemoteConfigFileNames();
        
        // With no config file names there is nothing to fetch, so this counts as a success.
        if(this.itemFiles == null || this.itemFiles.length() == 0) {
            loadSucceed();
            return;
        }
            
        String reqURL = null;
        RequestParams params = null;
        
        int requestVer = 0;
        // When a download is required (flag 1), version 0 is sent, presumably so the server
        // returns everything. Otherwise the local version is sent, so a local version of 3 sends
        // itemVer=3.
        if(downloadRequired != 1) 
            requestVer = localVer;
        String userID = config.getCurrentUserID();
        
        reqURL =config.getGameServerURL() + "getItemList.php";
        config.logErrorInfo("request url:" + reqURL);
        params = new RequestParams();
        params.put(kItemFileVerKey, String.valueOf(requestVer));
        params.put("userID", userID);
        config.logErrorInfo(params.toString());
        
        // The request is asynchronous, and its result arrives later in onSuccess or onFailure.
        SNSHttpHelper.get(reqURL, params, this);
        
    }
    
    /**
     * Success and failure report completion to the server helper in the same way.
     */
    private void loadSucceed() {
        SNSServerHelper.getHelper().loadFinished();
    }
    
    private void loadFailed() {
        SNSServerHelper.getHelper().loadFinished();
    }
    
    @Override
	public void onSuccess(String response) {
        SNSConfigManager config = SNSConfigManager.getConfigManager();
        try {
            JSONObject resp = new JSONObject(response);
            
            // The response must carry itemVer; a response without it is treated as a failed load.
            String itemVer = resp.optString(kItemFileVerKey, null);
            
            if(itemVer == null) {
                config.logErrorInfo("invalid response of getItemList.php: \n" + response);
                
                loadFailed();
                return;
            }
            
            String configPath = config.getConfigPath();
            
            // For each expected file, the response holds an array under that file's name. A
            // missing or empty array is logged and skipped without failing the load. Other files
            // are written to "<name>_new" after addHashToSaveData adds its hash.
            for(int i = 0; i < this.itemFiles.length(); i++) {
                String fileName = this.itemFiles.optString(i);
                
                JSONArray fileContent = resp.optJSONArray(fileName);
                if(fileContent == null || fileContent.length() == 0) {
                    config.logErrorInfo(fileName + " not exists!");
                    continue;
                }
                
                // Field lists arrive under "<name>_fields" and are stored as a default only when
                // they are present and non-empty.
                String dicName = fileName + "_fields";
                JSONArray fields = resp.optJSONArray(dicName);
                if(fields != null && fields.length() > 0)
                    config.setNSDefaultValue(dicName, fields.toString());
                
                config.getSystemInfoDict("kConfigFileField-" + fileName);
                
                String filePath = configPath + "/" + fileName + "_new";
                
                boolean ret = SNSFileUtil.writeTextToFile(filePath, config.addHashToSaveData(fileContent.toString()));
                
                config.logErrorInfo("save to " + filePath + " res:" + ret);
            }
            
            //load remote files
            JSONArray remoteFiles = resp.optJSONArray("item_remotefiles");
            // The list is queued for download first, then saved as {"item_remotefiles": [...]},
            // and then appDelegate reloads the config files. appDelegate must already have been
            // set, normally by start.
            if(remoteFiles != null && remoteFiles.length() > 0) {
                loadRemoteFiles(remoteFiles);
                String filePath = configPath + "/item_remotefiles";
                
                boolean ret = SNSFileUtil.writeTextToFile(filePath,
                        config.addHashToSaveData("{\"item_remotefiles\":" + remoteFiles.toString() + "}"));
                
                config.logErrorInfo("save to " + filePath + " res:" + ret);
                
                appDelegate.loadConfigFiles();
            }
            
            // If loadRemoteFiles threw, this line is never reached. The local version then stays
            // unchanged, and the next start asks for the data again. Any "_new" files already
            // written remain on disk.
            config.setConfigInt(kItemFileVerKey + "Local-" + SNSMiscUtil.getDeviceLanguage(), resp.optInt(kItemFileVerKey));
            // When a download is required, this method reports no completion itself.
            if(config.getNSDefaultInt("kDownloadItemRequired") == 0)
                loadSucceed();
        } catch(Exception e) {
            // Any exception ends up here and is treated as a failure. This includes an invalid
            // JSON body, or a NumberFormatException thrown by Integer.parseInt inside
            // loadRemoteFiles.
            config.logErrorInfo("failed to parse response of getItemList: \n" + response);
            config.logException(e);
            loadFailed();
        }
}

	/**
	 * Chooses a platform-specific file name for each entry, applies filters for language, sub-app
	 * ID and app version, and then either records the entry as manual or queues it. It returns
	 * true whenever it returns normally; exceptions pass through to the caller.
	 */
	public boolean loadRemoteFiles(JSONArray files) {
        SNSConfigManager config = SNSConfigManager.getConfigManager();
        String deviceLang = SNSMiscUtil.getDeviceLanguage();
        
        String subAppID = config.getSubAppID();
        
        String language = config.getGameDataListener().getGameConfigParam(4);
        // When game config parameter 4 is "2" and the sub-app ID is one of the three listed
        // values, the ID is matched as "0" in the filters below.
        if(language != null && language.equals("2")) {
            if(subAppID != null && (subAppID.equals("60") || subAppID.equals("61") || subAppID.equals("62")))
                subAppID = "0";
        } 
        
        // These roots are kept in fields so that later calls to startDownload and
        // downloadRemoteFileManual reuse them.
        this.localFileRoot = config.getItemImagePath();
        this.remoteURLRoot = config.getImageServerURL() + "general";
        
        for(int i = 0; i < files.length(); i++) {
			
            JSONObject tempDic = files.optJSONObject(i);
            if(tempDic == null)
                continue;
                
            // The name is taken from RemoteFileAndroid, falling back to RemoteFile. When HD
            // resources are used, it is replaced by the iPadRemoteFile or iPad3RemoteFile value
            // even if that value is empty.
            String remoteFile = tempDic.optString("RemoteFileAndroid");
            String fileID = tempDic.optString("ID");
            
            if(remoteFile == null || remoteFile.length() == 0) 
                remoteFile = tempDic.optString("RemoteFile");
			
            if(config.isUseHDResource()) {
                String language_type = config.getGameDataListener().getGameConfigParam(4);
                if(language_type != null && language_type.equals("1")) 
                    remoteFile = tempDic.optString("iPadRemoteFile");
                else
                    remoteFile = tempDic.optString("iPad3RemoteFile");
            }
            
            // An empty name, or a name with a ".." segment, is skipped, so every download path
            // stays under localFileRoot.
            if(remoteFile == null || remoteFile.length() == 0 || !isRelativeFileName(remoteFile))
                continue;
            
            // There are four comma-separated filters: lang and subID are include lists, and exLang
            // and excludeSubID are exclude lists. An empty value does not filter. For example,
            // lang "en,fr" on a "de" device drops the file. Parts are not trimmed, so "en, fr"
            // yields " fr", which does not match "fr".
            String lanStr =  tempDic.optString("lang");
            boolean filterFile = false;
            
            //filter the file by the language settings
            if(lanStr != null && lanStr.length() > 0) {
                String[] carray = lanStr.split(",");
                if(!SNSStringUtil.stringArrayExists(carray, deviceLang)) 
                    filterFile = true;	
            }
            
            if(!filterFile) {
                lanStr = tempDic.optString("exLang");
                if(lanStr != null && lanStr.length() > 0) {
                    String[] carray = lanStr.split(",");
                    if(SNSStringUtil.stringArrayExists(carray, deviceLang))
                        filterFile = true;	
                
                }
            }
            
            
            if(!filterFile) {
                lanStr =  tempDic.optString("subID");
                
                if(lanStr != null && lanStr.length() > 0) {
                    String[] carray = lanStr.split(",");
                    if(!SNSStringUtil.stringArrayExists(carray, subAppID)) 
                        filterFile = true;	
                    
                }
            }
            
            if(!filterFile) {
                lanStr =  tempDic.optString("excludeSubID");
                
                if(lanStr != null && lanStr.length() > 0) {
                    String[] carray = lanStr.split(",");
                    if(SNSStringUtil.stringArrayExists(carray, subAppID)) 
                        filterFile = true;	
                    
                }
            }
            
            if(filterFile)
                continue;
            
            
            // A missing version string is "" and makes Integer.parseInt throw, which aborts the
            // whole loop. The HD version fields override this value in the same way the HD file
            // names do.
            int remoteVersion = Integer.parseInt(tempDic.optString("RemoteFileVer"));
            
            if(config.isUseHDResource()) {
                String language_type = config.getGameDataListener().getGameConfigParam(4);
                if(language_type != null && language_type.equals("1")) 
                    remoteVersion = Integer.parseInt(tempDic.optString("iPadRemoteFileVer"));
                else
                    remoteVersion = Integer.parseInt(tempDic.optString("iPad3RemoteFileVer"));
                    
            }
            String verKey = "remoteFileVer-" + remoteFile;
            
            String localFilePath = this.localFileRoot + "/" + remoteFile;
            
            boolean shouldLoadFile = false;
            // Presence is checked on the path with "~" appended. If that file is absent, the file
            // is downloaded whatever version is stored. If it is present, any difference triggers
            // a download: a stored version of 4 against a remote version of 3 still reloads the
            // file.
            File f = new File(localFilePath + "~");
            if(f.exists()) {
                int localFileVer =  config.getNSDefaultInt(verKey);
                
                if(localFileVer != remoteVersion){
					shouldLoadFile = true;
					config.logErrorInfo(remoteFile + ": localVer=" + localFileVer + " remoteVer:" + remoteVersion);
                }
            } else {
                config.logErrorInfo("local file " + localFilePath + " not exist, start loading: localVer=" + config.getNSDefaultInt(verKey) + " remoteVer:" + remoteVersion);
                shouldLoadFile = true;
            }
            
            if(!shouldLoadFile)
                continue;
            
            // The entry is recorded under its ID before the manual and cVerRange checks. Manual
            // and out-of-range files therefore still appear in remoteFilesObj, and a repeated ID
            // overwrites the earlier entry.
            JSONObject fileInfo = new JSONObject();
            try {
                fileInfo.put("fileName", remoteFile);
                fileInfo.put("remoteVer", remoteVersion);
                remoteFilesObj.putOpt(fileID, fileInfo);
            } catch(JSONException e){
 e.printStackTrace(); 
            }
            
            // Manual files are not queued. Their info is stored under "manual-info-<ID>" for a
            // later call to downloadRemoteFileManual.
            if(tempDic.optInt("manual") == 1) {
                config.setNSDefaultValue(String.format("manual-info-%s", fileID), fileInfo.toString());
                continue;
			}
            
            String str = tempDic.optString("cVerRange");
            String[] arr = str.split(":");
            // cVerRange is "min:max", a half-open range compared number by number. With
            // "1.2:1.5", "1.3" passes and "1.5" is skipped, and "1.10" comes after "1.2". An
            // empty value splits to one part and sets no limit.
            if(arr != null && arr.length >= 2) {
                String version = SNSConfigManager.getConfigManager().getPackageVersion();
                if(SNSStringUtil.compareVersions(version, arr[0]) < 0 || SNSStringUtil.compareVersions(version, arr[1]) >= 0)
                    continue;
            }
            
            pushToLoadingTask(remoteFile, remoteVersion);
		}
        
        return true;
    }
    
    @Override
	public void onFailure(Throwable error, String response) {
        SNSConfigManager config = SNSConfigManager.getConfigManager();
        config.logErrorInfo("Failed to request syncSave2.php:" + response);
        
        loadFailed();
    }
    
    /**
     * Matches the header name exactly, including case. If the header appears more than once, the
     * last value wins.
     */
    public void onReceiveHeaders(Header[] headers) {
        SNSConfigManager.getConfigManager();
		for(int i = 0; i < headers.length; i++) {
            Header head = headers[i];
            if(head.getName().compareTo("Sg-Hash-Info") == 0) {
				this.respHash = head.getValue();
            }
        }
    }
    
    /**
     * Splits on both slash kinds and rejects any segment that is exactly "..". For example,
     * "a/../b" is rejected, while "a/..b" passes. A null name is rejected.
     */
    private static boolean isRelativeFileName(String name) {
        if(name == null)
            return false;
        for(String part : name.replace('\\', '/').split("/")) {
            if(part.equals(".."))
                return false;
        }
        return true;
    }
    
    /**
     * Adds or updates the queue entry and then tries to start a download. If a download is already
     * running, the new file waits until fileLoaded moves the queue on.
     */
    public void pushToLoadingTask(String name, int ver) {
        if(name == null || !isRelativeFileName(name)) return;
            
        if(this.downloadTask == null)
            this.downloadTask = new JSONObject();
        try {
            this.downloadTask.put(name, ver);
            startDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void stopDownload() {
        stopLoading = true;
    }
    
    /**
     * isLoading is set before the loader is created, so a call that comes in while this download
     * runs leaves the queue alone.
     */
    private void startDownload() {
        if(stopLoading || this.isLoading)
            return;
        
        if(this.downloadTask == null || this.downloadTask.length() == 0)
            return;
            
            
        this.isLoading = true;
        
        if(this.localFileRoot == null || this.remoteURLRoot == null) {
            this.localFileRoot = SNSConfigManager.getConfigManager().getItemImagePath();
            this.remoteURLRoot = SNSConfigManager.getConfigManager().getImageServerURL() + "general";
        }
        
        // The head of the queue is the first name returned by names(). Its version is appended as
        // a query, so root ".../general", name "a/b.png" and version 7 give
        // ".../general/a/b.png?ver=7".
        String remoteFileName = this.downloadTask.names().optString(0);
        int remoteVer = this.downloadTask.optInt(remoteFileName);
        
        String localFileName = this.localFileRoot + "/" + remoteFileName;
        String remoteName = this.remoteURLRoot + "/" + remoteFileName + "?ver=" + remoteVer;
        
        CopyOfAsyncFileLoader loader = new CopyOfAsyncFileLoader(remoteName, localFileName, this);
        loader.setUserData(remoteFileName);
        loader.load();
        
    }
    
    /**
     * Bypasses the queue and the isLoading flag, and adds no ?ver query. Because the name is not
     * in downloadTask, fileLoaded takes the version from remoteFilesObj and does not advance the
     * queue.
     */
    public void downloadRemoteFileManual(String name, int ver) {
        if(!isRelativeFileName(name))
            return;
        
        if(this.localFileRoot == null || this.remoteURLRoot == null) {
            this.localFileRoot = SNSConfigManager.getConfigManager().getItemImagePath();
            this.remoteURLRoot = SNSConfigManager.getConfigManager().getImageServerURL() + "general";
        }
        
        String localFileName = this.localFileRoot + "/" + name;
        String remoteName = this.remoteURLRoot + "/" + name;
        
        CopyOfAsyncFileLoader loader = new CopyOfAsyncFileLoader(remoteName, localFileName, this);
        loader.setUserData(name);
        loader.load();
    }
    

    @Override
    public void fileLoaded(CopyOfAsyncFileLoader loader, boolean succeed) {
        // Returning here also leaves isLoading set, so no queued download resumes.
        if(stopLoading)
            return;
            
        SNSConfigManager config = SNSConfigManager.getConfigManager();
        String fileName = (String)loader.getUserData();
        
        if(succeed) {
            int version = 0;
            if(this.downloadTask != null && this.downloadTask.has(fileName))
                version = this.downloadTask.optInt(fileName);
            else {
                JSONArray array = remoteFilesObj.names();
                if (array != null) {
                    for (int i = 0; i < array.length(); ++i) {
                        String key = array.optString(i);
                        JSONObject object = remoteFilesObj.optJSONObject(key);
                        if (object.optString("fileName").equals(fileName)) {
                            version = object.optInt("remoteVer");
                            break;
                        }
                    }
                }
            }
            
            String verKey = "remoteFileVer-" + fileName;
            config.setNSDefaultInt(verKey, version);
            
            config.logErrorInfo("set " + verKey + ":" + version);
        }
        
        // Only queued files move the queue forward. isLoading is cleared before startDownload so
        // that the next entry can begin.
        if(this.downloadTask != null && this.downloadTask.has(fileName)) {
            this.isLoading = false;
            this.downloadTask.remove(fileName);
            startDownload();
        }
        
    }
    
    @Override
    public void fileLoadingPercent(CopyOfAsyncFileLoader loader, final int percent) {
        if(stopLoading)
            return;
        final String fileName = (String)loader.getUserData();
		
		if(remoteFilesObj == null)
			return;
        
        final String appKeyword = PackageType.instance().getPackageAppKeyword();
        
		JSONArray array = remoteFilesObj.names();
        if(array == null || array.length() == 0) 
            return;
            
		for(int i=0;i<array.length();++i) {
           final String fileID = array.optString(i);
           JSONObject fileInfo = remoteFilesObj.optJSONObject(fileID);
            
            if(fileInfo.optString("fileName").equals(fileName) &&fileID !=null) {
                // Progress is forwarded only for these two app keywords. The update is posted to
                // the GL thread, and fileID and percent are final so the Runnable can capture
                // them.
                if("restaurant".equals(appKeyword) || "cookingqueen".equals(appKeyword))
                    SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            SNSGameHelper.getHelper().updateDownLoadPercent(fileID, percent);
                        }
                    });
                
                break;
            }
        }
	}
    
    public interface SNSLoadItemsListener {
        public void fileLoadingPercent(String filename, int percent);
    }
}
