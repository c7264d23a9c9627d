package com.belritra.sixbuses.entity;

/**
 * One slide of a banner: its picture and what a tap on it does.
 */
public class BroadcastEntity extends BaseMultiEntity {

    private String picture;
    private BehaviorBean behavior;

    public String getPicture() {
        return picture;
    }

    public BehaviorBean getBehavior() {
        return behavior;
    }
}
