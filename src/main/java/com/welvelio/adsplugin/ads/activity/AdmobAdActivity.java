/*
 * Displays a native AdMob ad filling the screen. It reads the ad from static fields set before the
 * activity starts, inflates a full-size native layout and fills its headline, body, call-to-action
 * and icon views. It then registers those views and the media view with the ad view and attaches
 * the ad.
 */
package com.welvelio.adsplugin.ads.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.utils.Logger;

/**
 * Shows a native AdMob ad full screen. AdMobAdManager sets the ad and its slot before it starts
 * this activity; Back closes it.
 */
public class AdmobAdActivity extends Activity {

    /**
     * Read in onCreate with no null check, so it must hold an ad before the activity is created;
     * being static, it is shared by every instance.
     */
    public static UnifiedNativeAd nativeAd;
    public static String adId;
    public static int position;
    public static int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // adId, position and index are only logged here; they do not affect what is shown.
        Logger.log("Native full-screen ad " + adId + ", position=" + position + ", index=" + index);

        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.adsplugin_native_match_parent_ad_layout_admob, null);
        TextView title = (TextView) adView.findViewById(R.id.ads_plugin_native_ad_title);
        TextView body = (TextView) adView.findViewById(R.id.ads_plugin_native_ad_body);
        TextView action = (TextView) adView.findViewById(R.id.ads_plugin_native_ad_call_to_action);
        ImageView icon = (ImageView) adView.findViewById(R.id.ads_plugin_native_ad_icon);

        title.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        action.setText(nativeAd.getCallToAction());
        // The icon is optional, and without one the icon view keeps whatever the layout gives it.
        if (nativeAd.getIcon() != null)
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());

        adView.setHeadlineView(title);
        adView.setBodyView(body);
        adView.setCallToActionView(action);
        adView.setIconView(icon);
        adView.setMediaView((MediaView) adView.findViewById(R.id.ads_plugin_native_ad_media));
        // setNativeAd comes after every asset view is registered, so the ad is bound to views that
        // are already in place.
        adView.setNativeAd(nativeAd);
        setContentView(adView);
    }
}
