/*
 * Binds to the player service on creation and shows the current track on a screen that can appear
 * over the lock screen. Once bound, it registers as the service's track-change listener and
 * redraws the title, cover and play icon on each change. It closes itself when the queue is
 * cleared or close is tapped. Clicks other than close do nothing until the service is bound and
 * the queue has entries.
 */
package com.belritra.sixbuses.music.lock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.glide.ImageUtils;
import com.belritra.sixbuses.music.MusicContent;
import com.belritra.sixbuses.music.player.MusicPlayerList;
import com.belritra.sixbuses.music.player.PlayerServicePlus;

/**
 * The player shown over the lock screen (MainActivity opens it when the screen turns on or off
 * while music plays): the current track's title and cover, play/pause, previous and next, all
 * acting on PlayerServicePlus.
 */
public class LockActivity extends AppCompatActivity implements PlayerServicePlus.PlayMusicChangeListener, View.OnClickListener {

    private ImageView mIvCover;
    private TextView mTvTitle;
    private ImageView mIvPlay;
    private PlayerServicePlus mPlayerService;
    /**
     * Last cover address loaded, which refresh compares against to skip reloading. It starts null,
     * so the first refresh always loads, even when the address is "".
     */
    private String mCover;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPlayerService = ((PlayerServicePlus.LocalBinder) service).getService();
            // The listener is set before the first refresh, so a track change that arrives after
            // binding is not missed.
            mPlayerService.setListener(LockActivity.this);
            refresh();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; onClick and refresh both check for null after this.
            mPlayerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setShowWhenLocked exists from API 27; older versions get the same effect from the window
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(R.layout.lock_player);
        mIvCover = findViewById(R.id.lock_cover);
        mTvTitle = findViewById(R.id.lock_title);
        mIvPlay = findViewById(R.id.lock_play);
        mIvPlay.setOnClickListener(this);
        findViewById(R.id.lock_previous).setOnClickListener(this);
        findViewById(R.id.lock_next).setOnClickListener(this);
        findViewById(R.id.lock_close).setOnClickListener(this);
        bindService(new Intent(this, PlayerServicePlus.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // The service is null here if it never connected or was lost. Unbinding still runs in
        // every case, because onCreate always called bindService.
        if (mPlayerService != null) {
            mPlayerService.removeListener(this);
        }
        unbindService(mConnection);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Close is handled before the service checks, so it works even while the service is
        // unbound.
        if (v.getId() == R.id.lock_close) {
            finish();
            return;
        }
        if (mPlayerService == null) {
            return;
        }
        MusicPlayerList playList = mPlayerService.getPlayList();
        if (playList.getPlayList().isEmpty()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.lock_previous) {
            playList.playPrevious();
        } else if (id == R.id.lock_next) {
            playList.playNext();
        } else if (id == R.id.lock_play) {
            // Three cases: a playing track pauses; a track the list reports as initialised resumes
            // where it stopped; otherwise the current track, if there is one, is started anew.
            if (mPlayerService.isPlaying()) {
                mPlayerService.pause();
            } else if (playList.hasInit()) {
                mPlayerService.restart();
            } else if (playList.getCurrentMusic() != null) {
                mPlayerService.playMusic(playList.getCurrentMusic());
            }
        }
    }

    private void refresh() {
        // isFinishing stops a callback that arrives after finish from touching views of a closing
        // screen.
        if (mPlayerService == null || isFinishing()) {
            return;
        }
        MusicContent.MusicItem music = mPlayerService.getPlayList().getCurrentMusic();
        mTvTitle.setText(music == null ? "" : music.getTitle());
        // A missing track or cover becomes "", so the comparison below always has a non-null
        // string.
        String cover = music == null || music.getCover() == null ? "" : music.getCover();
        // The cover is loaded again only when the track's cover changes.
        if (!cover.equals(mCover)) {
            mCover = cover;
            ImageUtils.loadImage(this, cover, true, false, mIvCover, R.drawable.music_plate);
        }
        // The icon is redrawn only through refresh, which runs on binding and on each track-change
        // callback.
        mIvPlay.setImageResource(mPlayerService.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    @Override
    public void onCurrentPlayMusicChanged(Object source, int position) {
        refresh();
    }

    @Override
    public void onClearAllPlayMusic() {
        // Clearing the queue leaves nothing to show, so the screen closes.
        finish();
    }
}
