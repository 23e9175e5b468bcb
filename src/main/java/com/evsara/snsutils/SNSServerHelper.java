/*
 * Coordinates the app's startup and lifecycle with the game server and the installed plugins. A
 * status request begins a chain in which each finished server step calls loadFinished, which reads
 * m_iHelperState, moves it to the next state and starts the next request, until the main activity
 * is launched. Once the game scene is loaded, platform- and package-specific plugins are started
 * by name through SNSConfigManager.callPluginMethod. Background and foreground events save and
 * upload data, schedule notifications, reload the server status and show signed email-link gifts.
 * Cross-promotion launches and popup offers live here too, and all steps share the
 * SNSConfigManager singleton held in mgr.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talrevan.TalreVanSDK;
import com.evsara.apphelper.AlarmReceiver;
import com.evsara.apphelper.SNSGameHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSServerHelper{
	/**
	 * Lazily created process-wide instance; getHelper is the only place that assigns it.
	 */
	static SNSServerHelper gServerHelper = null;
	
	/**
	 * The first call creates the instance and runs init, so the message Handler is bound to the
	 * Looper of the calling thread. That thread must therefore have a Looper, as the main thread
	 * does.
	 */
	public static SNSServerHelper getHelper() {
		if( gServerHelper == null ) {
						
			gServerHelper = new SNSServerHelper();
			gServerHelper.init();			
		}
		
		return gServerHelper;
	}
	
	/**
	 * Salt appended to the MD5 of the gift payload when showEmailLinkPrize recomputes the link
	 * signature.
	 */
	private static final String sigstr = "-sdf28s070etrw3470";
	
	private Activity mainActivity = null;
	private SNSConfigManager mgr = null;
	private SNSApplicationListener appDelegate = null;
	/**
	 * Set once by startGameScene and never cleared here. onApplicationGoesForground does nothing
	 * while it is false.
	 */
	Boolean m_bStarted = false;
	
	boolean getIsGameStarted() {
		return m_bStarted;
	}
	
	/**
	 * Position in the load chain. loadFinished only has branches for LOAD_STATUS, LOAD_SAVE_DATA,
	 * LOAD_ITEMS and RELOAD_STATUS; in any other state it just logs.
	 */
	private int m_iHelperState = STATE_NONE;
	public static final int STATE_NONE = 0;
	public static final int STATE_LOAD_STATUS = 1;
	public static final int STATE_LOAD_SAVE_DATA = 2;
	public static final int STATE_LOAD_ITEMS = 3;
	public static final int STATE_LOAD_LANGUAGE = 4;
	public static final int STATE_SYNC_TIME = 5;
	public static final int STATE_RELOAD_STATUS = 6;
	
	/* ==== load save data ==== */
	
	public void setAppDelegate( SNSApplicationListener appDelegate ) {
		this.appDelegate = appDelegate;
	}
	
	/**
	 * Must run before openApp or onApplicationGoesBackground, which use mainActivity, and before
	 * methods that read mgr.
	 */
	public void setActivity(Activity activity) {
		this.mainActivity = activity;
		mgr = SNSConfigManager.getConfigManager();
		mgr.setContext( activity );
	}
	
	/**
	 * Called once per app launch, before startGame. It counts sessions in the persistent
	 * "playTimes" value and checks the config files.
	 */
	public void initSession(Activity activity) {
		this.mainActivity = activity;
		
		mgr = SNSConfigManager.getConfigManager();
		mgr.setContext( activity );
		
		// A missing value is taken as whatever getNSDefaultInt returns for an unknown key; the
		// count then grows by one per session, e.g. 4 becomes 5.
		int session = mgr.getNSDefaultInt( "playTimes" );
		session++;
		mgr.setNSDefaultInt( "playTimes", session );
		
		// Clears the background force-quit flag, so it only ever lasts until the next session
		// starts.
		if( SNSConfigManager.getConfigManager().getNSDefaultInt("kForceQuitOnBgMode") == 1 ) {
			SNSConfigManager.getConfigManager().setNSDefaultInt("kForceQuitOnBgMode", 0);
		}
		
		// On corrupt config files the session stops after showing the notice; callers are still
		// free to call startGame.
		if( !mgr.verifyAllConfigFiles() ) {
			mgr.showConfigFileCorrupt();
			
			return;
		}
	}
	
	/**
	 * Entering STATE_LOAD_STATUS before the status request starts ensures that its completion,
	 * routed to loadFinished, takes the first branch.
	 */
	public void startGame() {		
		m_iHelperState = STATE_LOAD_STATUS;
		SNSPushService.registPushServiceListener(SNSConfigManager.getConfigManager());
		SNSPushService.actionStart(SNSConfigManager.getConfigManager().getContext());
		new SNSServerStatusRequest().start();
		
		// Check whether crash report is not posted yet
		new SNSCrashReportRequest().start();		
	}
	
	private Handler serverHandler = null;
	/**
	 * The Handler turns any message into a loadFinished call on the thread that owns it. Request
	 * threads can use sendServerHandler to finish a step on that thread.
	 */
	private void init() {
		
		if(serverHandler == null){
			serverHandler = new Handler(){
				
				public void handleMessage(Message msg) {		
					loadFinished();	
				}
			};
		}
	}
	
	/**
	 * Any message works; the handler ignores what and arg fields, so one message means one advance
	 * of the load chain.
	 */
	public void sendServerHandler(){
		serverHandler.sendEmptyMessage(0);		
	}

	/**
	 * Each call advances the state machine by one step. When a step needs no server work, it calls
	 * itself again at once, so one call can pass through several states before returning.
	 */
	public void loadFinished() {
	    mgr = SNSConfigManager.getConfigManager();
	    
	    mgr.logErrorInfo("loadFinished:status=" + m_iHelperState);
	    boolean bToLoadGame = false;
	    // Example: a remote save exists (iNewest is 1). The state becomes LOAD_SAVE_DATA and a
	    // load request starts; its completion comes back here in the next branch.
	    if( m_iHelperState == STATE_LOAD_STATUS ) {
	    	m_iHelperState = STATE_LOAD_SAVE_DATA;
	    	if( PackageType.SNS_DISABLE_GAME_LOADSAVE == 0 ) {
		        int iNewest = mgr.getConfigInt("loadSave");
		        int idOnServer = mgr.getConfigInt("saveID");
		        int idLocal = mgr.getSaveID();
		        int isRecovered = mgr.getConfigInt("kIsRecoveredSaveFile");
		        
		        // Remote data is loaded when the server flags a newest save, or when the server's
		        // save ID is ahead of the local one and the local file was not recovered. For
		        // example, local 3, server 5 and recovered 0 gives a load.
		        if( iNewest > 0 || (idLocal < idOnServer && isRecovered == 0) ) {
		            // Load save
		        	new SNSLoadGameRequest().start();
		        }
		        else {
		        	mgr.logErrorInfo("loadFinished:no need to load remote savedata");
		        	loadFinished();
		        }
	    	}
	    	else {
	    		loadFinished();
	    	}
	    	
	        
	    }
	    else if( m_iHelperState == STATE_LOAD_SAVE_DATA ) {
	    	// The state is set before either path, so the item sync's completion, or the direct
	    	// recursion, lands in the LOAD_ITEMS branch.
	    	m_iHelperState = STATE_LOAD_ITEMS;
	    	// The keyword is compared case-sensitively against three literal values. Any other
	    	// keyword, including null, goes on to the item sync.
	    	if( "Jigsaw".equals(mgr.getGameDataListener().getGameConfigParam(SNSGameDataListener.PARAMTYPE_APP_KEYWORD)) ||  
	    		"restaurant".equals(mgr.getGameDataListener().getGameConfigParam(SNSGameDataListener.PARAMTYPE_APP_KEYWORD)) || 
	    		"cookingqueen".equals(mgr.getGameDataListener().getGameConfigParam(SNSGameDataListener.PARAMTYPE_APP_KEYWORD)) ) {
	    		// Don't load items for this game
	    		loadFinished();
	    	}
	    	else {
		        // renewHelper runs before the sync, so each startup sync runs on a fresh helper
		        // instance.
		        BubbleServiceHelper.renewHelper();		        
		        BubbleServiceHelper.getBubbleServiceHelper().startSyncWithServer();
	        }
	    }else if( m_iHelperState == STATE_LOAD_ITEMS ) {
	    	// End of the startup chain. Resetting to NONE means a stray extra callback does
	    	// nothing here.
	    	m_iHelperState = STATE_NONE;
	    	
	    	bToLoadGame = true;
	    }else if( m_iHelperState == STATE_RELOAD_STATUS ) {
	    	// The foreground reload path, begun by onApplicationGoesForground. It re-checks
	    	// blocking, shows notices and on the two Google platforms re-queries purchases,
	    	// without launching anything.
	    	m_iHelperState = STATE_NONE;
	    	
	    	//Check force update / block
	    	checkForceUpdateOrBlock();
	        
	        // Show in-game notice
	        mgr.showInGameNotice();
	        
	        // Billing errors are only printed, so a failed inventory query never stops the resume
	        // path.
	        if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE ||
	        	SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC ) {
	        	try {		        
	        		SNSGoogleBillingHelper.getHelper().queryInventory();
	        	} catch( Exception e ) {
	        		e.printStackTrace();
	        	}
	        }
	    }

	    // appDelegate must already be set, because it is dereferenced here without a null check.
	    if( bToLoadGame ) {        
	        appDelegate.startMainActivity();
	    }
	}
	
	// Callback function - game loaded
	public void startGameScene() {
		// Only the first call does anything. The flag is set before the force-update check, so a
		// blocked start is not retried by later calls.
		if( m_bStarted ) {
			return;
		}
		
		m_bStarted = true;		
		
		SNSConfigManager.getConfigManager().logErrorInfo("startGameScene");
		
		if( checkForceUpdateOrBlock() ) {			
			return;
		}
		
		// The delegate order matters: config files load first, then the save data, and the scene
		// starts only after both.
		appDelegate.loadConfigFiles();
		appDelegate.loadSaveData();
		
		appDelegate.startGameScene();
	}

	/* ==== At the end of game loading ==== */
	
	public void onGameSceneLoaded( Activity main, Bundle savedInstanceState ) {
		// Runs after the game scene exists. It re-binds the activity, starts plugins chosen by
		// platform, package type and language, and may upload the save.
		Log.i("tester","tester onGameSceneLoaded");
		setActivity(main);
    	new Handler().postDelayed( new Runnable() {
    		public void run() {
    		}
    	}, 8000 );
    	
    	SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper","init", main);    	
    	SNSConfigManager.callPluginMethod("TopNoticeHelper", "helper", "initSession");
    	SNSConfigManager.callPluginMethod("SNSVivoUnionHelper","getHelper", "setActivity",main);
    	// The Google, UC and Google-UC platforms share one block. The other platforms each start
    	// their own billing plugin and, for most of them, the social session and notification
    	// check.
    	if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE || 
    		SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_UC || 
    		SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC) {
    		try {
    			SNSGoogleBillingHelper.getHelper().startGoogleBillingService(main);
    		}catch( Exception e ) {
    			e.printStackTrace();
    		}
    		
    		// Flurry analytics
    		SNSConfigManager.callPluginMethod("SNSFlurryHelper", "getHelper", "initSession", main);
    		
    		if (mgr.getGameDataListener().getLanguageCode().equals("zh")) {    			
        	    SNSConfigManager.callPluginMethod("AdHelperMetaps", "getHelper", "initialize", main);
        	}
    		SNSConfigManager.callPluginMethod("SNSFacebookHelper","getHelper", "startSession",main, savedInstanceState);
    		SNSConfigManager.callPluginMethod("SNSFacebookHelper","getHelper", "checkIncomingNotification" );
    		
    		if( PackageType.instance().getPackageAppKeyword().equals("jellymania") ) {
    			SNSConfigManager.callPluginMethod("SNSiOmniataHelper","getHelper", "initSession", main);
    		}
    	    if( !"ko".equals(SNSGameHelper.getHelper().getLanguageCode()) && !"th".equals(SNSGameHelper.getHelper().getLanguageCode()) ) {
    	    	SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper","getHelper", "initSession", main);
    	    }

    	    SNSConfigManager.callPluginMethod("SNSChartBoostHelper","getHelper", "initSession", main);
    	    SNSConfigManager.callPluginMethod("SNSAdxHelper","getHelper", "initSession", main);
    	    SNSConfigManager.callPluginMethod("SNSAdxHelper","getHelper", "trackLaunch");
        	// Package types 1, 18 and 22 show the free-spin note only when "showMiniGame" is 1.
        	// Type 10 never shows it, and every other type always does.
        	if( PackageType.instance().getPackageType() == 1 || 
        		PackageType.instance().getPackageType() == 18 ||
        		PackageType.instance().getPackageType() == 22 ) {
        		if( mgr.getNSDefaultInt("showMiniGame") == 1) {
            		SNSGameHelper.getHelper().freeSpinNote();
            	}
        	} else if( PackageType.instance().getPackageType() != 10 ) {
        		SNSGameHelper.getHelper().freeSpinNote();
        	}
    		
    	  	if( "ko".equals(mgr.getGameDataListener().getLanguageCode()) ) {
    	  		SNSConfigManager.callPluginMethod("SNSKakaoHelper","getHelper", "initSession", main);
    	  		
    	  		// Start clock alarm
    	  		SNSGameHelper.getHelper().clockRewardNote();
    	  	}
        } else {
    		if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON ) {
    			SNSConfigManager.callPluginMethod("SNSAmazonAdsHelper","getHelper", "init", main);
    			SNSConfigManager.callPluginMethod("SNSFacebookHelper","getHelper", "startSession",main, savedInstanceState);
    			SNSConfigManager.callPluginMethod("SNSFacebookHelper","getHelper", "checkIncomingNotification" );
    		} else if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MM_ALIPAY ) {
    			// This platform gets a two-entry list for SNSMultiIAPBillingHelper, each entry
    			// with a display title and a platform_type code (3, then 2).
    			ArrayList<HashMap<String, Object>> billingList = new ArrayList<HashMap<String, Object>>();
    			HashMap<String, Object> mobileBilling = new HashMap<String, Object>();
    			mobileBilling.put("title", "中国移动手机支付");
    			mobileBilling.put("platform_type", 3);
    			billingList.add(mobileBilling);
    			HashMap<String, Object> alipayBilling = new HashMap<String, Object>();
    			alipayBilling.put("title", "支付宝支付");
    			alipayBilling.put("platform_type", 2);
    			billingList.add(alipayBilling);
    			SNSMultiIAPBillingHelper.getHelper().init( main, billingList );
    			SNSConfigManager.callPluginMethod("SNSMMBillingHelper","getHelper", "init", main);
    		} else if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MM ) {
    			SNSConfigManager.callPluginMethod("SNSMMBillingHelper","getHelper", "init", main);
    		} else if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_CHANGYOU ) {
    			SNSConfigManager.callPluginMethod("SNSFacebookHelper","getHelper", "startSession",main, savedInstanceState);
    			SNSConfigManager.callPluginMethod("SNSFacebookHelper","getHelper", "checkIncomingNotification" );
    			SNSConfigManager.callPluginMethod("SNSCYPayHelper","getHelper", "init", main);
    		} else if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MAXIS ) {
    			SNSConfigManager.callPluginMethod("SNSFacebookHelper","getHelper", "startSession",main, savedInstanceState);
    			SNSConfigManager.callPluginMethod("SNSFacebookHelper","getHelper", "checkIncomingNotification" );
    			SNSMaxisBillingHelper.getHelper().init( main );
    		} else if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MOL ) {
    			SNSConfigManager.callPluginMethod("SNSFacebookHelper","getHelper", "startSession",main, savedInstanceState);
    			SNSConfigManager.callPluginMethod("SNSFacebookHelper","getHelper", "checkIncomingNotification" );
    			SNSConfigManager.callPluginMethod("SNSMolBillingHelper","getHelper", "init", main);
    		} else if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATFTM ) {
    			SNSConfigManager.callPluginMethod("SNSFacebookHelper","getHelper", "startSession",main, savedInstanceState);
    			SNSConfigManager.callPluginMethod("SNSFacebookHelper","getHelper", "checkIncomingNotification" );
    			SNSConfigManager.callPluginMethod("SNSParbatFtmBillingHelper","getHelper", "init",main);
    		} else if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATTHAI ) {
    			SNSConfigManager.callPluginMethod("SNSFacebookHelper","getHelper", "startSession",main, savedInstanceState);
    			SNSConfigManager.callPluginMethod("SNSFacebookHelper","getHelper", "checkIncomingNotification" );
    			SNSConfigManager.callPluginMethod("SNSParbatThaiBillingHelper","getHelper","init", main);
    		}
        }
    	
    	SNSFriendMultiReqsHelper.getHelper();
        
    	//weixin
    	SNSConfigManager.callPluginMethod("WeiXinHelper", "getHelper","initSession",main);
    	
        mgr.showInGameNotice();
        
        // Save upload is skipped when load/save is disabled for the package or when the config
        // sets kDisableUploadSave.
        if( PackageType.SNS_DISABLE_GAME_LOADSAVE == 0 && mgr.getConfigInt("kDisableUploadSave") == 0 ) {
	        int serverSavePeriod = mgr.getGameDataListener().getGameResource(3);
	        
	        int lastSaveDate = mgr.getConfigInt("kLastUploadSaveDate");
	        int todayDate = mgr.getTodayDate();
	        int userStartDate = mgr.getConfigInt("kLastUploadSaveDate");
	        // Uploads when kLastUploadSaveDate is below the game resource 3 value and today's date
	        // is later than kLastUploadSaveDate.
	        if( lastSaveDate < serverSavePeriod && todayDate > userStartDate ) {
	        	// Upload save  
	        	new SNSSaveGameRequest().start();
	        }
        }
        
        // Reports an app open to TalreVanSDK only when the config manager enables it; the same
        // call is repeated on each status reload in onApplicationGoesForground.
        if( mgr.isTalreVanEnabled() ) {
        	TalreVanSDK.reportOpen();
        }
    }
	
	/**
	 * Reads a gift link payload and its signature from persistent storage. It shows the gift at
	 * most once per gift ID and then deletes the stored link.
	 */
	public void showEmailLinkPrize() {
		String gmLinkGift = mgr.getNSDefaultValue("gmLinkGift");
		String gmLinkGiftSig = mgr.getNSDefaultValue("gmLinkGiftSig");
		if( gmLinkGift != null && gmLinkGift.length() > 0 && gmLinkGiftSig != null && gmLinkGiftSig.length() > 0 ) {
			// Check SIG
			String calcSig = MD5Util.getMD5String(String.format( "%s%s", MD5Util.getMD5String(gmLinkGift), sigstr ));
			// The expected signature is MD5(MD5(payload) + sigstr) as a string. If it does not
			// match, nothing happens and the stored link is kept.
			if( gmLinkGiftSig.equals(calcSig) ) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject( gmLinkGift );
				} catch( JSONException e ) {
					e.printStackTrace();
					jsonObject = null;
				}
				// A payload with a from_uid is a gift between users. Without one, it is a gift
				// addressed to this user or device.
				String from_uid = jsonObject.optString("from_uid");
				if( from_uid != null && from_uid.length() > 0 ) {
					String my_uid = mgr.getCurrentUserID();
					if( from_uid.equals(my_uid) ) {
						mgr.logErrorInfo("You can't accept gift from yourself.");
						return;
					}
					else {
						// This is a gift sent from another user
						
						// Write into gmPrize
						JSONObject prize = new JSONObject();
						try {
							prize.put( "hint", jsonObject.optString("hint") );
							prize.put( "coin", 0 );
							prize.put( "leaf", 0 );
							prize.put( "exp", 0 );
							prize.put( "items", "" );
							prize.put( "gid", jsonObject.optString("gid") );
						} catch( JSONException e ) {
							e.printStackTrace();
						}
						
						// Example: type 7 with count "5" becomes items "7:5" and coin 1. Type 1
						// sets coin to "5" and type 3 sets exp to "5". Type 2 leaves every reward
						// at zero and shows only the hint.
						int type = jsonObject.optInt("type");
						String count = jsonObject.optString("count");
						if( type == 1 ) { // coin
							
							try {
								prize.put( "coin", count );
							} catch( JSONException e ) {
								e.printStackTrace();
							}
						}
						else if( type == 2 ) { // leaf
							
						}
						else if( type == 3 ) { // exp
							try {
								prize.put( "exp", count );
							} catch( JSONException e ) {
								e.printStackTrace();
							}
						}
						else { // items
							String item = String.format( "%d:%s", type, count );
							try {
								prize.put( "items", item );
								prize.put( "coin", 1 );
							} catch( JSONException e ) {
								e.printStackTrace();
							}
						}
						
						// Gift IDs already shown are kept as a JSONArray in the game's extra info
						// under "gmLinkGiftIdArray2". A gid found there suppresses the prize.
						String gid = prize.optString("gid");
						SNSGameDataListener gameDataListener = mgr.getGameDataListener();
						JSONArray array;
						Object objArray = gameDataListener.getExtraInfo( "gmLinkGiftIdArray2" );
						boolean showPrize = true;
						// The stored extra info is cast straight to JSONArray, so setExtraInfo
						// must have stored that same type.
						if( objArray != null ) {
							// Passed array
							array = (JSONArray)objArray;
							for( int i = 0; i < array.length(); i++ ) {
								String shownID = array.optString(i);
								if( shownID.equals(gid) ) {
									showPrize = false;
									break;
								}
							}
						}
						else {
							// Create new
							array = new JSONArray();
						}
						
						// Show prize window
						if( showPrize ) {
							mgr.setConfigValue("gmPrize", prize);
					        
							SNSConfigManager.getConfigManager().showInGameNotice();
							
							array.put( gid );
							
							gameDataListener.setExtraInfo( "gmLinkGiftIdArray2", array );
						}
					}
				}
				else {
					String myuid = mgr.getCurrentUserID();
					String linkuid = jsonObject.optString("uid");
					// Check uid match
				
					String myMac = mgr.getLocalMacAddress();
					String linkMac = jsonObject.optString("udid");
					
					// Accepts the link if its uid equals the current user ID and is neither empty
					// nor "0", or if its udid equals the local MAC address.
					if( (linkuid != null && myuid != null && linkuid.equals(myuid) && linkuid.length() > 0 && linkuid.equals("0") == false) ||
						(linkMac != null && myMac != null && linkMac.equals(myMac)) ) {
						// Check gift ID whether prize shown
						String gift_id = jsonObject.optString("gift_id");
						SNSGameDataListener gameDataListener = mgr.getGameDataListener();
						JSONArray array;
						Object objArray = gameDataListener.getExtraInfo( "gmLinkGiftIdArray" );
						boolean showPrize = true;
						if( objArray != null ) {
							// Passed array
							array = (JSONArray)objArray;
							for( int i = 0; i < array.length(); i++ ) {
								String shownID = array.optString(i);
								if( shownID.equals(gift_id) ) {
									showPrize = false;
									break;
								}
							}
						}
						else {
							// Create new
							array = new JSONArray();
						}
						
						// Show prize window
						if( showPrize ) {
							mgr.setConfigValue("gmPrize", jsonObject);
					        
							SNSConfigManager.getConfigManager().showInGameNotice();
							
							array.put( gift_id );
							
							gameDataListener.setExtraInfo( "gmLinkGiftIdArray", array );
						}
					}
				}
				
				// Clear the stored email link
				mgr.setNSDefaultValue("gmLinkGift", null);
				mgr.setNSDefaultValue("gmLinkGiftSig", null);
			}
		}
	}
	
	/* ==== When application goes to background ==== */
	private long sleepTime = 0;
	/**
	 * A message sent here by the "applovin" popup type is received and does nothing further in
	 * this class.
	 */
	Handler appLovineHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Round-robin cursor into the popup offer list; showPopupOffer wraps it back to 0 at the end
	 * of the list.
	 */
	int m_popupShown = 0;
	/**
	 * Records when the app went to the background, saves and uploads data, and schedules local
	 * notifications for the time away.
	 */
	public void onApplicationGoesBackground() {
		// The foreground handler compares against this time to skip status reloads after short
		// pauses.
		sleepTime = SNSConfigManager.getConfigManager().getCurrentTime();
		uploadSaveDataToServer();
		
		// Package type 10 gets extra behavior on the way out: a data-sync post when the named
		// plugin reports a login, and the clock reward note.
		if( PackageType.instance().getPackageType() == 10 ) {
			boolean postAchievements = false;
			Boolean isloggedin = (Boolean)SNSConfigManager.callPluginMethod("SNSKakaoHelper","getHelper", "isKakaoLogin");
  			if( isloggedin.booleanValue() ) {
  				postAchievements = true;
  			}
			if( postAchievements ) {
				mgr.getGameDataListener().postRequestNative(SNSFriendMultiReqsHelper.kPostType_SyncData);
			}
		}
		
		if(PackageType.instance().getPackageType() == 10){
			SNSGameHelper.getHelper().clockRewardNote();
		}
		
		if( "icecream".equals(PackageType.instance().getPackageAppKeyword()) ) {
			// Send limit bubble time notification, only for Icecream
			SNSConfigManager.getConfigManager().getGameDataListener().sendLimitPropNotification();
		}
		if( "restaurant".equals(PackageType.instance().getPackageAppKeyword()) ||
			"cookingqueen".equals(PackageType.instance().getPackageAppKeyword()) ) {	
			SNSConfigManager.getConfigManager().getGameDataListener().sendRestaurantNotification();
        }
		
		// Each entry supplies infoTip, infoSeconds and infoType. These become the text, the delay
		// in seconds and the ID of a local notification; a missing number reads as 0.
		ArrayList<JSONObject> list = SNSConfigManager.getConfigManager().getGameDataListener().getNotificationList();
		for( int index = 0; index < list.size(); index++ ) {
			JSONObject jsonObj = list.get(index);
			String tip = jsonObj.optString("infoTip");
			int seconds = jsonObj.optInt("infoSeconds");
            int id = jsonObj.optInt("infoType");
            if( tip != null ) {
                AlarmReceiver.pushNotificationAfterSeconds( mainActivity, tip, seconds, id );
            }
		}
	}
	
	/**
	 * The config is saved locally first, so the upload request has current data; the upload is
	 * skipped when load/save is disabled for the package.
	 */
	public void uploadSaveDataToServer() {
		mgr.saveConfigInfo();
		if( PackageType.SNS_DISABLE_GAME_LOADSAVE == 0 ) {
	    	new SNSSaveGameRequest().start();
		}
	}
	
	/**
	 * The plugin result is checked for null before unboxing, so a missing plugin skips the sync.
	 */
	public void updateSaveDataToFacebookServer() {
		Boolean loggedIn = (Boolean)SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "isLoggedIn");
		if(loggedIn != null && loggedIn){
			new SNSSynchGameDataFBRequest().start();
		}	
	}
	
	/* ==== When application is ready to back foreground ==== */	
	public void onApplicationGoesForground() {		
		// Does nothing until startGameScene has run, so resuming during the startup load chain
		// cannot restart the status request.
		if( !m_bStarted ) {
			return;
		}
		
		// Update Kakao user info
		if( PackageType.instance().getPackageType() == 10 ) {
  			Boolean isloggedin = (Boolean)SNSConfigManager.callPluginMethod("SNSKakaoHelper","getHelper", "isKakaoLogin");
  			if( isloggedin.booleanValue() ) {
  				SNSConfigManager.callPluginMethod("SNSKakaoHelper","getHelper", "getUserInfo");
  			}
	  	}
					
		// Skip reloading the status if resumed within 30 seconds
		if( !SNSConfigManager.DEBUG_MODE ) {
			if( SNSConfigManager.getConfigManager().getCurrentTime() - sleepTime < 30 ) {
				return;
			}
		}
		// Setting RELOAD_STATUS makes the status request's completion take the reload branch of
		// loadFinished, not the startup chain.
		m_iHelperState = STATE_RELOAD_STATUS;
		new SNSServerStatusRequest().start();

		if( mgr.isTalreVanEnabled() ) {
        	TalreVanSDK.reportOpen();
		}
		
		SNSConfigManager.callPluginMethod("SNSFlurryHelper","getHelper", "getRewards");
		
		if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE || 
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_CHANGYOU || 
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MAXIS ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MOL ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATFTM ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATTHAI ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_UC ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC ) {
  			SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper","checkIncomingNotification");
  		}
		
		// Show email link prize
		new Handler().postDelayed( new Runnable() {
			public void run() {
				// Goes through getHelper, not this, so it runs on the current singleton after the
				// 5 second delay.
				SNSServerHelper.getHelper().showEmailLinkPrize();
			}
		}, 5000 );
	}
	
	/**
	 * Forwards the bundle to the social plugin only on the same platform list used for the
	 * notification check and activity results.
	 */
	public void onSaveInstanceState(Bundle outState){
		if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE || 
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_CHANGYOU || 
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MAXIS ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MOL ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATFTM ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATTHAI ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_UC ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC ) {
  			SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper","onSaveInstanceState", outState);
  		}
	}
	
	/* ==== Check Whether Force Update or Block access ==== */
	public boolean checkForceUpdateOrBlock() {
		// The local mgr hides the field, so this method always works with the current config
		// manager singleton.
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		
		String forceVersion = null;
		String forceLink = null;
		// Platforms not listed here leave both values null, so the check below is false and
		// nothing is ever blocked.
		if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON ) {
			forceVersion = mgr.getConfigValue("kForceUpdateVersionAmazon");
			forceLink = mgr.getConfigValue("kForceUpdateLinkAmazon");
		} else if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MM || SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MM_ALIPAY ) {
			forceVersion = mgr.getConfigValue("kForceUpdateVersionMM");
			forceLink = mgr.getConfigValue("kForceUpdateLinkMM");
		} else if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE || 
					SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_UC ||
					SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC ) {
			forceVersion = mgr.getConfigValue("kForceUpdateVersionGoogle");
			forceLink = mgr.getConfigValue("kForceUpdateLinkGoogle");
		}else if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_QIMIAO){
			forceVersion = mgr.getConfigValue("kForceUpdateVersionQimiao");
			forceLink = mgr.getConfigValue("kForceUpdateLinkQimiao");
		}
		
		// Example: forceVersion "1.5" against package "1.4" compares as >= 0 (by the rule stated
		// below), so with a link over 10 characters the dialog is shown.
		String pkgVersion = mgr.getPackageVersion();
		
		// If forceVersion >= pkgVersion && forceLink exists , show force update panel and block gameplay
		
		if( forceVersion != null &&
			SNSStringUtil.compareVersions(forceVersion, pkgVersion) >= 0 && forceLink != null && forceLink.length() > 10 ) {
			SNSConfigManager.getConfigManager().logErrorInfo("showForceUpdate");
			
			SNSConfigManager.getConfigManager().showForceUpdateDialog();
			
			return true;
		}
		
		return false;
	}
	
	/* ==== Cross Promote Feature ==== */
	
	private String hashCrossPromoParams( String userID ) {		
		// Hashes the joined string as MD5(MD5(input) + salt). The parameter carries the whole
		// dash-joined request, not only a user ID.
		String sig = "-scis3470345j7234";
		String result = MD5Util.getMD5String( String.format( "%s%s", MD5Util.getMD5String(userID), sig ));
		return result;
	}
	
	/**
	 * Records the task, then opens the target app with a signed set of extras. The receiving app
	 * gets the app ID, notice ID, user ID, prize condition and signature.
	 */
	public void startCrossPromoTask( JSONObject params ) {
		String pkg = params.optString("urlScheme");
		if(pkg == null){
			// No package to launch
			return;
		}
		
		String appid = mgr.getSystemInfoValue("kFlurryCallbackAppID");
		String noticeID = params.optString("id");
		String myuid = mgr.getCurrentUserID();
		String prizeCond = params.optString("prizeCond");
		// Example: appid "A", notice "7", user "42" and prizeCond "lv5" are signed as the string
		// "A-7-42-lv5".
		String sig = hashCrossPromoParams(String.format("%s-%s-%s-%s", appid, noticeID, myuid, prizeCond));
		
		// Remember the cross-promo task
		{
			// Tasks build up as a comma-separated list of "noticeID-userID" pairs, e.g.
			// "7-42,9-42"; repeats are not removed.
			String tasks = mgr.getNSDefaultValue("kCrossPromoTask");
			if( tasks == null || tasks.length() == 0 ) {
				tasks = noticeID + "-" + myuid;
			}
			else {
				tasks += "," + noticeID + "-" + myuid;
			}
			mgr.setNSDefaultValue("kCrossPromoTask", tasks);
		}
		
		Bundle extra = new Bundle();
		extra.putString("type", "crossPromo");
		extra.putString("appID", appid);
		extra.putString("noticeID", noticeID);
		extra.putString("userID", myuid);
		extra.putString("sig", sig);
		extra.putString("prizeCond", prizeCond);
		
		openApp( pkg, extra);
	}
	
	private void openApp( String packageName, Bundle extras ) {
        // Does nothing if the package is not installed or has no launcher activity. Needs
        // mainActivity to be set beforehand.
        final PackageManager packageManager = mainActivity.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A NameNotFoundException is only printed; the null pkgInfo then ends the method.
        if (pkgInfo == null) {
            return;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pkgInfo.packageName);
        // Lists the package's MAIN/LAUNCHER activities; the loop below keeps only the first entry.
        List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);
        Iterator<ResolveInfo> it = apps.iterator();

        ResolveInfo ri = null;
        String className = null;
        // Take the first launcher activity, if any
        while (it.hasNext()) {
            ri = it.next();
            if (ri != null) {
            	className = ri.activityInfo.name;
            }
            break;
        }

        // The launch intent names the component explicitly and carries the caller's extras.
        if (className != null) {
            // set name of class, and initialization parameters
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(new ComponentName(packageName, className));
            launchIntent.putExtras(extras);
            mainActivity.startActivity(launchIntent);
        }
    }
	
	/**
	 * Only forwards to the config manager; this helper keeps its own state.
	 */
	public void onDestroy() {
	    SNSConfigManager.getConfigManager().onDestroy();
	}
	
	// Callback - Activity result
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Google Play billing
		if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE || 
			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC)
			SNSGoogleBillingHelper.getHelper().handleActivityResult(requestCode, resultCode, data);		
		
		// Google billing is handled first on its two platforms. Then both social plugins receive
		// the result on the shared platform list.
		if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE || 
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_CHANGYOU || 
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MAXIS ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MOL ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATFTM ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATTHAI ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_UC ||
  			SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC ) {
  			
  			SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper","onActivityResult", requestCode, resultCode, data);
  			SNSConfigManager.callPluginMethod("SNSFacebookSDKHelper", "getHelper","onActivityResult", requestCode, resultCode, data);
  		}
	}

	/**
	 * kPopupOfferMode 1 or 2 enables offers; any other value disables them. The offer list comes
	 * from kPopupOfferList, or from kPopupOfferList2 when the first is empty.
	 */
	public void showPopupOffer() {
		int mode = mgr.getConfigInt("kPopupOfferMode");
		if( mode != 1 && mode != 2 ) {
			return;
		}
		// In mode 1 nothing is shown once the cursor has moved off zero.
		if( mode == 1 && m_popupShown > 0 ) {
			// Mode 1: show only once
			return;
		}
		String types = mgr.getConfigValue("kPopupOfferList");
		if( types == null || types.length() == 0 ) {
			types = mgr.getConfigValue("kPopupOfferList2");
			if( types == null || types.length() == 0 ) {
				return;
			}
		}
		// Tries at most one pass over the list, starting at the cursor, and stops at the first
		// type that reports it was shown.
		String[] typeArr = types.split(",");
		for( int i = 0; i < typeArr.length; i++ ) {
			if( m_popupShown >= typeArr.length ) {
				return;
			}
			// Example: list "a,b,c" with cursor 2 tries "c", and the cursor wraps to 0; if "c" is
			// not shown, the next round tries "a".
			String type = typeArr[m_popupShown];
			m_popupShown++;
			if( m_popupShown >= typeArr.length ) {
				// Circle back to 0
				m_popupShown = 0;
			}
			if( showPopupOfferOfType(type) ) {
				break;
			}
		}
	}
	
	public boolean showPopupOfferOfType( String type ) {

		// The "colorsweet" keyword forces every request to the "chartboost" type, whatever was
		// passed in.
		if( PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("colorsweet")) {
			type = "chartboost";
		}
		
		Log.i("tester", "tester type ="+type);
		
		// On the Amazon platform no offer type is shown and false is returned.
		if( SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON ) {
			return false;
		}
		
		// Most handled types return true once their work is started on a new thread or via a
		// message. The caller stops there without waiting for the result.
		if( type.equals("flurry") ) {
			// Show flurry
			new Thread("flurryThread") {
				public void run() {
				}
			}.start();
			
			return true;
		}
		else if( type.equals("sponsorpayWall") || type.equals("sponsorpay") ) {
			// Show Sponsorpay offerwall
			new Thread("sponsorpayThread") {
				public void run() {
					// Runs on the new thread, so the plugin's offer-wall call happens off the
					// caller's thread.
					SNSPluginInterface plugin = SNSConfigManager.getPlugin("SNSSponsorpayObserver", "getSNSSponsorpayObserver");
					plugin.callObjectMethod("showOfferWall");
				}
			}.start();
			
			return true;
		}
		else if( type.equals("aarkiWall") || type.equals("aarki") ) {
			// Show Aarki offerwall
			new Thread("aarkiThread") {
				public void run() {
					SNSPluginInterface plugin = SNSConfigManager.getPlugin("AarkiObserver", "getAarkiObserver");
					plugin.callObjectMethod("showOfferWall");
				}
			}.start();
			
			return true;
		}
		else if( type.equals("getjarWall") ) {
			
		}
		else if( type.equals("applovin") ) {
			// Show applovin offer
			appLovineHandler.sendEmptyMessage(0);
			
			return true;
		}
		else if( type.equals("playhavenOffer") ) {
			return true;
		}
		else if( type.equals("playhaven") ) {
			return true;
		}
		else if( type.equals("domod") ) {
			new Thread("domodThread") {
				public void run() {
				}
			}.start();
			
			return true;
		}
		else if( type.equals("limei") ) {
			new Thread("limeiThread") {
				public void run() {
				}
			}.start();
			
			return true;
		}
		else if( type.equals("metaps") ) {
			// Show metaps
			 SNSConfigManager.callPluginMethod("AdHelperMetaps", "getHelper","showAd");
		}
		else if( type.equals("chartboost") ) {
			// Show Chartboost
			 SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper","showPopupOffer");
		}
		
		// "getjarWall", "metaps", "chartboost" and unknown types end here. showPopupOffer then
		// goes on to the next listed type, even after a plugin call was made.
		return false;
	}
}
