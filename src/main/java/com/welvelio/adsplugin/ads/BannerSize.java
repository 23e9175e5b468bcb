package com.welvelio.adsplugin.ads;

/**
 * Size in dp of a banner-native ad, from the config's bannerNativeSizes.
 */
public class BannerSize {
    public int width;
    public int height;
}
