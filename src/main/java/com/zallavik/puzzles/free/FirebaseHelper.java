/*
 * Sends game analytics events to Firebase Analytics, turning category/action/label triples into an
 * event name plus one parameter. All state is static, so getInstance, logEventRouter and every
 * logEvent share one analytics handle and one debug flag. logEventRouter parses the label and
 * picks an overload. Each overload builds a Bundle with cleaned keys and trimmed text values. In
 * debug mode it only writes the event to the log and sends nothing. The setters pass settings
 * straight to the analytics handle.
 */
package com.zallavik.puzzles.free;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.welvelio.adsplugin.ads.analytics.AbstractFirebase;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseHelper extends AbstractFirebase {
	//==============singleton===========
	public volatile static Context mContext;
	private static boolean mDebug;
	public static FirebaseHelper mInstance;
	public static FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Returns the existing instance when there is one, so only the first caller's context is kept
	 * and later contexts are ignored.
	 */
	public static synchronized FirebaseHelper getInstance(Context context)
	{
		if (mInstance != null)
			return mInstance;
		mInstance = new FirebaseHelper();
		mInstance.mContext = context;
		// The analytics handle is fetched at most once, on first instance creation.
		if(mInstance.mFirebaseAnalytics == null) {
			mInstance.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
		}
		return mInstance;
	}

	/**
	 * The flag is static: turning debug on through any instance affects all logging.
	 */
	public void setDebug () {
		this.mDebug = true;
	}
	public void undoDebug () {
		this.mDebug = false;
	}
	public boolean isDebug () {
		return mDebug;
	}

	/**
	 * Empty category or action drops the event. An empty label sends a two-argument event. A label
	 * starting with "_" is sent as a number, e.g. "_42" becomes 42, and dropped when it is none.
	 * Any other label is sent as text.
	 */
	public static void logEventRouter(String category, String action, String label) {
		if (mDebug) {
			Log.i("firebase mDebug---", "logEventRouter");
		}
		try {
			if (category.isEmpty() || action.isEmpty()) {
				return;
			}
			if (mInstance == null) {
				mInstance = new FirebaseHelper();
			}
			if (label.isEmpty()) {
				mInstance.logEvent(category, action);
			} else if (label.startsWith("_")) {
				String string_label = label.substring(1);
				int int_label = Integer.parseInt(string_label);
				mInstance.logEvent(category, action, int_label);
			} else {
				mInstance.logEvent(category, action, label);
			}
		} catch (NullPointerException | NumberFormatException e) {
			e.getMessage();
		}
	}
	@Override
	public void logEvent(String category, String action) {
		if (mDebug) {
			Log.i("firebase mDebug---", "category::" + category + " action::" + action);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("action", cutStringIfNecessary(action));
		mFirebaseAnalytics.logEvent(validateKey(category), bundle);
	}

	@Override
	public void logEvent(String category, String action, String label) {
		if (mDebug) {
			Log.i("firebase mDebug---", "category::" + category + " action::" + action + " label::" + label);
			return;
		}
		Bundle bundle = new Bundle();
        // Here the action becomes the parameter name and the label its value, e.g. ("level",
        // "win", "stage3") sends event level with win = stage3.
        bundle.putString(validateKey(action), cutStringIfNecessary(label));
		mFirebaseAnalytics.logEvent(validateKey(category), bundle);
	}

	@Override
	public void logEvent(String category, String action, long value) {
		if (mDebug) {
			Log.i("firebase mDebug---", "category::" + category + " action::" + action + " long value::" + value);
			return;
		}
		Bundle bundle = new Bundle();
		// Action names the numeric parameter. logEventRouter reaches this overload for "_" labels,
		// so "_42" sends the action with value 42.
		bundle.putLong(validateKey(action), value);
		mFirebaseAnalytics.logEvent(validateKey(category), bundle);
	}

	@Override
	public void logEvent(String category, String action, double value) {
		if (mDebug) {
			Log.i("firebase mDebug---", "category::" + category + " action::" + action + " double value::" + value);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putDouble(validateKey(action), value);
		mFirebaseAnalytics.logEvent(validateKey(category), bundle);
	}

	@Override
	public void logEvent(String category, long value) {
		if (mDebug) {
			Log.i("firebase mDebug---", "category::" + category + " long value::" + value);
			return;
		}
		Bundle bundle = new Bundle();
		// With no action, the number goes under a fixed "value" parameter.
		bundle.putLong("value", value);
		mFirebaseAnalytics.logEvent(validateKey(category), bundle);
	}

	@Override
	public void logEvent(String category, Bundle bundle) {
		// Passes the caller's bundle as is, with no debug check and no trimming of its values.
		// Only the event name is cleaned.
		mFirebaseAnalytics.logEvent(validateKey(category), bundle);
	}

	//Parameter value lengths are limited to 100 characters
	private String cutStringIfNecessary(String str) {
		// Null or empty input comes back unchanged. A 150-character label keeps its first 100
		// characters.
		if (TextUtils.isEmpty(str)) {
			return str;
		}
		if(str.length() > 100) {
			return str.substring(0, 100);
		} else {
			return str;
		}
	}
	 //Name events using alphanumeric characters and underscores
	private String validateKey(String key) {
		// Null or empty keys pass through unchanged.
		if(TextUtils.isEmpty(key)) {
			return key;
		}
		// Keys must start with a letter, so "1st_win" becomes "K1st_win". The prefix counts toward
		// the 40-character cut below.
		if (!Character.isLetter(key.charAt(0))) {
			key = "K" + key;
		}
		if (key.length() > 40) {
			key = key.substring(0, 40);
		}

		for(int i = 0; i < key.length(); i++) {
			if(!Character.isLetterOrDigit(key.charAt(i)) && key.charAt(i) != '_') {
				// replace changes every occurrence of that character at once, e.g. "lvl-2.5"
				// becomes "lvl_2_5". Length never changes, so the loop bound stays valid.
				key = key.replace(key.charAt(i),'_');
			}
		}
		return key;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
	}

	public void setMinimumSessionDuration(long milliseconds) {
		mFirebaseAnalytics.setMinimumSessionDuration(milliseconds);
	}

	public void setUserId(String id) {
		mFirebaseAnalytics.setUserId(id);
	}

	public void setSessionTimeoutDuration(long milliseconds) {
		mFirebaseAnalytics.setSessionTimeoutDuration(milliseconds);
	}

	@Override
	public void setUserProperty(String name, String property) {
		mFirebaseAnalytics.setUserProperty(name, property);
	}

}
