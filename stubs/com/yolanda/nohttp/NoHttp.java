// Stand-in for NoHttp (com.yolanda.nohttp), which no registry serves: keeps the HTTP settings the
// app sets, for the HTTP code (com.kcode.lib) to read.
package com.yolanda.nohttp;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public final class NoHttp {
    private static int sConnectTimeout = 10 * 1000;
    private static int sReadTimeout = 10 * 1000;

    private NoHttp() {
    }

    /** Nothing to set up: each request opens its own connection. */
    public static void initialize(Context context) {
    }

    /** With cookies on, every HttpURLConnection of the process keeps and sends cookies. */
    public static void setEnableCookie(boolean enable) {
        if (enable && CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        } else if (!enable) {
            CookieHandler.setDefault(null);
        }
    }

    public static void setDefaultConnectTimeout(int timeoutMs) {
        sConnectTimeout = timeoutMs;
    }

    public static int getDefaultConnectTimeout() {
        return sConnectTimeout;
    }

    public static void setDefaultReadTimeout(int timeoutMs) {
        sReadTimeout = timeoutMs;
    }

    public static int getDefaultReadTimeout() {
        return sReadTimeout;
    }
}
