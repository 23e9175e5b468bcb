/*
 * Checks that the game shows interstitials and plays rewarded videos from Vungle once the ad
 * config switches Vungle on and clears the other video and full-screen slots. Results are counted
 * through log lines that SNSThinkMobileHelperTest.count reads. The config is changed before
 * startGame, because the class comment says it is read once per process. The test also checks that
 * a failed play is reported to the game and that the slot loads again after a minute of
 * main-looper time.
 */
package com.evsara.snsutils;

import static com.evsara.snsutils.SNSThinkMobileHelperTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;
import com.vungle.warren.Vungle;
import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.adsplugin.ads.AdConfig;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Its own class: the ad config is read once per process, before the game starts. */
@RunWith(RobolectricTestRunner.class)
public class VungleAdsTest {

	@Test
	public void vungleServesVideoAndInterstitialWhenTheConfigOpensIt() {
		AdConfig config = AdAppHelper.getInstance(RuntimeEnvironment.getApplication()).getConfig();
		config.vungle.open = 1;
		config.vungle.appId = "test-app";
		config.videoSlots.clear();
		config.fullSlots.clear();
		GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();
		assertTrue(helper.isVideoPrepared());

		// Func 100 with level_end is expected to log exactly one Vungle interstitial shown.
		helper.doJavaFunction("{\"func\":100,\"name\":\"level_end\"}");
		GameTestSupport.idle(100);
		assertEquals(1, count("FirebaseAnalytics", "event ADSDK_广告位_显示 Bundle[{VUNGLE_FULL=INTERSTITIAL}]"));
		// Func 101 with reqId 7 plays a video and reports 0 for request 7.
		helper.doJavaFunction("{\"func\":101,\"reqId\":7}");
		GameTestSupport.idle(100);
		assertEquals(1, count("libgame", "processFuncCallback(7, 0)"));

		// A loaded ad that fails to play ends there: the game hears of it, and the slot loads again.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertTrue(helper.isVideoPrepared());
		Vungle.playFails = true;
		helper.doJavaFunction("{\"func\":101,\"reqId\":8}");
		helper.doJavaFunction("{\"func\":100,\"name\":\"level_end\"}");
		GameTestSupport.idle(100);
		// The failed play reaches the game as -1 for request 8.
		assertEquals(1, count("libgame", "processFuncCallback(8, -1)"));
		Vungle.playFails = false;
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		helper.doJavaFunction("{\"func\":100,\"name\":\"level_end\"}");
		GameTestSupport.idle(100);
		// The count is 2, not 3. The level_end sent while plays failed logged no show; only the
		// one after the reload did.
		assertEquals(2, count("FirebaseAnalytics", "event ADSDK_广告位_显示 Bundle[{VUNGLE_FULL=INTERSTITIAL}]"));
	}
}
