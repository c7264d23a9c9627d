/*
 * Music player screen that drives and mirrors a bound PlayerServicePlus. Views are wired first;
 * the service is then bound, and on connection the screen syncs the mode icon, registers itself as
 * the play list's lifecycle listener, builds the bottom list dialog and restores the last saved
 * track from preferences. Service callbacks for prepare, init, play, pause and reset are moved
 * onto the UI thread to refresh the seek bar, time labels, play button and rotating platter. The
 * seek bar counts seconds and is converted to milliseconds only when seeking. The shared play flag
 * keeps platter start and pause calls paired.
 */
package com.belritra.sixbuses.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.PlatterView;
import com.belritra.sixbuses.custom.ScrollTextView;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.dialog.BottomMusicDialog;
import com.belritra.sixbuses.dialog.LoadingDialog;
import com.belritra.sixbuses.glide.ImageUtils;
import com.belritra.sixbuses.music.player.MusicPlayerList;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.music.player.status.PlayLifeCycle;
import com.belritra.sixbuses.pop.CustomPopTip;
import com.belritra.sixbuses.pop.menu.base.BasePoppuWindow;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.utils.share.ShareUtils;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.log.L;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.gson.GsonUtils;

/**
 * 播放器
 */
public class PlayerActivity extends BaseLinkActivity implements PlayLifeCycle, MusicPlayerList.CacheListener, CustomTitleView.TitleListener {
    private ImageView mFabView;
    private ImageView mRepaetView;
    private ImageView mPreviosView;
    private ImageView mNextView;
    private CustomTextView mTimeView;
    private CustomTextView mDurationView;
    private ScrollTextView mMusicTitle;
    private SeekBar mSeekBar;
    private PlatterView mPlatterView;
    private MusicContent.MusicItem musicItem;
    private BottomMusicDialog bottomMusicDialog;
    private CustomTitleView mHeadLayout;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected, so the transport and
     * seek handlers check it before use.
     */
    private PlayerServicePlus playerService;
    private ServiceConnection mPlayerServiceConnection;
    /**
     * Play-mode code saved under PLAY_MODE, set only by onPlayModeChanged: "0" repeat, "1"
     * shuffle, "2" single.
     */
    private String mode = "";
    /**
     * True once lifePlay has started the platter animation; lifePlay uses it to start the
     * animation and load secondary progress once per playing stretch, and pauseRotate pauses only
     * if it was started.
     */
    private boolean play = false;

    /**
     * Views and listeners are set up before bindPlayerService, because the connection callback
     * immediately writes to the mode icon, title, seek bar and labels.
     */
    @Override
    protected void initEvent(Bundle bundle) {
        super.initEvent(bundle);
        mHeadLayout = findViewById(R.id.title_view);
        mTimeView = findViewById(R.id.time);
        mDurationView = findViewById(R.id.duration);
        mMusicTitle = findViewById(R.id.scroll_text);
        mFabView = findViewById(R.id.fab);
        mRepaetView = findViewById(R.id.repeat);
        mPreviosView = findViewById(R.id.previous);
        mNextView = findViewById(R.id.next);
        mSeekBar = findViewById(R.id.player_sb);
        mPlatterView = findViewById(R.id.iv_plat);

        findViewById(R.id.playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMusicListDialog();
            }
        });

        mRepaetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the service connects, or with an empty play list, mode, previous, next and
                // seek actions do nothing.
                if (playerService == null || playerService.getPlayList().getPlayList().size() == 0) {
                    return;
                }
                playerService.changeMode();
                onPlayModeChanged(playerService.getPlayList().getMode(), true);
            }
        });

        mPreviosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerService == null || playerService.getPlayList().getPlayList().size() == 0) {
                    return;
                }
                playerService.getPlayList().playPrevious();
            }
        });
        mNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerService == null || playerService.getPlayList().getPlayList().size() <= 0) {
                    return;
                }
                playerService.getPlayList().playNext();
            }
        });

        mFabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no service yet or an empty list, the button only shows the player_hint
                // toast.
                if (playerService == null) {
                    CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.player_hint), R.drawable.ic_toast_success);
                    return;
                }

                if (playerService.getPlayList().getPlayList().size() == 0) {
                    CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.player_hint), R.drawable.ic_toast_success);
                    return;
                }

                // If the play list has not started a track, playback begins from the current music
                // of the MusicPlayerList singleton; otherwise the button toggles pause and restart
                // and updates the icon and platter at once instead of waiting for a callback.
                if (!playerService.getPlayList().hasInit()) {
                    // Any exception from starting playback is printed and swallowed, so the screen
                    // stays as it was.
                    try {
                        if (MusicPlayerList.getPlayer().getCurrentMusic() != null) {
                            playerService.playMusic(MusicPlayerList.getPlayer().getCurrentMusic());
                        } else {
                            CustomToast.showToast(PlayerActivity.this, getResources().getString(R.string.player_hint), R.drawable.ic_toast_success);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (playerService.isPlaying()) {
                        playerService.pause();
                        setPlayButtonState(false);
                        mPlatterView.pauseAnimation();
                    } else {
                        playerService.restart();
                        setPlayButtonState(true);
                        mPlatterView.startAnimation();
                    }
                }
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (playerService == null || playerService.getPlayList().getPlayList().size() <= 0) {
                    return;
                }
                // Only drags by the user update the label here; progress set from code in lifePlay
                // already sets the label itself.
                if (fromUser) {
                    mTimeView.setText(DateUtils.formatElapsedTime(seekBar.getProgress()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (playerService == null || playerService.getPlayList().getPlayList().size() <= 0) {
                    return;
                }

                mSeekBar.setProgress(seekBar.getProgress());
                // Releasing the thumb at the very end only shows the play icon; any other point
                // seeks after converting seconds to milliseconds, e.g. progress 95 becomes
                // seekTo(95000).
                if (seekBar.getProgress() == seekBar.getMax()) {
                    mFabView.setImageResource(R.drawable.ic_play);
                } else {
                    playerService.getPlayList().seekTo(seekBar.getProgress() * 1000);
                }
                mTimeView.setText(DateUtils.formatElapsedTime(seekBar.getProgress()));
            }
        });

        mPlatterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // musicItem is set only by initPlay or initPlayMsg, and the cover preview opens
                // only when the item has a media URL.
                if (musicItem != null) {
                    if (TextUtils.isEmpty(musicItem.getMediaUrl())) {
                        return;
                    }
                    IntentHelper.toCoverPreview(PlayerActivity.this, musicItem.getMediaUrl(), musicItem.getCover(), musicItem.getFileId());
                }
            }
        });
        mHeadLayout.setTitleBackgroundColor(getResources().getColor(android.R.color.transparent));
        mHeadLayout.setBackIcon(R.drawable.down_arrow_black2, 0, 0, 0);
        mHeadLayout.setTitleListener(this);
        // Status bar height and padding are applied to the title bar only when showImmersion
        // returns true.
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mHeadLayout.getTitleBar());
        }
        mPlatterView.initAnimation();
        // The inherited dialog field is created here and used only by showLoadingDialog and
        // dimissDialog.
        dialog = new LoadingDialog(PlayerActivity.this, true);

        initAdsAndPro();

        bindPlayerService();

        initUnity();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the connection is kept in a field so
     * onDestroy can unbind it.
     */
    private void bindPlayerService() {
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                playerService = ((PlayerServicePlus.LocalBinder) iBinder).getService();
                // The icon is synced with toast set to false, since this is not a user tap.
                onPlayModeChanged(playerService.getPlayList().getMode(), false);
                // Registers this screen for the PlayLifeCycle callbacks; onDestroy removes it
                // again through MusicPlayerList.
                playerService.getPlayList().setLifeCycle(PlayerActivity.this);
                initBottomMusicDialog(playerService);
                // Restoring from preferences comes after registration, so the saved track shows
                // until lifePrepare or lifeInit replace it with the live one.
                initPlay();
                L.e("onServiceConnected", "onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                playerService = null;
                L.e("onServiceDisconnected", "onServiceDisconnected");
            }
        };

        bindService(new Intent(this, PlayerServicePlus.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void showMusicListDialog() {
        // Tapping again while the list is open does not reopen it. Before the service connects
        // there is no list to show.
        if (bottomMusicDialog != null && !bottomMusicDialog.isShowing()) {
            bottomMusicDialog.showDialog();
        }

    }

    /**
     * The null check means a reconnect of the service reuses the first dialog instead of building
     * a second one.
     */
    private void initBottomMusicDialog(PlayerServicePlus playerService) {
        if(bottomMusicDialog==null){
            bottomMusicDialog = new BottomMusicDialog(this, playerService);
            bottomMusicDialog.init();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_player;
    }


    @Override
    protected boolean immersion() {
        return true;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected void onInitPresenters() {

    }

    /**
     * Does nothing while the screen is finishing or the dialog is already open, so repeated calls
     * show one dialog.
     */
    @Override
    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (dialog.isShowing()) {
            return;
        }
        dialog.showDialog(true);

    }

    @Override
    public void dimissDialog() {
        if (isFinishing()) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onTitleLeft() {

    }

    /**
     * Restores the last track from JSON saved under CURRENT_PLAY. With no saved value the seek bar
     * stays disabled until lifeInit enables it; a parse failure is logged and both labels show
     * 00:00.
     */
    private void initPlay() {
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "CURRENT_PLAY"))) {
            mSeekBar.setEnabled(false);
        } else {
            try {
                String json = SharedPreferencesUtils.getKey(PlayerActivity.this, "CURRENT_PLAY");
                L.e("json", json);
                Object myObject = GsonUtils.jsonToObject(json, MusicContent.MusicItem.class);
                if (myObject instanceof MusicContent.MusicItem) {
                    musicItem = (MusicContent.MusicItem) myObject;
                    mTimeView.setText(DateUtils.formatElapsedTime(musicItem.getCurrentPosition()));
                    mDurationView.setText(musicItem.getDuration());
                    // The maximum comes from the stored duration string through timeString2Int;
                    // lifePlay later replaces it with the duration reported by the player.
                    mSeekBar.setMax(StringUtil.timeString2Int(musicItem.getDuration()));
                    mSeekBar.setProgress(musicItem.getCurrentPosition());
                    mMusicTitle.setText(musicItem.getTitle());
                    loadCover(musicItem);
                    getSecondProgress(musicItem);
                    // The saved-track path sets ic_me_share, while initPlayMsg sets ic_share; both
                    // icons trigger onTitleRight.
                    mHeadLayout.setOperateIcon(0, 0, R.drawable.ic_me_share, 0);
                    showShareTip(mHeadLayout, getResources().getString(R.string.share_the_song));
                }
            } catch (Exception e) {
                e.printStackTrace();
                mTimeView.setText("00:00");
                mDurationView.setText("00:00");
            }
        }
    }

    /**
     * The tip is built inside the delayed task, so the one-element array lets the item listener
     * reach and dismiss the instance created later.
     */
    private void showShareTip(final View parent, final String tip) {
        final CustomPopTip[] customPopTip = new CustomPopTip[1];
        // After 500 ms the tip shows only while PLAYER_SHARE is unset; its dismiss listener sets
        // that key, so the tip appears at most once per install.
        mHeadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(PlayerActivity.this, "PLAYER_SHARE"))) {
                    return;
                }
                customPopTip[0] = new CustomPopTip(PlayerActivity.this, parent);
                customPopTip[0].setBubbleBgColor(getResources().getColor(R.color.color_ffdf25))
                        .setTip(tip)
                        .setTipColor(getResources().getColor(android.R.color.black))
                        .setListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                SharedPreferencesUtils.setKey(PlayerActivity.this, "PLAYER_SHARE", "PLAYER_SHARE");
                            }
                        })
                        .setListener(new BasePoppuWindow.PopItemListener() {
                            @Override
                            public void onPopItemSelect(int position, Object data) {
                                shareMusic();
                                DataTrace.dataTrace(PlayerActivity.this, "player_share_click", null);
                                customPopTip[0].dismiss();
                            }
                        })
                        .showCustomPopTipWithoutTimer(getResources().getDimension(R.dimen.dp10));
            }
        }, 500);

    }

    /**
     * The known cover is shown first. For YouTube media whose cover is not yet the large variant,
     * the maxresdefault sibling is fetched at 240 dp; on success it replaces the item's cover and
     * is saved to the database, so later loads return early at isBigPic.
     */
    private void loadCover(final MusicContent.MusicItem musicItem) {
        ImageUtils.loadImage(this, musicItem.getCover(), true, false, mPlatterView, R.drawable.music_plate);
        if(isBigPic(musicItem.getCover(),musicItem.getMediaUrl())){
            return;
        }
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.music_plate)
                .error(R.drawable.music_plate);
        options.override(PixelUtils.dp2px(PlayerActivity.this, 240), PixelUtils.dp2px(PlayerActivity.this, 240));
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        final String cover = getBigPic(musicItem.getCover(),musicItem.getMediaUrl());
        Glide.with(PlayerActivity.this).asBitmap().load(cover).apply(options).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // This changes the shared item object as well as the stored row; a failed load
                // leaves both with the original cover.
                musicItem.setCover(cover);
                DataBaseManager.Instance(PlayerActivity.this).updateToCoverUrl(musicItem.getFileId(),cover);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }
        });

    }

    /**
     * Empty cover returns "". For YouTube media everything after the last slash is replaced, e.g.
     * "a/b/hq.jpg" becomes "a/b/maxresdefault.jpg"; for other media the cover is returned
     * unchanged.
     */
    public static String getBigPic(String cover, String mediaUrl) {
        if(TextUtils.isEmpty(cover)){
            return "";
        }
        String bigPicUrl = cover;
        if (StringUtil.isPlatform(mediaUrl, "youtube")) {
            bigPicUrl = cover.substring(0, cover.lastIndexOf("/") + 1).concat("maxresdefault.jpg");
        }

        return bigPicUrl;
    }

    /**
     * Any non-YouTube media counts as already large; YouTube counts only when the cover already
     * ends with maxresdefault.jpg, which is the case that loadCover skips.
     */
    public static boolean isBigPic(String cover, String mediaUrl) {
        boolean isBigPic = true;
        if (StringUtil.isPlatform(mediaUrl, "youtube")) {
            if(cover.endsWith("maxresdefault.jpg")){
                return true;
            }else {
                isBigPic = false;
            }
        }
        return isBigPic;
    }

    /**
     * A file present at filePath means the whole track is local, so the secondary bar fills to the
     * full duration; otherwise it starts at 0 and is filled by onCache.
     */
    private void getSecondProgress(MusicContent.MusicItem musicItem) {
        if (musicItem == null) {
            return;
        }
        if (FileUtils.fileExists(musicItem.getFilePath())) {
            mSeekBar.setSecondaryProgress(StringUtil.timeString2Int(musicItem.getDuration()));
        } else {
            mSeekBar.setSecondaryProgress(0);
        }
    }

    /**
     * Unbinds only when bindPlayerService created a connection, and removes the lifecycle listener
     * that was set when the service connected.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
        MusicPlayerList.getPlayer().removeLifeCycle(PlayerActivity.this);
        mPlatterView.destory();
        if (mPlayerServiceConnection != null) {
            unbindService(mPlayerServiceConnection);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is applied right after super.finish so the screen slides out downward.
        overridePendingTransition(R.anim.slide_top_in, R.anim.slide_bottom_out);
    }


    /**
     * The toast flag separates user taps from the silent sync on connect; the mode code is saved
     * to preferences on every call, toast or not.
     */
    public void onPlayModeChanged(MusicPlayerList.Mode mode, boolean toast) {
        switch (mode) {
            case MODE_SINGLE:
                this.mode = "2";
                mRepaetView.setImageResource(R.drawable.ic_play_mode_single);
                if (toast) {
                    CustomToast.showToast(this, getResources().getString(R.string.single), R.drawable.ic_toast_success);
                }
                break;
            case MODE_RANDOM:
                this.mode = "1";
                mRepaetView.setImageResource(R.drawable.ic_play_mode_shuffle);
                if (toast) {
                    CustomToast.showToast(this, getResources().getString(R.string.shuffle), R.drawable.ic_toast_success);
                }
                break;
            case MODE_REPEAT:
                this.mode = "0";
                mRepaetView.setImageResource(R.drawable.ic_play_mode_repeat);
                if (toast) {
                    CustomToast.showToast(this, getResources().getString(R.string.repeat), R.drawable.ic_toast_success);
                }
                break;
        }
        SharedPreferencesUtils.setKey(PlayerActivity.this, "PLAY_MODE", this.mode);
    }

    private void setPlayButtonState(boolean playing) {
        if (mFabView == null) {
            return;
        }
        if (playing) {
            mFabView.setImageResource(R.drawable.ic_pause);
        } else {
            mFabView.setImageResource(R.drawable.ic_play);
        }

    }


    /**
     * Callbacks may arrive off the UI thread, so views are touched only inside runOnUiThread, and
     * not once the screen is finishing.
     */
    @Override
    public void lifePrepare() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    initPlayMsg();
                }
            }
        });

    }

    @Override
    public void lifeInit(int playerId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    initPlayMsg();
                    // Undoes the disable in initPlay for the case where no saved track existed.
                    if (!mSeekBar.isEnabled()) {
                        mSeekBar.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Takes the live track from the play list, replacing any track restored from preferences; the
     * secondary progress is always cleared here and refilled by lifePlay's first tick or by
     * onCache.
     */
    private void initPlayMsg() {
        if (playerService.getPlayList().getCurrentMusic() != null) {
            musicItem = playerService.getPlayList().getCurrentMusic();
            mMusicTitle.setText(musicItem.getTitle());
            mTimeView.setText(DateUtils.formatElapsedTime(musicItem.getCurrentPosition()));
            mDurationView.setText(musicItem.getDuration());
            mSeekBar.setMax(StringUtil.timeString2Int(musicItem.getDuration()));
            mSeekBar.setProgress(musicItem.getCurrentPosition());
            setPlayButtonState(MusicPlayerList.getPlayer().isPlaying());
            loadCover(musicItem);
            mHeadLayout.setOperateIcon(0, 0, R.drawable.ic_share, 0);
        }
        mSeekBar.setSecondaryProgress(0);
    }

    @Override
    public void lifePlay(final int duration, final int currentPosition) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDurationView.setText(DateUtils.formatElapsedTime(duration));
                mTimeView.setText(DateUtils.formatElapsedTime(currentPosition));
                mSeekBar.setMax(duration);
                mSeekBar.setProgress(currentPosition);
                if (!play) {
                    play = true;
                    mPlatterView.startAnimation();
                    getSecondProgress(musicItem);
                }
                setPlayButtonState(true);
            }
        });


    }

    @Override
    public void lifePause() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPlayButtonState(false);
                pauseRotate();
            }
        });
    }


    @Override
    public void lifeError(Exception e) {

    }

    @Override
    public void lifeCancelAll() {

    }

    /**
     * Returns the bar, buffer and time label to zero and stops rotation; the duration label and
     * bar maximum keep their last values.
     */
    @Override
    public void lifeReset() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSeekBar.setProgress(0);
                mSeekBar.setSecondaryProgress(0);
                mTimeView.setText("00:00");
                setPlayButtonState(false);
                pauseRotate();
            }
        });
    }

    /**
     * The flag check keeps pauseAnimation from running twice and lets the next lifePlay start the
     * animation again.
     */
    private void pauseRotate() {
        if (play) {
            play = false;
            mPlatterView.pauseAnimation();
        }
    }

    @Override
    public void onCache(String path, int playerId, int percentsAvailable) {
        if (musicItem != null && musicItem.getFileId() == playerId) {
            mSeekBar.setSecondaryProgress(StringUtil.timeString2Int(musicItem.getDuration()) * percentsAvailable / 100);
        }
    }


    /**
     * The right title icon is the share icon set in initPlay or initPlayMsg.
     */
    @Override
    public void onTitleRight(int type) {
        shareMusic();
    }

    /**
     * Does nothing without a track; otherwise the text combines the title, media URL, app name and
     * download link string and goes to ShareUtils.shareText.
     */
    public void shareMusic() {
        if (musicItem == null) {
            return;
        }
        ShareUtils.shareText(PlayerActivity.this, "Share", "❤Listen to " + musicItem.getTitle() + "(" + musicItem.getMediaUrl() + ") and try \uD83D\uDC4D" + getResources().getString(R.string.app_name) + " Video downloader \uD83D\uDC4Dfor free!\n👉Download APK: " + getResources().getString(R.string.share_download_link), 123);
    }
}
