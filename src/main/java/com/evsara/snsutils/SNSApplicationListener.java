package com.evsara.snsutils;

/**
 * The application steps that SNSServerHelper and SNSLoadItemsRequest drive while the game starts
 * up, and the user profile for analytics.
 */
public interface SNSApplicationListener {
	public void startMainActivity();

	public void loadConfigFiles();

	public void loadSaveData();

	public void startGameScene();

	public void setUserProfile(String key, String value, String type);

	public void setUserProfile(String key, String value, String type, String eventType);
}
