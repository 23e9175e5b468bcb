package com.evsara.snsutils;

/**
 * The Java side of the game library's hashes; the library (libgame.so) must be loaded before the
 * first call.
 */
public class SNSJNIHelper {
	private static SNSJNIHelper gHelper = null;

	public static SNSJNIHelper getHelper() {
		if (gHelper == null) {
			gHelper = new SNSJNIHelper();
		}
		return gHelper;
	}

	public native String getHashOfString(String s);

	public native String getHashOfStringCommon(String s);
}
