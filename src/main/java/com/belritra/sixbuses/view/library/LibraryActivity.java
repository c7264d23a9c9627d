/*
 * Shows the library view as a standalone screen that is not the home screen, with a back button,
 * opened on its downloads page. initEvent must set up mLibraryView before it binds
 * PlayerServicePlus, because the connection callbacks use the view right away. Once connected, the
 * service is passed to the view and this activity registers as its play listener. From then on,
 * bus events, download counts and play changes are forwarded to the view as refreshes. onDestroy
 * removes the player listener, unbinds, and removes the view's download, speed-up and play
 * listeners before the base teardown.
 */
package com.belritra.sixbuses.view.library;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.kcode.lib.event.EventBase;

/**
 * The library as a screen of its own (IntentHelper.toLibrary, from the browsers and the search
 * results): LibraryLayoutViewNeo with a back button, following the download queue and the music
 * service like the library tab of MainActivity does.
 */
public class LibraryActivity extends BaseLinkActivity implements PlayerServicePlus.PlayMusicChangeListener {

    private LibraryLayoutViewNeo mLibraryView;
    private PlayerServicePlus mPlayerService;

    /**
     * The callbacks come after bindService in initEvent, so mLibraryView is already assigned when
     * onServiceConnected uses it.
     */
    private final ServiceConnection mPlayerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPlayerService = ((PlayerServicePlus.LocalBinder) service).getService();
            mLibraryView.setPlayerService(mPlayerService);
            mLibraryView.initPlayer();
            mPlayerService.setListener(LibraryActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect the field is null, so onDestroy skips removeListener on a service
            // it no longer holds.
            mLibraryView.removePlaylistener();
            mPlayerService = null;
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.library_activity;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected void onInitPresenters() {
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The view is found and configured before the service is bound below, since
        // onServiceConnected calls into it.
        mLibraryView = findViewById(R.id.library_view);
        mLibraryView.init(this);
        mLibraryView.setActivity(this);
        mLibraryView.setHome(false);
        mLibraryView.setBack(true);
        mLibraryView.showBack();
        mLibraryView.switchToDownloads();
        // Registers the downloads page with the download queue and shows its tasks.
        mLibraryView.getData();
        bindService(new Intent(this, PlayerServicePlus.class), mPlayerConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onMessageEvent(EventBase event) {
        super.onMessageEvent(event);
        // Codes not listed here are ignored; the base class has already seen every event through
        // the super call.
        switch (event.getCode()) {
            case 10003:
                mLibraryView.refreshStatus();
                break;
            case 10004:
                mLibraryView.onLastMusicDelete();
                mLibraryView.clearPlay();
                break;
            case 10005:
                mLibraryView.refreshAllLibrary();
                break;
            case 10006:
                mLibraryView.refreshPlayCache();
                break;
            case 20026:
                mLibraryView.updateSpeedUp();
                break;
            default:
                break;
        }
    }

    @Override
    protected void showDownloadNum(int num) {
        super.showDownloadNum(num);
        // Each new count updates both the unread badge and the download pause state.
        mLibraryView.showUnReadMsg(num);
        mLibraryView.updateDownloadPauseState();
    }

    @Override
    public void onCurrentPlayMusicChanged(Object source, int position) {
        // Play changes can still arrive while the activity is finishing; refreshing then is
        // skipped.
        if (!isFinishing()) {
            mLibraryView.refreshStatus();
        }
    }

    @Override
    public void onClearAllPlayMusic() {
        mLibraryView.clearPlay();
    }

    @Override
    public void onBackPressed() {
        // When the view returns true it has handled the press itself, and the activity stays open.
        if (mLibraryView.backPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionNotGranted() {
    }

    @Override
    protected void onDestroy() {
        // This is null when the service never connected or has disconnected.
        if (mPlayerService != null) {
            mPlayerService.removeListener(this);
        }
        unbindService(mPlayerConnection);
        mLibraryView.removeDownloadListener();
        mLibraryView.removeSpeedUpListener();
        mLibraryView.removePlaylistener();
        super.onDestroy();
    }
}
