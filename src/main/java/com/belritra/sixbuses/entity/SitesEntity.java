package com.belritra.sixbuses.entity;

import java.util.List;

/**
 * The popular-sites row (item type 2) of the home and more-sites lists.
 */
public class SitesEntity extends BaseMultiEntity {

    private String main_url;
    private List<SiteEntity> sites;

    public SitesEntity() {
        super(2);
    }

    public List<SiteEntity> getSites() {
        return sites;
    }

    public void setSites(List<SiteEntity> sites) {
        this.sites = sites;
    }

    public void setMain_url(String main_url) {
        this.main_url = main_url;
    }
}
