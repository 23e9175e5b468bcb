package com.welvelio.adsplugin.ads.listener;

/**
 * End of a rewarded video: onReward when it was watched to the end, onRewardCancel when it was
 * closed before.
 */
public interface RewardedListener {
    void onReward();

    void onRewardCancel();
}
