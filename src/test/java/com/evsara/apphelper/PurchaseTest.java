package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.evsara.snsutils.SNSGoogleBillingHelper;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@Test
	public void aPurchaseIsGrantedOnceItIsPaidAndVerified() throws Exception {
		GameTestSupport.startGame();
		StandInServer server = GameTestSupport.server();
		SNSGameHelper game = SNSGameHelper.getHelper();

		game.buyIAPItem("gold2");
		// 1.1 s leaves time for any order the unpaid purchase might send, so the empty check means
		// something.
		GameTestSupport.idle(1100);
		assertTrue(server.records("orders").isEmpty());

		BillingClient.answerPaid = true;
		game.buyIAPItem("gold2");
		assertTrue(GameTestSupport.waitFor(() -> server.records("orders").size() == 1, 5000));
		Map<String, String> order = server.records("orders").get(0);
		assertEquals("gold2", order.get("iapID"));
		assertEquals("499", order.get("price"));
		JSONObject purchase = new JSONObject(new JSONObject(order.get("googleOrder")).getString("purchaseData"));
		assertEquals("gold2", purchase.getString("productId"));
		GameTestSupport.idle(1000);
		assertFalse(GameTestSupport.gameGot("addGameResourceNative"));
		assertFalse(GameTestSupport.gameGot("onBuyIapItemCompleted"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Two paid purchases that are still owned pass the next check together: each is granted once
		game.buyIAPItem("gold2");
		assertTrue(GameTestSupport.waitFor(() -> server.records("orders").size() == 2, 5000));
		// From here the check succeeds and echoes back the nonce sent with each order; before
		// this, the first order was not granted.
		server.orderCheck = p -> new JSONObject(Map.of("success", 1, "nonce", p.get("nonce")));
		SNSGoogleBillingHelper.getHelper().queryInventory();
		assertTrue(GameTestSupport.waitFor(() -> GameTestSupport.gameGot("onBuyIapItemCompleted(\"gold2\")"), 5000));
		GameTestSupport.idle(1100);
		// After this second query both counts are exactly 2, so neither purchase is granted twice.
		SNSGoogleBillingHelper.getHelper().queryInventory();
		assertTrue(GameTestSupport.waitFor(() -> GameTestSupport.gameCalls("onBuyIapItemCompleted(\"gold2\")") == 2, 5000));
		assertEquals(2, GameTestSupport.gameCalls("addGameResourceNative(1, 550)"));
		assertEquals("You just bought 550 golds successfully!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void itemInfoComesFromTheItemList() {
		GameTestSupport.startGame();
		SNSGameHelper game = SNSGameHelper.getHelper();
		assertEquals("coin", game.getIAPItemName("gold1"));
		assertEquals("5.0", game.getIAPItemPriceString("gold2"));
		assertEquals(550, game.getIAPItemCount("gold2"));
		// gold2 has no description in the list, so it gets an empty string, as an unknown id does.
		assertEquals("", game.getIAPItemDes("gold2"));

		assertEquals(0, game.getIAPItemCount("nosuchitem"));
		assertEquals("", game.getIAPItemDes("nosuchitem"));
		assertEquals("", game.getIAPItemShowName("nosuchitem"));
		assertEquals("", game.getIAPItemName("nosuchitem"));
	}
}
