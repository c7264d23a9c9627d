package com.belritra.sixbuses.music.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.NotificationClickReceiver;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.music.MusicContent;
import com.belritra.sixbuses.music.player.status.PlayLifeCycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bound music service. It owns the app's MusicPlayerList (filled from the playlist table when
 * the process starts), tells its PlayMusicChangeListeners when the track or the play state
 * changes, and shows a notification for the current track whose tap reaches
 * NotificationClickReceiver (which opens the player screen).
 */
public class PlayerServicePlus extends Service implements PlayLifeCycle {

    private static final String CHANNEL_ID = "music_player";
    private static final int NOTIFICATION_ID = 0x6d75;

    private final IBinder mBinder = new LocalBinder();
    private final List<PlayMusicChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private MusicPlayerList mPlayList;
    private boolean mPlaying;
    private boolean mClearing;

    public class LocalBinder extends Binder {
        public PlayerServicePlus getService() {
            return PlayerServicePlus.this;
        }
    }

    /**
     * Screens that show what is playing.
     */
    public interface PlayMusicChangeListener {
        /**
         * @param source   the service
         * @param position index of the current track in the playlist, -1 for none
         */
        void onCurrentPlayMusicChanged(Object source, int position);

        /** The playlist was cleared. */
        void onClearAllPlayMusic();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayList = MusicPlayerList.getPlayer();
        List<MusicContent.MusicItem> tracks = mPlayList.getPlayList();
        if (tracks.isEmpty()) {
            for (DataBaseManager.PlaylistItem item : DataBaseManager.Instance(this).getPlaylistItems()) {
                tracks.add(new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl,
                        item.mShowname, "", item.mDuration, item.getAbsolutePath(), item.mSourceUrl,
                        item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState,
                        item.mDate, item.mLive));
            }
        }
        // After the list, so that the saved current track (CURRENT_PLAY) is found in it.
        mPlayList.setContext(getApplicationContext());
        mPlayList.setLifeCycle(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mPlayList.removeLifeCycle(this);
        mPlayList.stopMusic();
        cancelNotification();
        mListeners.clear();
        super.onDestroy();
    }

    public MusicPlayerList getPlayList() {
        return mPlayList;
    }

    public boolean isPlaying() {
        return mPlayList.isPlaying();
    }

    public void setListener(PlayMusicChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(PlayMusicChangeListener listener) {
        mListeners.remove(listener);
    }

    /** Puts the track in the list; with play it starts at once. */
    public void addMusic(MusicContent.MusicItem item, boolean play) {
        mPlayList.addMusic(item, play);
        if (!play) {
            notifyChanged();
        }
    }

    /** Plays this track of the list, from its saved position when it is the current one. */
    public void playMusic(MusicContent.MusicItem item) {
        mPlayList.addMusic(item, true);
    }

    public void pause() {
        mPlayList.pause();
    }

    public void restart() {
        mPlayList.restart();
    }

    /** Repeat, then shuffle, then single, then repeat again. */
    public void changeMode() {
        switch (mPlayList.getMode()) {
            case MODE_REPEAT:
                mPlayList.setMode(MusicPlayerList.Mode.MODE_RANDOM);
                break;
            case MODE_RANDOM:
                mPlayList.setMode(MusicPlayerList.Mode.MODE_SINGLE);
                break;
            default:
                mPlayList.setMode(MusicPlayerList.Mode.MODE_REPEAT);
                break;
        }
    }

    /**
     * Stops playback and empties the list and the playlist table. Removing the table rows tells
     * the playlist listeners, which may call back here; those calls are ignored.
     */
    public void clearPlaylist() {
        if (mClearing) {
            return;
        }
        mClearing = true;
        try {
            mPlayList.clearAllMusic();
            DataBaseManager db = DataBaseManager.Instance(this);
            for (DataBaseManager.PlaylistItem item : db.getPlaylistItems()) {
                db.removeFromPlaylist(item.mPlaylistId, false);
            }
        } finally {
            mClearing = false;
        }
        mPlaying = false;
        cancelNotification();
        for (PlayMusicChangeListener l : mListeners) {
            l.onClearAllPlayMusic();
        }
    }

    public void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }

    private void notifyChanged() {
        MusicContent.MusicItem current = mPlayList.getCurrentMusic();
        int position = current == null ? -1 : mPlayList.getIndex(current, false);
        for (PlayMusicChangeListener l : mListeners) {
            l.onCurrentPlayMusicChanged(this, position);
        }
        updateNotification(current);
    }

    private void updateNotification(MusicContent.MusicItem current) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (current == null) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.music_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent tap = PendingIntent.getBroadcast(this, NotificationClickReceiver.CLICK_MUSIC_TYPE,
                new Intent(this, NotificationClickReceiver.class), flags);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_music_small)
                .setContentTitle(current.getTitle())
                .setContentText(getString(mPlaying ? R.string.music_notification_playing : R.string.music_notification_paused))
                .setContentIntent(tap)
                .setOngoing(mPlaying)
                .setOnlyAlertOnce(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void lifePrepare() {
        notifyChanged();
    }

    @Override
    public void lifeInit(int playerId) {
        mPlaying = mPlayList.isPlaying();
        notifyChanged();
    }

    @Override
    public void lifePlay(int duration, int currentPosition) {
        // Ticks come every second; only the start of playing is a change.
        if (!mPlaying) {
            mPlaying = true;
            notifyChanged();
        }
    }

    @Override
    public void lifePause() {
        mPlaying = false;
        notifyChanged();
    }

    @Override
    public void lifeError(Exception e) {
        mPlaying = false;
        notifyChanged();
    }

    @Override
    public void lifeCancelAll() {
        mPlaying = false;
        notifyChanged();
    }

    @Override
    public void lifeReset() {
        mPlaying = false;
        notifyChanged();
    }
}
