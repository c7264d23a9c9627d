package com.belritra.sixbuses.entity;

/**
 * One site news entry: its date, title and text.
 */
public class ReleaseSiteEntity {

    private String date;
    private String title;
    private String content;

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
