package com.belritra.sixbuses.entity;

/**
 * One site tile: icon, address and name. A tile with a see-all drawable set is the
 * "see all sites" tile instead of a site.
 */
public class SiteEntity extends BaseMultiEntity {

    private String imgUrl;
    private String url;
    private String title;
    private transient int seeAllRes;

    public SiteEntity(String imgUrl, String url, String title) {
        this.imgUrl = imgUrl;
        this.url = url;
        this.title = title;
    }

    public boolean seeAll() {
        return seeAllRes != 0;
    }

    public int getSeeAllRes() {
        return seeAllRes;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
