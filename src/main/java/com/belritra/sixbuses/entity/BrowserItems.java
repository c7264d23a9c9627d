package com.belritra.sixbuses.entity;

/**
 * A day header of the browser history (item type 1): its title and its date as
 * "yyyy-MM-dd hh:mm:ss", expanded or folded.
 */
public class BrowserItems extends BaseMultiEntity {

    private String title;
    private String date;
    private boolean expanded = true;

    public BrowserItems(String title, String date) {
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

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
