package com.belritra.sixbuses.entity.price;

/**
 * A link inside an FAQ answer: the address and the words that carry it.
 */
public class ClickableBean {

    private String url;
    private String text;

    public ClickableBean(String url, String text) {
        this.url = url;
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }
}
