// Plain stand-in for Unity Ads banners (com.unity3d.services.banners), an ad service that is not
// rebuilt here: the size asked for a banner.
package com.unity3d.services.banners;

/** Passed with the banner request; the stand-in never shows a banner. */
public class UnityBannerSize {

    public UnityBannerSize(int width, int height) {
    }
}
