package com.belritra.sixbuses.music.player.list;

/**
 * Keeps the playing track's length and position (seconds), so playback can resume there.
 */
public interface MusicCache {
    void onMusicCache(int duration, int progress);
}
