/*
 * A tile whose four strings are set only by the constructor, in the order src, url, href, text;
 * all are Strings, so swapped arguments still compile.
 */
package com.belritra.sixbuses.entity;

/**
 * One featured playlist tile: cover, page, link and name.
 */
public class FeaturePlaylistItem {

    private String src;
    private String url;
    private String href;
    private String text;

    public FeaturePlaylistItem(String src, String url, String href, String text) {
        this.src = src;
        this.url = url;
        this.href = href;
        this.text = text;
    }

    public String getSrc() {
        return src;
    }

    public String getUrl() {
        return url;
    }


    public String getText() {
        return text;
    }
}
