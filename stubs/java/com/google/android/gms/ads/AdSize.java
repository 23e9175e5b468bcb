// Stand-in for Google Mobile Ads' AdSize: a banner's size in dp; the stand-in banner takes its height.
package com.google.android.gms.ads;

public final class AdSize {
    public static final int FULL_WIDTH = -1;

    final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }
}
