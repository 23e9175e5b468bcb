// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token, kept as the current one until logout.
package com.facebook;

public final class AccessToken {
	private static AccessToken current = null;

	private final String token;
	// The stand-in keeps the user with the token, for the /me request to answer from.
	final String userId;
	final String userName;

	public AccessToken(String token, String userId, String userName) {
		this.token = token;
		this.userId = userId;
		this.userName = userName;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}
}
