package com.belritra.sixbuses.entity;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.List;

/**
 * A day header of the browser history (item type 1): its title and its date as
 * "yyyy-MM-dd hh:mm:ss", expanded or folded.
 */
public class BrowserItems extends BaseMultiEntity implements IExpandable<BaseMultiEntity> {

    private String title;
    private String date;
    private boolean expanded = true;
    private final List<BaseMultiEntity> subItems = new ArrayList<>();

    public BrowserItems(String title, String date) {
        super(1);
        this.title = title;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public List<BaseMultiEntity> getSubItems() {
        return subItems;
    }
}
