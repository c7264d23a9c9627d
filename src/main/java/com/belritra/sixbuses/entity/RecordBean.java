package com.belritra.sixbuses.entity;

/**
 * One stored record: a search word, a visited site (name and address) or a saved batch
 * selection (its JSON in url).
 */
public class RecordBean extends BaseMultiEntity {

    private String keyWord;
    private String url;

    public RecordBean(String keyWord, String url) {
        this.keyWord = keyWord;
        this.url = url;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public String getUrl() {
        return url;
    }
}
