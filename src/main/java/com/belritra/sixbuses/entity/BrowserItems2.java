package com.belritra.sixbuses.entity;

/**
 * A day header of the browser history list (item type 1): its title and its date as
 * "yyyy-MM-dd hh:mm:ss", expanded or folded.
 */
public class BrowserItems2 extends BaseMultiEntity {

    private String title;
    private String date;
    private final boolean expand = true;

    public BrowserItems2(String title, String date) {
        super(1);
        this.title = title;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public boolean isExpand() {
        return expand;
    }
}
