package com.belritra.sixbuses.entity;

/**
 * One row of the browser table (item type 2 in the history list): a bookmark (type 1) or a
 * history entry (type 2).
 */
public class BrowserItem extends BaseMultiEntity {

    private int id;
    private String title;
    private String sourceUrl;
    private String coverUrl;
    private int type;
    private long date;

    public BrowserItem(int id, String title, String sourceUrl, String coverUrl, int type, long date) {
        super(2);
        this.id = id;
        this.title = title;
        this.sourceUrl = sourceUrl;
        this.coverUrl = coverUrl;
        this.type = type;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getType() {
        return type;
    }

    /** Time of the visit or of the bookmark, in milliseconds. */
    public long getDate() {
        return date;
    }
}
