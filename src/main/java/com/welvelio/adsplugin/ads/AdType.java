package com.welvelio.adsplugin.ads;

/**
 * The kind of ad and the network it comes from, as reported to AdStateListener.
 */
public enum AdType {
    AdMobBanner,
    AdMobBannerNative,
    AdMobNativeBanner,
    AdMobNativeAN,
    AdMobNativeFull,
    AdMobFull,
    AdMobVideo,
    VungleFull,
    VungleVideo
}
