// Stand-in for Google Mobile Ads' VideoController: the stand-in native ads carry images, no video.
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
