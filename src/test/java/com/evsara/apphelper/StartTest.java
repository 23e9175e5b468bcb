/*
 * Drives a cold start from the splash activity to a loaded game scene. The test polls until the
 * splash activity starts the next activity, then builds the game activity from that same intent.
 * It checks what the native side received by reading the "libgame" log tag, so the setGoldsAmount
 * and setGameData assertions rely on each call being logged there. The load is completed through
 * SNSGameHelper only after the activity is set up, because that call removes the loading view.
 */
package com.evsara.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSThinkMobileHelper;
import com.zallavik.puzzles.free.AppActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLeadsToTheLoadedGameScene() {
		SplashActivity splash = GameTestSupport.launch().get();
		// peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
		// below can still take it; the wait is bounded at 20000 ms.
		assertTrue(GameTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// the status check gave this device a user on the server
		assertFalse(SNSConfigManager.getConfigManager().getCurrentUserID().isEmpty());

		// Building from the splash activity's own intent means the game activity sees exactly the
		// extras the splash activity passed on.
		AppBaseActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
		List<String> received = ShadowLog.getLogsForTag("libgame").stream().map(l -> l.msg).collect(Collectors.toList());
		// the IAP list is loaded and handed over, and a fresh install hands over no save data
		assertTrue(received.contains("setGoldsAmount()"));
		assertTrue(received.contains("setGameData(null)"));
		assertNotNull(game.loadingView);

		SNSGameHelper.getHelper().onGameLoadCompleted();
		GameTestSupport.idle(1500);
		assertTrue(SNSGameHelper.getHelper().isGameLoaded());
		assertNull(game.loadingView);
		assertTrue(SNSThinkMobileHelper.getHelper().isInterstitialAdLoaded());
	}
}
