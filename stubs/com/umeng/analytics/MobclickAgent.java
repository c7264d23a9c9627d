/*
 * Plain stand-in for the Umeng analytics SDK (com.umeng.umsdk:common): events are logged, not sent.
 * The served AAR fails bytecode verification under Robolectric, the app's host here.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public enum PageMode { AUTO, MANUAL }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String event) {
        Log.d("MobclickAgent", event);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        Log.d("MobclickAgent", event + " " + params);
    }
}
