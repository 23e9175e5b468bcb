package com.evsara.snsutils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The build's store channel and game, read from the manifest's application meta-data:
 * PACKAGE_TYPE (the store, 1 for Google Play), APP_KEYWORD (the game's keyword) and OPEN_SHAKE
 * (non-zero turns shake detection on). Absent entries leave 0, "" and 0.
 */
public class PackageType {
	// Non-zero in builds whose saves never go to or come from the server.
	public static int SNS_DISABLE_GAME_LOADSAVE = 0;

	private static PackageType gPackageType = null;

	private int packageType = 0;
	private String packageAppKeyword = "";
	private int openShake = 0;

	public static PackageType instance() {
		if (gPackageType == null) {
			gPackageType = new PackageType();
		}
		return gPackageType;
	}

	/**
	 * Reads the values at once, so the caller can use them on return.
	 */
	public void initSession(Activity activity) {
		Bundle meta = null;
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			meta = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (meta == null) {
			return;
		}

		packageType = meta.getInt("PACKAGE_TYPE", 0);
		openShake = meta.getInt("OPEN_SHAKE", 0);
		Object keyword = meta.get("APP_KEYWORD");
		packageAppKeyword = keyword != null ? keyword.toString() : "";
	}

	public int getPackageType() {
		return packageType;
	}

	public String getPackageAppKeyword() {
		return packageAppKeyword;
	}

	public int getOpenShake() {
		return openShake;
	}
}
