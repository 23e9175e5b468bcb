/*
 * Hosts a Cocos2d-x game as an Android activity and passes its lifecycle, key, touch, intent and
 * permission callbacks on to helper plugins. Most helpers are called by class name through
 * SNSConfigManager.callPluginMethod, chosen by SNSConfigManager.PLATFORM_CURRENT and by the
 * PackageType package type or keyword. onCreate sends the user back through the launch intent
 * unless SplashActivity.splashActivity_runned is set, shows a splash image until
 * removeLoadingView, and starts the game, server and ad sessions. The fromSplash flag gates most
 * lifecycle work, and homeKeyDown, shared by onPause and a delayed task from onResume, decides
 * whether the game is unpaused. The class also builds overlay UIs in code (purchase popup,
 * friend-invite dialog, notice and cross-game popups) and finds resource ids by reflection at run
 * time.
 */
package com.evsara.apphelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evsara.snsutils.PackageType;
import com.evsara.snsutils.SNSClassCaller;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSDialogListener;
import com.evsara.snsutils.SNSFBFriendListListener;
import com.evsara.snsutils.SNSFBFuncCallback;
import com.evsara.snsutils.SNSFeedbackActivity;
import com.evsara.snsutils.SNSMultiIAPBillingHelper;
import com.evsara.snsutils.SNSPopupWindowListener;
import com.evsara.snsutils.SNSServerHelper;
import com.evsara.snsutils.SNSShakeHelper;
import com.evsara.snsutils.TopNoticeHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the popup-window listener that startCheckingGameStatus registers with the config
 * manager, and as the ApplicationInterface whose override methods appear near the end.
 */
public class AppBaseActivity extends Cocos2dxActivity implements SNSPopupWindowListener, ApplicationInterface {
    /**
     * These resource ids are read by showFaceBookInviteFriendsList, startPopupWindow,
     * addShortcutToDesktop and hasShortCut, so they must hold valid ids before those methods run.
     */
    public static int R_id_FB_USER_ItemTitle;
    public static int R_id_FB_USER_ItemText;
    public static int R_id_FB_USER_ItemImage;
    public static int R_id_FB_USER_CheckBox1;
    public static int R_id_button_send;
    public static int r_id_button_close;
    public static int R_layout_activity_splash;
    public static int R_menu_activity_splash;
    public static int r_drawable_icon;
    public static int r_drawable_close;
    public static int r_string_appname;
    public static int R_layout_fb_list_items;
    public static int r_id_fb_listView;
    public static int r_layout_fb_list_users;

    /**
     * Dimmed full-screen overlay for the purchase popup. startPopupWindow creates it on first use
     * and reuses it afterwards, and closePopupWindow only hides it.
     */
    private LinearLayout framelayout = null;
    /**
     * Saved state kept from onCreate so that startCheckingGameStatus can pass it to the server
     * helper's onGameSceneLoaded.
     */
    private Bundle instanceState = null;
    /**
     * Splash image that covers the GL view. It becomes null once removeLoadingView has taken it
     * out, which makes any later removal a no-op.
     */
    ImageView loadingView = null;
    /**
     * When false, most lifecycle handlers return early, and onKeyDown and onTouchEvent consume
     * every event without handling it.
     */
    boolean fromSplash = true;

    /**
     * Main-thread handler. Message code 1 calls memInfo.getmem_UNUSED with this activity, and
     * every message is still passed on to the base Handler.
     */
    final Handler handler = new Handler() {
		public void handleMessage(Message msg) {  
			switch (msg.what) {
			case 1:
				memInfo.getmem_UNUSED(AppBaseActivity.this);
				break;
			}
			super.handleMessage(msg);
		}
	};

    /**
     * Set true in onPause and false in onResume. The delayed unpause task posted by onResume
     * checks it, so a pause that arrives during its 1000 ms wait keeps the game paused.
     */
    boolean homeKeyDown = true;
    /**
     * Raised by exit() so that onStop skips background reporting while the process is being torn
     * down. onCreate resets it.
     */
    public static boolean s_willExit = false;
    
    /**
     * Main activity class resolved by staticInit. It stays null until then, or when resolving
     * fails.
     */
    public static Class <?> appclass = null;
    public static String s_packageName = null;
    static String s_mainActivityName = null;

    /**
     * Must run before resourceId(String), which builds class names from s_packageName. It reads
     * MAIN_ACTIVITY_NAME from the application meta-data and loads packageName + "." + that name;
     * for example, package a.b with name Main loads a.b.Main. A missing class or package is only
     * printed, which leaves appclass null.
     */
    public static void staticInit (final Activity app, Uri uri)
    {
    	AppBaseActivity.mUri = uri;
    	s_packageName = app.getPackageName();

    	try {
            PackageManager p = app.getPackageManager();
            ApplicationInfo ai=p.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            s_mainActivityName = meta.getString("MAIN_ACTIVITY_NAME");
            AppBaseActivity.appclass = Class.forName(s_packageName + "." + s_mainActivityName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a dotted R path into a static-field read. For example, "R.drawable.splash" becomes
     * "R$drawable.splash", and the last dot separates the class from the field, so the field
     * splash is read from s_packageName + ".R$drawable". The result is whatever
     * SNSClassCaller.getStaticField returns, and onCreate treats null as a missing resource.
     */
    public static Integer resourceId(String name) {
        // Nested R classes are named with '$' for reflection. Note that replace rewrites every
        // "R." in the string, not only the prefix.
        if (name.startsWith("R."))
            name = name.replace("R.", "R$");

        String[] parts = name.split("\\.");
        String fIdClazzName = parts[0];
        // Joins all parts except the last back into the class name, so paths with extra dots keep
        // them in the class part.
        for (int i = 1; i < parts.length - 1; i++)
            fIdClazzName = fIdClazzName + "." + parts[i];

        Integer result =(Integer)SNSClassCaller.getStaticField(s_packageName + "." + fIdClazzName,
                parts[parts.length - 1]);
        return result;
    }

    /**
     * Same lookup as resourceId(String), but the R class is resolved under pkgName. The result is
     * unboxed to int, 0 when there is none.
     */
    public static int resourceId(String name, String pkgName) {
        // Same conversion as the one-argument version; only the package prefix differs.
        if (name.startsWith("R."))
            name = name.replace("R.", "R$");

        String[] parts = name.split("\\.");
        String fIdClazzName = parts[0];
        for (int i = 1; i < parts.length - 1; i++)
            fIdClazzName = fIdClazzName + "." + parts[i];

        Integer result =(Integer)SNSClassCaller.getStaticField(pkgName + "." + fIdClazzName,
                parts[parts.length - 1]);
        // A missing field yields 0 here instead of a null unboxing failure.
        return result == null ? 0 : result;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
      Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
      // Requests RGB565 colour with no alpha channel, a 16-bit depth buffer and an 8-bit stencil
      // buffer.
      glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
      return glSurfaceView;
    }
    
    public void removeLoadingView()
    {
    	if (loadingView != null)
    	{
    		// mFrameLayout is the base activity's content frame, the same one onCreate added the
    		// splash image to.
    		mFrameLayout.removeView(loadingView);
    		loadingView = null;
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Cleared first so that an earlier exit() request does not suppress onStop for this
    	// instance.
    	AppBaseActivity.s_willExit = false;

		// Unless SplashActivity.splashActivity_runned is true, the app's launch intent is
		// restarted with CLEAR_TOP and exit() ends this process.
		if(!SplashActivity.splashActivity_runned) {
			Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(LaunchIntent);
			this.exit();
		}
		// Reset so that the next creation of this activity again requires the flag to be set
		// before it.
		SplashActivity.splashActivity_runned = false;

    	super.onCreate(savedInstanceState);
		// Static flag recording that an instance has been created; nothing in this class clears
		// it.
		isrunning = true;
		
		ImageView loadingView = new ImageView(this);
		loadingView.setScaleType(ImageView.ScaleType.FIT_XY);

		// Prefers splash1 and falls back to splash when the splash1 lookup returns null.
		Integer drawable_id;
		if((drawable_id = resourceId("R.drawable.splash1")) == null){
			drawable_id = resourceId("R.drawable.splash");
		}

		loadingView.setImageResource(drawable_id);
		mFrameLayout.addView(loadingView);
		this.loadingView = loadingView;
    	// The package type must be initialised before the getOpenShake, getPackageType and keyword
    	// checks further down.
    	PackageType.instance().initSession(this);

		this.instanceState = savedInstanceState;
		SNSGameHelper.getHelper().initSession(this);
        SNSConfigManager.callPluginMethod("SNSAdmobHelper", "getHelper", "initSession", this);
        SNSConfigManager.callPluginMethod("SNSOppoAdsHelper", "getHelper", "initSession", this);
        SNSConfigManager.callPluginMethod("SNSTencentAdsHelper", "getHelper", "initSession", this);



		// Query parameters of the launching intent's URI are forwarded to plugins or stored as
		// defaults.
		Uri data = getIntent().getData();
		if (data != null) {
			SNSConfigManager.getConfigManager().setContext(this);
			String request_ids = data.getQueryParameter("request_ids");
			if (request_ids != null) {
				//check game request
				SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "setInviteRequestIdParam", request_ids);
			}

			String adxId = data.getQueryParameter("ADXID");
			// An empty or absent ADXID leaves the ad exchange plugin uninitialised here.
			if(adxId != null && adxId.length() > 0) {
				SNSConfigManager.callPluginMethod("SNSAdxHelper", "getHelper", "initSession", this);
				SNSConfigManager.callPluginMethod("SNSAdxHelper", "getHelper", "onUriScheme", adxId);
			}

			String scheme = data.getScheme();
			// Only links whose scheme equals game config param 3 can carry a gift, and both gift
			// and sig must be present. The gift is URL-decoded before it is stored, while sig is
			// stored as received. If decoding fails, null is stored for gmLinkGift.
			if (scheme.equals(SNSGameHelper.getHelper().getGameConfigParam(3))) {
				String gmLinkGift = data.getQueryParameter("gift");
				String gmLinkGiftSig = data.getQueryParameter("sig");

				if (gmLinkGift != null && gmLinkGiftSig != null) {
					String gmLinkGiftValue = null;
					try {
						gmLinkGiftValue = URLDecoder.decode(gmLinkGift, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					SNSConfigManager.getConfigManager().setNSDefaultValue("gmLinkGift", gmLinkGiftValue);
					SNSConfigManager.getConfigManager().setNSDefaultValue("gmLinkGiftSig", gmLinkGiftSig);
				}
			}
		}

		// mUri comes from staticInit, not from this intent's data.
		if (PackageType.instance().getOpenShake() != 0) {
			if (mUri != null) {
				SNSConfigManager.callPluginMethod("SNSZBarHelper", "getHelper", "handleOpenURL", mUri);
			}
		}

		// For restaurant builds, a uuid in mUri leads to getFriendWeiXinRedDataCallback(uuid). The
		// call is posted 3000 ms later from the main thread and runs on the GL thread.
		if (PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("restaurant")) {
			if (mUri != null) {
				final String uuid = mUri.getQueryParameter("uuid");
				if (uuid != null){
					Handler gfrWeixinDataHandler = new Handler();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
								@Override
								public void run() {
									SNSGameHelper.getHelper().getFriendWeiXinRedDataCallback(uuid);
								}
							});
						}
					};
					gfrWeixinDataHandler.postDelayed(runnable, 3000);
				}
			}
		}

		// Public static reference to the running activity, set before the sessions below are
		// started.
		AppBaseActivity.slotsCasino = this;
        startCheckingGameStatus();

		//准备开始获取包签名，也就是SHA1值，FaceBook需要用到
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			// Logs the Base64 SHA-1 digest of each signing certificate. Nothing else reads the
			// value.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("facebook KeyHash:", "-----face------"+Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("facebook KeyHash:", "NameNotFoundException");
		} catch (NoSuchAlgorithmException e) {
			Log.d("facebook KeyHash:", "NoSuchAlgorithmException");
		}

		Log.d("facebook KeyHash:", "slots oncreate()");

		// Package type 12 also gets its own plugin session; onStart, onStop, onPause, onResume and
		// onDestroy forward to the same plugin.
		if(PackageType.instance().getPackageType() == 12) {
			SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "initSession", this);
		}

		//隐藏虚拟按键
		hideSystemUI(findViewById(android.R.id.content));

		// PLATFORM_CURRENT and the package type select which store, ad and analytics plugins
		// receive each lifecycle call. The same platform codes are repeated in onStart, onStop,
		// onPause, onResume, onDestroy and the back-key handlers, so a platform's plugin set has
		// to be kept consistent across all of them.
		if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE || SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC){
			SNSConfigManager.callPluginMethod("SNSAdjustHelper", "getHelper", "init", this);
		}

		if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_BAIDU){
			SNSConfigManager.callPluginMethod("SNSBaiduHelper", "getHelper", "init", this);
		}

		if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_QIHU){
			SNSConfigManager.callPluginMethod("SNSQiHuHelper", "getHelper", "init", this);
		}
		if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON){
			SNSConfigManager.callPluginMethod("SNSAmazonHelper", "getHelper", "initSession", this);
		}


		if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_UC) {
			SNSConfigManager.callPluginMethod("VideoAdHelper", "getHelper", "onCreate", this);
			
			SNSConfigManager.callPluginMethod("GameTalkingDataHelper", "getHelper", "onCreate", this);
			SNSConfigManager.callPluginMethod("GameTalkingDataHelper", "getHelper", "setAccount", "");
			
			SNSConfigManager.callPluginMethod("GpayHelper", "getHelper", "onCreate", this);

			SNSConfigManager.callPluginMethod("MoreGameHelper", "getHelper", "onCreate", this);

		}

		if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC) {
			SNSConfigManager.callPluginMethod("AggregationHelper", "getHelper", "onCreate", this);
		}

		if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MIGU){
			SNSConfigManager.callPluginMethod("SNSMiguBillingHelper", "getHelper", "onCreate", this);
		}

        SNSConfigManager.callPluginMethod("SNSUMPushHelper", "getHelper", "onAppStart",this);

        // Shake support starts only when the package enables it. onPause, onResume and
        // onActivityResult check the same flag before forwarding.
        if(PackageType.instance().getOpenShake() != 0) {
			SNSShakeHelper.getHelper().init(this);
		}

		SNSConfigManager.callPluginMethod("AlipayHelper", "getHelper", "onCreate", this);
		SNSFeedbackActivity.getHelper().initFeedback(this);

        SNSConfigManager.callPluginMethod("SNSSinaWeiboHelper", "getHelper", "initSession",this);
        SNSConfigManager.callPluginMethod("SNSOppoHelper", "getHelper", "initSession",this);
        SNSConfigManager.callPluginMethod("SNSHuaweiHelper", "getHelper", "initSession",this);

		// Package type 23 shows a splash ad, and shows a banner only when the config value
		// kCloseBannerAdAndroid is 0.
		if(PackageType.instance().getPackageType() == 23) {
			SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "initSession",this);
			SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "showSplashAd");

			if (SNSConfigManager.getConfigManager().getConfigInt("kCloseBannerAdAndroid") == 0) {
				SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "showBanner");
			}
		}
    }

	/**
	 * Applies immersive-sticky fullscreen flags to the given view. A null view, or an API level of
	 * 18 or lower, leaves the UI unchanged. The flags are reapplied from onStart, onResume and the
	 * exit dialog's cancel path.
	 */
	@SuppressLint("NewApi")
	private void hideSystemUI(View mDecorView) {
		// This snippet hides the system bars.
		// Android4.4(API Level: 19)以后的虚拟按键隐藏功能
		if (Build.VERSION.SDK_INT > 18 && mDecorView != null) {
			mDecorView.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
    
    /**
     * Registers this activity as the popup-window listener and starts the server helper's game
     * scene with the state saved in onCreate. The game helper session is initialised a second time
     * here.
     */
    public void startCheckingGameStatus()
    {
    	SNSGameHelper.getHelper().initSession(this);
    	SNSConfigManager.getConfigManager().registerPopupWindowlistener(this);
        SNSServerHelper.getHelper().initSession(this);
        SNSServerHelper.getHelper().startGameScene();
        SNSServerHelper.getHelper().onGameSceneLoaded(this, this.instanceState);
        
    }
    
    @Override
    public void onStart() {
      super.onStart();
      // Instances with fromSplash false skip every plugin start call.
      if (!fromSplash)
      {
    	  return;
      }
      // A new map on each start discards request ids stored through storeRequestId in earlier
      // sessions.
      requestIds = new HashMap<Object, String>();

      if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON) {
          SNSConfigManager.callPluginMethod("SNSAmazonHelper", "getHelper", "onStart");
      }
      else if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE){
          SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "onStart");
          SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "onStart");
          SNSConfigManager.callPluginMethod("SNSFlurryHelper", "getHelper", "onStart");
      }else if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC) {
          SNSConfigManager.callPluginMethod("AggregationHelper", "getHelper", "onStart");
      }
      if(PackageType.instance().getPackageType() == 12) {
          SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "onStart");
      }
	  hideSystemUI(findViewById(android.R.id.content));

	  // On PLATFORM_QIHU a game login is requested at every start.
	  if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_QIHU) {
		  SNSConfigManager.callPluginMethod("SNSQiHuHelper", "getHelper", "gameLogin", false);
	  }
    }
    
    @Override
    protected void onStop() {
      super.onStop();

      // The aggregation and package-type-23 stop calls run before the s_willExit and fromSplash
      // checks, so they happen even during exit().
      if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC) {
		  SNSConfigManager.callPluginMethod("AggregationHelper", "getHelper", "onStop");
	  }


		if(PackageType.instance().getPackageType() == 23) {
			SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "onStop");
		}

        // After exit(), the game is not told it is going to the background.
        if (s_willExit)
         	return;

      if (!fromSplash)
      {
    	  return;
      }
      SNSConfigManager.getConfigManager().logErrorInfo("SlotsCasino onStop");
	  SNSGameHelper.getHelper().onGoesBackground();
      SNSConfigManager.getConfigManager().logErrorInfo("application goes background");
  
      if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE || SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC) {
          SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "onStop");
          SNSConfigManager.callPluginMethod("SNSFlurryHelper", "getHelper", "onStop");
      }
      if(PackageType.instance().getPackageType() == 12) {
          SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "onStop");
      }
			
    }
    
    @Override
    protected void onRestart() {
      // Returning to the foreground is reported only here, not in onStart, so the first start is
      // not reported as a return.
      super.onRestart();
      if (!fromSplash)
      {
    	  return;
      }
     
	  SNSGameHelper.getHelper().onGoesForground();
      SNSConfigManager.getConfigManager().logErrorInfo("application goes forground");
    }
    
    @Override
    protected void onPause() {
		// Everything up to the delayed check-time task runs regardless of fromSplash.
		if(PackageType.instance().getOpenShake() != 0) {
			SNSShakeHelper.getHelper().onPause();
		}

		if(PackageType.instance().getPackageType() == 23) {
			SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "onPause");
		}
    	SNSConfigManager.callPluginMethod("SNSOppoHelper", "getHelper", "onPause");
		super.onPause();
		Log.i("zhang", "zhang AppbaseActivity onPause");

		// Posts setCheckTime to run 800 ms later on the main thread.
		Handler aHandler = new Handler();
		Runnable callBackTime = new Runnable() {
			@Override
			public void run() {
				SNSConfigManager.getConfigManager().setCheckTime();
			}
		};
		aHandler.postDelayed(callBackTime, 800);

		SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "onPause");

		if (!fromSplash)
      	{
		  return;
      	}
		// Marks the pause so that a pending unpause task from onResume will not resume the game.
		homeKeyDown = true;

		// pauseGame is sent to the GL thread, where the game code runs.
		runOnGLThread(new Runnable() {
	        @Override
	        public void run() {
	        	Log.d("PAUSE GAME:","game pause ...");
	        	SNSGameHelper.getHelper().pauseGame(true);
	        }
	    });
		if(PackageType.instance().getPackageType() == 12) {
		    SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "onPause");
		}
		
		if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE || SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC) {
			SNSConfigManager.callPluginMethod("SNSAdjustHelper", "getHelper", "onPause");

			SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "onPause");
		}

		if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_BAIDU){
			SNSConfigManager.callPluginMethod("SNSBaiduHelper", "getHelper", "bdOnPause", this);
		}

		 if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON) {
			 SNSConfigManager.callPluginMethod("SNSAmazonHelper", "getHelper", "onPause");
		 }

		// The video ad and analytics plugins pause on both PLATFORM_UC and PLATFORM_GOOGLE_UC, but
		// onResume resumes them only on PLATFORM_UC.
		if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_UC
				||SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC ) {
			SNSConfigManager.callPluginMethod("VideoAdHelper", "getHelper", "onPause");
		
			SNSConfigManager.callPluginMethod("GameTalkingDataHelper", "getHelper", "onPause");
		}

		if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC) {
			SNSConfigManager.callPluginMethod("AggregationHelper", "getHelper", "onPause");
		}

    }
    
    @Override
    protected void onResume() {
      super.onResume();
	  Log.i("zhang", "zhang onResume");
	  // The UMeng and Oppo resume calls and the hideSystemUI call happen even when fromSplash is
	  // false.
	  hideSystemUI(findViewById(android.R.id.content));

		SNSConfigManager.callPluginMethod("SNSUMengHelper", "getHelper", "onResume");
		SNSConfigManager.callPluginMethod("SNSOppoHelper", "getHelper", "onResume");

	  if (!fromSplash)
      {
		  return;
      }

		// Cleared now; the unpause runs only if no onPause sets the flag again during the next
		// second. Example: resume at 0 ms and pause at 400 ms, so the task at 1000 ms sees true
		// and leaves the game paused.
		homeKeyDown = false;
		
		Handler gameRunHandler = new Handler();
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				AppBaseActivity.this.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						if (!homeKeyDown) {
							Log.d("PAUSE GAME:", "game run ...");
							SNSGameHelper.getHelper().pauseGame(false);
						}
					}
				});
			}
		};
		gameRunHandler.postDelayed(runnable, 1000);
	      
		// The platforms listed here forward onResume to the SNSFacebookHelper plugin.
		if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON || SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE
				|| SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_CHANGYOU
				|| SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MAXIS
				|| SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_MOL
				|| SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATFTM
				|| SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_PARBATTHAI
				|| SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_UC
				|| SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC ) {
      	Log.i("goto", "onResume");
        SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "onResume"); 
      }
		if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_AMAZON) {
			SNSConfigManager.callPluginMethod("SNSAmazonHelper", "getHelper", "onResume");
		}

		if(PackageType.instance().getPackageType() == 12) {
			SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "onResume");
		}
		
		if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE || SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC) {
		    SNSConfigManager.callPluginMethod("SNSAdjustHelper", "getHelper", "onResume");
			SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "onResume");

			// The colorsweet keyword on these platforms also notifies TopNoticeHelper that the app
			// came back from the background.
			if (PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("colorsweet")) {
				SNSConfigManager.callPluginMethod("TopNoticeHelper", "helper", "onResumeFromBackground");
			}
		}
		
		if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_BAIDU){
			SNSConfigManager.callPluginMethod("SNSBaiduHelper", "getHelper", "bdOnReuseme", this);
		}
		
		if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_UC){
		
			SNSConfigManager.callPluginMethod("VideoAdHelper", "getHelper", "onResume");

			SNSConfigManager.callPluginMethod("GameTalkingDataHelper", "getHelper", "onResume");
		}

		if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC) {
			SNSConfigManager.callPluginMethod("AggregationHelper", "getHelper", "onResume");
		}

		if(PackageType.instance().getOpenShake() != 0) {
			SNSShakeHelper.getHelper().onResume();
		}

	}
   
    @Override
    protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
	  if (!fromSplash)
      {
		  return;
      }
      // The server helper adds its own data to outState only for fromSplash instances.
      SNSServerHelper.getHelper().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.i("zhang", "zhang requestCode ==" + requestCode);
		// The scan plugin sees every result first. Request code 188 then stops here, before the
		// super call and the other helpers.
		if(PackageType.instance().getOpenShake() != 0) {
			SNSConfigManager.callPluginMethod("SNSZBarHelper", "getHelper", "onActivityResult", requestCode, resultCode, data);
		}
    	if(requestCode == 188){
            return;
        }

		 if (!fromSplash)
      	{
	  		return;
      	}

     	// The super call and the game helper receive results only after both early returns.
     	super.onActivityResult(requestCode, resultCode, data);
    	SNSGameHelper.getHelper().handleActivityResult(requestCode, resultCode, data);
		SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "onActivityResult", requestCode, resultCode, data);

		// A Korean language code also routes results to the SNSKakaoHelper plugin.
		if("ko".equals(SNSGameHelper.getHelper().getLanguageCode())){
			SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "onActivityResult", requestCode, resultCode, data);
		}
    }
    
    @Override
    public void onDestroy() {
	   // The game helper and most plugin shutdowns happen only for fromSplash instances. The
	   // aggregation, 360 and package-type-23 shutdowns always run.
	   if (fromSplash)
	   {
			SNSGameHelper.getHelper().onDestroy();
			SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "onDestroy");
            if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE || SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC) {
				SNSConfigManager.callPluginMethod("SNSGoogleGameServiceHelper", "getHelper", "onStop");
               SNSConfigManager.callPluginMethod("VideoAdHelper", "getHelper", "onDestroy");
            }
            if(PackageType.instance().getPackageType() == 12) {
                SNSConfigManager.callPluginMethod("SNSFunplusHelper", "getHelper", "onDestroy");
            }
       }
		if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC) {
			SNSConfigManager.callPluginMethod("AggregationHelper", "getHelper", "onDestroy");
		}
      // super.onDestroy runs after the aggregation shutdown and before the remaining plugin
      // shutdowns.
      super.onDestroy();
		if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_QIHU){
			SNSConfigManager.callPluginMethod("SNSQiHuHelper", "getHelper", "destroy");
		}

		if(PackageType.instance().getPackageType() == 23) {
			SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "onDestroy");
		}
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning true consumes every key, including back, while fromSplash is false.
    	if (!fromSplash)
      	{
	  		return true;
      	}

    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		// An open purchase popup takes the back press for itself, and nothing else runs.
    		if (SNSMultiIAPBillingHelper.getHelper().isVisible())
    		{
    			SNSMultiIAPBillingHelper.getHelper().closePopupView();
    			return true;
    		}
			// For package type 10, if SNSKakaoHelper reports a login, native request 4 is posted
			// to the game data listener.
			if (PackageType.instance().getPackageType() == 10) {

				Boolean isKakaoLogin = (Boolean) SNSConfigManager.callPluginMethod("SNSKakaoHelper", "getHelper", "isKakaoLogin");
				if (isKakaoLogin) {
					SNSConfigManager.getConfigManager().getGameDataListener().postRequestNative(4);
				}

			}

    	    // Hides the purchase overlay if it is showing; the back key still continues on to
    	    // super.onKeyDown.
    	    if(this.framelayout != null && this.framelayout.getVisibility() == View.VISIBLE){
    		    closePopupWindow();
    	    }
    	}
        else if (keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0) {
			// home key is left to the default handling
        }
        return super.onKeyDown(keyCode, event);
    } 
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if (!fromSplash)
     	{
	 		 return true;
     	}
    	
    	// Touches are swallowed while the purchase popup is visible.
    	if (SNSMultiIAPBillingHelper.getHelper().isVisible())
		{
			return true;
		}
    	return super.onTouchEvent(event);
    }
    
    
    /**
     * Time of the last exit prompt. It starts at 0, so the first back press always prompts.
     */
    private long clickTime;
    public void onBackPressed() {
		// An ad that handled the back press returns TRUE and stops here. Null or false continues
		// to the exit prompt.
		if (SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE || SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_GOOGLE_UC) {
			Boolean isBackPressed = (Boolean) SNSConfigManager.callPluginMethod("SNSChartBoostHelper", "getHelper", "backPressed");
			if (isBackPressed != null && isBackPressed) {
				//广告已处理返回键
				return;
			}
		}

		// Restaurant and cookingqueen builds give the game the first chance on the GL thread. The
		// prompt logic runs back on the UI thread only if onBackKeyPressed returns false.
		if(PackageType.instance().getPackageAppKeyword().equals("restaurant") || PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("cookingqueen")) {
			this.runOnGLThread(new Runnable() {
				public void run() {
					if (SNSGameHelper.getHelper().onBackKeyPressed()) return;
					  AppBaseActivity.this.runOnUiThread(new Runnable() {
						public void run() {
								long currentTime = System.currentTimeMillis();
								long timeD = currentTime - clickTime;
								// A prompt appears only when more than 3800 ms have passed since
								// the last one, or when the clock went backwards. Example: with a
								// prompt at 10000 ms, a press at 12000 gives 2000 and is ignored,
								// while one at 14000 gives 4000 and prompts again.
								if (timeD > 3800 || timeD < 0) {
									clickTime = currentTime;
									showExitPromptDialog();
								}
						}
					});
				}
			});
		} else {
			// Same 3800 ms throttle as the GL-thread branch, applied directly on the calling
			// thread.
			long currentTime = System.currentTimeMillis();
			long timeD = currentTime - clickTime;
			if (timeD > 3800 || timeD < 0) {
				clickTime = currentTime;
				showExitPromptDialog();
			}
		}
	}

    /**
     * Sets s_willExit first so that any onStop that still runs skips background work, then
     * finishes, kills the process and calls System.exit.
     */
    public void exit() {
    	AppBaseActivity.s_willExit = true;
    	SNSConfigManager.callPluginMethod("SNSOppoAdsHelper", "getHelper", "exit");
		finish();
		android.os.Process.killProcess(android.os.Process.myPid()); 
		System.exit(0);  
    }
    
    /**
     * Follows exactly one exit path. Package types 25 and 24 leave exiting to their plugins, which
     * call exit() through the callback, and PLATFORM_BAIDU and PLATFORM_QIHU hand over to their
     * own plugins. Every other case uploads save data and then, after 600 ms, shows a localized
     * Yes/No alert.
     */
    protected void showExitPromptDialog() {
  	if(PackageType.instance().getPackageType() == 25){
  		SNSConfigManager.callPluginMethod("SNSOppoHelper", "getHelper", "exit", new SNSFBFuncCallback() {
					@Override
					public void onFuncCompleted(Object resultObj, Object functionObj) {
						exit();
					}
				}
		);
		return;
	}
		if(PackageType.instance().getPackageType() == 24) {
			SNSConfigManager.callPluginMethod("SNSVivoUnionHelper", "getHelper", "exit", new SNSFBFuncCallback() {
				@Override
				public void onFuncCompleted(Object resultObj, Object functionObj) {
					exit();
				}
			}
			);
			return;
		}
      if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_BAIDU){
          SNSConfigManager.callPluginMethod("SNSBaiduHelper", "getHelper", "bdExit");
          return;
	  }

   	if(SNSConfigManager.PLATFORM_CURRENT == SNSConfigManager.PLATFORM_QIHU){
   		SNSConfigManager.callPluginMethod("SNSQiHuHelper", "getHelper", "gameQuit", false);
   		return;
   	}
	  // Restaurant and cookingqueen builds send a game notification on the GL thread before the
	  // alert is prepared.
	  if(PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("restaurant") || PackageType.instance().getPackageAppKeyword().equalsIgnoreCase("cookingqueen")) {
		  SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
			  public void run() {
				  SNSGameHelper.getHelper().sendRestaurantNotification();
			  }
		  });
	  }
    	// Button index 0 is the first label, Yes: it destroys the game helper, notifies package
    	// type 23 and exits. Any other index reapplies hideSystemUI.
    	final SNSDialogListener handle = new SNSDialogListener(){
  			@Override
  			public void onButtonClick(int btnValue) 
  			{
  			  if (btnValue == 0)
  			  {
  				 SNSGameHelper.getHelper().onDestroy();
  				if(PackageType.instance().getPackageType() == 23) {
					SNSConfigManager.callPluginMethod("SNSYouMiHelper", "getHelper", "onAppExit");
				}
  				AppBaseActivity.this.exit();
  			  }
  			  else
  			  {
  				  AppBaseActivity.this.hideSystemUI(findViewById(android.R.id.content));
  			  }
  			}
  	 	};
   	 
  		// The upload starts before the alert is shown, so it runs whether or not the user
  		// confirms.
  		SNSGameHelper.getHelper().runOnUIThread(new Runnable() {
	  		public void run() {
	  			SNSServerHelper.getHelper().uploadSaveDataToServer();
	  		}
	  	});
    	Handler quitHander = new Handler();
    	Runnable callBackTime = new Runnable(){  
            @Override  
            public void run() {  
          	  SNSConfigManager config = SNSConfigManager.getConfigManager();
          	  config.showAlertDialog(config.getLocalizedString("prompt_systemmsg", "System Message"), 
          			  config.getLocalizedString("prompt_askexit", "Are you sure you want to quit?"), 
          			  new String[] {config.getLocalizedString("prompt_yes", "Yes"), config.getLocalizedString("prompt_no", "No")}, handle);
            }  
        };
        // The alert is posted 600 ms later on the main thread.
        quitHander.postDelayed(callBackTime, 600);
    }
    
  	/**
  	 * Runs at most once while the stored addShortcut flag stays 1. The flag is set before the
  	 * check, so later calls return at once even when a shortcut already existed. The broadcast
  	 * asks the launcher for a shortcut named r_string_appname, with icon r_drawable_icon, that
  	 * opens SplashActivity.
  	 */
  	private void addShortcutToDesktop(){
  		SNSConfigManager config = SNSConfigManager.getConfigManager();
  	   if (config.getNSDefaultInt("addShortcut") == 1) 
  	   {
  		   return;
  	   }
  	  config.setNSDefaultInt("addShortcut", 1);
  	  
  	  CharSequence nameCharSeq = getResources().getText(r_string_appname);
  	  String name = nameCharSeq.toString();
  	 if (!hasShortCut()) {
  		 
   		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
   		// 没有快捷方式时创建
   		intent.putExtra("duplicate", false);
   		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,name);
   		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(this, r_drawable_icon));
   		Intent intent2 = new Intent(getApplicationContext(),SplashActivity.class);
   		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
   		sendBroadcast(intent);
   		 
  	 }
  		
  	}

  	/**
  	 * Finds the launcher settings provider through the authority guarded by READ_SETTINGS, or else
  	 * WRITE_SETTINGS. It then queries that provider's favorites for a row whose title equals the
  	 * app name. No authority, or an empty or null cursor, gives false.
  	 */
  	public boolean hasShortCut(){
  		boolean result = false;
  		String authority = getAuthorityFromPermission(this, "com.android.launcher.permission.READ_SETTINGS");
  		if(authority == null) {
  			authority = getAuthorityFromPermission(this, "com.android.launcher.permission.WRITE_SETTINGS");
  		}
  	 
  		if(authority == null) 
  		{
  			Log.e("",  "no authority");
  			return false;
  		}
  		else
  		{
  			Log.e("",  "authority:" + authority);
  		}
  		
  		final Uri CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");
  	 
  		Cursor c = null;
  		CharSequence nameCharSeq = getResources().getText(r_string_appname);
  	  	final String name = nameCharSeq.toString();
  	 
  		c = getContentResolver().query(CONTENT_URI, null, "title=?", new String[]{name}, null);
  		if (c != null && c.moveToFirst()) 
  		{
  			result = true;
  		}
  		// The cursor is closed whether or not a row matched.
  		if (c != null) c.close();
  	 
  		return result;
  	}
  	 
  	/**
  	 * Scans the content providers of every installed package and returns the authority of the
  	 * first one whose read or write permission equals the given permission. A null permission or
  	 * no match returns null, and the search order follows getInstalledPackages.
  	 */
  	static String getAuthorityFromPermission(Context context, String permission) {
  		if (permission == null) return null;
  		List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
  		if (packInfos != null) {
  			for (PackageInfo info : packInfos) {
  				ProviderInfo[] providers = info.providers;
  				if (providers != null) {
  					for (ProviderInfo provider : providers) {
  						if (permission.equals(provider.readPermission)) return provider.authority;
  						if (permission.equals(provider.writePermission)) return provider.authority;
  					}
  				}
  			}
  		}
  		return null;
  	}
  	
  	/**
  	 * Builds or refills the dimmed overlay using the popup image path from the config manager; a
  	 * null path means no popup. Tapping the image calls buySpecialIAP, and the close button only
  	 * hides the overlay.
  	 */
  	public void startPopupWindow() 
  	{
  		String imgPath = SNSConfigManager.getConfigManager().getPopupWindowImagePath();
  		if (imgPath == null) return;
  		
  		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);		

  		LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  		
  	    // The overlay is added to the content view only once. Later calls clear its children and
  	    // reuse it, so repeated calls do not stack overlays.
  	    if (this.framelayout == null)
  	    {
  		    this.framelayout = new LinearLayout(this);
  		    this.framelayout.setGravity(Gravity.CENTER);
  		    this.framelayout.setBackgroundColor(0xCC000000);
  		    addContentView(this.framelayout, params);
  	    }
  	    else
  	    {
  	    	this.framelayout.removeAllViews();
  	    }

  	    LinearLayout ln = new LinearLayout(this);
      	ln.setGravity(Gravity.LEFT | Gravity.TOP);
  		this.framelayout.addView(ln, picParams);
  	    
          ImageView scaleImageView = new ImageView(this);
          
          DisplayMetrics dm = new DisplayMetrics();
          getWindowManager().getDefaultDisplay().getMetrics(dm);
          // These sizes are minimums relative to the screen. A 1920x1080 display gives at least
          // 1440x810 for the image and 135x135 (810/6) for the close button.
          int maxWidth = dm.widthPixels * 3 / 4;
          int maxHeight = dm.heightPixels * 3 / 4;
          scaleImageView.setMinimumWidth(maxWidth);
          scaleImageView.setMinimumHeight(maxHeight);
          Drawable drawable = Drawable.createFromPath(imgPath);
          
          scaleImageView.setImageDrawable(drawable);
          scaleImageView.setOnClickListener(new View.OnClickListener() {   
              public void onClick(View view) {

            	  SNSConfigManager.getConfigManager().buySpecialIAP();

              }
          });
          ln.addView(scaleImageView);
          
          ImageView closeImageView = new ImageView(this);
          closeImageView.setMinimumWidth(maxHeight / 6);
          closeImageView.setMinimumHeight(maxHeight / 6);
          // A configured close image takes precedence; otherwise the bundled r_drawable_close
          // resource is used.
          String iconPath = SNSConfigManager.getConfigManager().getPopupWindowCloseImagePath();
          if (iconPath != null)
          {
        	  Drawable drawableClose = Drawable.createFromPath(iconPath);
        	  closeImageView.setImageDrawable(drawableClose);
          }
          else
          {
        	  Drawable drawableClose = this.getResources().getDrawable(r_drawable_close);
        	  closeImageView.setImageDrawable(drawableClose);
          }
          
          closeImageView.setOnClickListener(new View.OnClickListener() {   
              public void onClick(View view) {
            	  AppBaseActivity.this.closePopupWindow();
              }
          });
          ln.addView(closeImageView);
          
          this.framelayout.setVisibility(View.VISIBLE);
  	}
  	
  	/**
  	 * Only hides the overlay, which startPopupWindow must already have created.
  	 */
  	public void closePopupWindow()
  	{
  		this.framelayout.setVisibility(View.GONE);
  	}
  	
  	
  	/**
  	 * Writes into the map created in onStart; a duplicate key replaces the earlier id.
  	 */
  	public void storeRequestId(Object requestObj, String requestID)
  	{
  		requestIds.put(requestObj, requestID);
  	}
  	
  	public String getCurrentUser()
  	{
  		return this.currentUser;
  	}
  	
  	public void setCurrentUser(String userID)
  	{
  		this.currentUser = userID;
  	}
  	  
  	/**
  	 * Prefix for in-app product ids: the package id followed by a dot, so package id a.b yields
  	 * "a.b.".
  	 */
  	public String getIAPPrefix()
  	{
  		return SNSConfigManager.getConfigManager().getPackageID() + ".";
  	}
  	
  	public boolean initApp = false;
  	private String currentUser;
  	/**
  	 * Keyed by whatever request object the caller passes. It is null until onStart runs with
  	 * fromSplash true.
  	 */
  	public Map<Object, String> requestIds;
  	/**
  	 * Set only by staticInit. onCreate reads it for the shake and restaurant link handling.
  	 */
  	static Uri mUri;
	public static AppBaseActivity slotsCasino;
	static boolean isrunning ;
	Timer timer;
	
	public Map<Object, String> getRequestIDs()
  	{
  		return this.requestIds;
  	}
  	
  	Dialog facebookDialog = null;
  	/**
  	 * chekBoxRes runs parallel to itemsList. It holds "" for an unchecked row and the row's
  	 * ItemText for a checked one.
  	 */
  	ArrayList<String> chekBoxRes = new ArrayList<String>();
  	ArrayList<HashMap<String, Object>> itemsList = null;
  	/**
  	 * Shows a dialog listing the itemList rows with checkboxes, and does nothing while an earlier
  	 * dialog is still showing. Send collects the ItemText of the checked rows and passes them,
  	 * with tag, to delegate.onSendButtonClicked. Close drops the selection. itemList is kept by
  	 * reference for the life of the dialog.
  	 */
  	public void showFaceBookInviteFriendsList (String title, ArrayList<HashMap<String, Object>> itemList, final SNSFBFriendListListener delegate, final Object tag)
  	{

  		if(facebookDialog != null && facebookDialog.isShowing()) return;

  		this.itemsList = itemList;
  		// Every row starts unchecked.
  		this.chekBoxRes.clear();
  		for (int i = 0; i < this.itemsList.size(); i++)
  		{
  			this.chekBoxRes.add("");
  		}
  		
  		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

  		LinearLayout baseLayout = new LinearLayout(this);
  		baseLayout.setLayoutParams(params);
  		baseLayout.setGravity(Gravity.LEFT | Gravity.TOP);
  		
  		LayoutInflater inflater = LayoutInflater.from(this);
  		LinearLayout layout = (LinearLayout) inflater.inflate(r_layout_fb_list_users, null);
  		layout.setGravity(Gravity.LEFT | Gravity.TOP);
  		
  		
  		if (title != null && title.length() > 0)
  		{
  			// The title id is found through resourceId; "R$id.fb_users_title" has no "R." prefix,
  			// so it resolves directly to field fb_users_title in s_packageName + ".R$id".
  			TextView tv = (TextView)layout.findViewById(resourceId("R$id.fb_users_title"));
  			tv.setText(title);
  		}
  		
  		baseLayout.addView(layout);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		TextView tv = (TextView)layout.findViewById(r_id_button_close);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing clears the selection and the list, so no stale checks carry over into
				// the next dialog.
				AppBaseActivity.this.itemsList = null;
				AppBaseActivity.this.chekBoxRes.clear();
				AppBaseActivity.this.facebookDialog.dismiss();
			}
		});

  		ListView listView = (ListView) layout.findViewById(r_id_fb_listView);
		ListAdapter adapter = new SimpleAdapter(this, this.itemsList, R_layout_fb_list_items,
                new String[] {"ItemImage", "ItemTitle", "ItemText"}, 
                new int[] { R_id_FB_USER_ItemImage, R_id_FB_USER_ItemTitle, R_id_FB_USER_ItemText }
            		) {

			@Override
			public View getView(int i, View view, ViewGroup viewgroup) {
					// Rows are recycled, so the checkbox state and its index tag are reset from
					// chekBoxRes on every bind rather than kept in the view.
					RelativeLayout itemLayout = (RelativeLayout)super.getView(i, view, viewgroup);
					CheckBox checkbox = (CheckBox)itemLayout.findViewById(R_id_FB_USER_CheckBox1);
					checkbox.setTag(new Integer(i));
					checkbox.setChecked(AppBaseActivity.this.chekBoxRes.get(i).length() > 0);
					checkbox.setOnClickListener(new  View.OnClickListener() {
						   public void onClick(View v) {
							   CheckBox cb = (CheckBox) v;
							   Integer index = (Integer)v.getTag();

							   int idx = (int)index;
							   
							   // Checking a box stores the row's ItemText, and unchecking stores
							   // "" again.
							   if(cb.isChecked()){													
								   HashMap<String, Object> item = AppBaseActivity.this.itemsList.get(idx);
								   String value = (String)item.get("ItemText");
								   AppBaseActivity.this.chekBoxRes.set(idx, value);									   
								}else{
									AppBaseActivity.this.chekBoxRes.set(idx, "");										
								}
						   }
					});
					return itemLayout;
			}

			// Fills only the ItemImage view. The value is passed to the plugin's
			// getFacebookIconPath, and the file at that path is decoded. A file that exists but
			// fails to decode is deleted and the view keeps its current image. A null path or a
			// missing file clears the image.
			@Override
            public void setViewImage(ImageView v, String value) 
            {
				if (v.getId() == R_id_FB_USER_ItemImage) 
				{
					 String imagePath = (String)SNSConfigManager.callPluginMethod("SNSFacebookHelper", "getHelper", "getFacebookIconPath", value);
					 File imageFile = new File(imagePath == null ? "" : imagePath);
					
					 if (imageFile.exists()) 
					 {
						Bitmap bitMap = BitmapFactory.decodeFile(imagePath);
						if (bitMap == null) 
						{
							imageFile.delete();
						} 
						else 
						{
							v.setImageBitmap(bitMap); 
						}
					 } 
					 else 
					 {
						v.setImageBitmap(null); 
					 }
				}
            }
		};
		listView.setAdapter(adapter);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(listParams);
		
		tv= (TextView)layout.findViewById(R_id_button_send);
		tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: with chekBoxRes ["a", "", "c"], the string becomes "a,c" and the
					// delegate receives ["a", "c"]. With nothing checked, the dialog stays open
					// and the delegate is not called.
					String requests = "";
					for (int i = 0; i < AppBaseActivity.this.chekBoxRes.size(); i++)
					{
						if (AppBaseActivity.this.chekBoxRes.get(i).length() > 0)
						{
							if (requests.length() != 0) requests += ",";
							requests += AppBaseActivity.this.chekBoxRes.get(i);
						}
					}
					if (requests.length() > 0)
					{
						AppBaseActivity.this.facebookDialog.dismiss();
						delegate.onSendButtonClicked(requests.toString().split("\\,"), tag);
					}
				}
	    	});
	
	    facebookDialog = new Dialog(this);
	    facebookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    facebookDialog.setContentView(baseLayout);
		Window win = facebookDialog.getWindow();
		WindowManager.LayoutParams windowParams = win.getAttributes();
		
		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay();
		
		DisplayMetrics displayMetrics = new DisplayMetrics(); 
		display.getMetrics(displayMetrics);
		
		// The dialog height is 90% of the screen height, so 972 px on a 1080 px screen. The width
		// is 90% of the width metrics read earlier.
		int height = (int)(displayMetrics.heightPixels * 0.9);	
		int width = (int)(displayMetrics.widthPixels * 0.9);
		
		windowParams.height = height;
		
		
		if (windowParams.width > windowParams.height) {
			width = (int) (dm.widthPixels * 0.9);
		}else {
			width = (int) (dm.widthPixels * 0.9);
		}	
		
		windowParams.width = width;
	    win.setAttributes(windowParams);  
	    facebookDialog.show();
  	}
  	
  	
  	/**
  	 * Scales each axis by its own factor, so the aspect ratio is not kept. For example, resizing
  	 * 200x100 to 100x100 uses factors 0.5 and 1.0.
  	 */
  	private static Bitmap resizeBitmap(Bitmap bitMap, float newWidth, float newHeight) 
  	{
		int width = bitMap.getWidth();
		int height = bitMap.getHeight();

		float scaleWidth = newWidth / width;

		float scaleHeight = newHeight / height;

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);

		return resizedBitmap;
	}
  	
  	/**
  	 * Removes the notification posted with id pushID from this app's notifications.
  	 */
  	public void cancelPush(int pushID)
  	{
		NotificationManager manager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);   
		manager.cancel(pushID);
  	}
  	
  	public void showMessage(String text)
	{
		Toast toast = Toast.makeText(this,text,Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents delivered to the running instance reach only the Sina Weibo plugin.
		SNSConfigManager.callPluginMethod("SNSSinaWeiboHelper", "getHelper", "onNewIntent",intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                          @NonNull int[] grantResults) {
		// Only the plugin receives permission results; the superclass handler is not called.
		SNSConfigManager.callPluginMethod("SNSOppoAdsHelper", "getHelper", "onRequestPermissionsResult", requestCode, permissions, grantResults);
	}

	/**
	 * Returns null for every url.
	 */
	public static Bitmap returnBitMap(String url) {
		return null;
	}

	@Override
	public void showSelectorTemplet(String notifyText, ArrayList<HashMap<String, Object>> items) {

	}

	@Override
	public String getAppKeyword() {
		return "";
	}

	public void onGameSceneLoaded() {

	}

	@Override
	public String getAppScheme() {
		return null;
	}

//TopNotice=====================================================================================================

	private LinearLayout framelayout_notice = null;
	/**
	 * framelayout_notice holds the text notice, and framelayout_notice_img holds the cross-game
	 * image. Both are inflated on first use and afterwards only shown or hidden.
	 */
	private LinearLayout framelayout_notice_img = null;
	/**
	 * Expects showPopupNotice to have created the overlay already.
	 */
	public void closeNoticePopupWindow()
	{
		this.framelayout_notice.setVisibility(View.GONE);
	}

	/**
	 * Expects showCrossGame to have created the image overlay already.
	 */
	public void closeNoticeImgPopupWindow()
	{
		this.framelayout_notice_img.setVisibility(View.GONE);
	}

	/**
	 * Shows the first unviewed notice in names() order, or a cross game when there is none.
	 * "type" must be a numeric string: type 1 gets the text popup, and any other type is passed to
	 * showCrossGame.
	 */
	public void showPopupNotice()
	{
		final TopNoticeHelper helper = TopNoticeHelper.helper();
		JSONObject localNoticeList = helper.getNoticeList();
		JSONArray list_arr = localNoticeList.names();
		JSONObject noticeData = null;
		try {
			// noticeData ends as the first unviewed entry, or as null when every entry has been
			// viewed or the list has no names.
			for (int i = 0; list_arr != null && i < list_arr.length(); i++) {
				noticeData = localNoticeList.optJSONObject(list_arr.getString(i));
				boolean isViewed = helper.isNoticeViewed(noticeData);
				if(!isViewed) {
					break;
				}
				else {
					noticeData = null;
				}
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		final JSONObject noticeForClick = noticeData;
		if(noticeForClick == null)
		{
			showCrossGame(null);
			return;
		}

		int type = Integer.parseInt(noticeForClick.optString("type"));
		if(type != 1) {
			showCrossGame(noticeForClick);
			return;
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		LayoutInflater inflater = LayoutInflater.from(this);

		// Inflated once and added to the content view; later notices reuse the same views and only
		// replace the text and listeners.
		if(this.framelayout_notice == null)
		{
			this.framelayout_notice = (LinearLayout)inflater.inflate(getResourceID("layout", "layout_notice_popup"), null);
			this.framelayout_notice.setBackgroundColor(0xCC000000);
			addContentView(this.framelayout_notice, params);
		}

		this.framelayout_notice.setVisibility(View.VISIBLE);

		final String content = noticeForClick.optString("content");
		TextView tv = (TextView)this.framelayout_notice.findViewById(getResourceID("id", "sns_promp_content"));
		tv.setText(content);

		tv = (TextView)this.framelayout_notice.findViewById(getResourceID("id", "sns_notice_ok"));
		// OK reports the click to the helper before hiding. Cancel and close only hide the
		// overlay, without calling noticeClicked.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.noticeClicked(noticeForClick);
				AppBaseActivity.this.closeNoticePopupWindow();
			}
		});

		tv = (TextView)this.framelayout_notice.findViewById(getResourceID("id", "sns_notice_cancle"));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppBaseActivity.this.closeNoticePopupWindow();
			}
		});

		tv = (TextView)this.framelayout_notice.findViewById(getResourceID("id", "sns_notice_close"));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppBaseActivity.this.closeNoticePopupWindow();
			}
		});

	}

	/**
	 * When data is given, shows that entry directly. With null, it picks the first unviewed
	 * cross-game entry, or a random one when all have been viewed, and an empty list shows
	 * nothing. In every case nothing appears until the helper reports the entry's image as loaded.
	 */
	public void showCrossGame(JSONObject data)
	{
		final TopNoticeHelper helper = TopNoticeHelper.helper();
		JSONObject localNoticeList = data;
		JSONObject noticeData = data;
		if(localNoticeList == null) {
			JSONObject mCrossGameData = helper.getCrossGameList();
			if (mCrossGameData.length() <= 0) {
				return;
			}

			JSONArray list_arr = mCrossGameData.names();
			for (int i = 0; i < list_arr.length(); i ++) {
				localNoticeList = mCrossGameData.optJSONObject(list_arr.optString(i));
				boolean isViewed = helper.isNoticeViewed(localNoticeList);
				if (!isViewed) {
					noticeData = localNoticeList;
					break;
				}
			}

			// nothing unviewed: pick a random entry
			if (noticeData == null) {
				int length = list_arr.length();
				if (length > 0) {
					// Math.random() * length stays below length, so the cast gives an index from 0
					// to length-1; with 5 entries, 0.73 gives index 3.
					noticeData = mCrossGameData.optJSONObject(list_arr.optString((int)(Math.random() * length)));
				}
			}
			if (noticeData == null) {
				return;
			}
		}

		if (noticeData == null) {
			return;
		}

		boolean isImgExist = helper.isNoticeImageLoaded(noticeData);
		if(!isImgExist) {
			return;
		}
		final String imgPath = helper.getImageFilePath(noticeData);
		final JSONObject noticeForClick = noticeData;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		LayoutInflater inflater = LayoutInflater.from(this);

		if(this.framelayout_notice_img == null)
		{
			// Inflated once and added to the content view; later calls reuse it and replace the
			// image and listeners.
			this.framelayout_notice_img = (LinearLayout)inflater.inflate(getResourceID("layout", "layout_popup"), null);
			this.framelayout_notice_img.setBackgroundColor(0xCC000000);
			addContentView(this.framelayout_notice_img, params);
		}

		this.framelayout_notice_img.setVisibility(View.VISIBLE);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		ImageView img_view = (ImageView)this.framelayout_notice_img.findViewById(getResourceID("id", "popup_pic"));
		Drawable drawable = Drawable.createFromPath(imgPath);
		img_view.setImageDrawable(drawable);
		ViewGroup.LayoutParams imgvParams = img_view.getLayoutParams();
		// The image fills the screen height and keeps its aspect ratio. A 1080 px height with an
		// 800x600 image gives a width of 1080*800/600 = 1440 px.
		imgvParams.width	= dm.heightPixels * drawable.getIntrinsicWidth()/drawable.getIntrinsicHeight();
		imgvParams.height	= dm.heightPixels;
		img_view.setLayoutParams(imgvParams);
		img_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SNSConfigManager.getConfigManager();
				helper.noticeClicked(noticeForClick);
				AppBaseActivity.this.closeNoticeImgPopupWindow();
			}
		});

		img_view = (ImageView)this.framelayout_notice_img.findViewById(getResourceID("id", "popup_close"));
		img_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppBaseActivity.this.closeNoticeImgPopupWindow();
			}
		});

	}

	/**
	 * Caches successful lookups under the key "type.object". Failures are not cached, so each call
	 * retries and shows the alert again.
	 */
	private JSONObject resIDCache = new JSONObject();
	/**
	 * Reads the static int field named object from the nested class <packageID>.R$<type>; for
	 * example, ("id", "popup_pic") reads R$id.popup_pic. Any failure prints the error, shows an
	 * alert naming the key and returns 0.
	 */
	public int getResourceID(String type, String object) {
		String cacheKey = type + "." + object;
		if(resIDCache.has(cacheKey)){
			return resIDCache.optInt(cacheKey);
		}
		SNSConfigManager config = SNSConfigManager.getConfigManager();
		try {
			int resId = Class.forName(config.getPackageID() + ".R$" + type).getDeclaredField(object).getInt(null);
			resIDCache.put(cacheKey, resId);
			return resId;
		}
		catch(Exception e) {
			e.printStackTrace();
			config.showAlertDialog("Alert", cacheKey, new String[] { "ok" }, new SNSDialogListener() {
				@Override
				public void onButtonClick(int i) {

				}
			});
			return 0;
		}
	}

}
