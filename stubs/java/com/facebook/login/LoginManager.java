// Stand-in for the Facebook SDK's LoginManager: sign-in is not rebuilt; a login signs in the test user and reports to the registered callback on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
	public static final String TEST_USER_ID = "100000000000001";
	public static final String TEST_USER_NAME = "Test User";
	private static LoginManager instance = null;

	private FacebookCallback<LoginResult> callback = null;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/**
	 * No login screen opens. Every permission asked is reported as granted, and the activity is
	 * not used.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final AccessToken token = new AccessToken(UUID.randomUUID().toString(), TEST_USER_ID, TEST_USER_NAME);
		final Set<String> granted = new HashSet<String>(permissions);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				AccessToken.setCurrentAccessToken(token);
				if (callback != null) {
					callback.onSuccess(new LoginResult(token, granted));
				}
			}
		});
	}
}
