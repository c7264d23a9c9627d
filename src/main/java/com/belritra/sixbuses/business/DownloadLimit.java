package com.belritra.sixbuses.business;

import android.content.Context;
import android.text.TextUtils;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.share.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The free-download limit of non-pro users: MAX_DOWNLOAD_COUNT downloads a day, and when those
 * are used up MAX_ADS_COUNT more, one per watched ad. Both counts are kept in preferences and go
 * back to their maximum on the first check of a new day. Pro users are not limited.
 */
public class DownloadLimit {

    public static final int MAX_DOWNLOAD_COUNT = 5;
    public static final int MAX_ADS_COUNT = 3;

    private static final String KEY_DAY = "DOWNLOAD_LIMIT_DAY";
    private static final String KEY_REST_DOWNLOAD = "DOWNLOAD_LIMIT_REST";
    private static final String KEY_REST_ADS = "DOWNLOAD_LIMIT_REST_ADS";

    private static final DownloadLimit INSTANCE = new DownloadLimit();

    public static DownloadLimit getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return LinkApplication.getApplication();
    }

    public void initDownloadLimit() {
        setEveryDayDownloadLimit();
    }

    /**
     * The daily reset: on a day other than the one stored, both counts are set to their maximum.
     * Within the same day it changes nothing.
     */
    public void setEveryDayDownloadLimit() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(SharedPreferencesUtils.getKey(context(), KEY_DAY))) {
            SharedPreferencesUtils.setKey(context(), KEY_REST_DOWNLOAD, String.valueOf(MAX_DOWNLOAD_COUNT));
            SharedPreferencesUtils.setKey(context(), KEY_REST_ADS, String.valueOf(MAX_ADS_COUNT));
            SharedPreferencesUtils.setKey(context(), KEY_DAY, today);
        }
    }

    public int getRestDownloadCount() {
        return read(KEY_REST_DOWNLOAD);
    }

    public int getRestAdsCount() {
        return read(KEY_REST_ADS);
    }

    /** True when today's free downloads and ad downloads are both used up. */
    public boolean limit() {
        return getRestDownloadCount() <= 0 && getRestAdsCount() <= 0;
    }

    /** True when a download by this user would be stopped: not pro and no free download left. */
    public boolean limitNoParabolaView() {
        return !isPro() && getRestDownloadCount() <= 0;
    }

    /**
     * Takes one free download. False when none is left; pro users always get true and use none.
     */
    public boolean consumeDownload() {
        if (isPro()) {
            return true;
        }
        int rest = getRestDownloadCount();
        if (rest <= 0) {
            return false;
        }
        SharedPreferencesUtils.setKey(context(), KEY_REST_DOWNLOAD, String.valueOf(rest - 1));
        return true;
    }

    /** Takes one ad download after a watched ad. False when today's are used up. */
    public boolean consumeAds() {
        int rest = getRestAdsCount();
        if (rest <= 0) {
            return false;
        }
        SharedPreferencesUtils.setKey(context(), KEY_REST_ADS, String.valueOf(rest - 1));
        return true;
    }

    private boolean isPro() {
        return LinkApplication.getApplication().isPro();
    }

    private int read(String key) {
        setEveryDayDownloadLimit();
        String value = SharedPreferencesUtils.getKey(context(), key);
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }
}
