package com.welvelio.adsplugin.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame an ad view is put in for the app to place.
 */
public class AdContainerView extends FrameLayout {

    public AdContainerView(Context context) {
        super(context);
    }

    /**
     * True while the container is on screen: it and all its parents are visible and attached.
     */
    public boolean isShowing() {
        return isShown();
    }
}
