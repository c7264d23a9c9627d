// Plain stand-in for Unity Ads banners (com.unity3d.services.banners), an ad service that is not
// rebuilt here: the reason a banner did not load.
package com.unity3d.services.banners;

public class BannerErrorInfo {
}
