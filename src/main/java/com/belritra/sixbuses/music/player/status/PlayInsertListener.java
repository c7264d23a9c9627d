package com.belritra.sixbuses.music.player.status;

import com.belritra.sixbuses.music.MusicContent;

import java.util.List;

/**
 * Told when tracks are queued right after the playing one.
 */
public interface PlayInsertListener {
    /**
     * @param date the playing track's date (or now)
     * @param list the tracks that now follow the playing one
     */
    void onPlayInsert(long date, List<MusicContent.MusicItem> list);
}
