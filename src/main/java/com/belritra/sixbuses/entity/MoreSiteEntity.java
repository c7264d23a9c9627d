package com.belritra.sixbuses.entity;

import java.util.List;

/**
 * One tab of the sites directory ("all", or a category) with its sites.
 */
public class MoreSiteEntity {

    private String type;
    private List<SitesBean> sites;

    public String getType() {
        return type;
    }

    public List<SitesBean> getSites() {
        return sites;
    }

    public void setSites(List<SitesBean> sites) {
        this.sites = sites;
    }

    /**
     * One site row (item type 6). type 2 = hot, 3 = new, 4 = hot and new; types 2 and 4 have a
     * release note. A row may group sub-sites (the digit group) in sites.
     */
    public static class SitesBean extends BaseMultiEntity {

        private String name;
        private String url;
        private String pinyin;
        private int type;
        private int sortType;
        private String release;
        private List<SitesBean> sites;

        public SitesBean() {
            super(6);
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getPinyin() {
            return pinyin;
        }

        public int getType() {
            return type;
        }

        public int getSortType() {
            return sortType;
        }

        public String getRelease() {
            return release;
        }

        public List<SitesBean> getSites() {
            return sites;
        }

        public void setSites(List<SitesBean> sites) {
            this.sites = sites;
        }
    }
}
