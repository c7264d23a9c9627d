/*
 * Plain stand-in for the Umeng analytics SDK (com.umeng.umsdk:common). The served AAR fails
 * bytecode verification under Robolectric, the app's host here, so events are not recorded.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public enum PageMode { AUTO }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String event) {
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
    }
}
