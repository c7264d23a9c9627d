package com.belritra.sixbuses.net;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.kcode.lib.utils.StringUtil;

/**
 * Cookies of the sites a user signed in to in the app's browser, handed to the media parser.
 * Instagram and YouTube sessions are kept in preferences (INSTAGRAM_COOKIES, YOUTUBE_COOKIES).
 */
public class CookiesManagerUtils {

    /** The stored session for Instagram and YouTube pages, else the browser's cookies, else "". */
    public static String getCookiesByUrl(String url, Context context) {
        String key = sessionKey(url);
        if (key != null) {
            String stored = SharedPreferencesUtils.getKey(context, key);
            if (!TextUtils.isEmpty(stored)) {
                return stored;
            }
        }
        return browserCookies(url);
    }

    /**
     * Called when a page finished loading. True when the browser holds a signed-in session for
     * the page's site; an Instagram or YouTube session is then stored.
     */
    public static boolean setInstagramCookies(Context context, String url) {
        String cookies = browserCookies(url);
        if (TextUtils.isEmpty(cookies)) {
            return false;
        }
        String key = sessionKey(url);
        if (key == null) {
            return true;
        }
        boolean signedIn = "INSTAGRAM_COOKIES".equals(key) ? cookies.contains("sessionid=")
                : cookies.contains("LOGIN_INFO=") || cookies.contains("SID=");
        if (signedIn) {
            SharedPreferencesUtils.setKey(context, key, cookies);
        }
        return signedIn;
    }

    private static String sessionKey(String url) {
        if (StringUtil.isPlatform(url, "instagram")) {
            return "INSTAGRAM_COOKIES";
        }
        if (StringUtil.isYoutube(url)) {
            return "YOUTUBE_COOKIES";
        }
        return null;
    }

    private static String browserCookies(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String cookies = CookieManager.getInstance().getCookie(url);
        return cookies == null ? "" : cookies;
    }
}
