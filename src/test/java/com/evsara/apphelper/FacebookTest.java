/*
 * Drives the Facebook features through the helper and the config manager. One test logs in and out
 * and checks the stored user name and id. The other opens the invite-friends picker with three
 * rows, ticks two and presses send. The picker is a dialog whose list rows are read by position,
 * and the listener gets the ticked ids in list order together with the tag that was passed in.
 */
package com.evsara.apphelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSFBFriendListListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	@Test
	public void loginReachesTheGameAndLogoutSignsOut() {
		GameTestSupport.startGame();
		SNSGameHelper game = SNSGameHelper.getHelper();
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		assertFalse(game.isFacebookLoggedIn());

		game.connectToFacebook();
		// Login completes asynchronously, and the game library logging onFacebookLoginFinished()
		// marks that it is done.
		assertTrue(GameTestSupport.waitFor(() -> GameTestSupport.gameGot("onFacebookLoginFinished()"), 5000));
		assertTrue(game.isFacebookLoggedIn());
		assertEquals("Test User", mgr.getNSDefaultValue("kFBUserName"));
		assertEquals("100000000000001", mgr.getNSDefaultValue("kFBUserID"));

		game.facebookLogout();
		// A short idle lets queued work run before logout is checked.
		GameTestSupport.idle(100);
		assertFalse(game.isFacebookLoggedIn());
		assertNull(mgr.getNSDefaultValue("kFBUserID"));
	}

	@Test
	public void friendPickerHandsTheCheckedIdsToTheListener() {
		GameTestSupport.startGame();
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		// Each row keeps the friend id under ItemImage and ItemText and the name under ItemTitle.
		for (String[] friend : new String[][] { { "11", "Ann" }, { "22", "Bob" }, { "33", "Cid" } }) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("ItemImage", friend[0]);
			row.put("ItemTitle", friend[1]);
			row.put("ItemText", friend[0]);
			rows.add(row);
		}
		// Receives what the listener is given: the id array at 0 and the tag at 1.
		final Object[] sent = new Object[2];
		SNSConfigManager.getConfigManager().getSNSFacebookListener().showFaceBookInviteFriendsList("Ask For Energy", rows,
				new SNSFBFriendListListener() {
					@Override
					public void onSendButtonClicked(String[] friendIds, Object tag) {
						sent[0] = friendIds;
						sent[1] = tag;
					}
				}, "invite");
		GameTestSupport.idle(100);

		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(com.zallavik.puzzles.free.R.id.fb_listView);
		assertEquals("Ask For Energy", ((TextView) dialog.findViewById(com.zallavik.puzzles.free.R.id.fb_users_title)).getText().toString());
		assertEquals(3, list.getChildCount());
		View bob = list.getChildAt(1);
		assertEquals("Bob", ((TextView) bob.findViewById(com.zallavik.puzzles.free.R.id.FB_USER_ItemTitle)).getText().toString());
		((CheckBox) list.getChildAt(0).findViewById(com.zallavik.puzzles.free.R.id.FB_USER_CheckBox1)).performClick();
		((CheckBox) list.getChildAt(2).findViewById(com.zallavik.puzzles.free.R.id.FB_USER_CheckBox1)).performClick();
		// Rows 0 and 2 are ticked, so send should pass ids 11 and 33 and leave out Bob's 22.
		dialog.findViewById(com.zallavik.puzzles.free.R.id.button_send).performClick();

		assertArrayEquals(new String[] { "11", "33" }, (String[]) sent[0]);
		assertEquals("invite", sent[1]);
		// Sending also closes the picker.
		assertFalse(dialog.isShowing());
	}
}
