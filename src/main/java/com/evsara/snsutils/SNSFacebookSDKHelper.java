/*
 * Wraps the Facebook SDK for login and profile lookup as a lazily created shared instance.
 * initSession initializes the SDK once. login either returns at once when a token, user id and
 * name are all held, or registers callbacks and starts a read-permission login. A successful login
 * triggers a Graph "me" request, whose result is stored in fields and in the config manager's
 * defaults before the game is notified on its GL thread. The hosting activity must forward
 * onActivityResult so the SDK can deliver the login result, and logout drops the current token and
 * stored user info.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;
 
public class SNSFacebookSDKHelper extends SNSPluginBase {

	public static String TAG = "SNSFacebookSDKHelper";
	/**
	 * Shared instance, created on the first getHelper call.
	 */
	static SNSFacebookSDKHelper s_helper;
	
	private boolean mInitialized = false;
	private Activity mContext = null;
	private SNSFBFuncCallback mVideoCallback = null;
	private boolean mVideoLoaded = false;
	private String mAPPID = null;
	private String mInterstitialKey = null;
	private String mVideoKey = null;
	private String mBannerKey = null;
	 
	/**
	 * Login state kept in memory: fbToken is filled on login success or cancel, while the id and
	 * name are filled by requestNewMe.
	 */
	String fbToken = null;
	String fbUserID = null;
	String fbUserName = null;
	CallbackManager callbackManager = null;

	public static SNSFacebookSDKHelper getHelper() {
		if (s_helper == null) {
			s_helper = new SNSFacebookSDKHelper();
		}
		return s_helper;
	}

	/**
	 * Guarded by mInitialized, so repeated calls do nothing.
	 */
	public void initSession(Application application) { 
		if (mInitialized)
			return;
		
		FacebookSdk.sdkInitialize(application.getApplicationContext(), null);
		AppEventsLogger.activateApp(application);
		mInitialized = true;
	}

	public void login(Activity context){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
 		if (accessToken != null) {
			fbToken = accessToken.getToken();	
		}
		
		// All three values must be present to skip login. A token alone, such as one restored
		// without a finished profile request, still starts a new login.
		if (fbToken != null &&
			fbUserID != null && 
			fbUserName != null) {
			return;
		}
		
		// The CallbackManager is created once and reused, and onActivityResult depends on it.
		if (callbackManager == null) 
  			callbackManager = CallbackManager.Factory.create();
 		
        // A callback is registered on every call that gets past the early return.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>(){  
            @Override 
            public void onSuccess(LoginResult result) { 
            	 AccessToken accessToken = result.getAccessToken();
            	 fbToken = accessToken.getToken();	
            	 
            	 result.getRecentlyGrantedPermissions();
				 requestNewMe();
            } 	
  
            @Override 
            public void onCancel() {
            	// A cancel still refreshes fbToken from any current token, but no profile request
            	// is made.
            	AccessToken accessToken = AccessToken.getCurrentAccessToken();
          	 	if (accessToken != null) {
          	 		fbToken =accessToken.getToken();
          	  	}

            	SNSConfigManager.getConfigManager().logErrorInfo("facebook login on cancel.");
            } 

			@Override
			public void onError(FacebookException error) {
				SNSConfigManager.getConfigManager().logErrorInfo(error.toString());
			}  
        });  
        
        LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile", "user_friends"));
	}

	private void requestNewMe() {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
       	// Only id and name are requested, through the fields parameter. On success they and
       	// fbToken are saved under kFBUserID, kFBUserName and kFBSessionToken.
       	final GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
					  @Override
					  public void onCompleted(JSONObject object, GraphResponse response) {
							if (response.getError() == null) {
					            fbUserID = object.optString("id");
					            fbUserName = object.optString("name");
					            
					            mgr.setNSDefaultValue("kFBUserID", fbUserID);
					            mgr.setNSDefaultValue("kFBUserName", fbUserName);
					            mgr.setNSDefaultValue("kFBSessionToken", fbToken);
					            
					            // The game is told of the finished login on its GL thread, only
					            // after the values above are stored.
					            mgr.getGameDataListener().runOnGLThread(new Runnable() {
									@Override
									public void run() {
										SNSConfigManager.getConfigManager().getGameDataListener().onFacebookLoginFinished();
									}
								});
							} else {
								SNSConfigManager.getConfigManager().logErrorInfo("error:" + response.getError().toString());
							}
		                }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        request.executeAsync();
	}


	/**
	 * Returns false when the SDK is not initialized, without reading the token.
	 */
	public boolean isLoggedIn() {
		// if not initialized, just return false.
		if (!FacebookSdk.isInitialized())
			return false;
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null)
			return true;
		else  
			return false;
	}
	
	/**
	 * clearFbUserInfo removes the id, name and kFacebookFeedIcon, but kFBSessionToken and the
	 * in-memory fbToken are left as they are.
	 */
	public void logout() {
		AccessToken.setCurrentAccessToken(null);
		this.clearFbUserInfo();
	}
	
	public void clearFbUserInfo() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.setNSDefaultValue("kFBUserID", null);
		mgr.setNSDefaultValue("kFBUserName", null);
		mgr.setNSDefaultValue("kFacebookFeedIcon", null);
		
		fbUserID = null;
		fbUserName = null;
	}

	/**
	 * callbackManager is created only in login, so this must not be called before login has run.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
