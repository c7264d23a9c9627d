package com.belritra.sixbuses.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Base of every row shown by the multi-type adapters: the row type, a selection flag and an
 * optional payload list (history records, tab titles). The payload is not serialized.
 */
public class BaseMultiEntity implements MultiItemEntity {

    private int itemType;
    private boolean selected;
    private transient List<?> data;

    public BaseMultiEntity() {
    }

    public BaseMultiEntity(int itemType) {
        this.itemType = itemType;
    }

    public BaseMultiEntity(int itemType, List<?> data) {
        this.itemType = itemType;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data;
    }
}
