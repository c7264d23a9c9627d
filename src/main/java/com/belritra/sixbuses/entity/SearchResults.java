/*
 * Maps one reply page onto fields whose snake_case names follow the reply's keys; accessors such
 * as getNextPage and audioExists give them other names for callers, while setNext_page keeps the
 * key's form. The filter labels nest several small beans.
 */
package com.belritra.sixbuses.entity;

import java.util.List;

/**
 * One page of search results with its paging data (next_page URL, nextPageToken,
 * is_next_page), whether audio and video can be taken from the site, and YouTube's filter
 * labels (fit).
 */
public class SearchResults {

    /**
     * items has no initial value, so it stays null when the reply has no list; check it before
     * iterating.
     */
    private List<SearchResultEntity> items;
    private String next_page;
    private String nextPageToken;
    private boolean is_next_page;
    private boolean audio_exists;
    private boolean video_exists;
    private List<FitBean> fit;

    /**
     * Reads audio_exists; a missing key leaves the primitive at false.
     */
    public boolean audioExists() {
        return audio_exists;
    }

    public boolean videoExists() {
        return video_exists;
    }

    public List<SearchResultEntity> getItems() {
        return items;
    }

    public void setItems(List<SearchResultEntity> items) {
        this.items = items;
    }

    public String getNextPage() {
        return next_page;
    }

    public void setNext_page(String next_page) {
        this.next_page = next_page;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public boolean isIs_next_page() {
        return is_next_page;
    }

    public void setIs_next_page(boolean is_next_page) {
        this.is_next_page = is_next_page;
    }

    public List<FitBean> getFit() {
        return fit;
    }

    /**
     * One YouTube filter label; status "FILTER_STATUS_SELECTED" marks the active one, and its
     * search params select it.
     */
    public static class FitBean {

        /**
         * Compare status with the exact string FILTER_STATUS_SELECTED to find the active filter;
         * it is null for labels the reply leaves unmarked.
         */
        private String status;
        private LabelBean label;
        private NavigationEndpointBean navigationEndpoint;

        public String getStatus() {
            return status;
        }

        public LabelBean getLabel() {
            return label;
        }

        /**
         * The params are reached through navigationEndpoint, then searchEndpoint, then params, and
         * any level is null when the reply leaves it out, so each step needs a check.
         */
        public NavigationEndpointBean getNavigationEndpoint() {
            return navigationEndpoint;
        }

        public static class LabelBean {
            private String simpleText;

            public String getSimpleText() {
                return simpleText;
            }
        }

        public static class NavigationEndpointBean {
            private SearchEndpointBean searchEndpoint;

            public SearchEndpointBean getSearchEndpoint() {
                return searchEndpoint;
            }
        }

        public static class SearchEndpointBean {
            private String params;

            public String getParams() {
                return params;
            }
        }
    }
}
