/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * guard against repeated taps.
 */
package com.kcode.lib.utils;

import android.os.SystemClock;

public class ButtonUtil {

    private static final long INTERVAL = 500;
    private static long lastClickTime;

    /** True for a tap within 500 ms of the last accepted one; such a tap is to be ignored. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
