package com.welvelio.adsplugin.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.gson.Gson;
import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.ads.analytics.AbstractFirebase;
import com.welvelio.adsplugin.ads.listener.AdStateListener;
import com.welvelio.adsplugin.ads.listener.RewardedListener;
import com.welvelio.adsplugin.utils.Logger;
import com.welvelio.adsplugin.views.AdContainerView;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The ad plugin's entry: owns the config, the AdMob and Vungle managers and the analytics sink,
 * loads the banner, full-screen and video ads and shows them, AdMob first and Vungle when AdMob
 * has none ready.
 */
public class AdAppHelper {

    // A loaded full-screen ad is shown for an hour at most; after that it is loaded again.
    public static final long MAX_AD_ALIVE_TIME = 60 * 60 * 1000;
    // Background and text colours of native ads by slot position; null keeps the layout's own.
    public static int[] NATIVE_BG_COLOR_LIST;
    public static int[] NATIVE_TEXT_COLOR_LIST;
    public static int mAdMobAdChoicesPosition = NativeAdOptions.ADCHOICES_TOP_RIGHT;

    private static final String PREF_STARTED = "adsplugin_started";

    private static AdAppHelper instance;

    private final Context context;
    private final AdConfig config;
    private final AbstractFirebase firebase;
    private final boolean firstStarted;
    private AdMobAdManager adMob;
    private VungleAdController vungle;
    private RewardedListener rewardedListener;
    private AdContainerView bannerContainer;
    private String currentBannerId = "";
    private boolean appQuit;
    // Ad ids whose first load has not been reported yet
    private final HashSet<String> firstLoadPending = new HashSet<>();

    /**
     * The first call fixes the application context of the helper.
     */
    public static synchronized AdAppHelper getInstance(Context context) {
        if (instance == null)
            instance = new AdAppHelper(context.getApplicationContext());
        return instance;
    }

    private AdAppHelper(Context context) {
        this.context = context;
        config = readConfig(context);
        firebase = findFirebase(context);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        firstStarted = !preferences.getBoolean(PREF_STARTED, false);
        preferences.edit().putBoolean(PREF_STARTED, true).apply();

        // The app has quit while none of its activities is in the foreground.
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                appQuit = false;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                appQuit = true;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static AdConfig readConfig(Context context) {
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.adsplugin_config), "UTF-8")) {
            return new Gson().fromJson(reader, AdConfig.class);
        } catch (Exception e) {
            Logger.log("Ad config not read: " + e);
            return new AdConfig();
        }
    }

    // The app provides its analytics as FirebaseHelper in its own package.
    private static AbstractFirebase findFirebase(Context context) {
        try {
            Class<?> helper = Class.forName(context.getPackageName() + ".FirebaseHelper");
            return (AbstractFirebase) helper.getMethod("getInstance", Context.class).invoke(null, context);
        } catch (Exception e) {
            Logger.log("No analytics: " + e);
            return null;
        }
    }

    public AdConfig getConfig() {
        return config;
    }

    /**
     * Creates the managers on the first call, then loads every banner, full-screen and video ad
     * that is not loaded yet.
     */
    public void loadAds() {
        if (adMob == null) {
            adMob = new AdMobAdManager(context);
            adMob.setStateListener(stateListener);
            adMob.setRewardedListener(rewardedListener);
            adMob.setBannerEnabled(true);
            adMob.setFullEnabled(true);
            adMob.setVideoEnabled(true);

            vungle = new VungleAdController();
            vungle.setStateListener(stateListener);
            vungle.setRewardListener(rewardedListener);
            vungle.init(context);
        }

        adMob.loadBanners();
        adMob.loadFullAds();
        adMob.loadVideo();
        vungle.preloadAllFull();
        vungle.preloadAllVideo();
    }

    public void setRewardedListener(RewardedListener listener) {
        rewardedListener = listener;
        if (adMob != null) {
            adMob.setRewardedListener(listener);
            vungle.setRewardListener(listener);
        }
    }

    /**
     * The view that holds the banner, with the first ready banner in it. A banner that loads while
     * the view is empty goes in then.
     */
    public View getBanner() {
        if (bannerContainer == null)
            bannerContainer = new AdContainerView(context);
        addBanner();
        return bannerContainer;
    }

    /**
     * Puts the first ready banner in the banner view, in place of the one it holds.
     */
    public void addBanner() {
        if (bannerContainer == null || adMob == null)
            return;
        View banner = adMob.getBannerView();
        if (banner == null || banner.getParent() == bannerContainer)
            return;
        if (banner.getParent() != null)
            ((ViewGroup) banner.getParent()).removeView(banner);
        bannerContainer.removeAllViews();
        bannerContainer.addView(banner);
    }

    public boolean isBannerLoaded() {
        return adMob != null && adMob.isBannerReady();
    }

    public boolean isFullAdLoaded() {
        return adMob != null && (adMob.isFullReady() || vungle.isFullReady());
    }

    public void showFullAd(String showPlace) {
        if (adMob == null)
            return;
        if (adMob.isFullReady())
            adMob.showFull(showPlace);
        else if (vungle.isFullReady())
            vungle.showFull(showPlace);
    }

    public boolean isVideoLoaded() {
        return adMob != null && (adMob.isVideoReady() || vungle.isVideoLoaded());
    }

    public void showVideo(String showPlace) {
        if (adMob == null)
            return;
        if (adMob.isVideoReady())
            adMob.showVideo(showPlace);
        else if (vungle.isVideoLoaded())
            vungle.showVideo(showPlace);
    }

    public void logEvent(String category, String action, String label) {
        if (firebase != null)
            firebase.logEvent(category, action, label);
    }

    public void debugLog(String message) {
        Logger.log(message);
    }

    /**
     * Milliseconds the ad still waits before it loads: adSettings.loadDelay seconds from its first
     * request (loadTime). Reloads and retries pass loadTime 0 and load at once.
     */
    public long getAdLoadDelayTime(int position, AdType type, String adId, long loadTime) {
        if (loadTime <= 0)
            return 0;
        return loadTime + config.adSettings.loadDelay * 1000L - System.currentTimeMillis();
    }

    public boolean inBlackList(String adId) {
        return config.blackList.contains(adId);
    }

    public boolean isAppQuit() {
        return appQuit;
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True during the first start of the app on this device.
     */
    public boolean isFirstStarted() {
        return firstStarted;
    }

    public String getCurrentBannerId() {
        return currentBannerId;
    }

    public void setCurrentBannerId(String adId) {
        currentBannerId = adId;
    }

    public void setFirstLoadAdStates(String adId) {
        firstLoadPending.add(adId);
    }

    /**
     * Reports once per ad id whether its first load succeeded.
     */
    public void uploadFirstLoadAdStates(String adId, boolean success) {
        if (firstLoadPending.remove(adId))
            logEvent("ADSDK_广告位_首次加载", success ? "成功" : "失败", adId);
    }

    public static List<String> getTestDeviceIdList(boolean isTest) {
        List<String> ids = new ArrayList<>();
        if (isTest)
            ids.add(AdRequest.DEVICE_ID_EMULATOR);
        return ids;
    }

    private final AdStateListener stateListener = new AdStateListener() {
        @Override
        public void onAdRequest(AdType type, String adId) {
            debugLog(type + " request " + adId);
        }

        @Override
        public void onAdLoaded(AdType type, int position) {
            debugLog(type + " loaded at " + position);
            if (type == AdType.AdMobBanner && bannerContainer != null && bannerContainer.getChildCount() == 0)
                addBanner();
        }

        @Override
        public void onAdLoaded(AdType type, String adId) {
            debugLog(type + " loaded " + adId);
        }

        @Override
        public void onAdLoadFailed(AdType type, int position, String error) {
            debugLog(type + " failed at " + position + ": " + error);
        }

        @Override
        public void onAdLoadFailed(AdType type, String adId, String error) {
            debugLog(type + " failed " + adId + ": " + error);
        }

        @Override
        public void onAdOpen(AdType type, int position) {
            debugLog(type + " open at " + position);
        }

        @Override
        public void onAdOpen(AdType type, int position, String showPlace) {
            debugLog(type + " open at " + position + " for " + showPlace);
        }

        @Override
        public void onAdClick(AdType type, int position) {
            debugLog(type + " click at " + position);
        }

        @Override
        public void onAdClosed(AdType type, int position) {
            debugLog(type + " closed at " + position);
        }
    };
}
