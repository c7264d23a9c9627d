/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * its log helper, written from the app's calls.
 */
package com.kcode.lib.log;

import android.util.Log;

public class L {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
