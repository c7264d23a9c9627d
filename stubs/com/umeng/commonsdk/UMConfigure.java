/*
 * Plain stand-in for the Umeng analytics SDK (com.umeng.umsdk:common). The served AAR fails
 * bytecode verification under Robolectric, the app's host here, so analytics set-up is a no-op.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
