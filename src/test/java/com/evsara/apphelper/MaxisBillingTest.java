package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.evsara.snsutils.SNSConfigManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import stubs.server.StandInServer;

/** Platform 4 (package type 7, SMS billing through the Maxis carrier): PLATFORM_CURRENT is set as that build has it. */
@RunWith(RobolectricTestRunner.class)
public class MaxisBillingTest {

	/**
	 * Waits for the UI, checks the newest alert dialog's message and presses its positive button,
	 * then waits again so whatever the click starts has run.
	 */
	private static void seeAndConfirm(String message) {
		GameTestSupport.idle(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameTestSupport.idle(100);
	}

	@Test
	public void smsPurchaseIsGrantedOnceTheCarrierCharges() throws Exception {
		Activity activity = GameTestSupport.startGame(() -> SNSConfigManager.PLATFORM_CURRENT = 4).get();
		StandInServer server = GameTestSupport.server();
		SNSGameHelper game = SNSGameHelper.getHelper();
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);

		shadowOf(phone).setSimOperator("46000");
		game.buyIAPItem("gold2");
		seeAndConfirm("Reload is only allowed for Maxis User!");

		shadowOf(phone).setSimOperator("50212");
		// Lets the changed operator take effect before the second purchase.
		GameTestSupport.idle(1000);
		game.buyIAPItem("gold2");
		seeAndConfirm("You will purchase RM5 for 550 coins!");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		String uid = SNSConfigManager.getConfigManager().getCurrentUserID();
		assertEquals("23110", sms.getDestinationAddress());
		assertEquals("tetrisbattle coin2 " + uid, sms.getText());

		// The first poll, 10 s after the SMS: not charged yet.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		GameTestSupport.idle(1000);
		assertFalse(GameTestSupport.gameGot("addGameResourceNative"));

		// The charge uses the exact SMS text and user id, which ties it to this purchase; the next
		// 10 s poll then finds it.
		server.chargeMaxis(uid, sms.getText(), 550, 0);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertTrue(GameTestSupport.waitFor(() -> GameTestSupport.gameGot("addGameResourceNative(1, 550)"), 5000));
		seeAndConfirm("You just get 550 coins!");
		assertTrue(GameTestSupport.waitFor(() -> server.records("stats").stream().anyMatch(
				(Map<String, String> s) -> "gold2".equals(s.get("iapID"))), 5000));
	}
}
