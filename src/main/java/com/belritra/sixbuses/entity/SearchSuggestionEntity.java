package com.belritra.sixbuses.entity;

import com.belritra.sixbuses.entity.search.TipsBean;

import java.util.List;

/**
 * The suggestion block of the search screen (item type 3): a title and its tip groups.
 */
public class SearchSuggestionEntity extends BaseMultiEntity {

    private String title;
    private List<TipsBean> tips;

    public SearchSuggestionEntity() {
        super(3);
    }

    public String getTitle() {
        return title;
    }

    public List<TipsBean> getTips() {
        return tips;
    }
}
