package com.belritra.sixbuses.entity.search;

import java.util.List;

/**
 * A titled group of suggestions; type "keyword" shows them as grey tags.
 */
public class TipsBean {

    private String title;
    private String type;
    private List<ContentBean> content;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public List<ContentBean> getContent() {
        return content;
    }
}
