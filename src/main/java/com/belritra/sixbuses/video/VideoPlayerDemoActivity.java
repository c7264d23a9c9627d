/*
 * Full-screen video screen driven by launch extras: initEvent reads the path, title, start offset
 * and flags, wires the custom controller to the VideoView and schedules playback. The play button
 * and seek bar start disabled and are re-enabled on timers once the player reports prepared or
 * started. While a video is prepared the shared music player is paused and flagged as showing
 * video; onDestroy clears that flag. Leaving the screen broadcasts either the current position
 * back to a floating player or a request to resume it, depending on how the screen was opened.
 */
package com.belritra.sixbuses.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.music.player.MusicPlayerList;
import com.belritra.sixbuses.view.base.KyoBaseActivity;
import com.github.tcking.viewquery.ViewQuery;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.kcode.lib.log.L;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.StatusBarUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xutils.view.annotation.ViewInject;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.PlayerListener;
import tcking.github.com.giraffeplayer2.VideoView;

import tv.danmaku.ijk.media.player.IjkTimedText;

public class VideoPlayerDemoActivity extends KyoBaseActivity implements PlayerListener, CustomTitleView.TitleListener {
    @ViewInject(R.id.video_view)
    private VideoView mVideoView;
    @ViewInject(R.id.title_view)
    private CustomTitleView mHeadLayout;
    /**
     * Path and title come from the "filepath" and "videoName" extras; the path is replayed on
     * retry.
     */
    private String filepath, videoName, mediaUrl;
    /**
     * noPlay loads the video without starting it, and fromFloatPlayer changes both the initial
     * full-screen toggle and the back behaviour.
     */
    private boolean init = false, fromFloatPlayer, noPlay;
    /**
     * Start offset passed to the controller once, then reset to 0 so later plays begin from the
     * start.
     */
    private int seekTo, fileId;
    private ViewQuery query;
    private SearchResultMediaController searchResultMediaController;
    public static final int TYPE_PLAYLIST = 1;
    private Map<Integer, String> map = new ConcurrentHashMap<>();

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        query = new ViewQuery(this);
        GiraffePlayer.debug = false;
        GiraffePlayer.nativeDebug = false;
        mHeadLayout.setTitleBackgroundColor(getResources().getColor(android.R.color.black));
        mHeadLayout.setBackTitleColor(getResources().getColor(android.R.color.white));
        mHeadLayout.setBackTitleSize(16);
        // The status bar is made immersive first so that the padding helper can size the title bar
        // against it.
        UltimateBar.Companion.with(this).statusDark(false).create().immersionBar();
        StatusBarUtils.setHeightAndPadding(this, mHeadLayout.getTitleBar());
        Intent intent = this.getIntent();
        filepath = intent.getStringExtra("filepath");
        videoName = intent.getStringExtra("videoName");
        mediaUrl = intent.getStringExtra("EXTRA_URL");
        noPlay = intent.getBooleanExtra("EXTRA_FLAG", false);
        fromFloatPlayer = intent.getBooleanExtra("EXTRA_FLOAT_PLAY", false);
        seekTo = intent.getIntExtra("EXTRA_SEEK_TO", 0);
        fileId = intent.getIntExtra("EXTRA_ID", -1);
        mHeadLayout.setBackTitle(videoName);
        mHeadLayout.setTitleListener(this);
        mHeadLayout.setBack(false);
        L.e("filePath", filepath + "," + seekTo);
        //init player
        mVideoView.setActivity(this);
        //handle controller
        searchResultMediaController = new SearchResultMediaController(this);
        searchResultMediaController.setPortraitFastForWard(true);
        searchResultMediaController.setPortraitRes(R.drawable.ic_player_portrait);
        searchResultMediaController.setExitDirectly(true);
        searchResultMediaController.setBackPressListener(new AbstractCustomMediaController.BackPressListener() {

            @Override
            public void backPress() {
            }
        });
        searchResultMediaController.setControllerListener(new AbstractCustomMediaController.controllerListener() {
            @Override
            public void onVideoClose() {
            }

            @Override
            public void onVideoRetry() {
                // Retry rebuilds the controller binding and video info as initEvent does, then
                // plays the same path again; any seek offset has already been consumed.
                searchResultMediaController.hideRetry();
                mVideoView.initMediaController(searchResultMediaController);
                mVideoView.getVideoInfo().setBgColor(Color.parseColor("#000000"));
                mVideoView.getVideoInfo().setTitle(videoName);
                playVideo(filepath);
            }

            @Override
            public void onVideoFullScreen() {
            }
        });
        mVideoView.initMediaController(searchResultMediaController);
        mVideoView.getVideoInfo().setBgColor(Color.parseColor("#000000"));
        mVideoView.getVideoInfo().setTitle(videoName);
        // Play and seek stay disabled until onPrepared or onStart schedule their re-enabling.
        disablePlayer();
        // Only videos opened normally enter full screen here; a hand-off from the floating player
        // keeps its current display mode.
        toggleVideoFullScreen();
        if (!TextUtils.isEmpty(filepath)) {
            // The runnable goes to the Handler created on this thread, so the one-second sleep
            // below holds that thread before playback begins.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.fillInStackTrace();
                    }
                    playVideo(filepath);
                    // The listener is attached only after playback has been requested, so the
                    // callbacks below apply from this point on.
                    mVideoView.getPlayer().setPlayerListener(VideoPlayerDemoActivity.this);
                }
            });
        }
    }

    private void disablePlayer() {
        query.id(R.id.app_video_play).enabled(false);
        query.id(R.id.app_video_seekBar).enabled(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that it always goes through backPress and sends the matching
        // broadcast.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the video flag set in onPrepared so the music player no longer treats a video as
        // active.
        MusicPlayerList.getPlayer().setVideo(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from current resources: landscape hides the navigation bar, and
        // any other orientation restores the stable layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideBottomNav(this);
        } else {
            recoveryBottomNav(this);
        }
    }

    public void playVideo(String videoPath) {
        // The body is wrapped in runOnUiThread so it works from any thread; on the main thread it
        // runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoView.setVideoPath(videoPath);
                // With EXTRA_FLAG set, the path is loaded but start() is skipped, so the seek
                // below still applies to a paused player.
                if (!noPlay) {
                    mVideoView.getPlayer().start();
                }
                // For EXTRA_SEEK_TO of 45000 the controller seeks to 45000 and the field drops to
                // 0, so a later retry does not seek again.
                if (seekTo > 0) {
                    searchResultMediaController.seekTo(seekTo);
                    seekTo = 0;
                }
            }
        });
    }

    public void toggleVideoFullScreen() {
        if (!fromFloatPlayer) {
            mVideoView.getPlayer().toggleFullScreen();
        }
    }


    public static void hideBottomNav(Activity ctx) {
        View decorView = ctx.getWindow().getDecorView();
        // Visibility is cleared to 0 before the new flags are applied, so no flag from the
        // previous mode carries over.
        decorView.setSystemUiVisibility(0);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏虚拟按键(导航栏)
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);//重点,粘性沉浸，否则隐藏后可划显NavigationBar时不能再隐藏
    }

    public static void recoveryBottomNav(Activity ctx) {
        View decorView = ctx.getWindow().getDecorView();
        decorView.setSystemUiVisibility(0);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void onPrepared(GiraffePlayer giraffePlayer) {
        // Pauses any music through the shared player, then marks video as active so other code can
        // check it.
        MusicPlayerList.getPlayer().pause();
        MusicPlayerList.getPlayer().setVideo(true);
        // Play comes back after 2000 ms and the seek bar after 3000 ms, both counted from this
        // callback.
        postButtomEnable();
        postSeekBarEnable();
    }

    private void postButtomEnable() {
        // Posted on the VideoView, so the delay runs on its UI queue; onStart schedules the same
        // step again.
        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                query.id(R.id.app_video_play).enabled(true);
            }
        }, 2000);
    }

    private void postSeekBarEnable() {
        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                query.id(R.id.app_video_seekBar).enabled(true);
            }
        }, 3000);
    }

    @Override
    public void onBufferingUpdate(GiraffePlayer giraffePlayer, int percent) {

    }

    @Override
    public void onCompletion(GiraffePlayer giraffePlayer) {

    }

    @Override
    public void onPreparing(GiraffePlayer giraffePlayer) {

    }

    @Override
    public void onStart(GiraffePlayer giraffePlayer) {
        // Starting again, for example after a pause, re-runs the delayed enabling of play and
        // seek.
        postButtomEnable();
        postSeekBarEnable();
    }

    @Override
    public void onTimedText(GiraffePlayer giraffePlayer, IjkTimedText text) {
        L.e(this.getClass().getSimpleName(), "" + text.getText());
    }

    @Override
    public void onLazyLoadProgress(GiraffePlayer giraffePlayer, int progress) {

    }

    @Override
    public void onLazyLoadError(GiraffePlayer giraffePlayer, String message) {
        L.e(this.getClass().getSimpleName(), message);
    }

    @Override
    public boolean onError(GiraffePlayer giraffePlayer, int what, int extra) {
        L.e("onError", "what-->" + what + ",extra-->" + extra);
        return false;
    }

    @Override
    public boolean onInfo(GiraffePlayer giraffePlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onPause(GiraffePlayer giraffePlayer) {

    }

    @Override
    public void onSeekComplete(GiraffePlayer giraffePlayer) {
    }

    @Override
    public void onRelease(GiraffePlayer giraffePlayer) {

    }

    @Override
    public void onCurrentStateChange(int oldState, int newState) {

    }

    @Override
    public void onDisplayModelChange(int oldModel, int newModel) {

    }

    @Override
    public void onTargetStateChange(int oldState, int newState) {

    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_player;
    }

    private void loadingResource() {
        // Chained query: shows the status container, then sets its text to the loading string.
        query.id(R.id.app_video_status).visible().id(R.id.app_video_status_text).text(getResources().getString(R.string.loading_video_play_back));
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }


    @Override
    public void onTitleLeft() {
        backPress();
    }

    private void backPress() {
        // The floating player gets the current position in EXTRA_SEEK_TO so it can continue from
        // there; finish waits 200 ms after the broadcast is sent.
        if (fromFloatPlayer) {
            //is from float player
            sendBroadcast(new Intent("android.intent.action.com.amonyshare.sixbuses.action_show_float_video").putExtra("EXTRA_SEEK_TO", mVideoView.getPlayer().getCurrentPosition()));
            mVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        } else {
            // Opened normally: the floating player is told to resume, and the screen closes at
            // once.
            sendBroadcast(new Intent("android.intent.action.com.amonyshare.sixbuses.action_resume_float_video"));
            finish();
        }
    }

    @Override
    public void onTitleRight(int tag) {
    }
}
