/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * screen size and dp conversion.
 */
package com.kcode.lib.utils;

import android.content.Context;

public class PixelUtils {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
