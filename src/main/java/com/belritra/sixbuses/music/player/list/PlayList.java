package com.belritra.sixbuses.music.player.list;

/**
 * A list of tracks that knows which one comes before and after the current one.
 */
public interface PlayList {
    void playPrevious();

    void playNext();
}
