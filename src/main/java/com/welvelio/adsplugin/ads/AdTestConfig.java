package com.welvelio.adsplugin.ads;

/**
 * Set isTest to have every ad request sent as from a test device.
 */
public class AdTestConfig {
    public static boolean isTest = false;
}
