package com.evsara.snsutils;

/**
 * Shows the special IAP offer window once SNSConfigManager has its image ready.
 */
public interface SNSPopupWindowListener {
	public void startPopupWindow();
}
