package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;

import com.evsara.snsutils.SNSConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Platforms 6 (package type 6) and 10 (package type 9), where the SIM's carrier chooses the payment
 * channel: PLATFORM_CURRENT is set as those builds have it. China Mobile's billing plugin is not
 * part of this build, so a purchase through it reaches nothing; Alipay purchases go to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiIAPBillingTest {

	private static long alipayPurchases() {
		return ShadowLog.getLogsForTag("libgame").stream().filter(l -> l.msg.equals("purchaseAlipayNative(\"gold1\")")).count();
	}

	private static void buy() {
		SNSGameHelper.getHelper().buyIAPItem("gold1");
		GameTestSupport.idle(1000);
	}

	@Test
	public void theSimCarrierChoosesThePaymentChannel() {
		Activity activity = GameTestSupport.startGame(() -> SNSConfigManager.PLATFORM_CURRENT = 6).get();
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);

		shadowOf(phone).setSimOperator("46000");
		buy();
		assertEquals(0, alipayPurchases());

		shadowOf(phone).setSimOperator("50212");
		buy();
		assertEquals(1, alipayPurchases());

		// Platform 10 pays through China Mobile only for items with an MMID, which this list has none
		// of. Set after the start: only platform 6's start sets the helper up in this code.
		SNSConfigManager.PLATFORM_CURRENT = 10;
		shadowOf(phone).setSimOperator("46000");
		buy();
		assertEquals(2, alipayPurchases());
	}
}
