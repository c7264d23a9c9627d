// Plain stand-in for the Unity Ads SDK (com.unity3d.ads), an ad service that is not rebuilt here:
// the SDK is never initialised, so no ad is ever shown.
package com.unity3d.ads;

public final class UnityAds {
    private UnityAds() {
    }

    public static boolean isInitialized() {
        return false;
    }
}
