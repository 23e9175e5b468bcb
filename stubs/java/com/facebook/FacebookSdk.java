// Stand-in for the Facebook SDK's FacebookSdk: remembers that the app initialized it.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static boolean initialized = false;

	public interface InitializeCallback {
		void onInitialized();
	}

	public static synchronized void sdkInitialize(Context applicationContext, InitializeCallback callback) {
		initialized = true;
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}
}
