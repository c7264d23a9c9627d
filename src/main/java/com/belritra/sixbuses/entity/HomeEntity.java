/*
 * Holds the home reply: two suggestion lists, the popular-sites row and the directory tabs. With
 * no setters or initial values, any part the reply omits stays null rather than empty.
 */
package com.belritra.sixbuses.entity;

import java.util.List;

/**
 * The home data: search suggestions, the popular-sites row and the sites directory tabs.
 */
public class HomeEntity {

    private List<SearchSuggestionEntity> suggestion;
    private List<SearchSuggestionEntity> suggestionNew;
    private SitesEntity after_the_sites;
    private List<MoreSiteEntity> siteList;

    public List<SearchSuggestionEntity> getSuggestion() {
        return suggestion;
    }

    public List<SearchSuggestionEntity> getSuggestionNew() {
        return suggestionNew;
    }

    public SitesEntity getAfter_the_sites() {
        return after_the_sites;
    }

    public List<MoreSiteEntity> getSiteList() {
        return siteList;
    }
}
