/*
 * Fetches the per-country images of notices of type 4 and 5 listed in the "noticeInfo" config
 * value. start builds a file entry for each such notice with no local image and passes the list to
 * loadRemoteFiles. loadRemoteFiles queues entries whose file is missing or whose stored version is
 * out of date. Downloads run one after another: startDownload hands the queue head to an
 * AsyncFileLoader with this as callback, and fileLoaded records the version and moves on. The
 * singleton and the static stop flag belong to this class alone.
 */
package com.evsara.snsutils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSNoticeLoadRequest implements AsyncFileLoader.FileLoaderCallback
{
    /**
     * Shared instance created on first call to getSNSNoticeLoadRequest; it owns the queue and the
     * isLoading flag.
     */
    private static SNSNoticeLoadRequest request = null;
    
    public interface  SNSLoadItemsListener
    {
        abstract void fileLoadingPercent(String fileName, int percent); 
    }
    
    static JSONObject remoteFilesObj = new JSONObject();
    String respHash = null;
    private final String kItemFileVerKey = "itemVer";
    private JSONArray itemFiles = null;
    private JSONArray downloadTask = new JSONArray();
    private boolean isLoading = false;
    /**
     * Static stop flag shared by all instances of this class; stopDownload sets it and this class
     * never clears it.
     */
    private static boolean stopLoading = false;
    private String localFileRoot = null;
    private String remoteURLRoot = null;
    
    public SNSNoticeLoadRequest()
    {

    }

    public static SNSNoticeLoadRequest getSNSNoticeLoadRequest()
    {
        if(request == null)
            request = new SNSNoticeLoadRequest();
        return request;
    }
    
    public void start()
    {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        // A missing, empty or malformed value leaves notices null, and start returns without
        // loading anything.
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
            
            int type = pic.optInt("type");
            // Only types 4 and 5 are handled; others, including a missing type read as 0, are
            // ignored.
            if( type == 4 || type == 5)
            {
                int id = pic.optInt("id");
                int ver = pic.optInt("picVer");
                String strCountry = mgr.getNoticeCountryCode(pic.optString("country"));
                String localName = mgr.getLocalNoticeImageFileName(id, ver, strCountry);
                String fullPath = mgr.getNoticeImagePath() + "/" + localName;
                File f = new File(fullPath);
                if(f.exists())
                    continue;
                
                // Remote name is id, country and extension, e.g. id 7, country "de", picExt "jpg"
                // give "7-de.jpg". With id 0 and empty country and extension, the result "0-." is
                // shorter than four characters and skipped.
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
        loadRemoteFiles(files);
    }
    
    /**
     * Stores the two root paths that startDownload depends on before anything is queued. The
     * version comparison only matters for entries whose local file already exists, which start
     * never passes.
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
            // Same key that fileLoaded writes, e.g. "remoteNoticeFileVer-7-de.jpg".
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
     * Each push calls startDownload, but the isLoading guard keeps a single loader active.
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
     * Builds the URL from the head entry, e.g. remote root plus "/7-de.jpg?v=2", and the target
     * path under localFileRoot. It leaves the entry in the queue until fileLoaded removes it.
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
        // Once stopped, isLoading stays true and the queue is left as it is.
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
            // Saving remoteVersion lets loadRemoteFiles treat the existing file as current next
            // time.
            mgr.setNSDefaultInt(localVerKey, remoteVer);
            mgr.logErrorInfo("set " + localVerKey + ":" + remoteVer);
        }
        
        isLoading = false;
        
        //remove first element
        JSONArray tasks = new JSONArray();
        // Copies every element after index 0 into a new array, then continues with the next head;
        // a failed file is removed without retry.
        for(int i = 1; i < downloadTask.length(); i++)
            tasks.put(downloadTask.opt(i));
        
        downloadTask = tasks;
        startDownload();
    }

    @Override
    public void fileLoadingPercent(AsyncFileLoader loader, int percent)
    {
    }
        
}
