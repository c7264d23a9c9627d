package com.belritra.sixbuses.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and small caches, all in one preferences file. A key never written reads
 * as "".
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "sixbuses_prefs";
    private static final String IS_FIRST_USE = "IS_FIRST_USE";
    private static final String IS_CONTACT_FIRST = "IS_CONTACT_FIRST";
    private static final String IS_SHOW_DOWNLOAD = "IS_SHOW_DOWNLOAD";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getKey(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setKey(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** True until the first-run guide has been closed. */
    public static boolean getIsFirstUse(Context context) {
        return prefs(context).getBoolean(IS_FIRST_USE, true);
    }

    public static void setIsFirstUse(Context context, boolean firstUse) {
        prefs(context).edit().putBoolean(IS_FIRST_USE, firstUse).apply();
    }

    /** True until the home list has shown its contact-us row once. */
    public static boolean getIsContactFirst(Context context) {
        return prefs(context).getBoolean(IS_CONTACT_FIRST, true);
    }

    public static void setIsContactFirst(Context context, boolean contactFirst) {
        prefs(context).edit().putBoolean(IS_CONTACT_FIRST, contactFirst).apply();
    }

    /** True until the how-to-download guide has been opened from the empty library. */
    public static boolean getIsShowDownload(Context context) {
        return prefs(context).getBoolean(IS_SHOW_DOWNLOAD, true);
    }

    public static void setIsShowDownload(Context context, boolean showDownload) {
        prefs(context).edit().putBoolean(IS_SHOW_DOWNLOAD, showDownload).apply();
    }
}
