package com.evsara.snsutils;

import static com.evsara.apphelper.GameTestSupport.gameGot;
import static com.evsara.apphelper.GameTestSupport.gameJson;
import static com.evsara.apphelper.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/** The server features that the game reaches through SNSGameHelper, each result handed to the game's callback. */
@RunWith(RobolectricTestRunner.class)
public class ServerFeaturesTest {

	@Test
	public void systemMailReachesTheGame() throws Exception {
		StandInServer server = GameTestSupport.server();
		// The first mail fills every field the game reads. The second carries the uid of another
		// player, and the count check below expects it to be left out.
		server.mails.put(new JSONObject().put("id", 1).put("subject", "Welcome back").put("body", "A gift for you")
				.put("attach", "{\"coin\":100}").put("start_at", 1).put("expire_at", 0));
		server.mails.put(new JSONObject().put("id", 2).put("subject", "For another player").put("uid", "99"));
		GameTestSupport.startGame();

		// The test expects a cursor of "1", which matches the id of the only mail passed on.
		SNSGameHelper.getHelper().getSystemMessageData(1700000000, 1700000500, 12, 0, 0);
		JSONObject reply = new JSONObject(gameJson("getSystemMessageCallback(1, ", 10000));
		assertEquals("1", reply.getString("cursor"));
		JSONArray mails = reply.getJSONArray("userData");
		assertEquals(1, mails.length());
		// Each value reaches the game as a string, and start_at and expire_at are renamed start
		// and expire. attach stays a JSON string inside the object, so its quotes are escaped
		// twice here.
		assertEquals("{\"id\":\"1\",\"subject\":\"Welcome back\",\"body\":\"A gift for you\",\"attach\":\"{\\\"coin\\\":100}\","
				+ "\"start\":\"1\",\"expire\":\"0\"}", mails.get(0).toString());
	}

	@Test
	public void smashAndGGLRewardsKeepTheirOwnLists() throws Exception {
		GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();

		helper.syncSmashRewards(7, 3, 1, "{\"slot\":2}");
		JSONObject synced = new JSONObject(gameJson("syncSmashRewardCallback(1, ", 10000));
		JSONObject reward = synced.getJSONArray("smashRewardList").getJSONObject(0);
		assertEquals("7", reward.getString("itemID"));
		assertEquals(3, reward.getInt("itemNum"));
		assertEquals("{\"slot\":2}", reward.getString("data"));
		// cDate is set when the sync runs, so the test checks only that it is positive.
		assertTrue(reward.getDouble("cDate") > 0);
		// After this sync, the same reward must appear, text for text, in both lists.
		assertEquals(reward.toString(), synced.getJSONArray("bestRewardList").getJSONObject(0).toString());
		helper.querySmashRewards();
		// The query must return text identical to the sync reply.
		assertEquals(synced.toString(), gameJson("querySmashRewardsCallback(1, ", 10000));

		// A GGL reward without a count is one item, and it is not a best reward.
		helper.syncGGLReward(5, 0, "{}", 0);
		JSONObject ggl = new JSONObject(gameJson("syncGGLRewardCallback(1, ", 10000));
		// The list holds one entry, not two, so the smash reward synced above is not in the GGL
		// list.
		assertEquals(1, ggl.getJSONArray("smashRewardList").length());
		assertEquals(1, ggl.getJSONArray("smashRewardList").getJSONObject(0).getInt("itemNum"));
		assertEquals(0, ggl.getJSONArray("bestRewardList").length());
		helper.queryGGLList();
		assertEquals(ggl.toString(), gameJson("queryGGLListCallback(1, ", 10000));
	}

	@Test
	public void orderCarHelpGoesFromRequestToHelperToTheAskingPlayer() throws Exception {
		GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();
		// The end time is one hour ahead, in whole seconds.
		int endTime = (int) (System.currentTimeMillis() / 1000) + 3600;

		// Save 100 asks for help with order 2 (5 of item 30); save 200 helps once, then again.
		helper.requestHelpOrderCar(2, 30, 5, endTime, 100);
		// The whole callback text is matched exactly, with the nested JSON left unescaped inside
		// its quotes.
		assertTrue(waitFor(() -> gameGot("requestHelpOrderCarCallBack(1, \"{\"res\":0}\")"), 10000));
		helper.helpOrderCar(200, 100, 2, 30, 5, 7, "Bob");
		assertTrue(waitFor(() -> gameGot("helpOrderCarCarCallBack(1, \"{\"code\":0}\")"), 10000));
		helper.helpOrderCar(200, 100, 2, 30, 5, 7, "Bob");
		// A second identical help from save 200 is answered with code 2 instead of 0.
		assertTrue(waitFor(() -> gameGot("helpOrderCarCarCallBack(1, \"{\"code\":2}\")"), 10000));
		// Of orders 1 and 2, only order 2 has a help. Its entry carries the helper save 200, the
		// icon 7 and the item 30 × 5 from the help call.
		helper.queryHelpsOrderCar("1,2", 100);
		assertTrue(waitFor(() -> gameGot("queryHelpsOrderCarCallBack(1, "
				+ "\"[{\"index\":2,\"helpSaveID\":200,\"helpIconID\":7,\"itemID\":30,\"itemCount\":5}]\")"), 10000));
	}

	@Test
	public void groupPurchaseAndAssist() throws Exception {
		GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();

		helper.buyGroupPruchaseItem(3, 2);
		assertTrue(waitFor(() -> gameGot("buyGroupPruchaseItemCallback(1, \"{\"res\":0,\"count\":2}\")"), 10000));
		// Item 4 was never bought, so it is listed with num 0 rather than left out.
		helper.queryGroupPurchaseList("3,4");
		assertTrue(waitFor(() -> gameGot("queryGroupPurchaseListCallback(1, "
				+ "\"{\"itemList\":[{\"index\":3,\"num\":2},{\"index\":4,\"num\":0}]}\")"), 10000));

		// An assist request made for save 100 is found again by the uuid that the game got for it.
		helper.doJavaFunction("{\"func\":106,\"saveid\":100,\"hours\":2,\"nick\":\"Ann\",\"name\":\"cake\",\"reqId\":9}");
		// For func 106, the callback text after reqId 9 and the status 1 is the new uuid itself.
		// Func 107 then looks the request up by that uuid.
		String uuid = gameJson("processFuncCallbackISS(9, 1, ", 10000);
		helper.doJavaFunction("{\"func\":107,\"uuid\":\"" + uuid + "\",\"reqId\":10}");
		JSONObject assist = new JSONObject(gameJson("processFuncCallbackIIV(10, 1, ", 10000));
		assertEquals(uuid, assist.getString("uuid"));
		// uid is the saveid 100 from the request, and hours comes back as the string field hour.
		assertEquals("100", assist.getString("uid"));
		assertEquals("cake", assist.getString("name"));
		assertEquals("Ann", assist.getString("nick"));
		assertEquals("2", assist.getString("hour"));
	}

	@Test
	public void repliesLackingAFieldStillReachTheGame() throws Exception {
		StandInServer server = GameTestSupport.server();
		GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();

		// A reward without a date keeps its place in the list
		server.replies.put("smash.php", new JSONObject().put("smashRewardList", new JSONArray()
				.put(new JSONObject().put("itemID", "7").put("itemNum", 3).put("data", "{}"))).put("bestData", new JSONArray()));
		helper.querySmashRewards();
		// The reward is passed on without a cDate, and bestData reaches the game as
		// bestRewardList.
		assertEquals("{\"smashRewardList\":[{\"data\":\"{}\",\"itemID\":\"7\",\"itemNum\":3}],\"bestRewardList\":[]}",
				gameJson("querySmashRewardsCallback(1, ", 10000));

		// A help without the helper's icon
		server.replies.put("bakery_help.php", new JSONObject().put("res", 0).put("helpDatas", new JSONArray()
				.put(new JSONObject().put("helpIndex", "2").put("helpSaveID", "200").put("itemID", "30").put("itemCount", "5"))));
		helper.queryHelpsOrderCar("2", 100);
		// helpIndex becomes index, and the string numbers become numbers. The missing icon is left
		// out, not filled in.
		assertTrue(waitFor(() -> gameGot("queryHelpsOrderCarCallBack(1, "
				+ "\"[{\"index\":2,\"helpSaveID\":200,\"itemID\":30,\"itemCount\":5}]\")"), 10000));

		// Group purchase replies without their list or their result are failures
		server.replies.put("bakery_buy.php", new JSONObject().put("error", "busy"));
		helper.queryGroupPurchaseList("3");
		// The reply has no itemList, so the game gets 0 and null.
		assertTrue(waitFor(() -> gameGot("queryGroupPurchaseListCallback(0, null)"), 10000));
		server.replies.put("bakery_buy.php", new JSONObject().put("error", "busy"));
		helper.buyGroupPruchaseItem(3, 2);
		// The reply has no result, so the buy also reports 0 and null.
		assertTrue(waitFor(() -> gameGot("buyGroupPruchaseItemCallback(0, null)"), 10000));
	}

	@Test
	public void activityListAndRedBox() throws Exception {
		StandInServer server = GameTestSupport.server();
		// start_at and expire_at use the same shape as the mail test's fields.
		server.activities.put(new JSONObject().put("id", 4).put("name", "Summer event").put("type", 2).put("bonus", 50)
				.put("start_at", 1).put("expire_at", 0));
		GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();

		helper.getActivityList();
		JSONObject activity = new JSONObject(gameJson("getActivityListCallback(1, ", 10000)).getJSONArray("userData").getJSONObject(0);
		assertEquals("Summer event", activity.getString("name"));
		assertEquals("50", activity.getString("bonus"));
		// bonus reaches the game as a string, and this entry yields status "1".
		assertEquals("1", activity.getString("status"));
		// A reply whose entry lacks a field is a failure for the game, not silence.
		server.replies.put("promotion.php", new JSONObject("{\"list\":[{\"id\":\"5\",\"name\":\"Winter\"}]}"));
		helper.getActivityList();
		assertTrue(waitFor(() -> gameGot("getActivityListCallback(0, null)"), 10000));

		// Player 100 shares a red box of 3 pieces; player 200 opens it once, player 100 cannot.
		helper.getMyWeiXinRedData(3, 86400, 100);
		JSONObject box = new JSONObject(gameJson("queryRedBoxExpireSaveIdCallback(1, ", 10000)).getJSONObject("userData");
		assertEquals("3", box.getString("piece"));
		// Both piece and pool are expected to equal the 3 pieces asked for.
		assertEquals("3", box.getString("pool"));
		helper.getFriendWeiXinRedData(box.getString("uuid"), 200);
		// Player 200's first open is answered ok, with affected 1.
		assertTrue(waitFor(() -> gameGot("receiveRedBoxSaveIdCallbackN(1, \"{\"userData\":{\"result\":\"ok\",\"affected\":1}}\")"), 10000));
		helper.getFriendWeiXinRedData(box.getString("uuid"), 100);
		// The sharing player 100 gets "repeat" instead of a piece.
		assertTrue(waitFor(() -> gameGot("receiveRedBoxSaveIdCallbackN(1, \"{\"userData\":{\"result\":\"repeat\"}}\")"), 10000));
	}
}
