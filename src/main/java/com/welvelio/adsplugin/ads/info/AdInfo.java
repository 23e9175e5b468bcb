package com.welvelio.adsplugin.ads.info;

/**
 * An ad unit and whether it holds a loaded ad.
 */
public class AdInfo {
    public String adId;
    public boolean loaded;
}
