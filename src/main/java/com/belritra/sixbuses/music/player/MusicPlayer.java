package com.belritra.sixbuses.music.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.belritra.sixbuses.music.player.list.MusicCache;
import com.belritra.sixbuses.music.player.list.PlayList;
import com.kcode.lib.log.L;

/**
 * Plays one local file at a time with Android's MediaPlayer. A new MediaPlayer is made for each
 * track and released when the track is stopped. While playing, the position (seconds) goes to the
 * lifecycle listeners and to the MusicCache once a second. Completion and errors of the playing
 * track are passed on to the listeners set by the playlist.
 */
public class MusicPlayer extends Player implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final int TICK_MS = 1000;

    private MediaPlayer mMediaPlayer;
    private MediaPlayer.OnCompletionListener mCompleteListener;
    private MediaPlayer.OnErrorListener mErrorListener;
    private MusicCache mMusicCache;
    /** The list this player plays from. */
    private PlayList mPlayList;
    /** A track was handed to the player (set by play, cleared when stopped). */
    private boolean mHasInit;
    private boolean mPrepared;
    /** Resume the next track at mCachePosition (seconds). */
    private boolean mHasCache;
    private int mCachePosition;
    private int mPlayerId = -1;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int duration = mMediaPlayer.getDuration() / 1000;
                int position = mMediaPlayer.getCurrentPosition() / 1000;
                onPlay(duration, position);
                if (mMusicCache != null) {
                    mMusicCache.onMusicCache(duration, position);
                }
                mHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    MusicPlayer() {
    }

    public void setCompleteListener(MediaPlayer.OnCompletionListener listener) {
        mCompleteListener = listener;
    }

    public void setErroListenner(MediaPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setMusicCache(MusicCache musicCache) {
        mMusicCache = musicCache;
    }

    public void setPlayerList(PlayList playList) {
        mPlayList = playList;
    }

    /** Makes the MediaPlayer when there is none. */
    public void init() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
        }
    }

    /**
     * Loads the file and starts it once prepared. A file the player cannot open is reported like
     * a playback error.
     */
    public void play(int playerId, String path) {
        init();
        mHandler.removeCallbacks(mTick);
        mPlayerId = playerId;
        mPrepared = false;
        mHasInit = true;
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            L.e("MusicPlayer", "cannot play " + path + ": " + e);
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mMediaPlayer) {
            return;
        }
        mPrepared = true;
        if (mHasCache && mCachePosition > 0) {
            mp.seekTo(mCachePosition * 1000);
        }
        mHasCache = false;
        mp.start();
        onInit(mPlayerId);
        mTick.run();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A completion that follows an error, or comes from a player already replaced, is stale.
        if (mp != mMediaPlayer || !mPrepared) {
            return;
        }
        mHandler.removeCallbacks(mTick);
        if (mCompleteListener != null) {
            mCompleteListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != mMediaPlayer) {
            return true;
        }
        mPrepared = false;
        mHandler.removeCallbacks(mTick);
        return mErrorListener != null && mErrorListener.onError(mp, what, extra);
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    public boolean hasInit() {
        return mHasInit;
    }

    public void hasInit(boolean hasInit) {
        mHasInit = hasInit;
    }

    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
            mHandler.removeCallbacks(mTick);
            onPause();
        }
    }

    /** Goes on from where the track was paused. */
    public void restart() {
        if (mMediaPlayer != null && mPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            mTick.run();
        }
    }

    /** In milliseconds. */
    public void seekTo(int position) {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.seekTo(position);
        }
    }

    /** Stops and frees the track; the next play makes a new MediaPlayer. */
    public void release() {
        mHandler.removeCallbacks(mTick);
        if (mMediaPlayer != null) {
            MediaPlayer old = mMediaPlayer;
            mMediaPlayer = null;
            mPrepared = false;
            old.release();
        }
        onReset();
    }

    public void setCache(boolean hasCache) {
        mHasCache = hasCache;
    }

    /** The saved position (seconds) a resumed track starts at. */
    public void setCachePosition(int position) {
        mCachePosition = position;
    }
}
