// Stand-in for Vungle's SDK entry: starts, loads and plays placements on the main looper, with no network; a played ad is watched to the end, unless playFails.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    private static final Set<String> cached = new HashSet<>();
    /** Set by tests: a loaded ad cannot be played; it is spent and the SDK reports an error. */
    public static boolean playFails;

    private Vungle() {
    }

    public static void init(String appId, Context context, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cached.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return cached.contains(placementId);
    }

    public static void playAd(final String placementId, Object settings, final PlayAdCallback callback) {
        if (!cached.remove(placementId) || playFails) {
            callback.onError(placementId, new IllegalStateException("Ad not loaded: " + placementId));
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdStart(placementId);
                callback.onAdEnd(placementId, true, false);
            }
        });
    }
}
