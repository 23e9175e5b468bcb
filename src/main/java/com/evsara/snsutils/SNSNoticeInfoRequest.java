/*
 * Downloads notice images named in the "noticeInfo" config and reports notice actions to the game
 * server. start turns notices of type 2, 4 and 5 whose local image is missing into file entries,
 * and loadRemoteFiles queues them into downloadTask. startDownload fetches the head of the queue
 * through an AsyncFileLoader that calls back into fileLoaded. fileLoaded stores the version, drops
 * the head and starts the next, so downloads run one at a time. Queue and flags live on the shared
 * instance, and stopDownload halts processing through a static flag.
 */
package com.evsara.snsutils;

import com.loopj.android.http.RequestParams;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSNoticeInfoRequest implements AsyncFileLoader.FileLoaderCallback
{
    /**
     * Lazily created shared instance; the queue and isLoading live on it, so callers share one
     * queue only by going through getSNSNoticeInfoRequest rather than the public constructor.
     */
    private static SNSNoticeInfoRequest request = null;
    
    public interface  SNSLoadItemsListener
    {
        abstract void fileLoadingPercent(String fileName, int percent); 
    }
    
    static JSONObject remoteFilesObj = new JSONObject();
    String respHash = null;
    private final String kItemFileVerKey = "itemVer";
    private JSONArray itemFiles = null;
    /**
     * Queue of objects with fileName, remoteVersion and localFileName; while isLoading is true,
     * index 0 is the file being downloaded.
     */
    private JSONArray downloadTask = new JSONArray();
    private boolean isLoading = false;
    /**
     * Static, so stopDownload affects every instance of this class; nothing in this class sets it
     * back to false.
     */
    private static boolean stopLoading = false;
    private String localFileRoot = null;
    private String remoteURLRoot = null;
    
    public SNSNoticeInfoRequest()
    {
    }

    public static SNSNoticeInfoRequest getSNSNoticeInfoRequest()
    {
        if(request == null)
            request = new SNSNoticeInfoRequest();
        return request;
    }
    
    public void start()
    {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        // The value must be a JSON array of notice objects; if it is absent, empty or unparsable,
        // notices stays null and start queues nothing.
        String infoData = mgr.getConfigValue("noticeInfo");
        
        JSONArray notices = null;
        if(infoData != null && infoData.length() > 0)
        {
            try
            {
                notices = new JSONArray(infoData);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        
        if(notices == null)
            return;
        
        JSONArray files = new JSONArray();
        for(int i = 0; i < notices.length(); i++)
        {
            JSONObject pic = notices.optJSONObject(i);
            if(pic == null)
                continue;
            
            // optInt gives 0 for a missing type, so such entries match neither branch and are
            // skipped.
            int type = pic.optInt("type");
            if(type == 2) //小图
            {
                int id = pic.optInt("id");
                int ver = pic.optInt("picVer");
                String localName = mgr.getLocalNoticeImageFileName(id, ver);
                String fullPath = mgr.getNoticeImagePath() + "/" + localName;
                File f = new File(fullPath);
                if(f.exists())
                    continue;
                
                String fileName = pic.optString("picSmall");
                // optString returns an empty string for a missing picSmall, which this check
                // rejects along with any name under four characters.
                if (fileName == null || fileName.length() < 4)
                    continue;
                
                JSONObject fileObj = new JSONObject();
                try
                {
                    fileObj.put("fileName", fileName);
                    fileObj.put("remoteVersion", ver);
                    fileObj.put("localFileName", localName);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                files.put(fileObj);
            }
            
            if(type == 4 || type == 5)
            {
                int id = pic.optInt("id");
                int ver = pic.optInt("picVer");
                String strCountry = mgr.getNoticeCountryCode(pic.optString("country"));
                String localName = mgr.getLocalNoticeImageFileName(id, ver, strCountry);
                String fullPath = mgr.getNoticeImagePath() + "/" + localName;
                File f = new File(fullPath);
                if(f.exists())
                    continue;
                
                // Types 4 and 5 use a per-country image, e.g. id 12, country code "us" and picExt
                // "png" give the remote name "12-us.png".
                String fileName = id + "-" + strCountry + "." + pic.optString("picExt");
                if (fileName == null || fileName.length() < 4)
                    continue;
                
                JSONObject fileObj = new JSONObject();
                try
                {
                    fileObj.put("fileName", fileName);
                    fileObj.put("remoteVersion", ver);
                    fileObj.put("localFileName", localName);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                files.put(fileObj);
            }            
        }
        // Each entry collected here has no local file, so loadRemoteFiles queues all of them.
        loadRemoteFiles(files);
    }
    
    /**
     * Sets the local and remote roots that startDownload later reads, then queues each entry whose
     * local file is missing or whose stored version differs from remoteVersion. It always returns
     * true.
     */
    public boolean loadRemoteFiles(JSONArray files)
    {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        localFileRoot = mgr.getNoticeImagePath();
        remoteURLRoot = mgr.getImageServerURL() + "notice";
        
        for(int i = 0; i < files.length(); i++)
        {
            JSONObject fileObj = files.optJSONObject(i);
            if(fileObj == null)
                continue;
            
            boolean shouldLoad = false;
            String fileName = fileObj.optString("fileName");
            int remoteVersion = fileObj.optInt("remoteVersion");
            String localName = fileObj.optString("localFileName");
            // Version record keyed by remote name, e.g. "remoteNoticeFileVer-12-us.png";
            // fileLoaded writes it after a successful download.
            String localVerKey = "remoteNoticeFileVer-" + fileName;
            String localFullPath = mgr.getNoticeImagePath() + "/" + localName;
            File f = new File(localFullPath);
            if(f.exists())
            {
                int localVer = mgr.getNSDefaultInt(localVerKey);
                if(localVer != remoteVersion)
                {
                    shouldLoad = true;
                    mgr.logErrorInfo(fileName + ": localVer=" + localVer +
                            " remoteVer:" + remoteVersion);
                }
            }
            else
            {
                shouldLoad = true;
                int localVer = mgr.getNSDefaultInt(localVerKey);
                mgr.logErrorInfo("local file " + localFullPath + " not exist, start loading: localVer=" + localVer +
                        " remoteVer:" + remoteVersion);
            }
            
            if(shouldLoad)
            {
                pushToLoadingTask(fileObj);
            }        
        }
        
        return true;
    }
    
    /**
     * Appends and tries to start; while a download runs, startDownload returns at once and the
     * item waits for fileLoaded to reach it.
     */
    public void pushToLoadingTask(JSONObject fileObj)
    {
        if(fileObj == null)
            return;
        
        if(downloadTask == null)
            downloadTask = new JSONArray();
        
        try
        {
            downloadTask.put(fileObj);
            startDownload();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public static void stopDownload()
    {
        stopLoading = true;
    }
    
    /**
     * Reads but does not remove the queue head, so fileLoaded can drop it as index 0. The version
     * goes into the query string, e.g. the image server URL plus "notice/12-us.png?v=3".
     */
    private void startDownload()
    {
        if(stopLoading)
            return;
        
        if(isLoading)
            return;
        
        if(downloadTask == null || downloadTask.length() == 0)
            return;
        
        isLoading = true;
        JSONObject fileObj = downloadTask.optJSONObject(0);
        String fileName = fileObj.optString("fileName");
        String localFileName = fileObj.optString("localFileName");
        int remoteVersion = fileObj.optInt("remoteVersion");
        String remoteUrl = remoteURLRoot + "/" + fileName + "?v=" + remoteVersion;
        String localFileFullName = localFileRoot + "/" + localFileName;
        AsyncFileLoader loader = new AsyncFileLoader(remoteUrl, localFileFullName, this); 
        loader.setUserData(fileObj);
        loader.load();
    }

    @Override
    public void fileLoaded(AsyncFileLoader loader, boolean success)
    {
        // After stopDownload this returns before clearing isLoading, so no later call can start
        // another download.
        if(stopLoading)
            return;
        
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        JSONObject fileObj = (JSONObject)loader.getUserData();
        if(success)
        {
            int remoteVer = 0;
            if(fileObj != null)
                remoteVer = fileObj.optInt("remoteVersion");
            
            String localVerKey = "remoteNoticeFileVer-" + fileObj.optString("fileName");            
            mgr.setNSDefaultInt(localVerKey, remoteVer);
            mgr.logErrorInfo("set " + localVerKey + ":" + remoteVer);
        }
        
        isLoading = false;
        
        //remove first element
        JSONArray tasks = new JSONArray();
        // Rebuilds the queue without index 0; a failed download is dropped the same way, with no
        // version stored and no retry in this pass.
        for(int i = 1; i < downloadTask.length(); i++)
            tasks.put(downloadTask.opt(i));
        
        downloadTask = tasks;
        startDownload();
    }

    @Override
    public void fileLoadingPercent(AsyncFileLoader loader, int percent)
    {
    }

    
    /**
     * Posts the notice ID and action with user, device and version fields to noticeReport.php on
     * the game server. A failure is ignored and a success body is only logged; mgr is final
     * because the handler reads it.
     */
    public void reportNoticeRequest(String  msgID , String tagAction){
    	final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	RequestParams params = new RequestParams();
    	String hmac  = mgr.getLocalMacAddress();
    	String userID = mgr.getCurrentUserID();
    	String serverUrl = mgr.getGameServerURL();
    	String ver = mgr.getPackageVersion();
    	String subID = mgr.getSubAppID();
    	
    	params.put("noticeID", msgID);
    	params.put("actionType",  tagAction);
    	params.put("userID", userID);
    	params.put("udid", "");
    	params.put("hmac", hmac);
    	params.put("country",  mgr.getOriginalCountryCode());
    	String devModel = SNSMiscUtil.getDeviceModel();
    	params.put("devModel", devModel);
    	params.put("clientVer", ver);
    	params.put("osType",  "0");
    	params.put("osVer", "0");
    	params.put("subID", subID);
    	String requestUrl = serverUrl + "noticeReport.php"; 
    	
    	SNSHttpHelper.post(requestUrl, params, new AsyncHttpResponseHandlerExt(){
			@Override
			public void onFailure(Throwable error, String content) {
			}

			@Override
			public void onSuccess(String content) {
				mgr.logErrorInfo(content);
			}
    	});
    }
}
