/*
 * Startup activity that prepares the app's shared services, shows a full-screen splash image and
 * hands off to the main game activity. onCreate installs a crash handler, loads the native game
 * library and initialises base resources. It then wires SNSGameHelper in as the server delegate
 * and config data listener before asking the server helper to start the game. startGameScene does
 * the hand-off: it checks the config files and then launches AppBaseActivity.appclass. Static
 * fields expose the running instance and record that the splash has run.
 */
package com.evsara.apphelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evsara.snsutils.PackageType;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSExceptionHandler;
import com.evsara.snsutils.SNSNativeLibLoader;
import com.evsara.snsutils.SNSServerHelper;

public class SplashActivity extends Activity {
 
	/**
	 * Static reference to the latest splash instance, set in onCreate.
	 */
	public static Activity mContext;
	static boolean isrunning = false;
	static boolean splashActivity_runned = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Records that the splash has run in this process. Nothing in this class resets it.
		splashActivity_runned = true;
		mContext = this;
		Thread.setDefaultUncaughtExceptionHandler(new SNSExceptionHandler(this));
		SNSNativeLibLoader.initNativeLib(this,"game","libgame.so");
		AppBaseActivity.staticInit(this, getIntent().getData());
		PackageType.instance().initSession(this);
		
		SNSGameHelper gameHelper = SNSGameHelper.getHelper();
		gameHelper.setSplashActivity(this);
		
		SNSServerHelper.getHelper().setAppDelegate(gameHelper);
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		configManager.setGameDataListener(gameHelper);
		
		// Keeps the config manager's context when it is already the game helper's activity.
		// Otherwise the splash becomes the context.
		if(!(configManager.getContext() != null && configManager.getContext() == gameHelper.getActivity())) {
			configManager.setContext(this);
		}
		
				
		// Must come before setContentView, since window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(AppBaseActivity.resourceId("R$layout.activity_splash"));
		hideSystemUI(this.findViewById(android.R.id.content));
		
		//Start Game
		if(PackageType.instance().getPackageType() == 10) {
			SNSServerHelper.getHelper().startGame();
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					View view = SplashActivity.this.findViewById(android.R.id.content);
					ImageView image =(ImageView)view.findViewById(AppBaseActivity.resourceId("R.id.imageView1"));
					image.setImageResource(AppBaseActivity.resourceId("R.drawable.splash1"));
					Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {	
						}
					};
					handler.postDelayed(runnable, 1500);
				}
			};
			handler.postDelayed(runnable, 2000);
		}
		else {
			SNSServerHelper.getHelper().startGame();
		}
		
	}
	@SuppressLint("NewApi")
	private void hideSystemUI(View v) {
		// SDK_INT > 18 means API 19 or later, where immersive sticky mode hides the status and
		// navigation bars and lets a swipe bring them back briefly.
		if (Build.VERSION.SDK_INT > 18 && v != null) {
			v.setSystemUiVisibility(
		            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		                 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		                 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		                 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		                 | View.SYSTEM_UI_FLAG_FULLSCREEN
		                 | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		return;
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)	|| (keyCode == KeyEvent.KEYCODE_HOME)
				|| (keyCode == KeyEvent.KEYCODE_SEARCH)) {
			// Only the first Back press, not its auto-repeats, ends the app: the activity finishes
			// and the whole process is killed. Home and Search fall through to the default
			// handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}
	public void startGameScene() {
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		// A failed check shows the corrupt-config message and stays on the splash without
		// launching the game.
		if(!configManager.verifyAllConfigFiles()) {
			configManager.showConfigFileCorrupt();
			return;
		}
		
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {	
				Intent intent = new Intent();
				// Brings an existing instance of the game activity to the front instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(SplashActivity.this, AppBaseActivity.appclass);
				intent.putExtra("fromActivity", "logo");
				SplashActivity.this.startActivity(intent);
				// The splash finishes after launching, so Back from the game doesn't return to it.
				SplashActivity.this.finish();
			}
		};
		// A zero delay still defers the launch to a later turn of this thread's message loop
		// instead of running it inline.
		handler.postDelayed(runnable, 0);
	}
	
}
