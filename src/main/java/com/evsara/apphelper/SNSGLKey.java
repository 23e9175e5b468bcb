package com.evsara.apphelper;

/**
 * The store's licence keys by index. This project holds none, so every index gives null.
 */
public class SNSGLKey {
	private static SNSGLKey gKey = null;

	public static SNSGLKey getInstance() {
		if (gKey == null) {
			gKey = new SNSGLKey();
		}
		return gKey;
	}

	public String getGoogleLicenseKey(int index) {
		return null;
	}
}
