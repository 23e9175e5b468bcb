package com.evsara.snsutils;

/**
 * The values SNSPushService sends with its login statistics and builds its actions from.
 */
public interface SNSPushServiceListener {
	public String getPackageID();

	public String getKHMACPrefix();

	public String getAppID();

	public String getUserID();
}
