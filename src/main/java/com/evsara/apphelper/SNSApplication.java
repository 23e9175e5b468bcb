/*
 * Application subclass whose only work is in onCreate, which starts the optional SDK helpers once
 * per process, before any activity is created. Each call asks SNSConfigManager to invoke a named
 * method on a helper reached through its getHelper accessor, passing the application as the
 * context. The other lifecycle overrides only defer to the superclass.
 */
package com.evsara.apphelper;

import android.app.Application;
import android.content.res.Configuration;

import com.evsara.snsutils.SNSConfigManager;

public class SNSApplication extends Application {	    
	public SNSApplication() {
    }

	
		@Override 
		public void onConfigurationChanged(Configuration config)
		{
			super.onConfigurationChanged(config);
		}

		@Override 
		public void onCreate()
		{
			super.onCreate();
			/*---init Session VIVO ---*/
			SNSConfigManager.callPluginMethod("SNSVivoUnionHelper", "getHelper", "initSession", this);
			/*---init Session TalkingGame ---*/
			SNSConfigManager.callPluginMethod("SNSTalkingGameHelper", "getHelper", "initSession", this);
			/*---init Session XIAOMI ---*/
			SNSConfigManager.callPluginMethod("SNSXiaomiHelper", "getHelper", "initSession", this);
			/*---init Session UMPush ---*/
			SNSConfigManager.callPluginMethod("SNSUMPushHelper", "getHelper", "initSession", this);
			// Registration runs after initSession for the same helper, so the session is set up
			// first.
			SNSConfigManager.callPluginMethod("SNSUMPushHelper", "getHelper", "register", this);
			/*---init Session FacebookSDK ---*/
			SNSConfigManager.callPluginMethod("SNSFacebookSDKHelper", "getHelper", "initSession", this);
			/*---init Session ThinkMobile ---*/
			SNSConfigManager.callPluginMethod("SNSThinkMobileHelper", "getHelper", "initSession", this);
		}

		@Override 
		public void onLowMemory()
		{
			super.onLowMemory();
		}

		@Override 
		public void onTerminate()
		{
			super.onTerminate();
		}

}
