package com.welvelio.adsplugin.ads.analytics;

import android.os.Bundle;

/**
 * The analytics sink of the ad plugin. The app provides it as FirebaseHelper in its own package,
 * with a static getInstance(Context).
 */
public abstract class AbstractFirebase {

    public abstract void logEvent(String category, String action);

    public abstract void logEvent(String category, String action, String label);

    public abstract void logEvent(String category, String action, long value);

    public abstract void logEvent(String category, String action, double value);

    public abstract void logEvent(String category, long value);

    public abstract void logEvent(String category, Bundle bundle);

    public abstract void setUserProperty(String name, String property);
}
