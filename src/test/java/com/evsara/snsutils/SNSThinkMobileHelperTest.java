/*
 * Drives the ad and analytics calls through SNSGameHelper after a full start, and checks the
 * results in the view tree and in log lines. count tallies the messages under a tag that contain a
 * given text, so analytics events and calls into the native game are counted as they are logged.
 * RewardedVideoAd has two static switches, closeBeforeEnd and noFill, that change how videos
 * behave. Because they are static, the @After method resets them so one test cannot affect the
 * next.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import com.evsara.apphelper.GameTestSupport;
import com.evsara.apphelper.SNSGameHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.zallavik.puzzles.free.FirebaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The ad jobs as the game reaches them: its calls into SNSGameHelper after the start. */
@RunWith(RobolectricTestRunner.class)
public class SNSThinkMobileHelperTest {

	@After
	public void watchVideosToTheEnd() {
		RewardedVideoAd.closeBeforeEnd = false;
		RewardedVideoAd.noFill = false;
	}

	/**
	 * Matches by substring: a message counts once, however often the text appears in it.
	 */
	static int count(String tag, String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text))
				n++;
		}
		return n;
	}

	@Test
	public void adsLoadAtStartAndTheBannerIsShownAndHidden() {
		Activity game = GameTestSupport.startGame().get();
		SNSGameHelper helper = SNSGameHelper.getHelper();
		// The start must have loaded a rewarded video before the ad calls below.
		assertTrue(helper.isVideoPrepared());

		helper.showBanner();
		GameTestSupport.idle(100);
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		// The banner container is added as the last child of the content view, so the test takes
		// it from there.
		ViewGroup banner = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertTrue(banner.isShown());
		helper.hideBanner();
		GameTestSupport.idle(100);
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void interstitialsAreShownForBothGameCalls() {
		GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();
		String shown = "event ADSDK_广告位_显示 Bundle[{ADMOB_FULL=";
		// func 100 with a place name shows an interstitial; the event is counted by its prefix,
		// whatever the bundle holds after "=".
		helper.doJavaFunction("{\"func\":100,\"name\":\"level_end\"}");
		GameTestSupport.idle(100);
		assertEquals(1, count("FirebaseAnalytics", shown));
		// closed and loaded again; this call names no place
		helper.showPopupAd(3, "interstitial");
		GameTestSupport.idle(100);
		assertEquals(2, count("FirebaseAnalytics", shown));
	}

	@Test
	public void videoWatchedToTheEndRewardsTheGameAndClosedEarlyDoesNot() {
		GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();
		// func 101 plays a rewarded video; when it is watched to the end, the game gets
		// processFuncCallback with its reqId and 0.
		helper.doJavaFunction("{\"func\":101,\"reqId\":7}");
		GameTestSupport.idle(100);
		assertEquals(1, count("libgame", "processFuncCallback(7, 0)"));
		helper.showPopupAd(8, "video");
		GameTestSupport.idle(100);
		// showPopupAd with "video" reports the reward through the string callback instead.
		assertEquals(1, count("libgame", "processFuncCallbackString(8, \"rewarded\")"));

		assertTrue(helper.isVideoPrepared());
		RewardedVideoAd.closeBeforeEnd = true;
		helper.doJavaFunction("{\"func\":101,\"reqId\":9}");
		GameTestSupport.idle(100);
		// Closing early gives the same request -1 instead of 0.
		assertEquals(1, count("libgame", "processFuncCallback(9, -1)"));
	}

	@Test
	public void aVideoThatNeverFillsIsAskedForUpToTheRetryLimit() {
		GameTestSupport.startGame();
		SNSGameHelper helper = SNSGameHelper.getHelper();
		assertTrue(helper.isVideoPrepared());
		RewardedVideoAd.noFill = true;
		String asked = "event ADSDK_广告位_请求 Bundle[{ADMOB_VIDEO=";
		int before = count("FirebaseAnalytics", asked);
		helper.doJavaFunction("{\"func\":101,\"reqId\":5}");
		// Advancing the main looper's clock by ten minutes lets every delayed retry run.
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		// the reload after the video and maxRetryCount (5) retries
		assertEquals(before + 6, count("FirebaseAnalytics", asked));
	}

	@Test
	public void analyticsEventsGetCleanedNames() {
		GameTestSupport.startGame();
		// Names are cleaned: spaces and hyphens become underscores, and a name that starts with a
		// digit gets a leading K, so "1st level-up" becomes "K1st_level_up"; attribute keys are
		// cleaned the same way.
		SNSGameHelper.getHelper().umEventWithAttributes("1st level-up", "{\"best score\":\"120\"}");
		GameTestSupport.idle(100);
		assertEquals(1, count("FirebaseAnalytics", "event K1st_level_up Bundle[{best_score=120}]"));
		// a label marked as a number that is none is dropped, not thrown at the caller
		FirebaseHelper.logEventRouter("level", "score", "_best");
	}
}
