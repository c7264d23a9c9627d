package com.belritra.sixbuses.entity.search;

/**
 * One suggested keyword or site tag: its text, tip, colours and tag.
 */
public class ContentBean {

    private String keyWord;
    private String tip;
    private String color;
    private String gradient;
    private String tag;

    public String getKeyWord() {
        return keyWord;
    }

    public String getTip() {
        return tip;
    }

    public String getColor() {
        return color;
    }

    public String getGradient() {
        return gradient;
    }

    public String getTag() {
        return tag;
    }
}
