package com.welvelio.adsplugin.ads.listener;

import com.welvelio.adsplugin.ads.AdType;

/**
 * States of the ads that the managers request, by slot position or by ad id.
 */
public interface AdStateListener {
    void onAdRequest(AdType type, String adId);

    void onAdLoaded(AdType type, int position);

    void onAdLoaded(AdType type, String adId);

    void onAdLoadFailed(AdType type, int position, String error);

    void onAdLoadFailed(AdType type, String adId, String error);

    void onAdOpen(AdType type, int position);

    void onAdOpen(AdType type, int position, String showPlace);

    void onAdClick(AdType type, int position);

    void onAdClosed(AdType type, int position);
}
