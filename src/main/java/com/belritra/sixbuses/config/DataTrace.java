package com.belritra.sixbuses.config;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Usage events, sent to Umeng analytics.
 */
public class DataTrace {

    private static Context sContext;

    /** Keeps the application context for the events sent without one. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void dataTrace(Context context, String event, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            MobclickAgent.onEvent(context, event);
        } else {
            MobclickAgent.onEvent(context, event, params);
        }
    }

    /** Sends String.format(format, name), for example "ad_banner_%s_show" with "library". */
    public static void formatDataTrace(String format, String name, Map<String, String> params) {
        dataTrace(sContext, String.format(format, name), params);
    }

    /** The event name made of a prefix and a name, for example "buy_" + "buy_now". */
    public static String getAppendDataTrace(String prefix, String name) {
        return prefix + name;
    }
}
