package com.evsara.snsutils;

import org.json.JSONArray;

/**
 * Gets the player's Facebook friends once they are loaded.
 */
public interface SNSFacebookFriendListener {
	public void onFacebookGetFrds(JSONArray friends);
}
