package com.evsara.snsutils;

import static com.evsara.apphelper.GameTestSupport.gameGot;
import static com.evsara.apphelper.GameTestSupport.gameJson;
import static com.evsara.apphelper.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friends server on the cn, kr and en branches, DES + zlib + Base64 bodies, replies handed to the game. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	@Test
	public void requestsOnEachBranchReachTheGameDecoded() throws Exception {
		GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();
		// The player's progress makes a save of more than 2048 characters.
		StringBuilder levels = new StringBuilder();
		for (int i = 1; i <= 500; i++)
			levels.append(i).append(":3,");
		helper.setGameDataStr(new JSONObject().put("level", "500").put("stars", levels).toString());
		helper.saveGame();
		String save = helper.loadSaveFileData();
		assertTrue(save.length() > 2048);

		// cn (branch 1): the game's user id; the save goes up compressed.
		assertTrue(helper.postRequest(1, SNSFriendMultiReqsHelper.kPostType_AddFriend, "20002", 1));
		assertTrue(waitFor(() -> gameGot("onRequestFinishedNative(0, 1, \"{\"result\":0}\")"), 10000));
		assertTrue(helper.postRequest(2, SNSFriendMultiReqsHelper.kPostType_SyncData, null, 1));
		assertTrue(waitFor(() -> gameGot("onRequestFinishedNative(0, 2, \"{\"result\":0}\")"), 10000));
		assertTrue(helper.postRequest(3, SNSFriendMultiReqsHelper.kPostType_SyncFrdData, null, 1));
		assertTrue(waitFor(() -> gameGot("onRequestFinishedNative(0, 3, "
				+ "\"{\"result\":0,\"list\":[{\"uid\":\"20002\",\"name\":\"\",\"icon\":\"\",\"gamedata\":\"\"}]}\")"), 10000));

		// kr (branch 2) needs the Kakao user id; the save goes up and comes back compressed.
		assertFalse(helper.postRequest(4, SNSFriendMultiReqsHelper.kPostType_SyncData, null, 2));
		helper.setNSDefaultString("kakaouid", "k5001");
		assertTrue(helper.postRequest(5, SNSFriendMultiReqsHelper.kPostType_SyncData, null, 2));
		assertTrue(waitFor(() -> gameGot("onRequestFinishedNative(0, 5, \"{\"result\":0}\")"), 10000));
		assertTrue(helper.postRequest(6, SNSFriendMultiReqsHelper.kPostType_GetKakaoData, null, 2));
		assertEquals(save, new JSONObject(gameJson("onRequestFinishedNative(0, 6, ", 10000)).getString("gamedata"));

		// en (any other branch) asks the Facebook plugin for a token; this build has none, so nothing is sent.
		assertFalse(helper.postRequest(7, SNSFriendMultiReqsHelper.kPostType_SyncFrdData, null, 0));
	}

	/** A friend's messages are counted by the day, and the unlimited-life offer shows within its period. */
	@Test
	public void messageCountsAndUnlimitedLifeFollowTheCalendar() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		long now = System.currentTimeMillis();
		GameTestSupport.server().remoteConfig.put("kUnlimitLifeInfo", new JSONObject().put("start", format.format(new Date(now - 86400000L)))
				.put("end", format.format(new Date(now + 86400000L))).put("fileName", "unlimit.png").put("animName", "unlimit")
				.put("weekday", "1,2,3,4,5,6,7").put("clock1", "0").put("clock2", "23").toString());
		GameTestSupport.startGame();
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		SNSFriendMultiReqsHelper friends = SNSFriendMultiReqsHelper.getHelper();

		// Yesterday a friend sent the day's five gifts; today starts a new count.
		int yesterday = mgr.getTodayDate(mgr.getCurrentTime() - 86400);
		mgr.setNSDefaultValue("kFBMsg", new JSONObject().put("date", yesterday)
				.put("users", new JSONObject().put("f1", new JSONObject().put("gift", 5))).toString());
		assertEquals(0, friends.getFBMsgOneUserCheckedToday("f1", "gift"));
		friends.addFBMsgCheckTimes("f1", "gift");
		assertEquals(1, friends.getFBMsgOneUserCheckedToday("f1", "gift"));

		// The offer's animation file is downloaded.
		assertTrue(new File(mgr.getItemImagePath(), "unlimit.png").createNewFile());
		assertTrue(SNSGameHelper.getHelper().showUnlimitLife());
		assertTrue(gameGot("updateUnlimitlifDataAndUI("));
	}
}
