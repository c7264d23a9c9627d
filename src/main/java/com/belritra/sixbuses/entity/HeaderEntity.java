package com.belritra.sixbuses.entity;

/**
 * A group header row; its item type tells which group (music or video) it heads.
 */
public class HeaderEntity extends BaseMultiEntity {

    public HeaderEntity(int itemType) {
        super(itemType);
    }
}
