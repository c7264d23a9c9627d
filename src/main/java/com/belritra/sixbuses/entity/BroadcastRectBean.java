/*
 * Holds where a banner goes and names the known slot keys; each static test compares a bar string
 * with one key, so callers can check a slot without a bean.
 */
package com.belritra.sixbuses.entity;

/**
 * Where a banner goes: the bar (slot name) and, for list slots, the row index it goes below.
 */
public class BroadcastRectBean {

    /**
     * These are the exact bar strings the tests match; matching is case-sensitive, unlike
     * BehaviorBean.isUnity, which ignores case.
     */
    public static final String HOME_TOP = "home_top";
    public static final String HOME_BANNER_ADS = "home_banner_ads";
    public static final String HOME_BROADCAST = "home_broadcast";
    public static final String LIBRARY_TAB = "library_tab";
    public static final String LIBRARY_BANNER_ADS = "library_banner_ads";
    public static final String ME_TOP = "me_top";
    public static final String EXIT_APP_NEW = "exit_app_new";
    public static final String MORE_SITES_BANNER_ADS = "more_sites_banner_ads";
    public static final String SEVEN_BANNER = "seven_banner";
    public static final String ADS_AND_PRO_ADS = "ads_and_pro_ads";

    private String bar;
    /**
     * Starts at -1 and has no setter, so it stays -1 unless the data gives a row index; -1
     * therefore stands for no row position.
     */
    private int below = -1;

    public String getBar() {
        return bar;
    }

    public int getBelow() {
        return below;
    }

    /**
     * The constant goes first in equals, so a null bar returns false rather than throwing.
     */
    public static boolean isHomeTop(String bar) {
        return HOME_TOP.equals(bar);
    }

    public static boolean isHomeBannerAds(String bar) {
        return HOME_BANNER_ADS.equals(bar);
    }

    public static boolean isHomeBroadCast(String bar) {
        return HOME_BROADCAST.equals(bar);
    }

    public static boolean isLibraryTab(String bar) {
        return LIBRARY_TAB.equals(bar);
    }

    public static boolean isLibraryBannerAds(String bar) {
        return LIBRARY_BANNER_ADS.equals(bar);
    }

    public static boolean isMeTop(String bar) {
        return ME_TOP.equals(bar);
    }

    public static boolean isExitAppNew(String bar) {
        return EXIT_APP_NEW.equals(bar);
    }

    public static boolean isMoreSitesBannerAds(String bar) {
        return MORE_SITES_BANNER_ADS.equals(bar);
    }

    public static boolean isSevenBanner(String bar) {
        return SEVEN_BANNER.equals(bar);
    }

    public static boolean isAdsAndProAds(String bar) {
        return ADS_AND_PRO_ADS.equals(bar);
    }
}
