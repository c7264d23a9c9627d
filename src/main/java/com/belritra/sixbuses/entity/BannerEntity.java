package com.belritra.sixbuses.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One banner slot from the advertisement list: where it goes and its slides.
 */
public class BannerEntity extends BaseMultiEntity {

    private BroadcastRectBean broadcastRect;
    private List<BroadcastEntity> broadcasts = new ArrayList<>();

    public BroadcastRectBean getBroadcastRect() {
        return broadcastRect;
    }

    public List<BroadcastEntity> getBroadcasts() {
        return broadcasts;
    }
}
