package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.adsplugin.ads.AdConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SNSThinkMobileHelperTest {

	private Activity activity;
	private SNSThinkMobileHelper ads;
	private final List<Object> videoResults = new ArrayList<>();

	@Before
	public void startApp() throws Exception {
		resetSingleton(AdAppHelper.class, "instance");
		resetSingleton(SNSThinkMobileHelper.class, "helper");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ads = SNSThinkMobileHelper.getHelper();
		ads.initSession(activity.getApplication());
	}

	@After
	public void watchVideosToTheEnd() {
		RewardedVideoAd.closeBeforeEnd = false;
	}

	private static void resetSingleton(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	// As AppActivity starts them, then ad requests are answered
	private void loadAds() {
		ads.loadAds();
		ads.setContext(activity);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void showVideo() {
		ads.showVideo(new SNSFBFuncCallback() {
			@Override
			public void onFuncCompleted(Object result, Object data) {
				videoResults.add(result);
			}
		});
		idle();
	}

	private static boolean eventLogged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
			if (item.msg.contains(text))
				return true;
		}
		return false;
	}

	@Test
	public void adsLoadAtStart() {
		assertFalse(ads.isVideoLoaded());
		loadAds();
		assertTrue(ads.isVideoLoaded());
		assertTrue(ads.isInterstitialAdLoaded());
	}

	@Test
	public void bannerIsShownAtTheBottomAndHidden() {
		loadAds();
		ads.showBanner();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup banner = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertTrue(banner.isShown());

		ads.setBannerVisible(false);
		assertEquals(View.GONE, banner.getVisibility());
		ads.setBannerVisible(true);
		assertTrue(banner.isShown());
	}

	@Test
	public void interstitialIsShownOnceLoaded() {
		ads.loadAds();
		ads.showInterstitialAd("level_end");
		idle();
		assertFalse(eventLogged("event ADSDK_广告位_显示 Bundle[{ADMOB_FULL="));

		ads.showInterstitialAd("level_end");
		idle();
		assertTrue(eventLogged("event ADSDK_广告位_显示 Bundle[{ADMOB_FULL="));
		// closed and loaded again
		assertTrue(ads.isInterstitialAdLoaded());
	}

	@Test
	public void videoWatchedToTheEndRewardsAndClosedEarlyDoesNot() {
		loadAds();
		showVideo();
		assertEquals(List.of("rewarded"), videoResults);

		assertTrue(ads.isVideoLoaded());
		RewardedVideoAd.closeBeforeEnd = true;
		showVideo();
		assertEquals(List.of("rewarded", "canceled"), videoResults);
	}

	@Test
	public void vungleServesVideoAndInterstitialWhenTheConfigOpensIt() {
		AdConfig config = AdAppHelper.getInstance(activity).getConfig();
		config.vungle.open = 1;
		config.vungle.appId = "test-app";
		config.videoSlots.clear();
		config.fullSlots.clear();
		loadAds();
		// requests wait a second for the SDK to start
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ads.isVideoLoaded());
		assertTrue(ads.isInterstitialAdLoaded());

		ads.showInterstitialAd("level_end");
		idle();
		assertTrue(eventLogged("event ADSDK_广告位_显示 Bundle[{VUNGLE_FULL=INTERSTITIAL}]"));
		showVideo();
		assertEquals(List.of("rewarded"), videoResults);
	}

	@Test
	public void analyticsEventsGetCleanedNames() {
		loadAds();
		ads.eventAttributes("1st level-up", "{\"best score\":\"120\"}");
		assertTrue(eventLogged("event K1st_level_up Bundle[{best_score=120}]"));
	}
}
