/*
 * Keeps one lazily created player for the whole process and relays each playback stage to every
 * registered PlayLifeCycle. Tracks queued after the current one go to a single PlayInsertListener.
 * Subclasses drive the protected stages onPlay, onPause and onReset, while the public stage
 * methods can also be called from outside.
 */
package com.belritra.sixbuses.music.player;

import com.belritra.sixbuses.music.MusicContent;
import com.belritra.sixbuses.music.player.status.PlayInsertListener;
import com.belritra.sixbuses.music.player.status.PlayLifeCycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one player and the screens that follow it: every PlayLifeCycle registered here is
 * told each stage of the playing track.
 */
public abstract class Player {

    /**
     * Created on the first getDefaultPlayer call; because that getter is synchronized, two threads
     * calling it first at the same moment still get one instance.
     */
    private static Player sDefaultPlayer;

    /**
     * Copy-on-write, so an observer that removes itself or adds another inside a callback does not
     * break the loop, which keeps going over the list as it was when it began.
     */
    private final List<PlayLifeCycle> mLifeCycles = new CopyOnWriteArrayList<>();
    private PlayInsertListener mPlayInsertListener;

    /** The process-wide player, a MusicPlayer over Android's MediaPlayer. */
    public static synchronized Player getDefaultPlayer() {
        if (sDefaultPlayer == null) {
            sDefaultPlayer = new MusicPlayer();
        }
        return sDefaultPlayer;
    }

    /**
     * Null and already registered observers are ignored, so each observer hears every stage once.
     */
    public void setLifeCycle(PlayLifeCycle l) {
        if (l != null && !mLifeCycles.contains(l)) {
            mLifeCycles.add(l);
        }
    }

    public void removeLifeCycle(PlayLifeCycle l) {
        mLifeCycles.remove(l);
    }

    /**
     * One slot: a new listener replaces the old one, and null turns off reporting in onPlayInsert.
     */
    public void setPlayInsertListener(PlayInsertListener l) {
        mPlayInsertListener = l;
    }

    public void onPrepare() {
        for (PlayLifeCycle l : mLifeCycles) {
            l.lifePrepare();
        }
    }

    public void onInit(int playerId) {
        for (PlayLifeCycle l : mLifeCycles) {
            l.lifeInit(playerId);
        }
    }

    protected void onPlay(int duration, int currentPosition) {
        for (PlayLifeCycle l : mLifeCycles) {
            l.lifePlay(duration, currentPosition);
        }
    }

    protected void onPause() {
        for (PlayLifeCycle l : mLifeCycles) {
            l.lifePause();
        }
    }

    public void onError(Exception e) {
        for (PlayLifeCycle l : mLifeCycles) {
            l.lifeError(e);
        }
    }

    public void onCancelAll() {
        for (PlayLifeCycle l : mLifeCycles) {
            l.lifeCancelAll();
        }
    }

    protected void onReset() {
        for (PlayLifeCycle l : mLifeCycles) {
            l.lifeReset();
        }
    }

    public void onPlayInsert(long date, List<MusicContent.MusicItem> list) {
        if (mPlayInsertListener != null) {
            mPlayInsertListener.onPlayInsert(date, list);
        }
    }
}
