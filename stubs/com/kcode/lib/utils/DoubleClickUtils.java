/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * guard against repeated taps that open a screen.
 */
package com.kcode.lib.utils;

import android.os.SystemClock;

public class DoubleClickUtils {

    private static final long INTERVAL = 1000;
    private static long lastClickTime;

    /** True for a tap within 1 s of the last accepted one; such a tap is to be ignored. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // a clock behind the last tap (a test's fresh clock) does not count as a quick repeat
        if (lastClickTime != 0 && now >= lastClickTime && now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
