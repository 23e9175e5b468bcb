// Stand-in for Google Mobile Ads' RewardedVideoAd: filled at once on the main looper (unless noFill); a shown video is watched to the end and rewards, unless closeBeforeEnd says the user closes it early.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    /** Set by tests: the user closes the next videos before they end, so no reward is granted. */
    public static boolean closeBeforeEnd;
    /** Set by tests: no video is at hand, so every load fails with no fill (code 3). */
    public static boolean noFill;

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (noFill) {
                    listener.onRewardedVideoAdFailedToLoad(3);
                    return;
                }
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        final boolean watchedToEnd = !closeBeforeEnd;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                if (watchedToEnd) {
                    listener.onRewardedVideoCompleted();
                    listener.onRewarded(new RewardItem() {
                    });
                }
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
