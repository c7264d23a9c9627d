package com.belritra.sixbuses.music.player.status;

/**
 * The stages of one track as the player goes through them, reported on the main thread.
 * Times are in seconds.
 */
public interface PlayLifeCycle {
    /** A track was chosen and is about to be loaded. */
    void lifePrepare();

    /** The track with this file id is loaded. */
    void lifeInit(int playerId);

    /** Sent about once a second while playing. */
    void lifePlay(int duration, int currentPosition);

    void lifePause();

    void lifeError(Exception e);

    /** Playback was stopped for good (stopAll). */
    void lifeCancelAll();

    /** The player was released; nothing is loaded. */
    void lifeReset();
}
