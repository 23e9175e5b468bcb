package com.evsara.snsutils;

/**
 * Gets the ids picked in the Facebook friend list and the tag the list was shown with.
 */
public interface SNSFBFriendListListener {
	public void onSendButtonClicked(String[] friendIds, Object tag);
}
