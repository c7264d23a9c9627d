package com.belritra.sixbuses.entity;

/**
 * What a tap on a broadcast does: the page to open, extra JSON text (for example
 * {"data1":true}) and the click type. Click type "unity" means the slot shows a Unity ad instead
 * of the picture.
 */
public class BehaviorBean {

    public static final String CLICK_TYPE_UNITY = "unity";

    private String url;
    private String data;
    private String clickType;

    public static boolean isUnity(String clickType) {
        return CLICK_TYPE_UNITY.equalsIgnoreCase(clickType);
    }

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }

    public String getClickType() {
        return clickType;
    }
}
