/*
 * Builds the home list's featured-playlists row: the constructor fixes item type 4, and the
 * setters fill the main link and the tile list.
 */
package com.belritra.sixbuses.entity;

import java.util.List;

/**
 * The featured-playlists row (item type 4) of the home list.
 */
public class FeaturePlaylistEntity extends BaseMultiEntity {

    private String main_url;
    private List<FeaturePlaylistItem> playlist;

    public FeaturePlaylistEntity() {
        super(4);
    }

    public void setMain_url(String main_url) {
        this.main_url = main_url;
    }

    public void setPlaylist(List<FeaturePlaylistItem> playlist) {
        this.playlist = playlist;
    }
}
