package com.evsara.snsutils;

import java.util.ArrayList;
import java.util.HashMap;

import android.os.Message;

/**
 * The game side of the Facebook features: the friend picker, tickets and the player's info.
 */
public interface SNSFacebookListener {
	public void showFaceBookInviteFriendsList(String title, ArrayList<HashMap<String, Object>> itemList,
			SNSFBFriendListListener listener, Object tag);

	public void onReceiveFBTicket(Message message);

	public void setFbPlayerInfo(String playerID, String playerName);
}
