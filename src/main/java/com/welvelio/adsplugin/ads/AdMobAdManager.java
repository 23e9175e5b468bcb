/*
 * Loads and shows AdMob ads of seven kinds: banner, banner-style native, native banner, native,
 * interstitial, native full-screen and rewarded video. The constructor turns each configured
 * slot's id list into entry objects, tagged with the slot's position and the id's order inside it.
 * Load methods send a request for each entry. SDK callbacks then update the entry's loaded and
 * requesting flags, report to the AdStateListener and schedule retries. Deferred loads and retries
 * run on a single main-looper Handler, which calls the load methods again. Ready checks, view
 * getters and show methods pick entries by their flags, the blacklist and ad age.
 */
package com.welvelio.adsplugin.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.ads.info.AdInfo;
import com.welvelio.adsplugin.ads.activity.AdmobAdActivity;
import com.welvelio.adsplugin.ads.activity.LoadingActivity;
import com.welvelio.adsplugin.ads.listener.AdStateListener;
import com.welvelio.adsplugin.ads.listener.RewardedListener;
import com.welvelio.adsplugin.utils.Logger;
import com.welvelio.adsplugin.views.AdContainerView;
import com.welvelio.adsplugin.views.MarqueeTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * AdMob各类广告（Banner、原生、全屏、视频）的加载与展示管理类
 *
 */

public class AdMobAdManager {

    /**
     * Context passed to every SDK object, layout inflater and Intent built here. Activities
     * started from it get FLAG_ACTIVITY_NEW_TASK, so a non-activity context also works.
     */
    private Context context;
    /**
     * Built by createHandler on the main looper. Every delayed load, reload after close and retry
     * is posted here, so those reloads run on the main thread.
     */
    private Handler handler;
    /**
     * The one entry rotates through the ids of every video slot in adIds, one id per request.
     */
    private VideoEntry videoEntry;//只有一个视屏广告单元
    /**
     * Each list holds one entry per configured ad id, in config order: slot by slot, then id by id
     * inside a slot.
     */
    private ArrayList<BannerEntry> bannerEntries;
    private ArrayList<NativeEntry> nativeBannerEntries;
    private ArrayList<BannerEntry> bannerNativeEntries;//bannerNative

    /**
     * This list can grow outside the config: an interstitial that finishes loading after
     * refreshAdConfig dropped it is added back in its onAdLoaded callback.
     */
    private ArrayList<FullEntry> fullEntries;
    private ArrayList<NativeEntry> nativeEntries;
    private ArrayList<NativeFullEntry> nativeFullEntries;

    private AdStateListener stateListener;

    private RewardedListener rewardedListener;
    /**
     * Each enabled flag gates only the load methods. Ready checks and show methods do not read
     * these flags, so an ad that loaded before its kind was disabled can still be shown.
     */
    private boolean videoEnabled = false;
    private boolean bannerNativeEnabled = false;
    private boolean bannerEnabled = false;
    private boolean nativeBannerEnabled = false;
    private boolean nativeEnabled = false;
    private boolean fullEnabled = false;
    private boolean nativeFullEnabled = false;

    /**
     * loadFullAds and loadNativeFullAds loop over positions 0 to count-1 using these counts, not
     * the list sizes.
     */
    private int fullSlotCount;
    private int nativeFullSlotCount;
    private int videoSlotCount;

    //记录最早请求FULL的时间
    private long fullFirstRequestTime = -1;
    //FULL广告最近一次显示的位置
    private String fullShowPlace = "";
    /**
     * Set by showVideoEntry just before the video is shown. The open callback reads it to tag the
     * listener call and the log events with the place.
     */
    private String videoShowPlace = "";
    //启动全屏加载状态
    private String fullLoadStatus = "";

    /**
     * State of the single rewarded-video unit. The SDK instance in ad is created on the first load
     * and reused. adId and index change on every request as cycleIndex advances.
     */
    private class VideoEntry {
        public RewardedVideoAd ad;
        public String adId;
        public boolean requesting;//正在请求
        public boolean loaded;//成功受到回调
        public boolean rewarded;
        public int retryCount;
        /**
         * Never assigned in this class, so it stays 0, and every listener call for video reports
         * position 0.
         */
        public int position;//位置编号
        public int index;//索引编号
        /**
         * Counts requests made since the last successful load. onRewardedVideoAdLoaded resets it
         * to 0, so the next rotation starts again from the first id.
         */
        public int cycleIndex;
        public ArrayList<String> adIds;
    }

    /**
     * Builds the entry lists from the current AdConfig. For slot i, every id becomes an entry with
     * position i and index equal to its order in that slot. For example, fullSlots [[a,b],[c]]
     * gives a(0,0), b(0,1) and c(1,0). An exception stops the remaining sections and leaves their
     * lists null, which is why the other methods null-check the lists. The handler is created
     * after the try block in every case.
     */
    public AdMobAdManager(Context context) {
        this.context = context;
        Logger.log("步骤2.1.1.1：Ad对象初始化-AdMob-new对象-开始");

        try {

            AdConfig config = AdAppHelper.getInstance(context).getConfig();

            //初始化banner
            ArrayList<BannerEntry> banners = new ArrayList<>();
            Logger.log("步骤2.1.1.1.1：Ad对象初始化-AdMob-new对象-banner-开始");
            for (int i = 0; i < config.bannerSlots.size(); i++) {
                int index = 0;
                Iterator<String> iterator = config.bannerSlots.get(i).adIds.iterator();
                while (iterator.hasNext()) {
                    String adId = iterator.next();
                    BannerEntry entry = new BannerEntry();
                    // Marks each id with the helper before any request is sent. The matching
                    // uploadFirstLoadAdStates call happens in each load callback with the success
                    // or failure result.
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(adId);
                    entry.adId = adId;
                    entry.position = i;
                    entry.index = index++;

                    banners.add(entry);
                }
            }
            bannerEntries = banners;
            Logger.log("步骤2.1.1.1.1：Ad对象初始化-AdMob-new对象-banner-结束");

            //初始化BannerNative
            ArrayList<BannerEntry> bannerNatives = new ArrayList<>();
            Logger.log("步骤2.1.1.1.2：Ad对象初始化-AdMob-new对象-BannerNative-开始");
            for (int i = 0; i < config.bannerNativeSlots.size(); i++) {
                int index = 0;
                Iterator<String> iterator = config.bannerNativeSlots.get(i).adIds.iterator();
                while (iterator.hasNext()) {
                    String adId = iterator.next();
                    BannerEntry entry = new BannerEntry();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(adId);
                    entry.adId = adId;
                    entry.position = i;
                    // Sizes are matched by the id's index inside its slot, not by the slot. The
                    // nth id of every slot takes bannerNativeSizes[n]. Ids past the end of that
                    // list keep width and height 0, which loadBannerNativeEntry then passes to
                    // AdSize.
                    if (index < config.bannerNativeSizes.size()) {
                        BannerSize bs = config.bannerNativeSizes.get(index);
                        entry.width = bs.width;
                        entry.height = bs.height;
                    }
                    entry.index = index++;

                    bannerNatives.add(entry);
                }
            }
            bannerNativeEntries = bannerNatives;
            Logger.log("步骤2.1.1.1.2：Ad对象初始化-AdMob-new对象-BannerNative-结束");

            //初始化nativeBanner
            ArrayList<NativeEntry> nativeBanners = new ArrayList<>();
            Logger.log("步骤2.1.1.1.3：Ad对象初始化-AdMob-new对象-NativeBanner-开始");
            for (int i = 0; i < config.nativeBannerSlots.size(); i++) {
                int index = 0;
                Iterator<String> iterator = config.nativeBannerSlots.get(i).adIds.iterator();
                while (iterator.hasNext()) {
                    String adId = iterator.next();
                    NativeEntry entry = new NativeEntry();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(adId);
                    entry.adId = adId;
                    entry.position = i;
                    entry.index = index++;

                    nativeBanners.add(entry);
                }
            }
            nativeBannerEntries = nativeBanners;
            Logger.log("步骤2.1.1.1.3：Ad对象初始化-AdMob-new对象-NativeBanner-结束");

            //初始化全屏广告
            ArrayList<FullEntry> fulls = new ArrayList<>();
            Logger.log("步骤2.1.1.1.4：Ad对象初始化-AdMob-new对象-全屏-开始");
            for (int i = 0; i < config.fullSlots.size(); i++) {
                int index = 0;
                Iterator<String> iterator = config.fullSlots.get(i).adIds.iterator();
                while (iterator.hasNext()) {
                    String adId = iterator.next();
                    FullEntry entry = new FullEntry();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(adId);
                    entry.adId = adId;
                    entry.position = i;
                    entry.index = index++;

                    fulls.add(entry);
                }
            }
            fullEntries = fulls;
            Logger.log("步骤2.1.1.1.4：Ad对象初始化-AdMob-new对象-全屏-结束");

            //初始化native广告
            ArrayList<NativeEntry> natives = new ArrayList<>();
            Logger.log("步骤2.1.1.1.5：Ad对象初始化-AdMob-new对象-native-开始");
            for (int i = 0; i < config.nativeSlots.size(); i++) {
                int index = 0;
                Iterator<String> iterator = config.nativeSlots.get(i).adIds.iterator();
                while (iterator.hasNext()) {
                    String adId = iterator.next();
                    NativeEntry entry = new NativeEntry();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(adId);
                    entry.adId = adId;
                    entry.position = i;
                    entry.index = index++;

                    natives.add(entry);
                }
            }
            nativeEntries = natives;
            Logger.log("步骤2.1.1.1.5：Ad对象初始化-AdMob-new对象-native-结束");

            //初始化nativefull广告
            ArrayList<NativeFullEntry> nativeFulls = new ArrayList<>();
            Logger.log("步骤2.1.1.1.6：Ad对象初始化-AdMob-new对象-native全屏-开始");
            for (int i = 0; i < config.nativeFullSlots.size(); i++) {
                int index = 0;
                Iterator<String> iterator = config.nativeFullSlots.get(i).adIds.iterator();
                while (iterator.hasNext()) {
                    String adId = iterator.next();
                    NativeFullEntry entry = new NativeFullEntry();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(adId);
                    entry.adId = adId;
                    entry.position = i;
                    entry.index = index++;

                    nativeFulls.add(entry);
                }
            }
            nativeFullEntries = nativeFulls;
            Logger.log("步骤2.1.1.1.6：Ad对象初始化-AdMob-new对象-native全屏-结束");

            //初始化视屏广告
            videoEntry = new VideoEntry();
            // Video ids from all slots are flattened into one list. For example, slots
            // [[v1],[v2,v3]] give adIds [v1,v2,v3]. Position and index are not set here.
            videoEntry.adIds = new ArrayList<>();
            Logger.log("步骤2.1.1.1.7：Ad对象初始化-AdMob-new对象-video-开始");
            for (int i = 0; i < config.videoSlots.size(); i++) {
                Iterator<String> iterator = config.videoSlots.get(i).adIds.iterator();
                while (iterator.hasNext())
                    videoEntry.adIds.add(iterator.next());
            }

            // Recorded after the lists are built. If an exception happens earlier, these counts
            // stay 0 and the position-based full and native-full load loops do nothing.
            fullSlotCount = config.fullSlots.size();
            nativeFullSlotCount = config.nativeFullSlots.size();
            videoSlotCount = config.videoSlots.size();

            Logger.log("步骤2.1.1.1.7：Ad对象初始化-AdMob-new对象-video-结束");

        } catch (Exception e) {
            Logger.log("步骤2.1.1.1：Ad对象初始化-AdMob-new对象-失败原因(" + e.getMessage() + ")");
        }

        createHandler();
        Logger.log("步骤2.1.1.1：Ad对象初始化-AdMob-new对象-结束");
    }

    /**
     * Rebuilds the full, native and native-full lists from the latest config while keeping ad
     * objects that have already loaded. Loaded entries are carried over first, with their old
     * position and index. Then each configured id not yet present, matched by adId, is added as a
     * new unloaded entry. The banner, banner-native and native-banner lists are not rebuilt. Any
     * exception is dropped, leaving the lists that were already replaced in place.
     */
    public void refreshAdConfig() {
        try {

            AdConfig config = AdAppHelper.getInstance(context).getConfig();

            //初始化全屏广告
            ArrayList<FullEntry> newEntries = new ArrayList<>();
            // Loaded entries are added first so that they win the adId check below and keep their
            // ad objects. An entry that was still requesting is dropped, and its id comes back as
            // a fresh entry.
            for (FullEntry entry : fullEntries) {
                if (entry.loaded) {
                    AdAppHelper.getInstance(context).debugLog("Reuse Full Ad, position=" + entry.position + ", index=" + entry.index + ", id=" + entry.adId);
                    newEntries.add(entry);
                }
            }

            for (int i = 0; i < config.fullSlots.size(); i++) {
                int index = 0;
                Iterator<String> iterator = config.fullSlots.get(i).adIds.iterator();
                while (iterator.hasNext()) {
                    String adId = iterator.next();
                    FullEntry entry = new FullEntry();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(adId);
                    entry.adId = adId;
                    entry.position = i;
                    entry.index = index++;

                    // The check also covers ids added earlier in this pass, so an id listed twice
                    // in the config produces only one entry.
                    boolean exists = false;
                    for (FullEntry e : newEntries) {
                        if (e.adId.equals(entry.adId)) {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists)
                        newEntries.add(entry);
                }
            }

            fullEntries = newEntries;

            //初始化native广告
            ArrayList<NativeEntry> newNativeEntries = new ArrayList<>();
            for (NativeEntry entry : nativeEntries) {
                if (entry.loaded) {
                    AdAppHelper.getInstance(context).debugLog("Reuse Native Ad, position=" + entry.position + ", index=" + entry.index + ", id=" + entry.adId);
                    newNativeEntries.add(entry);
                }
            }

            for (int i = 0; i < config.nativeSlots.size(); i++) {
                int index = 0;
                Iterator<String> iterator = config.nativeSlots.get(i).adIds.iterator();
                while (iterator.hasNext()) {
                    String adId = iterator.next();
                    NativeEntry entry = new NativeEntry();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(adId);
                    entry.adId = adId;
                    entry.position = i;
                    entry.index = index++;

                    boolean exists = false;
                    for (NativeEntry e : newNativeEntries) {
                        if (e.adId.equals(entry.adId)) {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists)
                        newNativeEntries.add(entry);
                }
            }

            nativeEntries = newNativeEntries;

            //初始化nativefull广告
            ArrayList<NativeFullEntry> newNativeFullEntries = new ArrayList<>();
            // Because of the break, only the first loaded native-full entry is carried over. Other
            // loaded ones are dropped and, if their id is still configured, are recreated
            // unloaded.
            for (NativeFullEntry entry : nativeFullEntries) {
                if (entry.loaded) {
                    newNativeFullEntries.add(entry);
                    break;
                }
            }

            for (int i = 0; i < config.nativeFullSlots.size(); i++) {
                int index = 0;
                Iterator<String> iterator = config.nativeFullSlots.get(i).adIds.iterator();
                while (iterator.hasNext()) {
                    String adId = iterator.next();
                    NativeFullEntry entry = new NativeFullEntry();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(adId);
                    entry.adId = adId;
                    entry.position = i;
                    entry.index = index++;

                    boolean exists = false;
                    for (NativeFullEntry e : newNativeFullEntries) {
                        if (e.adId.equals(entry.adId)) {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists)
                        newNativeFullEntries.add(entry);
                }
            }

            nativeFullEntries = newNativeFullEntries;

            //初始化视屏广告
            videoEntry.adIds = new ArrayList<>();

            for (int i = 0; i < config.videoSlots.size(); i++) {
                Iterator<String> iterator = config.videoSlots.get(i).adIds.iterator();
                while (iterator.hasNext())
                    videoEntry.adIds.add(iterator.next());
            }

            // Slot counts are refreshed last, after all three lists have been swapped in.
            fullSlotCount = config.fullSlots.size();
            nativeFullSlotCount = config.nativeFullSlots.size();
            videoSlotCount = config.videoSlots.size();
        } catch (Exception e) {
        }

    }

    /**
     * Receives load, request, open, click, close and failure events for every ad kind. While it is
     * null, those events are not reported.
     */
    public void setStateListener(AdStateListener l) {
        stateListener = l;
    }

    /**
     * Receives onReward when the video grants a reward, and onRewardCancel when the video closes
     * without one.
     */
    public void setRewardedListener(final RewardedListener l) {
        rewardedListener = l;
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    public void setBannerEnabled(boolean enabled) {
        bannerEnabled = enabled;
    }

    public void setBannerNativeEnabled(boolean enabled) {
        bannerNativeEnabled = enabled;
    }

    public void setNativeBannerEnabled(boolean enabled) {
        nativeBannerEnabled = enabled;
    }

    public void setNativeEnabled(boolean enabled) {
        nativeEnabled = enabled;
    }

    public void setFullEnabled(boolean enabled) {
        fullEnabled = enabled;
    }

    public void setNativeFullEnabled(boolean enabled) {
        nativeFullEnabled = enabled;
    }

    /**
     * Ready needs three things: the SDK instance exists (it is created on the first load), the
     * loaded flag is set, and the current id is not blacklisted.
     */
    public boolean isVideoReady() {
        if (videoEntry == null) return false;
        if (videoEntry.ad == null) return false;

        return isVideoEntryReady(videoEntry);
    }

    /**
     * There is only one video entry, so the position argument is not consulted.
     */
    public boolean isVideoReadyAt(int position) {
        return isVideoReady();
    }

    /**
     * The index compared is videoEntry.index, which holds the cycleIndex used by the last request.
     * For example, if request 0 failed and request 1 loaded, only index 1 reports ready.
     */
    public boolean isVideoReadyForIndex(int position, int index) {
        if (isVideoReady() && videoEntry.index == index)
            return true;

        return false;
    }

    /**
     * The blacklist is checked before the loaded flag, so a blacklisted id reports not ready even
     * while its ad is loaded.
     */
    private boolean isVideoEntryReady(VideoEntry entry) {
        if (entry == null) return false;
        if (AdAppHelper.getInstance(context).inBlackList(entry.adId))
            return false;

        if (entry.loaded)
            return true;

        return false;
    }

    /**
     * True as soon as any banner entry, in list order, is loaded and not blacklisted.
     */
    public boolean isBannerReady() {

        if (bannerEntries == null) return false;

        for (int i = 0; i < bannerEntries.size(); i++) {
            BannerEntry entry = bannerEntries.get(i);
            if (isBannerEntryReady(entry))
                return true;
        }

        return false;
    }

    /**
     * Requires an exact match on both slot position and index inside the slot.
     */
    public boolean isBannerReadyAt(int position, int index) {
        if (bannerEntries == null) return false;

        for (int i = 0; i < bannerEntries.size(); i++) {
            BannerEntry entry = bannerEntries.get(i);
            if (entry.position == position && entry.index == index) {
                if (isBannerEntryReady(entry))
                    return true;
            }
        }

        return false;
    }

    private boolean isBannerEntryReady(BannerEntry entry) {
        if (entry == null) return false;
        if (AdAppHelper.getInstance(context).inBlackList(entry.adId))
            return false;

        if (entry.loaded)
            return true;

        return false;
    }

    public boolean isNativeBannerReady() {

        if (nativeBannerEntries == null) return false;

        //遍历列表，寻找可用广告
        for (int i = 0; i < nativeBannerEntries.size(); i++) {
            NativeEntry entry = nativeBannerEntries.get(i);
            if (isNativeBannerEntryReady(entry))
                return true;
        }

        return false;
    }

    public boolean isNativeBannerReadyAt(int position, int index) {
        if (nativeBannerEntries == null) return false;

        //遍历列表，寻找可用广告
        for (int i = 0; i < nativeBannerEntries.size(); i++) {
            NativeEntry entry = nativeBannerEntries.get(i);
            if (entry.position == position && entry.index == index) {
                if (isNativeBannerEntryReady(entry))
                    return true;
            }
        }

        return false;
    }

    public boolean isNativeBannerEntryReady(NativeEntry entry) {
        if (entry == null) return false;
        if (AdAppHelper.getInstance(context).inBlackList(entry.adId))
            return false;

        if (entry.loaded)
            return true;

        return false;
    }

    public boolean isBannerNativeReady() {

        if (bannerNativeEntries == null) return false;
        for (int i = 0; i < bannerNativeEntries.size(); i++) {
            BannerEntry entry = bannerNativeEntries.get(i);
            if (isBannerNativeEntryReady(entry))
                return true;
        }

        return false;
    }

    /**
     * A WRAP_CONTENT height is matched as 250. For example, a caller passing WRAP_CONTENT finds
     * entries whose configured bannerNativeSizes height is 250. The reassignment inside the loop
     * gives the same value on every pass.
     */
    public boolean isBannerNativeReadyAt(int position, int index, int height) {
        if (bannerNativeEntries == null) return false;

        for (int i = 0; i < bannerNativeEntries.size(); i++) {
            BannerEntry entry = bannerNativeEntries.get(i);
            if (height == FrameLayout.LayoutParams.WRAP_CONTENT) {
                height = 250;
            }
            if (entry.height == height && entry.position == position && entry.index == index) {
                if (isBannerNativeEntryReady(entry))
                    return true;
            }
        }

        return false;
    }

    private boolean isBannerNativeEntryReady(BannerEntry entry) {
        if (entry == null) return false;
        if (AdAppHelper.getInstance(context).inBlackList(entry.adId))
            return false;

        if (entry.loaded)
            return true;

        return false;
    }

    /**
     * Unlike the other kinds, native readiness also requires canShowNative with otherAdClicked
     * false. So an entry that was clicked, is on screen, or passed its reshow window is not
     * counted.
     */
    public boolean isNativeReady() {
        if (nativeEntries == null) return false;
        for (int i = 0; i < nativeEntries.size(); i++) {
            NativeEntry entry = nativeEntries.get(i);
            if (isNativeEntryReady(entry) && canShowNative(entry, false, false)) {
                return true;
            }
        }

        return false;
    }

    public boolean isNativeReadyAt(int position, int index, boolean otherAdClicked) {
        if (nativeEntries == null) return false;

        //遍历列表，寻找可用广告
        for (int i = 0; i < nativeEntries.size(); i++) {
            NativeEntry entry = nativeEntries.get(i);
            if (entry.position == position && entry.index == index) {
                if (isNativeEntryReady(entry) && canShowNative(entry, otherAdClicked, false))
                    return true;
            }
        }

        return false;
    }

    /**
     * 判断指定的native广告单元是否可用
     */

    public boolean isNativeEntryReady(NativeEntry entry) {
        if (entry == null) return false;
        if (AdAppHelper.getInstance(context).inBlackList(entry.adId))
            return false;

        if (entry.loaded)
            return true;

        return false;
    }

    /**
     * The entry must not have been clicked and must be loaded. Its container must not be showing,
     * unless ignoreContainer is set. It must also be fresh: never impressed, impressed within
     * nativeReshowTime, or otherAdClicked set. For example, with nativeReshowTime 30000, an ad
     * impressed 10 s ago passes and one impressed 40 s ago fails unless otherAdClicked is true.
     */
    private boolean canShowNative(NativeEntry entry, boolean otherAdClicked, boolean ignoreContainer) {
        AdConfig config = AdAppHelper.getInstance(context).getConfig();

        if (!entry.clicked && entry.loaded &&
                (ignoreContainer || entry.container == null || !entry.container.isShowing()) &&
                (otherAdClicked || !entry.impressed || System.currentTimeMillis() - entry.impressionTime < config.adSettings.nativeReshowTime))
            return true;

        return false;
    }

    /**
     * The null check sits inside the loop condition, so a null list gives false without an
     * exception.
     */
    public boolean isFullReady() {
        for (int i = 0; fullEntries != null && i < fullEntries.size(); i++) {
            if (isFullEntryReady(fullEntries.get(i)))
                return true;
        }

        return false;
    }

    public boolean isFullReadyAt(int position) {
        if (fullEntries == null) return false;

        for (int i = 0; i < fullEntries.size(); i++) {
            FullEntry entry = fullEntries.get(i);
            if (entry.position == position) {
                if (isFullEntryReady(entry))
                    return true;
            }
        }

        return false;
    }

    public boolean isFullReadyForIndex(int position, int index) {
        if (fullEntries == null) return false;

        for (int i = 0; i < fullEntries.size(); i++) {
            FullEntry entry = fullEntries.get(i);
            if (entry.position == position && entry.index == index && isFullEntryReady(entry))
                return true;
        }

        return false;
    }

    /**
     * An interstitial counts as ready only if it is loaded, not blacklisted, and loaded less than
     * MAX_AD_ALIVE_TIME ago by loadTime. Once older, it reports not ready, and loadFullEntry will
     * request it again.
     */
    public boolean isFullEntryReady(FullEntry entry) {
        if (entry == null || entry.ad == null) return false;
        if (AdAppHelper.getInstance(context).inBlackList(entry.adId))
            return false;

        if (entry.loaded) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - entry.loadTime) < AdAppHelper.MAX_AD_ALIVE_TIME)
                return true;
        }

        return false;
    }

    public boolean isNativeFullReady() {
        for (int i = 0; nativeFullEntries != null && i < nativeFullEntries.size(); i++) {
            if (isNativeFullEntryReady(nativeFullEntries.get(i)))
                return true;
        }

        return false;
    }

    public boolean isNativeFullReadyAt(int position) {
        if (nativeFullEntries == null) return false;

        for (int i = 0; i < nativeFullEntries.size(); i++) {
            NativeFullEntry entry = nativeFullEntries.get(i);
            if (entry.position == position) {
                if (isNativeFullEntryReady(entry))
                    return true;
            }
        }

        return false;
    }

    public boolean isNativeFullReadyForIndex(int position, int index) {
        if (nativeFullEntries == null) return false;

        for (int i = 0; i < nativeFullEntries.size(); i++) {
            NativeFullEntry entry = nativeFullEntries.get(i);
            if (entry.position == position && entry.index == index)
                if (isNativeFullEntryReady(entry))
                    return true;
        }

        return false;
    }

    /**
     * Native-full age is measured from requestTime, not from when the ad arrived. Loading time
     * therefore counts against MAX_AD_ALIVE_TIME.
     */
    public boolean isNativeFullEntryReady(NativeFullEntry entry) {
        if (entry == null) return false;

        if (AdAppHelper.getInstance(context).inBlackList(entry.adId))
            return false;

        if (!entry.loaded)
            return false;

        long currentTime = System.currentTimeMillis();
        if ((currentTime - entry.requestTime) < AdAppHelper.MAX_AD_ALIVE_TIME)
            return true;

        return false;
    }

    /**
     * 以下为获取广告View的方法
     */

    public View getBannerView() {
        // Takes the first loaded, non-blacklisted entry in list order. It records that entry's id
        // as the helper's current banner, logs the old=>new switch, and returns the entry's
        // AdView, which is the same view instance on every call.
        for (int i = 0; bannerEntries != null && i < bannerEntries.size(); i++) {
            if (bannerEntries.get(i).loaded &&
                    !AdAppHelper.getInstance(context).inBlackList(bannerEntries.get(i).adId)) {
                String bannerId = bannerEntries.get(i).adId;
                String oldBannerId = AdAppHelper.getInstance(context).getCurrentBannerId();
                AdAppHelper.getInstance(context).setCurrentBannerId(bannerId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "获取Banner", bannerId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "替换Banner", oldBannerId + "=>" + bannerId);
                return bannerEntries.get(i).adView;
            }
        }

        return null;
    }

    public View getBannerViewAt(int position, int index) {
        // Same recording and logging as getBannerView, limited to the entry at the given position
        // and index. Returns null if that entry is not usable.
        for (int i = 0; bannerEntries != null && i < bannerEntries.size(); i++) {
            BannerEntry entry = bannerEntries.get(i);
            if (entry.position == position && entry.index == index) {
                if (entry.loaded &&
                        !AdAppHelper.getInstance(context).inBlackList(bannerEntries.get(i).adId)) {
                    String bannerId = bannerEntries.get(i).adId;
                    String oldBannerId = AdAppHelper.getInstance(context).getCurrentBannerId();
                    AdAppHelper.getInstance(context).setCurrentBannerId(bannerId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "获取Banner", bannerId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "替换Banner", oldBannerId + "=>" + bannerId);

                    return entry.adView;
                }
            }
        }

        return null;
    }

    public View getNativeBannerView() {
        if (nativeBannerEntries == null) return null;

        // Returns the container that bindNativeAd filled when this native banner loaded. No view
        // is built here.
        for (int i = 0; i < nativeBannerEntries.size(); i++) {
            NativeEntry entry = nativeBannerEntries.get(i);
            if (isNativeBannerEntryReady(entry))
                return entry.container;
        }

        return null;
    }

    public View getNativeBannerViewAt(int position, int index) {
        if (nativeBannerEntries == null) return null;

        for (int i = 0; i < nativeBannerEntries.size(); i++) {
            NativeEntry entry = nativeBannerEntries.get(i);
            if (entry.position == position && entry.index == index) {
                if (isNativeBannerEntryReady(entry))
                    return entry.container;
            }
        }

        return null;
    }

    public AdContainerView getBannerNativeView(int position, int index) {
        // Only the entry at the exact position and index is considered. Its view is wrapped by
        // buildBannerNativeView.
        for (int i = 0; bannerNativeEntries != null && i < bannerNativeEntries.size(); i++) {
            BannerEntry entry = bannerNativeEntries.get(i);
            if (entry.position == position && entry.index == index) {
                if (isBannerNativeEntryReady(entry))
                    return buildBannerNativeView(entry);
            }
        }

        return null;
    }

    /**
     * The container is created once per entry and cleared on every call before the AdView is added
     * back. The AdView is matched to parent width, wrapped in height and centered, so repeated
     * calls never stack views. Returns null if the entry is not loaded.
     */
    private AdContainerView buildBannerNativeView(BannerEntry entry) {
        if (entry.loaded) {
            if (entry.container == null) {
                entry.container = new AdContainerView(context);
            }
            entry.container.removeAllViews();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            entry.container.addView(entry.adView, layoutParams);
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "getNative", "获取AdMob Banner Native, position = [" + entry.position + "], index = [" + entry.index + "], height = [" + entry.height + "]");
            return entry.container;
        }
        return null;
    }

    /**
     * Returns the entry's container, rebuilding the ad view only when the requested height or
     * style differs from the last build. After each new load, height is reset to 0, so the first
     * request with a nonzero height always rebuilds.
     */
    public AdContainerView getNativeView(int position, int index, int height, NativeStyle style, boolean otherAdClicked) {
        if (nativeEntries == null) return null;

        //遍历列表，寻找可用广告
        for (int i = 0; i < nativeEntries.size(); i++) {
            NativeEntry entry = nativeEntries.get(i);
            if (entry.position == position && entry.index == index) {
                if (canShowNative(entry, otherAdClicked, false) && isNativeEntryReady(entry)) {
                    //高度或样式变化时重新构建视图
                    if (entry.height != height || entry.style != style) {
                        // If binding fails, buildNativeView has already cleared loaded, so this
                        // entry is skipped until it loads again. Stored height and style are
                        // updated only on success.
                        boolean result = buildNativeView(entry, height, style);
                        if (result) {
                            entry.height = height;
                            entry.style = style;
                        } else {
                            return null;
                        }
                    }

                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "getNative", "获取AdMob原生广告, position = [" + position + "], index = [" + index + "], height = [" + height + "], style = [" + style + "]");
                    return entry.container;
                }
            }
        }

        return null;
    }

    /**
     * 以下为视频广告相关方法
     */

    public void showVideo(String showPlace) {
        // Shows the single video entry if it is loaded and not blacklisted. Otherwise nothing
        // happens.
        if (videoEntry == null) return;

        if (isVideoEntryReady(videoEntry)) {
            showVideoEntry(videoEntry, showPlace);
        }
    }

    /**
     * Position is not consulted; it behaves like showVideo.
     */
    public void showVideoAt(int position, String showPlace) {
        if (videoEntry == null) return;

        if (isVideoEntryReady(videoEntry)) {
            showVideoEntry(videoEntry, showPlace);
        }
    }

    /**
     * Position and index are not consulted; it behaves like showVideo.
     */
    public void showVideoForIndex(int position, int index, String showPlace) {
        if (videoEntry == null) return;

        if (isVideoEntryReady(videoEntry)) {
            showVideoEntry(videoEntry, showPlace);
        }
    }

    /*
     *显示视频的具体方法
     */

    private void showVideoEntry(VideoEntry entry, String showPlace) {

        try {
            // The place is stored before show so the open callback can read it. loaded is cleared
            // first so ready checks fail while the video is on screen. Exceptions from show are
            // swallowed.
            videoShowPlace = showPlace;
            entry.loaded = false;
            entry.ad.show();
        } catch (Exception e) {
        }
    }

    //显示FullScreen广告

    public void showFull(String showPlace) {

        // Picks the first ready entry in list order. In a freshly built list, that means lower
        // slots first and lower indexes inside a slot first.
        if (fullEntries == null) return;

        FullEntry entry = null;
        for (int i = 0; fullEntries != null && i < fullEntries.size(); i++) {
            FullEntry candidate = fullEntries.get(i);
            if (isFullEntryReady(candidate)) {
                entry = candidate;
                break;
            }
        }

        if (entry == null)
            return;

        showFullEntry(entry, showPlace);
    }

    /**
     * Limits the choice to the given slot and shows the first ready id in it.
     */
    public void showFullAt(int position, String showPlace) {
        if (fullEntries == null) return;

        FullEntry entry = null;
        for (int i = 0; fullEntries != null && i < fullEntries.size(); i++) {
            FullEntry candidate = fullEntries.get(i);
            if (candidate.position == position && isFullEntryReady(candidate)) {
                entry = candidate;
                break;
            }
        }

        if (entry == null)
            return;

        showFullEntry(entry, showPlace);
    }

    /**
     * Shows only the exact entry. If that entry is not ready, nothing happens.
     */
    public void showFullForIndex(int position, int index, String showPlace) {
        if (fullEntries == null) return;

        FullEntry entry = null;
        for (int i = 0; fullEntries != null && i < fullEntries.size(); i++) {
            FullEntry candidate = fullEntries.get(i);
            if (candidate.position == position && candidate.index == index && isFullEntryReady(candidate)) {
                entry = candidate;
                break;
            }
        }

        if (entry == null) return;

        showFullEntry(entry, showPlace);
    }

    /**
     * Starts the loading page first when the loading feature is enabled and this place is listed.
     * For example, with enabled 1 and places containing "home", showing at "home" starts
     * LoadingActivity, unless it is already showing. Then the interstitial is shown.
     */
    private void showFullEntry(FullEntry entry, String showPlace) {
        AdConfig config = AdAppHelper.getInstance(context).getConfig();
        boolean preLoading = (config.loadingConfig.enabled == 1 && config.loadingConfig.places.contains(showPlace));
        boolean isShowLoading = false;
        if (preLoading) {
            isShowLoading = !LoadingActivity.isShowing(context);
        }
        try {
            if (preLoading && isShowLoading) {
                startLoadingActivity();
            }
            fullShowPlace = showPlace;
            // loaded is cleared before show, so a repeated call picks another entry instead of
            // this one.
            entry.loaded = false;
            entry.ad.show();
        } catch (Exception e) {
            // If show throws, onAdClosed is reported so the caller's flow continues as if the ad
            // had closed.
            if (stateListener != null)
                stateListener.onAdClosed(AdType.AdMobFull, entry.position);
        }
    }

    /**
     * Starts LoadingActivity in a new task so that it can be launched from a non-activity context.
     */
    private void startLoadingActivity() {
        Intent loadingIntent = new Intent(context, LoadingActivity.class);
        loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(loadingIntent);
    }

    /**
     * Shows the first ready native-full entry in list order and stops.
     */
    public void showNativeFull(String showPlace) {

        if (nativeFullEntries == null) return;

        for (int i = 0; i < nativeFullEntries.size(); i++) {
            NativeFullEntry entry = nativeFullEntries.get(i);
            if (isNativeFullEntryReady(entry)) {
                showNativeFullEntry(entry, showPlace);
                break;
            }
        }
    }

    public void showNativeFullAt(int position, String showPlace) {
        if (nativeFullEntries == null) return;

        for (int i = 0; i < nativeFullEntries.size(); i++) {
            NativeFullEntry entry = nativeFullEntries.get(i);
            if (entry.position == position && isNativeFullEntryReady(entry)) {
                showNativeFullEntry(entry, showPlace);
                break;
            }
        }
    }

    public void showNativeFullForIndex(int position, int index, String showPlace) {
        if (nativeFullEntries == null) return;

        for (int i = 0; i < nativeFullEntries.size(); i++) {
            NativeFullEntry entry = nativeFullEntries.get(i);
            if (entry.position == position && entry.index == index && isNativeFullEntryReady(entry)) {
                showNativeFullEntry(entry, showPlace);
                break;
            }
        }
    }

    /**
     * Uses the same loading-page rule as showFullEntry. It then clears loaded, stores the place
     * for the impression callback, and opens AdmobAdActivity to display the native ad. Any
     * exception is swallowed.
     */
    public void showNativeFullEntry(NativeFullEntry entry, String showPlace) {
        try {
            boolean isShowLoading = false;//标示展示具体某个广告之前是否需要展示loading页
            AdConfig config = AdAppHelper.getInstance(context).getConfig();
            boolean preLoading = (config.loadingConfig.enabled == 1 && config.loadingConfig.places.contains(showPlace));
            if (preLoading) {
                isShowLoading = !LoadingActivity.isShowing(context);
            }
            if (preLoading && isShowLoading) {
                startLoadingActivity();
            }
            entry.loaded = false;
            entry.showPlace = showPlace;

            // The ad and its identifiers are handed over through static fields of AdmobAdActivity,
            // set here before the activity is started.
            AdmobAdActivity.nativeAd = entry.nativeAd;
            AdmobAdActivity.adId = entry.adId;
            AdmobAdActivity.position = entry.position;
            AdmobAdActivity.index = entry.index;

            Intent intent = new Intent(context, AdmobAdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the first native entry that passes isNativeReadyAt with otherAdClicked false in
     * AdmobAdActivity, through the same static hand-off. No loading page is shown here.
     */
    public void showNativeAd() {

        for (int i = 0; i < nativeEntries.size(); i++) {
            NativeEntry entry = nativeEntries.get(i);
            if (!isNativeReadyAt(entry.position, entry.index, false))
                continue;

            entry.loaded = false;

            AdmobAdActivity.nativeAd = entry.nativeAd;
            AdmobAdActivity.adId = entry.adId;
            AdmobAdActivity.position = entry.position;
            AdmobAdActivity.index = entry.index;

            Intent intent = new Intent(context, AdmobAdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            break;
        }
    }

    /**
     * 以下是视频广告的加载逻辑
     */

    public void loadVideo() {
        // Starts a video load now. loadTime is passed to the helper's delay check.
        loadVideoEntry(videoEntry, System.currentTimeMillis());
    }

    /**
     * Position is not consulted, because all video ids share one entry.
     */
    public void loadVideoAt(final int position) {
        loadVideoEntry(videoEntry, System.currentTimeMillis());
    }

    /**
     * Returns early if the video is loaded, a request is in flight, or video is disabled.
     * Otherwise it picks the next id in rotation and requests it on the shared rewarded-video
     * instance.
     */
    public void loadVideoEntry(final VideoEntry entry, final long loadTime) {
        if (entry.loaded) return;
        if (entry.requesting) return;

        if (!videoEnabled) return;

        // A positive delay from the helper defers this call through the handler. The same loadTime
        // is passed again, and every guard above is rechecked when the call runs.
        long delayTime = AdAppHelper.getInstance(context).getAdLoadDelayTime(entry.position, AdType.AdMobVideo, entry.adId, loadTime);
        if (delayTime > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadVideoEntry(entry, loadTime);
                }
            }, delayTime);
            return;
        }

        if (entry.adIds.size() == 0)
            return;

        // Rotation example: with adIds [x,y], cycleIndex 0 picks x, 1 picks y, 2 picks x again.
        // index records the raw count used, for isVideoReadyForIndex.
        int index = entry.cycleIndex++;
        entry.index = index;
        entry.adId = entry.adIds.get(index % entry.adIds.size());

        // An empty id stops here before requesting is set, so a later call can try the next id.
        if (TextUtils.isEmpty(entry.adId))
            return;

        entry.requesting = true;

        // The SDK instance and its listener are created only once. The listener captures this
        // entry, so every later load reuses it.
        if (entry.ad == null) {
            entry.ad = MobileAds.getRewardedVideoAdInstance(context);
            entry.ad.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    // Success clears the retry count and rotation, and resets rewarded, so the
                    // next close is judged only on this playback.
                    entry.loaded = true;
                    entry.rewarded = false;
                    entry.retryCount = 0;
                    entry.requesting = false;
                    entry.cycleIndex = 0;

                    if (stateListener != null) {
                        stateListener.onAdLoaded(AdType.AdMobVideo, entry.position);
                        stateListener.onAdLoaded(AdType.AdMobVideo, entry.adId);
                    }

                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "ADMOB_VIDEO", entry.adId);
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    if (stateListener != null) {
                        stateListener.onAdOpen(AdType.AdMobVideo, entry.position, videoShowPlace);
                    }
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "ADMOB_VIDEO", entry.adId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adId, "显示_VIDEO");
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_VIDEO", "显示_" + videoShowPlace, entry.adId);
                }

                @Override
                public void onRewardedVideoStarted() {
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // loaded was already cleared in showVideoEntry. Closing frees requesting and
                    // posts a reload with loadTime 0, so a new video loads after each viewing.
                    entry.requesting = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadVideoEntry(entry, 0);
                        }
                    });

                    if (stateListener != null)
                        stateListener.onAdClosed(AdType.AdMobVideo, entry.position);

                    // onRewardCancel fires only when the close was not preceded by onRewarded for
                    // this load.
                    if (!entry.rewarded) {
                        if (rewardedListener != null)
                            rewardedListener.onRewardCancel();
                    }
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    entry.rewarded = true;//标记已获得奖励，关闭时不再回调取消

                    if (rewardedListener != null)
                        rewardedListener.onReward();
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "ADMOB_VIDEO", entry.adId);
                    if (stateListener != null)
                        stateListener.onAdClick(AdType.AdMobVideo, entry.position);
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    // Failure reports both the position and the id to the listener, then schedules
                    // a retry through retryVideo, which also advances the rotation.
                    entry.loaded = false;
                    entry.requesting = false;

                    if (stateListener != null) {
                        stateListener.onAdLoadFailed(AdType.AdMobVideo, entry.position, errorCodeName(errorCode));
                        stateListener.onAdLoadFailed(AdType.AdMobVideo, entry.adId, errorCodeName(errorCode));
                    }
                    retryVideo(entry);
                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        // Adds every test device id returned by the helper for the current test setting to the
        // request.
        for (String testDeviceId : AdAppHelper.getTestDeviceIdList(AdTestConfig.isTest)) {
            builder.addTestDevice(testDeviceId);
        }
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "ADMOB_VIDEO", entry.adId);
        // The request id is passed per call, so one SDK instance can request any id in the
        // rotation.
        entry.ad.loadAd(entry.adId, builder.build());

        if (stateListener != null)
            stateListener.onAdRequest(AdType.AdMobVideo, entry.adId);
    }

    /**
     * 以下为广告请求相关处理
     */

    public void loadBanners() {
        // Requests every banner entry now. Each entry applies its own guards and delay.
        for (int i = 0; bannerEntries != null && i < bannerEntries.size(); i++)
            loadBannerEntry(bannerEntries.get(i), System.currentTimeMillis());
    }


    /**
     * Skips empty ids, loaded entries, entries with a request in flight, and the case where
     * banners are disabled. Otherwise it sends a new request on the entry's AdView.
     */
    public void loadBannerEntry(final BannerEntry entry, final long loadTime) {
        if (TextUtils.isEmpty(entry.adId))
            return;

        if (entry.loaded)
            return;

        if (entry.requesting)
            return;

        if (!bannerEnabled)
            return;

        // A positive delay defers the same call through the handler, keeping the original
        // loadTime.
        long delayTime = AdAppHelper.getInstance(context).getAdLoadDelayTime(entry.position, AdType.AdMobBanner, entry.adId, loadTime);
        if (delayTime > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBannerEntry(entry, loadTime);
                }
            }, delayTime);

            return;
        }

        entry.requesting = true;
        entry.requestTime = System.currentTimeMillis();

        // The AdView is created once per entry, at full width and 50 dp high. Later loads reuse
        // it, so the listener is attached only once.
        if (entry.adView == null) {
            entry.adView = new AdView(context);
            entry.adView.setAdUnitId(entry.adId);
            entry.adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 50));
            entry.adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(entry.adId, true);
                    entry.loaded = true;
                    entry.requesting = false;
                    entry.retryCount = 0;

                    if (stateListener != null) {
                        // Banner load, open and click events report position 0 for every entry.
                        // The id-based call identifies the unit.
                        stateListener.onAdLoaded(AdType.AdMobBanner, 0);
                        stateListener.onAdLoaded(AdType.AdMobBanner, entry.adId);
                    }

                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "ADMOB_BANNER", entry.adId);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(entry.adId, false);
                    entry.requesting = false;
                    AdConfig config = AdAppHelper.getInstance(context).getConfig();
                    // With keepBannerOnFail set to 1, the loaded flag is left as it was. A banner
                    // that already loaded therefore stays available after a failed refresh.
                    if (config.adSettings.keepBannerOnFail != 1)
                        entry.loaded = false;

                    if (stateListener != null) {
                        stateListener.onAdLoadFailed(AdType.AdMobBanner, 0, errorCodeName(errorCode));
                        stateListener.onAdLoadFailed(AdType.AdMobBanner, entry.adId, errorCodeName(errorCode));
                    }

                    // If the failing AdView is on screen and the helper reports another loaded
                    // banner, the helper is asked to add a replacement. Otherwise only the failure
                    // is logged.
                    if (entry.adView.isShown()) {
                        if (AdAppHelper.getInstance(context).isBannerLoaded()) {
                            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "Banner刷新失败", "准备切换新的");
                            AdAppHelper.getInstance(context).addBanner();
                        } else {
                            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "Banner刷新失败", "没有可用的Banner，不切换");
                        }
                    }

                    retryBanner(entry);
                }

                @Override
                public void onAdOpened() {
                    if (stateListener != null)
                        stateListener.onAdOpen(AdType.AdMobBanner, 0);
                }

                @Override
                public void onAdLeftApplication() {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "ADMOB_BANNER", entry.adId);
                    if (stateListener != null) stateListener.onAdClick(AdType.AdMobBanner, 0);
                }
            });
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        for (String testDeviceId : AdAppHelper.getTestDeviceIdList(AdTestConfig.isTest)) {
            builder.addTestDevice(testDeviceId);
        }

        entry.adView.loadAd(builder.build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "ADMOB_BANNER", entry.adId);
        if (stateListener != null)
            stateListener.onAdRequest(AdType.AdMobBanner, entry.adId);
    }

    /**
     * Requests every banner-native entry now.
     */
    public void loadBannerNatives() {
        for (int i = 0; bannerNativeEntries != null && i < bannerNativeEntries.size(); i++)
            loadBannerNativeEntry(bannerNativeEntries.get(i), System.currentTimeMillis());
    }
    /**
     * Requests only the entries of the given slot position.
     */
    public void loadBannerNativesAt(int position) {
        for (int i = 0; bannerNativeEntries != null && i < bannerNativeEntries.size(); i++) {
            BannerEntry entry = bannerNativeEntries.get(i);
            if (entry.position == position)
                loadBannerNativeEntry(entry, System.currentTimeMillis());
        }
    }

    /**
     * Follows the same guard, delay and reuse pattern as loadBannerEntry, but is gated by
     * bannerNativeEnabled and sized per entry.
     */
    public void loadBannerNativeEntry(final BannerEntry entry, final long loadTime) {
        if (TextUtils.isEmpty(entry.adId))
            return;

        if (entry.loaded)
            return;

        if (entry.requesting)
            return;

        if (!bannerNativeEnabled)
            return;

        long delayTime = AdAppHelper.getInstance(context).getAdLoadDelayTime(entry.position, AdType.AdMobBannerNative, entry.adId, loadTime);
        if (delayTime > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBannerNativeEntry(entry, loadTime);
                }
            }, delayTime);

            return;
        }

        entry.requesting = true;
        entry.requestTime = System.currentTimeMillis();

        if (entry.adView == null) {
            entry.adView = new AdView(context);
            entry.adView.setAdUnitId(entry.adId);
            // The size comes from bannerNativeSizes by index. An entry without a configured size
            // uses width and height 0.
            entry.adView.setAdSize(new AdSize(entry.width, entry.height));
            entry.adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(entry.adId, true);
                    entry.loaded = true;
                    entry.requesting = false;
                    entry.retryCount = 0;

                    if (stateListener != null) {
                        stateListener.onAdLoaded(AdType.AdMobBannerNative, 0);
                        stateListener.onAdLoaded(AdType.AdMobBannerNative, entry.adId);
                    }

                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "ADMOB_BANNER_NATIVE", entry.adId);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(entry.adId, false);
                    entry.requesting = false;
                    AdAppHelper.getInstance(context).getConfig();
                    // Unlike the banner path, a failure always clears loaded; there is no
                    // keep-on-fail setting here.
                    entry.loaded = false;

                    if (stateListener != null) {
                        stateListener.onAdLoadFailed(AdType.AdMobBannerNative, 0, errorCodeName(errorCode));
                        stateListener.onAdLoadFailed(AdType.AdMobBannerNative, entry.adId, errorCodeName(errorCode));
                    }

                    retryBannerNative(entry);
                }

                @Override
                public void onAdOpened() {
                    if (stateListener != null)
                        stateListener.onAdOpen(AdType.AdMobBannerNative, 0);
                }

                @Override
                public void onAdLeftApplication() {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "ADMOB_BANNER_NATIVE", entry.adId);
                    if (stateListener != null) stateListener.onAdClick(AdType.AdMobBannerNative, 0);
                }
            });
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        for (String testDeviceId : AdAppHelper.getTestDeviceIdList(AdTestConfig.isTest)) {
            builder.addTestDevice(testDeviceId);
        }

        entry.adView.loadAd(builder.build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "ADMOB_BANNER_NATIVE", entry.adId);
        if (stateListener != null)
            stateListener.onAdRequest(AdType.AdMobBannerNative, entry.adId);
    }

    //加载nativeBanner
    public void loadNativeBanners() {
        for (int i = 0; nativeBannerEntries != null && i < nativeBannerEntries.size(); i++)
            loadNativeBannerEntry(nativeBannerEntries.get(i), System.currentTimeMillis());
    }

    /**
     * Requests a 50-dp native ad. A request still pending after 60000 ms is treated as abandoned.
     * For example, an entry marked requesting 70 s ago gets a fresh request, while one marked 30 s
     * ago is left alone.
     */
    public void loadNativeBannerEntry(final NativeEntry entry, final long loadTime) {
        if (entry == null)
            return;

        if (TextUtils.isEmpty(entry.adId))
            return;

        if (entry.loaded)
            return;

        if (entry.requesting && System.currentTimeMillis() - entry.requestTime < 60000)
            return;

        if (!nativeBannerEnabled)
            return;

        long delayTime = AdAppHelper.getInstance(context).getAdLoadDelayTime(entry.position, AdType.AdMobNativeBanner, entry.adId, loadTime);
        if (delayTime > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNativeBannerEntry(entry, loadTime);
                }
            }, delayTime);

            return;
        }

        // Clears impression and click state from the previous ad before requesting, so the new ad
        // starts fresh.
        entry.requesting = true;
        entry.impressed = false;
        entry.loaded = false;
        entry.requestTime = System.currentTimeMillis();
        entry.clicked = false;

        AdLoader.Builder builder = new AdLoader.Builder(context, entry.adId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(entry.adId, true);
                // Each loaded ad is bound right away into the 50-dp layout, with the slot position
                // used as the color index and the default style. The result is what
                // getNativeBannerView returns.
                int layout = R.layout.adsplugin_native_50_ad_layout_admob;
                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(layout, null);

                entry.loaded = true;
                entry.requesting = false;
                entry.nativeAd = unifiedNativeAd;
                entry.retryCount = 0;
                entry.adView = adView;

                try {
                    bindNativeAd(entry, adView, entry.position, 50, NativeStyle.StyleNull);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "ADMOB_NATIVE", entry.adId);
                    entry.loaded = true;
                    entry.requesting = false;

                    if (stateListener != null) {
                        stateListener.onAdLoaded(AdType.AdMobNativeBanner, entry.position);
                        stateListener.onAdLoaded(AdType.AdMobNativeBanner, entry.adId);
                    }
                } catch (Exception e) {
                    // If binding fails, the stack trace goes to the debug log and loaded is
                    // cleared. requesting is already false, and no retry is scheduled from this
                    // path.
                    StackTraceElement[] stackTrace = e.getStackTrace();
                    if (stackTrace != null) {
                        for (StackTraceElement ele : stackTrace) {
                            AdAppHelper.getInstance(context).debugLog(ele.toString());
                        }
                    }
                    entry.loaded = false;
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setImageOrientation(2)
                .setAdChoicesPlacement(AdAppHelper.mAdMobAdChoicesPosition)
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (stateListener != null)
                    stateListener.onAdOpen(AdType.AdMobNativeBanner, entry.position);
                // Impression and click flags are kept on the entry and reset by the next load.
                entry.impressed = true;
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "ADMOB_NATIVE", entry.adId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adId, "显示_NATIVE");
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                entry.clicked = true;
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "ADMOB_NATIVE", entry.adId);
                if (stateListener != null)
                    stateListener.onAdClick(AdType.AdMobNativeBanner, entry.position);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(entry.adId, false);
                entry.loaded = false;
                entry.requesting = false;

                if (stateListener != null) {
                    stateListener.onAdLoadFailed(AdType.AdMobNativeBanner, entry.position, errorCodeName(errorCode));
                    stateListener.onAdLoadFailed(AdType.AdMobNativeBanner, entry.adId, errorCodeName(errorCode));
                }

                retryNativeBanner(entry);
            }
        }).build();

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        for (String testDeviceId : AdAppHelper.getTestDeviceIdList(AdTestConfig.isTest)) {
            requestBuilder.addTestDevice(testDeviceId);
        }

        adLoader.loadAd(requestBuilder.build());

        // The request is logged under the banner event label, while the listener call uses the
        // native-banner type.
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "ADMOB_BANNER", entry.adId);

        if (stateListener != null)
            stateListener.onAdRequest(AdType.AdMobNativeBanner, entry.adId);
    }

    /**
     * Loads slot by slot for positions 0 to fullSlotCount-1. Entries whose position is at or above
     * that count are not requested here.
     */
    public void loadFullAds() {
        if (fullEntries == null) return;
        for (int i = 0; i < fullSlotCount; i++) {
            loadFullAdsAt(i);
        }
    }

    /**
     * Requests every interstitial entry of this slot position now.
     */
    public void loadFullAdsAt(int position) {
        if (fullEntries == null) return;
        for (int i = 0; i < fullEntries.size(); i++) {
            FullEntry entry = fullEntries.get(i);
            if (entry.position == position)
                loadFullEntry(entry, System.currentTimeMillis());
        }
    }

    /**
     * Loads one interstitial entry unless it is still fresh or a recent request is pending. loaded
     * alone does not block a load: an ad older than MAX_AD_ALIVE_TIME is requested again. A
     * request pending longer than 60000 ms is replaced.
     */
    public void loadFullEntry(final FullEntry entry, final long loadTime) {
        if (entry == null) return;

        long currentTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(entry.adId))
            return;

        if (entry.loaded && (System.currentTimeMillis() - entry.loadTime) < AdAppHelper.MAX_AD_ALIVE_TIME)
            return;

        if (entry.requesting && (System.currentTimeMillis() - entry.requestTime) < 60000)
            return;

        if (!fullEnabled) return;

        // A positive delay defers the same call through the handler, keeping the original
        // loadTime.
        long delayTime = AdAppHelper.getInstance(context).getAdLoadDelayTime(entry.position, AdType.AdMobFull, entry.adId, loadTime);
        if (delayTime > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFullEntry(entry, loadTime);
                }
            }, delayTime);
            return;
        }

        entry.requesting = true;
        // The load status stays "AD_REQUEST" while pending. It becomes the error name on failure
        // and empty on success.
        fullLoadStatus = "AD_REQUEST";

        entry.requestTime = currentTime;
        // Records the first interstitial request only once; later requests leave it as it is.
        if (fullFirstRequestTime == -1)
            fullFirstRequestTime = currentTime;

        // The InterstitialAd and its listener are created once per entry and reused for every
        // later request.
        if (entry.ad == null) {
            entry.ad = new InterstitialAd(context);
            entry.ad.setAdUnitId(entry.adId);
            entry.ad.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {

                    // On the first start, a failing request still marks the matching new-user key.
                    // The check covers the first two first-impression slots of type 1 that match
                    // this position and index. The key is written without an event, so each key
                    // marks one finished attempt. It only runs when the config lists more than one
                    // such slot.
                    if (AdAppHelper.getInstance(context).isFirstStarted()) {
                        AdConfig config = AdAppHelper.getInstance(context).getConfig();
                        ArrayList<AdConfig.FirstImpressionConfig.Slot> firstImpressionSlots = config.fullFirstImpression.slots;
                        if (firstImpressionSlots != null && firstImpressionSlots.size() > 1) {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            String newUserKey = "NewUser_Get_Ad" + 1 + "_FULL";
                            boolean newUserGetted = preferences.getBoolean(newUserKey, false);
                            AdConfig.FirstImpressionConfig.Slot firstImpressionValue = firstImpressionSlots.get(0);
                            if (firstImpressionValue.type == 1 && firstImpressionValue.position == entry.position && firstImpressionValue.index == entry.index) {
                                //如果还没有获取过
                                if (!newUserGetted) {
                                    preferences.edit().putBoolean(newUserKey, true).commit();
                                }
                            }

                            newUserKey = "NewUser_Get_Ad" + 2 + "_FULL";
                            newUserGetted = preferences.getBoolean(newUserKey, false);
                            firstImpressionValue = firstImpressionSlots.get(1);
                            if (firstImpressionValue.type == 1 && firstImpressionValue.position == entry.position && firstImpressionValue.index == entry.index) {
                                //如果还没有获取过
                                if (!newUserGetted) {
                                    preferences.edit().putBoolean(newUserKey, true).commit();
                                }
                            }
                        }
                    }

                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(entry.adId, false);
                    fullLoadStatus = errorCodeName(errorCode);
                    entry.loaded = false;
                    entry.requesting = false;

                    if (stateListener != null) {
                        stateListener.onAdLoadFailed(AdType.AdMobFull, entry.position, errorCodeName(errorCode));
                        stateListener.onAdLoadFailed(AdType.AdMobFull, entry.adId, errorCodeName(errorCode));
                    }

                    retryFull(entry);
                }

                @Override
                public void onAdLoaded() {
                    // An entry dropped by refreshAdConfig while its request was in flight is added
                    // back here, so its loaded ad stays reachable.
                    if (fullEntries.indexOf(entry) == -1) {
                        fullEntries.add(entry);
                    }

                    // Success on the first start logs the new-user event once per matching slot
                    // key, then writes the key, so repeated loads do not log it again.
                    if (AdAppHelper.getInstance(context).isFirstStarted()) {
                        AdConfig config = AdAppHelper.getInstance(context).getConfig();
                        ArrayList<AdConfig.FirstImpressionConfig.Slot> firstImpressionSlots = config.fullFirstImpression.slots;
                        if (firstImpressionSlots != null && firstImpressionSlots.size() > 1) {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            String newUserKey = "NewUser_Get_Ad" + 1 + "_FULL";
                            boolean newUserGetted = preferences.getBoolean(newUserKey, false);
                            AdConfig.FirstImpressionConfig.Slot firstImpressionValue = firstImpressionSlots.get(0);
                            if (firstImpressionValue.type == 1 && firstImpressionValue.position == entry.position && firstImpressionValue.index == entry.index) {
                                //如果还没有获取过
                                if (!newUserGetted) {
                                    AdAppHelper.getInstance(context).logEvent(newUserKey, "ADMOB_FULL", entry.adId);
                                    preferences.edit().putBoolean(newUserKey, true).commit();
                                }
                            }

                            newUserKey = "NewUser_Get_Ad" + 2 + "_FULL";
                            newUserGetted = preferences.getBoolean(newUserKey, false);
                            firstImpressionValue = firstImpressionSlots.get(1);
                            if (firstImpressionValue.type == 1 && firstImpressionValue.position == entry.position && firstImpressionValue.index == entry.index) {
                                //如果还没有获取过
                                if (!newUserGetted) {
                                    AdAppHelper.getInstance(context).logEvent(newUserKey, "ADMOB_FULL", entry.adId);
                                    preferences.edit().putBoolean(newUserKey, true).commit();
                                }
                            }
                        }
                    }

                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(entry.adId, true);
                    fullLoadStatus = "";
                    entry.loaded = true;
                    entry.requesting = false;
                    // showing tracks whether a click was logged for this load. It is reset here
                    // and on close.
                    entry.showing = false;
                    entry.retryCount = 0;
                    // loadTime starts the MAX_AD_ALIVE_TIME window checked by isFullEntryReady and
                    // loadFullEntry.
                    entry.loadTime = System.currentTimeMillis();

                    if (stateListener != null)
                        stateListener.onAdLoaded(AdType.AdMobFull, entry.position);

                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "ADMOB_FULL", entry.adId);
                    // The place logged is the last place an interstitial was shown, not where this
                    // ad will appear.
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_FULL", "显示_" + fullShowPlace, entry.adId);
                }

                @Override
                public void onAdOpened() {
                    if (stateListener != null)
                        stateListener.onAdOpen(AdType.AdMobFull, entry.position, fullShowPlace);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "ADMOB_FULL", entry.adId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adId, "显示_FULL");
                }

                @Override
                public void onAdLeftApplication() {

                    if (stateListener != null)
                        stateListener.onAdClick(AdType.AdMobFull, entry.position);

                    // Click events are logged only once per shown ad; further clicks before close
                    // only reach the listener.
                    if (!entry.showing) {
                        entry.showing = true;
                        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "ADMOB_FULL", entry.adId);
                        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_FULL", "点击_" + fullShowPlace, entry.adId);
                    }

                    // clickLoadingRate is a percentage compared with nextInt(100), which gives 0
                    // to 99. For example, a rate of 30 starts LoadingActivity on about 30 percent
                    // of clicks, and only when clickLoadingMode is 1.
                    Random random = new Random();
                    AdConfig config = AdAppHelper.getInstance(context).getConfig();
                    if (config.adSettings.clickLoadingRate > 0) {
                        if (random.nextInt(100) < config.adSettings.clickLoadingRate) {
                            if (config.adSettings.clickLoadingMode == 1) {
                                LoadingActivity.start(context);
                            }
                        }
                    }
                }

                @Override
                public void onAdClosed() {
                    // Closing clears all flags and posts a reload with loadTime 0, so the next
                    // interstitial is fetched after each viewing.
                    entry.loaded = false;
                    entry.requesting = false;
                    entry.showing = false;

                    if (stateListener != null)
                        stateListener.onAdClosed(AdType.AdMobFull, entry.position);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadFullEntry(entry, 0);
                        }
                    });
                }
            });
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        for (String testDeviceId : AdAppHelper.getTestDeviceIdList(AdTestConfig.isTest)) {
            builder.addTestDevice(testDeviceId);
        }
        entry.ad.loadAd(builder.build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "ADMOB_FULL", entry.adId);

        if (stateListener != null)
            stateListener.onAdRequest(AdType.AdMobFull, entry.adId);
    }

    /**
     * Loads slot by slot for positions 0 to nativeFullSlotCount-1.
     */
    public void loadNativeFullAds() {
        if (nativeFullEntries == null) return;
        for (int i = 0; i < nativeFullSlotCount; i++) {
            loadNativeFullAdsAt(i);
        }
    }

    /**
     * Requests every native-full entry of this slot position now.
     */
    public void loadNativeFullAdsAt(int position) {
        if (nativeFullEntries == null) return;
        for (int i = 0; i < nativeFullEntries.size(); i++) {
            NativeFullEntry entry = nativeFullEntries.get(i);
            if (entry.position == position) {
                loadNativeFullEntry(entry, System.currentTimeMillis());
            }
        }
    }

    /**
     * Skips empty ids, loaded entries, pending requests younger than 60000 ms, and the case where
     * native-full is disabled. A new AdLoader is built for every request.
     */
    private void loadNativeFullEntry(final NativeFullEntry entry, final long loadTime) {
        if (entry == null) return;

        if (TextUtils.isEmpty(entry.adId))
            return;

        if (entry.loaded)
            return;

        if (entry.requesting && System.currentTimeMillis() - entry.requestTime < 60000)
            return;

        if (!nativeFullEnabled) return;

        long delayTime = AdAppHelper.getInstance(context).getAdLoadDelayTime(entry.position, AdType.AdMobNativeFull, entry.adId, loadTime);
        if (delayTime > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNativeFullEntry(entry, loadTime);
                }
            }, delayTime);

            return;
        }

        entry.requesting = true;
        entry.impressed = false;
        entry.loaded = false;
        entry.requestTime = System.currentTimeMillis();
        entry.clicked = false;

        AdLoader.Builder builder = new AdLoader.Builder(context, entry.adId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // An entry dropped from the list by refreshAdConfig during its request is added
                // back once its ad arrives.
                if (nativeFullEntries.indexOf(entry) == -1) {
                    nativeFullEntries.add(entry);
                }

                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(entry.adId, true);
                entry.loaded = true;
                entry.requesting = false;
                entry.retryCount = 0;
                entry.nativeAd = unifiedNativeAd;

                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "ADMOB_FULL", entry.adId);
                entry.loaded = true;
                entry.requesting = false;
                if (stateListener != null) {
                    stateListener.onAdLoaded(AdType.AdMobNativeFull, entry.position);
                    stateListener.onAdLoaded(AdType.AdMobNativeFull, entry.adId);
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(AdAppHelper.mAdMobAdChoicesPosition)
                .build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(entry.adId, false);
                entry.loaded = false;
                entry.requesting = false;

                if (stateListener != null) {
                    stateListener.onAdLoadFailed(AdType.AdMobNativeFull, entry.position, errorCodeName(errorCode));
                    stateListener.onAdLoadFailed(AdType.AdMobNativeFull, entry.adId, errorCodeName(errorCode));
                }

                retryNativeFull(entry);
            }

            @Override
            public void onAdClicked() {
                // Uses the same percentage rule for the loading page as the interstitial click
                // callback.
                Random random = new Random();
                AdConfig config = AdAppHelper.getInstance(context).getConfig();
                if (config.adSettings.clickLoadingRate > 0) {
                    if (random.nextInt(100) < config.adSettings.clickLoadingRate) {
                        if (config.adSettings.clickLoadingMode == 1) {
                            LoadingActivity.start(context);
                        }
                    }
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if(stateListener!=null)
                stateListener.onAdOpen(AdType.AdMobNativeFull, entry.position,entry.showPlace);
                // An impression uses the ad up: loaded is cleared and a new request starts at
                // once. requesting is already false after the load, so that call passes its guards
                // when native-full is enabled.
                entry.impressed = true;
                entry.loaded = false;
                loadNativeFullEntry(entry, 0);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "ADMOB_FULL", entry.adId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adId, "显示_FULL");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                entry.clicked = true;
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "ADMOB_FULL", entry.adId);

                if (stateListener != null)
                    stateListener.onAdClick(AdType.AdMobNativeFull, entry.position);
            }
        }).build();

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        for (String testDeviceId : AdAppHelper.getTestDeviceIdList(AdTestConfig.isTest)) {
            requestBuilder.addTestDevice(testDeviceId);
        }

        adLoader.loadAd(requestBuilder.build());

        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "ADMOB_FULL", entry.adId);

        if (stateListener != null)
            stateListener.onAdRequest(AdType.AdMobNativeFull, entry.adId);
    }

    /**
     * Requests every native entry now.
     */
    public void loadNativeAds() {

        for (int i = 0; nativeEntries != null && i < nativeEntries.size(); i++) {
            loadNativeEntry(nativeEntries.get(i), System.currentTimeMillis());
        }
    }

    /**
     * Requests only the native entries of the given slot position.
     */
    public void loadNativeAdsAt(int position) {
        for (int i = 0; nativeEntries != null && i < nativeEntries.size(); i++) {
            NativeEntry entry = nativeEntries.get(i);
            if (entry.position == position) {
                loadNativeEntry(entry, System.currentTimeMillis());
            }
        }
    }

    /**
     * Requests a native ad only when the entry has nothing showable. A loaded, unclicked, fresh ad
     * that is not on screen blocks the request through canShowNative. A clicked, stale or
     * on-screen ad does not block it.
     */
    public void loadNativeEntry(final NativeEntry entry, final long loadTime) {

        if (entry == null) return;

        if (TextUtils.isEmpty(entry.adId))
            return;

        if (canShowNative(entry, false, false))
            return;

        if (entry.requesting && System.currentTimeMillis() - entry.requestTime < 60000)
            return;

        if (!nativeEnabled) return;

        // A positive delay defers the same call through the handler, keeping the original
        // loadTime.
        long delayTime = AdAppHelper.getInstance(context).getAdLoadDelayTime(entry.position, AdType.AdMobNativeAN, entry.adId, loadTime);
        if (delayTime > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNativeEntry(entry, loadTime);
                }
            }, delayTime);

            return;
        }

        entry.requesting = true;
        entry.requestTime = System.currentTimeMillis();

        AdLoader.Builder builder = new AdLoader.Builder(context, entry.adId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // An entry removed by refreshAdConfig during its request is added back when its ad
                // arrives.
                if (nativeEntries.indexOf(entry) == -1) {
                    nativeEntries.add(entry);
                }

                // Uses the same first-start new-user key logic as the interstitial path, but for
                // first-impression slots of type 5 and with _NATIVE keys.
                if (AdAppHelper.getInstance(context).isFirstStarted()) {
                    AdConfig config = AdAppHelper.getInstance(context).getConfig();
                    ArrayList<AdConfig.FirstImpressionConfig.Slot> firstImpressionSlots = config.nativeFirstImpression.slots;
                    if (firstImpressionSlots != null && firstImpressionSlots.size() > 1) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        String newUserKey = "NewUser_Get_Ad" + 1 + "_NATIVE";
                        boolean newUserGetted = preferences.getBoolean(newUserKey, false);
                        AdConfig.FirstImpressionConfig.Slot firstImpressionValue = firstImpressionSlots.get(0);
                        if (firstImpressionValue.type == 5 && firstImpressionValue.position == entry.position && firstImpressionValue.index == entry.index) {
                            //如果还没有获取过
                            if (!newUserGetted) {
                                AdAppHelper.getInstance(context).logEvent(newUserKey, "ADMOB_NATIVE", entry.adId);
                                preferences.edit().putBoolean(newUserKey, true).commit();
                            }
                        }

                        newUserKey = "NewUser_Get_Ad" + 2 + "_NATIVE";
                        newUserGetted = preferences.getBoolean(newUserKey, false);
                        firstImpressionValue = firstImpressionSlots.get(1);
                        if (firstImpressionValue.type == 5 && firstImpressionValue.position == entry.position && firstImpressionValue.index == entry.index) {
                            //如果还没有获取过
                            if (!newUserGetted) {
                                AdAppHelper.getInstance(context).logEvent(newUserKey, "ADMOB_NATIVE", entry.adId);
                                preferences.edit().putBoolean(newUserKey, true).commit();
                            }
                        }
                    }
                }

                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(entry.adId, true);
                entry.loaded = true;
                entry.requesting = false;
                entry.nativeAd = unifiedNativeAd;
                entry.clicked = false;
                entry.impressed = false;
                entry.retryCount = 0;
                // height 0 forces getNativeView to rebuild the view around the new ad on its next
                // call with any nonzero height.
                entry.height = 0;

                try {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "ADMOB_NATIVE", entry.adId);
                    entry.loaded = true;
                    entry.requesting = false;

                    if (stateListener != null) {
                        stateListener.onAdLoaded(AdType.AdMobNativeAN, entry.position);
                        stateListener.onAdLoaded(AdType.AdMobNativeAN, entry.adId);
                    }
                } catch (Exception e) {
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setImageOrientation(2)
                .setAdChoicesPlacement(AdAppHelper.mAdMobAdChoicesPosition)
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (stateListener != null)
                    stateListener.onAdOpen(AdType.AdMobNativeAN, entry.position);

                entry.impressed = true;
                // impressionTime starts the nativeReshowTime window used by canShowNative.
                entry.impressionTime = System.currentTimeMillis();
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "ADMOB_NATIVE", entry.adId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", entry.adId, "显示_NATIVE");
                // Whether this reload goes out depends on canShowNative. If the container reports
                // showing, the check fails and a new request starts while the current ad stays
                // bound.
                loadNativeEntry(entry, 0);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                entry.clicked = true;
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "ADMOB_NATIVE", entry.adId);
                if (stateListener != null)
                    stateListener.onAdClick(AdType.AdMobNativeAN, entry.position);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (AdAppHelper.getInstance(context).isFirstStarted()) {
                    AdConfig config = AdAppHelper.getInstance(context).getConfig();
                    ArrayList<AdConfig.FirstImpressionConfig.Slot> firstImpressionSlots = config.nativeFirstImpression.slots;
                    if (firstImpressionSlots != null && firstImpressionSlots.size() > 1) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        String newUserKey = "NewUser_Get_Ad" + 1 + "_NATIVE";
                        boolean newUserGetted = preferences.getBoolean(newUserKey, false);
                        AdConfig.FirstImpressionConfig.Slot firstImpressionValue = firstImpressionSlots.get(0);
                        if (firstImpressionValue.type == 5 && firstImpressionValue.position == entry.position && firstImpressionValue.index == entry.index) {
                            //如果还没有获取过
                            if (!newUserGetted) {
                                preferences.edit().putBoolean(newUserKey, true).commit();
                            }
                        }

                        newUserKey = "NewUser_Get_Ad" + 2 + "_NATIVE";
                        newUserGetted = preferences.getBoolean(newUserKey, false);
                        firstImpressionValue = firstImpressionSlots.get(1);
                        if (firstImpressionValue.type == 5 && firstImpressionValue.position == entry.position && firstImpressionValue.index == entry.index) {
                            //如果还没有获取过
                            if (!newUserGetted) {
                                preferences.edit().putBoolean(newUserKey, true).commit();
                            }
                        }
                    }
                }

                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(entry.adId, false);
                // Only requesting is cleared on failure. loaded is left as it was, so an earlier
                // loaded ad stays usable.
                entry.requesting = false;

                if (stateListener != null) {
                    stateListener.onAdLoadFailed(AdType.AdMobNativeAN, entry.position, errorCodeName(errorCode));
                    stateListener.onAdLoadFailed(AdType.AdMobNativeAN, entry.adId, errorCodeName(errorCode));
                }

                retryNative(entry);
            }
        }).build();

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        for (String testDeviceId : AdAppHelper.getTestDeviceIdList(AdTestConfig.isTest)) {
            requestBuilder.addTestDevice(testDeviceId);
        }
        adLoader.loadAd(requestBuilder.build());

        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "ADMOB_NATIVE", entry.adId);

        if (stateListener != null)
            stateListener.onAdRequest(AdType.AdMobNativeAN, entry.adId);
    }

    /**
     * Chooses a layout, inflates it and binds the entry's ad. Without a style, the layout is
     * picked by height: 50, 80, 150, 180, 250 and 300 have their own layouts, and any other
     * height, such as 120, uses the match-parent layout. With a style, the style picks the layout,
     * and any style not listed keeps the match-parent default.
     */
    private boolean buildNativeView(NativeEntry entry, int height, NativeStyle style) {
        if (entry.nativeAd == null) return false;

        int layout = R.layout.adsplugin_native_match_parent_ad_layout_admob;
        if (style == NativeStyle.StyleNull) {
            switch (height) {
                case 50:
                    layout = R.layout.adsplugin_native_50_ad_layout_admob;
                    break;
                case 80:
                    layout = R.layout.adsplugin_native_80_ad_layout_admob;
                    break;
                case 150:
                    layout = R.layout.adsplugin_native_150_ad_layout_admob;
                    break;
                case 180:
                    layout = R.layout.adsplugin_native_180_ad_layout_admob;
                    break;
                case 250:
                    layout = R.layout.adsplugin_native_250_ad_layout_admob;
                    break;
                case 300:
                    layout = R.layout.adsplugin_native_300_ad_layout_admob;
                    break;
                default:
                    layout = R.layout.adsplugin_native_match_parent_ad_layout_admob;
                    break;
            }
        } else {
            switch (style) {
                case Style1:
                    layout = R.layout.adsplugin_native_for_game_1_admob_layout;
                    break;
                case Style2:
                    layout = R.layout.adsplugin_native_for_game_2_admob_layout;
                    break;
                case Style3:
                    layout = R.layout.adsplugin_native_for_game_3_admob_layout;
                    break;
                case Style4:
                    layout = R.layout.adsplugin_native_for_game_4_admob_layout;
                    break;
                case StyleForTranslate:
                    layout = R.layout.adsplugin_native_80_ad_layout_admob_for_translate;
                    break;
            }
        }

        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(layout, null);

        try {
            // If binding throws, the stack trace goes to the debug log and loaded is cleared. The
            // method returns false, so getNativeView returns null.
            bindNativeAd(entry, adView, entry.position, height, style);
        } catch (Exception e) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            if (stackTrace != null) {
                for (StackTraceElement ele : stackTrace) {
                    AdAppHelper.getInstance(context).debugLog(ele.toString());
                }
            }
            entry.loaded = false;
            return false;
        }

        entry.adView = adView;

        return true;
    }

    /**
     * Fills the inflated view from the ad and puts it in the entry's container. It throws on
     * conditions that would leave the ad unusable, so the caller can mark the entry unloaded.
     * colorIndex selects entries from the helper's background and text color arrays.
     */
    private void bindNativeAd(NativeEntry entry, UnifiedNativeAdView adView, int colorIndex, int height, NativeStyle style) throws Exception {

        AdConfig config = AdAppHelper.getInstance(context).getConfig();
        //获取相关View
        TextView adTitle = (TextView) adView.findViewById(R.id.ads_plugin_native_ad_title);
        TextView adBody = (TextView) adView.findViewById(R.id.ads_plugin_native_ad_body);
        MediaView adMediaView = (MediaView) adView.findViewById(R.id.ads_plugin_native_ad_media);
        ImageView adMainImage = (ImageView) adView.findViewById(R.id.ads_plugin_native_main_image);
        TextView adAction = (TextView) adView.findViewById(R.id.ads_plugin_native_ad_call_to_action);
        ImageView adIcon = (ImageView) adView.findViewById(R.id.ads_plugin_native_ad_icon);
        View adUnit = adView.findViewById(R.id.ads_plugin_native_ad_unit);

        VideoController controller = entry.nativeAd.getVideoController();

        Random random = new Random();
        // clickableRate is a percentage against nextInt(100). For example, with rate 70, about 70
        // percent of builds register the asset views with the ad view. The remaining builds
        // register none of these views here.
        if (random.nextInt(100) < config.adSettings.clickableRate) {//按配置概率绑定可点击的视图
            adView.setCallToActionView(adAction);

            if (adMediaView != null)
                adView.setMediaView(adMediaView);
            else if (adMainImage != null)
                adView.setImageView(adMainImage);

            adView.setHeadlineView(adTitle);
            adView.setBodyView(adBody);

            if (adIcon != null)
                adView.setIconView(adIcon);
        }

        // Without video content, a layout that has a main image needs at least one image from the
        // ad, or binding throws "Native Ad No Images". With video, the media view is set and the
        // image is filled only if one exists.
        if (!controller.hasVideoContent()) {
            if (adMainImage != null) {
                if (adMediaView != null)
                    adView.setMediaView(adMediaView);

                List<NativeAd.Image> images = entry.nativeAd.getImages();
                if (images.size() > 0)
                    adMainImage.setImageDrawable(images.get(0).getDrawable());
                else
                    throw new Exception("Native Ad No Images");
            }
        } else if (controller.hasVideoContent() && adMediaView != null) {
            adView.setMediaView(adMediaView);
            if (adMainImage != null) {
                List<NativeAd.Image> images = entry.nativeAd.getImages();
                if (images.size() > 0)
                    adMainImage.setImageDrawable(images.get(0).getDrawable());
            }
        }

        if (adTitle != null)
            adTitle.setText(entry.nativeAd.getHeadline());
        if (adBody != null) {
            adBody.setText(entry.nativeAd.getBody());
            if (adBody instanceof MarqueeTextView) {
                ((MarqueeTextView) adBody).startMarquee();
            }
        }
        if (adAction != null)
            adAction.setText(entry.nativeAd.getCallToAction());

        if (adIcon != null && entry.nativeAd.getIcon() != null)
            adIcon.setImageDrawable(entry.nativeAd.getIcon().getDrawable());

        // Colors are applied only when the helper's list has an entry at colorIndex. Otherwise the
        // layout's own colors stay.
        if (AdAppHelper.NATIVE_BG_COLOR_LIST != null && colorIndex < AdAppHelper.NATIVE_BG_COLOR_LIST.length)
            adUnit.setBackgroundColor(AdAppHelper.NATIVE_BG_COLOR_LIST[colorIndex]);

        int textColor = Color.parseColor("#000000");
        boolean customTextColor = false;

        if (AdAppHelper.NATIVE_TEXT_COLOR_LIST != null && colorIndex < AdAppHelper.NATIVE_TEXT_COLOR_LIST.length) {
            customTextColor = true;
            textColor = AdAppHelper.NATIVE_TEXT_COLOR_LIST[colorIndex];
        }

        if (customTextColor) {
            if (adTitle != null)
                adTitle.setTextColor(textColor);

            if (adBody != null)
                adBody.setTextColor(textColor);
        }

        // setNativeAd is called after all asset views are bound and filled.
        adView.setNativeAd(entry.nativeAd);

        // The container is created once per entry and cleared on each bind, so it holds only the
        // newest ad view.
        if(entry.container==null)
        entry.container = new AdContainerView(context);

        entry.container.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        // Without a style, the height wraps the content. With a style, the requested height is
        // used as the layout height.
        if (style != NativeStyle.StyleNull) {
            layoutParams.height = height;
        }

        Log.d("AdAppHelper", "adView is visible " + adView.getVisibility());

        // An ad view that is not VISIBLE in the inflated layout makes binding fail before it is
        // added to the container.
        if (adView.getVisibility() != View.VISIBLE) {
            throw new Exception("AdView is GONE");
        }

        entry.container.addView(adView, layoutParams);
        entry.style = style;
    }

    /**
     * Counts entries of the position by their loaded flag only. Expiry and the blacklist are not
     * checked.
     */
    public int getFullLoadedCount(int position) {
        int count = 0;
        if (fullEntries != null) {
            for (int i = 0; i < fullEntries.size(); i++) {
                if (fullEntries.get(i).position == position) {
                    if (fullEntries.get(i).loaded) {
                        count += 1;
                    }
                }
            }
            return count;
        }
        return count;
    }

    /**
     * Reports the loaded flag of the first index-0 entry at this position. Returns false if there
     * is none.
     */
    public boolean isFullLoaded(int position) {
        if (fullEntries != null) {
            for (int i = 0; i < fullEntries.size(); i++) {
                if (fullEntries.get(i).position == position) {
                    if (fullEntries.get(i).index == 0) {
                        return fullEntries.get(i).loaded;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns a new list with the id and loaded flag of each interstitial entry, in list order.
     */
    public List<AdInfo> getFullAdInfos() {
        List<AdInfo> ret = new ArrayList<>();
        for (int i = 0; fullEntries != null && i < fullEntries.size(); i++) {
            FullEntry entry = fullEntries.get(i);
            AdInfo info = new AdInfo();
            info.adId = entry.adId;
            info.loaded = entry.loaded;
            ret.add(info);
        }

        return ret;
    }

    public void pause() {

    }

    public void resume() {

    }

    /**
     * Per-id state for native full-screen ads. showPlace is stored at show time and reported by
     * the impression callback.
     */
    private class NativeFullEntry {
        private UnifiedNativeAd nativeAd;
        private String adId;
        private int position;
        public int index;
        public int retryCount;
        private boolean loaded;
        private boolean requesting;
        private boolean clicked;
        private boolean impressed;
        private long requestTime;
        private String showPlace = "";
    }

    /**
     * Per-id state for native and native-banner ads. container is the view handed to callers.
     * impressionTime, impressed and clicked feed canShowNative. height and style record the last
     * build.
     */
    private class NativeEntry {
        private UnifiedNativeAd nativeAd;
        private String adId;
        public int position;
        public int index;
        public int retryCount;
        private boolean loaded;
        private boolean requesting;
        private long requestTime;
        private boolean impressed;
        private boolean clicked;
        private long impressionTime;
        private UnifiedNativeAdView adView;
        private AdContainerView container;
        public int height;
        public NativeStyle style = NativeStyle.StyleNull;
    }

    /**
     * Per-id state shared by banners and banner-natives. container, width and height are used only
     * on the banner-native path.
     */
    private class BannerEntry {
        private AdView adView;
        private AdContainerView container;
        private String adId;
        private int position;     //位置编号
        private int index;        //索引编号
        private boolean loaded;
        private boolean requesting;
        private int retryCount;
        private int height;
        private int width;
        private long requestTime;
    }

    /**
     * Per-id interstitial state. loadTime governs expiry, requestTime the 60000 ms stale-request
     * check, and showing makes click logging happen once per shown ad.
     */
    private class FullEntry {
        public InterstitialAd ad;
        public String adId;
        public int position;     //位置编号
        public int index;        //索引编号
        public boolean loaded;
        public boolean requesting;
        public int retryCount;
        public boolean showing;
        public long requestTime;
        public long loadTime;
    }

    /**
     * While the app has quit or the network is down, the retry is rechecked every retryInterval
     * seconds without counting. Otherwise the wait grows linearly: with retryInterval 10, retries
     * wait 10 s, 20 s, 30 s and so on. With limitRetry 1, retries stop once retryCount reaches
     * maxRetryCount.
     */
    private void retryBanner(BannerEntry entry) {
        AdConfig config = AdAppHelper.getInstance(context).getConfig();

        if (AdAppHelper.getInstance(context).isAppQuit() || !AdAppHelper.getInstance(context).isNetworkConnected(context)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryBanner(entry);
                }
            }, config.adSettings.retryInterval * 1000);

            return;
        }

        if (config.adSettings.limitRetry == 1 && entry.retryCount >= config.adSettings.maxRetryCount) return;
        entry.retryCount += 1;
        long delay = entry.retryCount * config.adSettings.retryInterval * 1000;
        // The message carries the entry, and the handler turns it back into a load with loadTime
        // 0.
        Message msg = handler.obtainMessage(10000, entry);
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Same pause, backoff and limit rules as retryBanner, sent with the banner-native message
     * code.
     */
    private void retryBannerNative(BannerEntry entry) {
        AdConfig config = AdAppHelper.getInstance(context).getConfig();

        if (AdAppHelper.getInstance(context).isAppQuit() || !AdAppHelper.getInstance(context).isNetworkConnected(context)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryBannerNative(entry);
                }
            }, config.adSettings.retryInterval * 1000);

            return;
        }

        if (config.adSettings.limitRetry == 1 && entry.retryCount >= config.adSettings.maxRetryCount) return;
        entry.retryCount += 1;
        long delay = entry.retryCount * config.adSettings.retryInterval * 1000;
        Message msg = handler.obtainMessage(10006, entry);
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Same pause, backoff and limit rules as retryBanner, sent with the native-banner message
     * code.
     */
    private void retryNativeBanner(NativeEntry entry) {
        AdConfig config = AdAppHelper.getInstance(context).getConfig();

        if (AdAppHelper.getInstance(context).isAppQuit() || !AdAppHelper.getInstance(context).isNetworkConnected(context)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryNativeBanner(entry);
                }
            }, config.adSettings.retryInterval * 1000);

            return;
        }

        if (config.adSettings.limitRetry == 1 && entry.retryCount >= config.adSettings.maxRetryCount) return;
        entry.retryCount += 1;
        long delay = entry.retryCount * config.adSettings.retryInterval * 1000;
        Message msg = handler.obtainMessage(10005, entry);
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Same pause, backoff and limit rules as retryBanner, sent with the interstitial message code.
     * The handler skips the load if the entry is no longer in fullEntries.
     */
    private void retryFull(FullEntry entry) {
        AdConfig config = AdAppHelper.getInstance(context).getConfig();

        if (AdAppHelper.getInstance(context).isAppQuit() || !AdAppHelper.getInstance(context).isNetworkConnected(context)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryFull(entry);
                }
            }, config.adSettings.retryInterval * 1000);

            return;
        }

        if (config.adSettings.limitRetry == 1 && entry.retryCount >= config.adSettings.maxRetryCount) return;
        entry.retryCount += 1;
        long delay = entry.retryCount * config.adSettings.retryInterval * 1000;
        Message msg = handler.obtainMessage(10002, entry);
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Same rules, for native full-screen entries. The handler skips the load if the entry has left
     * nativeFullEntries.
     */
    private void retryNativeFull(NativeFullEntry entry) {
        AdConfig config = AdAppHelper.getInstance(context).getConfig();

        if (AdAppHelper.getInstance(context).isAppQuit() || !AdAppHelper.getInstance(context).isNetworkConnected(context)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryNativeFull(entry);
                }
            }, config.adSettings.retryInterval * 1000);

            return;
        }

        if (config.adSettings.limitRetry == 1 && entry.retryCount >= config.adSettings.maxRetryCount) return;
        entry.retryCount += 1;
        long delay = entry.retryCount * config.adSettings.retryInterval * 1000;
        Message msg = handler.obtainMessage(10004, entry);
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Same rules, for native entries. The handler skips the load if the entry has left
     * nativeEntries.
     */
    private void retryNative(NativeEntry entry) {
        AdConfig config = AdAppHelper.getInstance(context).getConfig();

        if (AdAppHelper.getInstance(context).isAppQuit() || !AdAppHelper.getInstance(context).isNetworkConnected(context)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryNative(entry);
                }
            }, config.adSettings.retryInterval * 1000);

            return;
        }

        if (config.adSettings.limitRetry == 1 && entry.retryCount >= config.adSettings.maxRetryCount) return;
        entry.retryCount += 1;
        long delay = entry.retryCount * config.adSettings.retryInterval * 1000;
        Message msg = handler.obtainMessage(10001, entry);
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Uses the same pause and limit rules as the other retries, but the backoff counter steps once
     * per full pass through the video ids rather than once per failure.
     */
    private void retryVideo(VideoEntry entry) {
        AdConfig config = AdAppHelper.getInstance(context).getConfig();

        if (AdAppHelper.getInstance(context).isAppQuit() || !AdAppHelper.getInstance(context).isNetworkConnected(context)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryVideo(entry);
                }
            }, config.adSettings.retryInterval * 1000);

            return;
        }

        // With limitRetry 1, retries stop once the per-round count reaches maxRetryCount.
        if (config.adSettings.limitRetry == 1 && entry.retryCount >= config.adSettings.maxRetryCount) return;
        // Each time cycleIndex has stepped past every configured id, retryCount grows by 1, so
        // the wait grows by one retryInterval per round. Within a round the stored retryCount is
        // used as it is, and a count of 0 gives a wait of 0 ms.
        if (entry.cycleIndex % entry.adIds.size() == 0)
            entry.retryCount += 1;

        long delay = entry.retryCount * config.adSettings.retryInterval * 1000;
        Message msg = handler.obtainMessage(10003, entry);
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Builds the main-looper handler that turns retry messages back into load calls.
     */
    private void createHandler() {

        // 消息码：10000 Banner，10001 原生，10002 全屏，10003 视频，10004 原生全屏，10005 NativeBanner，10006 BannerNative
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // While the app has quit, every message is re-queued with the same code and entry
                // every 5000 ms instead of loading.
                if (AdAppHelper.getInstance(context).isAppQuit()) {
                    handler.sendMessageDelayed(handler.obtainMessage(msg.what, msg.obj), 5000);
                    return;
                }

                switch (msg.what) {
                    case 10000: {
                        BannerEntry entry = (BannerEntry) msg.obj;
                        loadBannerEntry(entry, 0);
                    }
                    break;
                    case 10001: {
                        NativeEntry entry = (NativeEntry) msg.obj;

                        // Native, interstitial and native-full entries load only if still in their
                        // list. Entries replaced by refreshAdConfig are not requested again.
                        if (nativeEntries.indexOf(entry) != -1)
                            loadNativeEntry(entry, 0);
                    }
                    break;
                    case 10002: {
                        FullEntry entry = (FullEntry) msg.obj;
                        if (fullEntries.indexOf(entry) != -1)
                            loadFullEntry(entry, 0);
                    }
                    break;
                    case 10003: {
                        VideoEntry entry = (VideoEntry) msg.obj;
                        // The single videoEntry field is loaded; msg.obj refers to that same
                        // object.
                        loadVideoEntry(videoEntry, 0);
                    }
                    break;
                    case 10004: {
                        NativeFullEntry entry = (NativeFullEntry) msg.obj;
                        if (nativeFullEntries.indexOf(entry) != -1)
                            loadNativeFullEntry(entry, 0);
                    }
                    break;
                    case 10005: {
                        NativeEntry entry = (NativeEntry) msg.obj;
                        // Native-banner and banner entries load without a list membership check.
                        // Their lists are not rebuilt by refreshAdConfig.
                        loadNativeBannerEntry(entry, 0);
                    }
                    break;
                    case 10006:
                        BannerEntry entry = (BannerEntry) msg.obj;
                        loadBannerNativeEntry(entry, 0);
                        break;
                }
            }
        };
    }

    /**
     * Maps the four AdRequest error codes to their names for listener reports. Any other code is
     * reported as ERROR_CODE_INTERNAL_ERROR.
     */
    private String errorCodeName(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "ERROR_CODE_INTERNAL_ERROR";//内部错误。
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "ERROR_CODE_INVALID_REQUEST";//广告请求无效。例如，广告单元 ID 不正确。
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "ERROR_CODE_NETWORK_ERROR";//由于网络连接问题，未收到任何广告。
            case AdRequest.ERROR_CODE_NO_FILL:
                return "ERROR_CODE_NO_FILL";//广告请求成功，但由于缺少广告资源未返回任何广告。
        }

        return "ERROR_CODE_INTERNAL_ERROR";
    }

}
