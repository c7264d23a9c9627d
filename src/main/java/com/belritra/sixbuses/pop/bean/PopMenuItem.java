package com.belritra.sixbuses.pop.bean;

/**
 * One row of CustomPopMenu: an icon resource and its title.
 */
public class PopMenuItem {
    private int icon;
    private String title;

    public PopMenuItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
