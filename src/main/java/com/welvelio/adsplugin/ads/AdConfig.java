package com.welvelio.adsplugin.ads;

import java.util.ArrayList;

/**
 * The ad plugin's settings and ad units, read by AdAppHelper from res/raw/adsplugin_config.json,
 * whose keys are the field names here. AdMob slots list their ad ids under adIds; Vungle groups
 * list their placement ids under unitIds.
 */
public class AdConfig {

    public AdSettings adSettings = new AdSettings();

    // AdMob slots, one per position
    public ArrayList<AdSlot> bannerSlots = new ArrayList<>();
    public ArrayList<AdSlot> bannerNativeSlots = new ArrayList<>();
    public ArrayList<BannerSize> bannerNativeSizes = new ArrayList<>();
    public ArrayList<AdSlot> nativeBannerSlots = new ArrayList<>();
    public ArrayList<AdSlot> fullSlots = new ArrayList<>();
    public ArrayList<AdSlot> nativeSlots = new ArrayList<>();
    public ArrayList<AdSlot> nativeFullSlots = new ArrayList<>();
    public ArrayList<AdSlot> videoSlots = new ArrayList<>();

    public FirstImpressionConfig fullFirstImpression = new FirstImpressionConfig();
    public FirstImpressionConfig nativeFirstImpression = new FirstImpressionConfig();
    public LoadingConfig loadingConfig = new LoadingConfig();
    // Ad ids that are loaded but never shown
    public ArrayList<String> blackList = new ArrayList<>();

    // Vungle
    public VungleConfig vungle = new VungleConfig();
    public FullControl fullControl = new FullControl();
    public VideoControl videoControl = new VideoControl();
    public ArrayList<UnitGroup> fullGroups = new ArrayList<>();
    public ArrayList<UnitGroup> videoGroups = new ArrayList<>();
    public Reload reload = new Reload();

    public static class AdSlot {
        public ArrayList<String> adIds = new ArrayList<>();
    }

    public static class AdSettings {
        // Seconds between load retries, times the retry count
        public int retryInterval;
        // 1 caps the retries of an ad at maxRetryCount
        public int limitRetry;
        public int maxRetryCount;
        // 1 keeps a banner ready when its refresh fails
        public int keepBannerOnFail;
        // Milliseconds a native ad may be shown again after its impression
        public int nativeReshowTime;
        // Percentage of native ads whose asset views take clicks
        public int clickableRate;
        // Percentage of clicks on full-screen ads that open the loading screen (with mode 1)
        public int clickLoadingRate;
        public int clickLoadingMode;
        // Seconds an ad waits from its first request before it is loaded
        public int loadDelay;
    }

    /**
     * The ads whose first load a new user's first start reports.
     */
    public static class FirstImpressionConfig {
        public ArrayList<Slot> slots = new ArrayList<>();

        public static class Slot {
            // 1 full-screen, 5 native
            public int type;
            public int position;
            public int index;
        }
    }

    /**
     * The show places of full-screen ads that the loading screen comes before.
     */
    public static class LoadingConfig {
        public int enabled;
        public ArrayList<String> places = new ArrayList<>();
    }

    public static class VungleConfig {
        public int open;
        public String appId = "";
    }

    public static class FullControl {
        public int open;
        public int vungleFullWeight;
    }

    public static class VideoControl {
        public int open;
        public int vungleVideoWeight;
    }

    public static class UnitGroup {
        public ArrayList<String> unitIds = new ArrayList<>();
    }

    /**
     * Reloads of Vungle ads after they are shown.
     */
    public static class Reload {
        public int delaySeconds;
        // 1 caps the reloads at maxFullTimes and maxVideoTimes
        public int limitEnabled;
        public int maxFullTimes;
        public int maxVideoTimes;
    }
}
