/*
 * Loads and shows interstitial ("full") and rewarded video ads through the Vungle SDK for
 * configured ad unit groups. init reads the app's ad config, starts the SDK, and flattens each
 * group list into AdSlot records keyed by group position (placement) and by position within the
 * group (index). Request methods move a slot from loading to loaded. Show methods play the first
 * loaded slot that matches the filter, and the play callbacks clear the flag and schedule a reload
 * on a main-thread Handler, with a delay that grows on each retry. Slot flags are shared between
 * these callers and the SDK callbacks, and init must run first because it creates the slot lists
 * and the handler.
 */
package com.welvelio.adsplugin.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.welvelio.adsplugin.ads.listener.AdStateListener;
import com.welvelio.adsplugin.ads.listener.RewardedListener;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.ArrayList;

public class VungleAdController {

    private Context context;
    private RewardedListener rewardListener;
    private AdStateListener stateListener;
    private Handler handler;
    /**
     * Set only by the SDK init success callback; until then the request methods poll every second
     * instead of loading.
     */
    private boolean sdkReady;
    /**
     * Both flags are fixed at init from the config's on switch and the Vungle weight; when false,
     * requests for that kind return without loading.
     */
    private boolean videoEnabled;
    private boolean fullEnabled;
    /**
     * Null until init runs with Vungle enabled and a non-empty app id; while null, every query
     * returns false and every preload or show call does nothing.
     */
    private ArrayList<AdSlot> fullSlots;
    private ArrayList<AdSlot> videoSlots;
    private long lastShownTime = -1;
    /**
     * Name passed to the latest show call, read by the play callback when it logs the start event.
     */
    private String fullPlacement = "";
    private String videoPlacement = "";

    /**
     * One ad unit. loading and loaded are set by requestFull/requestVideo and their SDK callbacks,
     * and retryCount only grows, which bounds reloads when the config limit is on.
     */
    private class AdSlot {
        public String unitId;
        public int placement;
        /**
         * Position within its group, so a unit is addressed by the pair (placement, index).
         */
        public int index;
        public boolean loading;
        public boolean loaded;
        public int retryCount;
    }

    public void init(Context context) {
        this.context = context;
        AdConfig cfg = AdAppHelper.getInstance(context).getConfig();
        // Any other value of the open switch, or an empty app id, leaves every field unset.
        if (cfg.vungle.open == 1) {
            if (TextUtils.isEmpty(cfg.vungle.appId)) {
                return;
            }
            // Vungle.init is asynchronous, so the rest of the setup runs right away, before
            // onSuccess sets sdkReady.
            Vungle.init(cfg.vungle.appId, context, new InitCallback() {
                @Override
                public void onSuccess() {
                    AdAppHelper.getInstance(context).debugLog("Vungle init success");
                    sdkReady = true;
                }

                @Override
                public void onError(Throwable throwable) {
                    AdAppHelper.getInstance(context).debugLog("Vungle init error, " + throwable.getMessage());
                }

                @Override
                public void onAutoCacheAdAvailable(String placementId) {

                }
            });
            // A kind is enabled only when its control switch equals 1 and its Vungle weight is
            // positive; a weight of 0 disables it.
            if (cfg.videoControl.open == 1 && cfg.videoControl.vungleVideoWeight > 0)
                videoEnabled = true;
            else
                videoEnabled = false;
            if (cfg.fullControl.open == 1 && cfg.fullControl.vungleFullWeight > 0)
                fullEnabled = true;
            else
                fullEnabled = false;
            // Flattens groups in order; for fullGroups [[a, b], [c]] the slots become a(placement
            // 0, index 0), b(0, 1), c(1, 0).
            ArrayList<AdSlot> adSlots = new ArrayList<AdSlot>();
            for (int i = 0; i < cfg.fullGroups.size(); i++) {
                int index = 0;
                for (String unit : cfg.fullGroups.get(i).unitIds) {
                    AdSlot slot = new AdSlot();
                    slot.unitId = unit;
                    slot.placement = i;
                    slot.index = index;
                    adSlots.add(slot);
                    index++;
                }
            }
            this.fullSlots = adSlots;

            adSlots = new ArrayList<AdSlot>();
            for (int i = 0; i < cfg.videoGroups.size(); i++) {
                int index = 0;
                for (String unit : cfg.videoGroups.get(i).unitIds) {
                    AdSlot slot = new AdSlot();
                    slot.unitId = unit;
                    slot.placement = i;
                    slot.index = index;
                    adSlots.add(slot);
                    index++;
                }
            }
            this.videoSlots = adSlots;

            // The handler must exist before any request runs, since both the not-ready poll and
            // the retry scheduling post to it.
            initHandler();
        } else {
            return;
        }
    }

    /**
     * True if any video slot is flagged loaded; it does not ask the SDK whether the ad can still
     * play.
     */
    public boolean isVideoLoaded() {
        for (int i = 0; videoSlots != null && i < videoSlots.size(); i++) {
            if (videoSlots.get(i).loaded) {
                return true;
            }
        }
        return false;
    }

    public boolean isVideoLoaded(int placement) {
        if (videoSlots == null)
            return false;
        for (int i = 0; i < videoSlots.size(); i++) {
            if (videoSlots.get(i).placement == placement && videoSlots.get(i).loaded) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the local flag of the single slot at this group position.
     */
    public boolean isFullLoaded(int placement, int index) {
        if (fullSlots == null)
            return false;
        for (int i = 0; i < fullSlots.size(); i++) {
            if (fullSlots.get(i).placement == placement && fullSlots.get(i).index == index && fullSlots.get(i).loaded) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike isFullLoaded, this also requires Vungle.canPlayAd for the unit, so a slot flagged
     * loaded whose ad the SDK can't play does not count.
     */
    public boolean isFullReady() {
        for (int i = 0; fullSlots != null && i < fullSlots.size(); i++) {
            if (fullSlots.get(i).loaded && Vungle.canPlayAd(fullSlots.get(i).unitId)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFullReady(int placement) {
        if (fullSlots == null)
            return false;
        for (int i = 0; i < fullSlots.size(); i++) {
            if (fullSlots.get(i).placement == placement && fullSlots.get(i).loaded && Vungle.canPlayAd(fullSlots.get(i).unitId)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFullReady(int placement, int index) {
        if (fullSlots == null)
            return false;
        for (int i = 0; i < fullSlots.size(); i++) {
            if (fullSlots.get(i).placement == placement && fullSlots.get(i).index == index && fullSlots.get(i).loaded && Vungle.canPlayAd(fullSlots.get(i).unitId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls preloadVideo once for each slot position i, passing i as the placement.
     */
    public void preloadAllVideo() {
        if (videoSlots == null)
            return;
        for (int i = 0; i < videoSlots.size(); i++) {
            preloadVideo(i);
        }
    }

    /**
     * Requests every video slot of one group; each slot's own guards decide whether a load starts.
     */
    public void preloadVideo(int placement) {
        if (videoSlots == null)
            return;
        for (int i = 0; i < videoSlots.size(); i++) {
            AdSlot slot = videoSlots.get(i);
            if (slot.placement == placement) {
                requestVideo(slot);
            }
        }
    }

    /**
     * Guards run in order: already loaded, already loading, kind disabled, empty unit id; any one
     * of them returns with no load and no log.
     */
    public void requestVideo(final AdSlot slot) {
        if (slot.loaded)
            return;
        if (slot.loading)
            return;
        if (!videoEnabled)
            return;
        if (TextUtils.isEmpty(slot.unitId))
            return;
        // The SDK is not initialized yet, try again a second later
        if (!sdkReady) {
            // Re-runs all the checks a second later, so a request made before the SDK is ready
            // repeats every second until sdkReady is set.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestVideo(slot);
                }
            }, 1000);
            return;
        }
        // Marked loading before the SDK call, so repeated preloads for the same slot are ignored
        // until a callback clears the flag.
        slot.loading = true;
        // A video load success does not notify stateListener; only the slot flag and the event log
        // change.
        Vungle.loadAd(slot.unitId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                slot.loaded = true;
                slot.loading = false;
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "VUNGLE_VIDEO", slot.unitId);
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                // A failed load leaves the slot idle and schedules no retry here; a later preload
                // call can request it again.
                slot.loaded = false;
                slot.loading = false;
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告_错误", "VUNGLE_VIDEO", slot.unitId);
            }
        });
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "VUNGLE_VIDEO", slot.unitId);
    }

    public void preloadAllFull() {
        if (fullSlots == null)
            return;
        for (int i = 0; i < fullSlots.size(); i++) {
            requestFull(fullSlots.get(i));
        }
    }

    public void preloadFull(int placement) {
        if (fullSlots == null)
            return;
        for (int i = 0; i < fullSlots.size(); i++) {
            AdSlot slot = fullSlots.get(i);
            if (slot.placement == placement) {
                requestFull(slot);
            }
        }
    }

    /**
     * Same guard order and one-second poll as requestVideo, but the callbacks also report to
     * stateListener.
     */
    public void requestFull(final AdSlot slot) {
        if (slot.loaded)
            return;
        if (slot.loading)
            return;
        if (!fullEnabled)
            return;
        if (TextUtils.isEmpty(slot.unitId))
            return;
        // The SDK is not initialized yet, try again a second later
        if (!sdkReady) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFull(slot);
                }
            }, 1000);
            return;
        }
        slot.loading = true;
        Vungle.loadAd(slot.unitId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                // A success for another placement id leaves this slot loading, so it stays blocked
                // from re-requests until its own id loads or fails.
                if (slot.unitId.equals(placementId)) {
                    // The listener is told before loaded is set, so a query made from inside
                    // onAdLoaded still sees this slot as not loaded.
                    stateListener.onAdLoaded(AdType.VungleFull, slot.placement);
                    slot.loaded = true;
                    slot.loading = false;
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "VUNGLE_FULL", slot.unitId);
                }
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                slot.loaded = false;
                slot.loading = false;
                // stateListener is called without a null check here and in the play callbacks, so
                // setStateListener must run before any full ad is requested or shown.
                stateListener.onAdLoadFailed(AdType.VungleFull, slot.placement, throwable.getMessage());
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告_错误", "VUNGLE_FULL", slot.unitId);
            }
        });
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "VUNGLE_FULL", slot.unitId);
    }

    /**
     * Plays the first slot in list order that is flagged loaded, without checking canPlayAd; if
     * none is loaded, nothing happens and no callback fires.
     */
    public void showFull(String placementName) {
        if (fullSlots == null)
            return;
        for (int i = 0; fullSlots != null && i < fullSlots.size(); i++) {
            AdSlot slot = fullSlots.get(i);
            if (slot.loaded) {
                playFull(slot, placementName);
                return;
            }
        }
    }

    public void showFull(int placement, String placementName) {
        if (fullSlots == null)
            return;
        for (int i = 0; fullSlots != null && i < fullSlots.size(); i++) {
            AdSlot slot = fullSlots.get(i);
            if (slot.placement == placement && slot.loaded) {
                playFull(slot, placementName);
                return;
            }
        }
    }

    /**
     * Addresses one slot by group and position; with no loaded match the call is silently dropped.
     */
    public void showFull(int placement, int index, String placementName) {
        if (fullSlots == null)
            return;
        for (int i = 0; fullSlots != null && i < fullSlots.size(); i++) {
            AdSlot slot = fullSlots.get(i);
            if (slot.placement == placement && slot.index == index && slot.loaded) {
                playFull(slot, placementName);
                return;
            }
        }
    }

    private void playFull(final AdSlot slot, String placementName) {
        // Stored in a field so that onAdStart, which fires later, can log the name; a second show
        // before then replaces it.
        fullPlacement = placementName;
        Vungle.playAd(slot.unitId, null, new PlayAdCallback() {
            @Override
            public void onAdStart(String placementId) {
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "VUNGLE_FULL", slot.unitId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.unitId, "显示_FULL");
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_VIDEO", "显示_" + fullPlacement, slot.unitId);
                stateListener.onAdOpen(AdType.VungleFull, slot.placement);
                // Cleared on start so the same slot is not shown twice while its ad is on screen.
                slot.loaded = false;
            }

            @Override
            public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                slot.loaded = false;
                stateListener.onAdClosed(AdType.VungleFull, slot.placement);
                // A reload is scheduled only after the ad ends; a play error ends it here too.
                scheduleFullRetry(slot);
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                onAdEnd(placementId, false, false);
            }
        });
    }

    public void showVideo(String placementName) {
        if (videoSlots == null)
            return;
        for (int i = 0; videoSlots != null && i < videoSlots.size(); i++) {
            AdSlot slot = videoSlots.get(i);
            if (slot.loaded) {
                playVideo(slot, placementName);
                return;
            }
        }
    }

    public void showVideo(int placement, String placementName) {
        if (videoSlots == null)
            return;
        for (int i = 0; videoSlots != null && i < videoSlots.size(); i++) {
            AdSlot slot = videoSlots.get(i);
            if (slot.placement == placement && slot.loaded) {
                playVideo(slot, placementName);
                return;
            }
        }
    }

    public void showVideo(int placement, int index, String placementName) {
        if (videoSlots == null)
            return;
        for (int i = 0; videoSlots != null && i < videoSlots.size(); i++) {
            AdSlot slot = videoSlots.get(i);
            if (slot.placement == placement && slot.index == index && slot.loaded) {
                playVideo(slot, placementName);
                return;
            }
        }
    }

    private void playVideo(final AdSlot slot, String placementName) {
        videoPlacement = placementName;
        Vungle.playAd(slot.unitId, null, new PlayAdCallback() {
            @Override
            public void onAdStart(String placementId) {
                slot.loaded = false;
                stateListener.onAdOpen(AdType.VungleVideo, slot.placement);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "VUNGLE_VIDEO", slot.unitId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.unitId, "显示_VIDEO");
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_VIDEO", "显示_" + videoPlacement, slot.unitId);
            }

            @Override
            public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                slot.loaded = false;
                stateListener.onAdClosed(AdType.VungleVideo, slot.placement);
                // The reward depends only on the SDK's completed flag; a click on the call to
                // action does not grant it.
                if (rewardListener != null) {
                    if (completed) {
                        rewardListener.onReward();
                    } else {
                        rewardListener.onRewardCancel();
                    }
                }
                // A reload is scheduled after every end, whether or not the video completed.
                scheduleVideoRetry(slot);
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                // Routing errors through onAdEnd with completed false means the listener gets
                // onRewardCancel and the slot is still rescheduled.
                onAdEnd(placementId, false, false);
            }
        });
    }

    /**
     * Optional; when null, video ends still close and reschedule, but no reward callback is made.
     */
    public void setRewardListener(RewardedListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    public void setStateListener(AdStateListener stateListener) {
        this.stateListener = stateListener;
    }

    private void initHandler() {
        // These message codes must match the ones in scheduleFullRetry and scheduleVideoRetry,
        // which declare their own copies.
        final int MESSAGE_WHAT_REQUEST_FULL = 10001;
        final int MESSAGE_WHAT_REQUEST_VIDEO = 10002;
        // Bound to the main looper, so retries and not-ready polls run on the UI thread, as do the
        // slot flag updates they make.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Postpone requests while the app is in the background
                if (AdAppHelper.getInstance(context).isAppQuit()) {
                    // A new message is obtained because the delivered one is recycled after
                    // handleMessage returns; the check repeats every five seconds until the app is
                    // back.
                    handler.sendMessageDelayed(handler.obtainMessage(msg.what, msg.obj), 5000);
                    return;
                }
                switch (msg.what) {
                    case MESSAGE_WHAT_REQUEST_FULL:
                        AdSlot slot = (AdSlot) msg.obj;
                        // indexOf compares by reference because AdSlot does not override equals,
                        // so a slot from a list that a later init replaced is dropped.
                        if (fullSlots.indexOf(slot) != -1) {
                            requestFull(slot);
                        }
                        break;
                    case MESSAGE_WHAT_REQUEST_VIDEO:
                        AdSlot video = (AdSlot) msg.obj;
                        if (videoSlots.indexOf(video) != -1) {
                            requestVideo(video);
                        }
                        break;
                }
            }
        };
    }

    // Reloads the slot after a delay that grows with each retry
    private void scheduleFullRetry(final AdSlot slot) {
        final int MESSAGE_WHAT_REQUEST_FULL = 10001;
        // The config is re-read on each call, so changed reload settings apply to the next retry.
        final AdConfig cfg = AdAppHelper.getInstance(context).getConfig();
        // While the app is in the background or offline, this check is repeated after one delay
        // period without using up a retry.
        if (AdAppHelper.getInstance(context).isAppQuit() || !AdAppHelper.getInstance(context).isNetworkConnected(context)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleFullRetry(slot);
                }
            }, cfg.reload.delaySeconds * 1000);
            return;
        }
        // With the limit on and maxFullTimes 3, the fourth end finds retryCount 3 and stops
        // reloading; with the limit off, every end schedules a reload.
        if (cfg.reload.limitEnabled == 1 && slot.retryCount >= cfg.reload.maxFullTimes)
            return;
        slot.retryCount++;
        // The delay grows linearly: with delaySeconds 5, successive retries wait 5000, 10000, then
        // 15000 ms.
        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_WHAT_REQUEST_FULL, slot), slot.retryCount * cfg.reload.delaySeconds * 1000);
    }

    // Reloads the slot after a delay that grows with each retry
    private void scheduleVideoRetry(final AdSlot slot) {
        final int MESSAGE_WHAT_REQUEST_VIDEO = 10002;
        final AdConfig cfg = AdAppHelper.getInstance(context).getConfig();
        if (AdAppHelper.getInstance(context).isAppQuit() || !AdAppHelper.getInstance(context).isNetworkConnected(context)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleVideoRetry(slot);
                }
            }, cfg.reload.delaySeconds * 1000);
            return;
        }
        // Same rules as scheduleFullRetry, but bounded by maxVideoTimes.
        if (cfg.reload.limitEnabled == 1 && slot.retryCount >= cfg.reload.maxVideoTimes)
            return;
        slot.retryCount++;
        // Posted through the handler so handleMessage re-checks background state and list
        // membership before requestVideo runs.
        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_WHAT_REQUEST_VIDEO, slot), slot.retryCount * cfg.reload.delaySeconds * 1000);
    }
}
