package com.evsara.snsutils;

/**
 * Result of a friends server request: errCode 0 with the decoded data, else 1 and null.
 */
public interface SNSFriendMultiListenner {
	public void onRequestFinished(int errCode, int reqId, String decDataStr);
}
