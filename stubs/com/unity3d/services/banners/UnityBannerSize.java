// Plain stand-in for Unity Ads banners (com.unity3d.services.banners), an ad service that is not
// rebuilt here: the size asked for a banner.
package com.unity3d.services.banners;

/** Kept for the banner request; the stand-in never shows a banner. */
public class UnityBannerSize {
    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
