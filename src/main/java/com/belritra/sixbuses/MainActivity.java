/*
 * Hosts the app's home screen: a bottom bar of three tabs (Discover, Library, Me) over a
 * MidLayoutViewPlus that holds the pages, plus the welcome and guide screens. Startup runs in
 * stages: initEvent sets up receivers, tabs and cached user data and asks for permissions, and
 * once storage access is granted, from hasPermission, onPermissionGranted or onActivityResult,
 * permissionGrantedInit2 sets up the app's subsystems, binds the player and download services once
 * through initConfig, and prepares the python resources passed to LinkMobileUtil. The bound
 * PlayerServicePlus is shared with the middle view and read by the screen receiver to open
 * LockActivity while music plays. Links broadcast to the sniffer receiver open
 * SniffFragmentDialog, which sends list links to SearchResultActivity and stores single links as
 * sniff downloads, subject to the download limit for non-pro users. Event-bus codes received in
 * onMessageEvent drive refreshes of the middle view.
 */
package com.belritra.sixbuses;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belritra.filemanager.folders.FolderActivity;
import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.sixbuses.business.DownloadLimit;
import com.belritra.sixbuses.business.SevenDayLimit;
import com.belritra.sixbuses.business.SpeedUp;
import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.custom.TabIndicatorView;
import com.belritra.sixbuses.custom.slpash.SplashView;
import com.belritra.sixbuses.dialog.DownloadLimitProDialog;
import com.belritra.sixbuses.dialog.SniffFragmentDialog;
import com.belritra.sixbuses.dialog.SniffPlayListDialog;
import com.belritra.sixbuses.download.FileDownloadManager;
import com.belritra.sixbuses.download.FileDownloadManagerService;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.entity.user.UserEntity;
import com.belritra.sixbuses.music.MusicContent;
import com.belritra.sixbuses.music.lock.LockActivity;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.picasso.PicassoUtils;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.utils.SoundCloudListUtils;
import com.belritra.sixbuses.utils.TikTokChannelPlaylistUtil;
import com.belritra.sixbuses.utils.VimeoUtils;
import com.belritra.sixbuses.utils.YouTubeChannelPlaylistUtil;
import com.belritra.sixbuses.video.VideoPlayerDemoActivity;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.belritra.sixbuses.view.search.online.SearchResultActivity;
import com.belritra.sixbuses.web.LinkWebView;
import com.belritra.sixbuses.web.LinkWebviewLayout;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.log.L;
import com.kcode.lib.net.DownLoadService;
import com.kcode.lib.net.receiver.NetConnetcedReceiver;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.ColorHelper;
import com.kcode.lib.utils.DateTimeUtils;
import com.kcode.lib.utils.PackageUtils;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.gson.GsonUtils;
import com.kcode.lib.utils.permission.PermissionUtils;
import com.yolanda.nohttp.PosterHandler;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MainActivity extends BaseLinkActivity implements DataBaseManager.PlaylistListener,
    SplashView.SplashListener, PermissionUtils.PermissionGrant, PlayerServicePlus.PlayMusicChangeListener {

    /**
     * Set to the current activity in initEvent and returned by Instance(), so it is null until the
     * first initEvent runs.
     */
    private static MainActivity sMainActity;
    private static String[] PERMISSIONS_STORAGE = {
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_PHONE_STATE"
    };
    private static int REQUEST_PERMISSION_CODE = 1;

    @ViewInject(R.id.ll_bottom)
    private LinearLayout mLBottom;

    @ViewInject(R.id.view_line)
    private View mLine;

    @ViewInject(R.id.mid_layout_vew)
    private MidLayoutViewPlus mMidView;

    @ViewInject(R.id.web_view)
    private LinkWebviewLayout mGaWebView;

    /**
     * The three tab indicators are matched by view id in doPageSwitch, so each must keep its own
     * layout id.
     */
    @ViewInject(R.id.tab_discover)
    private TabIndicatorView mTabDiscover;
    @ViewInject(R.id.tab_library)
    private TabIndicatorView mTabLibrary;
    @ViewInject(R.id.tab_me)
    private TabIndicatorView mTabMe;

    /**
     * Guide pager shown on first use and reused by the two how-to guides; mRlSplash below is the
     * welcome frame that postSplash hides.
     */
    @ViewInject(R.id.guide_view)
    private SplashView mSlashView;
    @ViewInject(R.id.rl_welcome)
    private FrameLayout mRlSplash;

    /**
     * Set true in onServiceConnected and returned by later bindService calls; it is not reset on
     * disconnect.
     */
    private boolean mIsPlayserviceConnected = false;
    /**
     * Both keyguard fields are filled on screen-on while music plays and the lock is released and
     * cleared on screen-off.
     */
    private KeyguardManager mKeyguardManager = null;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;
    /**
     * true.不需要重新启动各类服务
     */
    private boolean init = false;

    /**
     * The three connections are created together in bindService; unBindService unbinds whichever
     * are non-null.
     */
    private ServiceConnection mPlayerServiceConnection;
    private ServiceConnection mFileDownloadConnection;
    private ServiceConnection mDownloadConnection;
    /**
     * Service references are set in onServiceConnected and set back to null in
     * onServiceDisconnected, so callers must allow null.
     */
    private FileDownloadManagerService fileDownloadService;
    private DownLoadService downloadService;

    /**
     * Null until the player connection completes; mReceiver returns early and onNewPlaylistItem
     * calls it directly, so playback requests need the bind to have finished.
     */
    private PlayerServicePlus playerService;
    /**
     * Created once in registorReceiver, then reused for every registration.
     */
    private NetConnetcedReceiver connetcedReceiver;

    /**
     * The playlist dialog is kept so onDestroy can dismiss it; dialogFragment is replaced each
     * time showSnifferDialog runs.
     */
    private SniffPlayListDialog sniffPlayListDialog;
    private SniffFragmentDialog dialogFragment;

    /**
     * True once python resources are in place; resourceDownloadSuccess checks it so getYoutubeDl
     * runs only for the first successful download after it was false.
     */
    private boolean  pythonLoaded;

    /**
     * 亮屏或锁屏时，正在播放则打开锁屏播放页
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Screen events that arrive before the player service connects are ignored.
            if (playerService == null) {
                return;
            }
            // Only while music is playing: disables the keyguard and opens LockActivity; the
            // keyguard is enabled again when the screen goes off. The top-activity check stops a
            // second LockActivity from stacking on repeated screen events.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (playerService.isPlaying()) {
                    mKeyguardManager = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE));
                    mKeyguardLock = mKeyguardManager.newKeyguardLock("");
                    mKeyguardLock.disableKeyguard();
                }
                if (playerService.isPlaying() && !PackageUtils.getTopAct(MainActivity.this).equals(LockActivity.class.getName())) {
                    startActivity(new Intent(MainActivity.this, LockActivity.class));
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // 锁屏
                if (mKeyguardLock != null) {
                    mKeyguardLock.reenableKeyguard();
                    mKeyguardLock = null;
                }
                if (playerService.isPlaying() && !PackageUtils.getTopAct(MainActivity.this).equals(LockActivity.class.getName())) {
                    startActivity(new Intent(MainActivity.this, LockActivity.class));
                }
            }
        }
    };

    /**
     * Reacts only to the show-sniffer action and reads the link from its string extra.
     */
    private BroadcastReceiver snifferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.amoysharebuses.ACTION_SHOW_SNIFFER".equals(intent.getAction())) {
                String url = intent.getStringExtra("amoysharebuses_extra_url");
                // An empty or missing link is dropped.
                if (TextUtils.isEmpty(url)){
                    return;
                }
                // Showing a DialogFragment after the state is saved makes the fragment transaction
                // throw, so the link is kept in pendingUrl and shown later from onResume.
                if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
                    showSnifferDialog(url);
                } else {
                    Log.d("BroadcastReceiver", "Activity state is saved, storing URL for later");
                    pendingUrl = url;
                }
            }
        }
    };
    /**
     * Written by snifferReceiver when the dialog cannot be shown and cleared in onResume once it
     * is shown.
     */
    private String pendingUrl;
    /**
     * One-shot flag for event 6004: after it is set, later 6004 events no longer start the pending
     * download.
     */
    public boolean isNotifyItemLogin = false;


    /**
     * The overrides below give the base activity its layout, an empty presenter list and two fixed
     * flags; their effect lives in BaseLinkActivity.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected void onInitPresenters() {
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    /**
     * Order matters: the static instance, splash listener, receivers and tabs are set before any
     * permission request, and the cached user data is restored before the permission steps that
     * lead to permissionGrantedInit2.
     */
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        sMainActity = this;
        ImageView iv_slogan = findViewById(R.id.iv_slogan);
        mSlashView.setListener(this);
        registorReceiver();
        initTab();

        showImmersion();
        PicassoUtils.loadResImage(this,R.drawable.splash_img1,iv_slogan);
        initUserInfo();

        // The overlay and notification requests do not gate startup; only the storage check below
        // does.
        hasWindowPermission();

        hasNotificationPermission();
        // 申请存储文件访问权限
        if (!hasPermission()){return;}
        // Reached only when hasPermission already ran permissionGrantedInit2; otherwise postSplash
        // runs later from onPermissionGranted or onActivityResult.
        postSplash();
    }

    /**
     * From Android 13 the notification permission is requested at runtime; the callback does
     * nothing, so a denial does not block startup.
     */
    private void hasNotificationPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String per = "android.permission.POST_NOTIFICATIONS";
            XXPermissions.with(this)
            .permission(per)
            .request(new OnPermissionCallback() {

                @Override
                public void onGranted(List<String> permissions, boolean all) {

                }
            });
        }
    }

    /**
     * After 1500 ms the welcome frame is hidden. The guide view stays only while the first-use
     * flag is true.
     */
    private void postSplash() {
        // The 1500 ms delay keeps the welcome frame visible for that time after startup or after
        // permission is granted.
        PosterHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRlSplash.setVisibility(View.GONE);
                mSlashView.setFirst(SharedPreferencesUtils.getIsFirstUse(MainActivity.this));
                if(!SharedPreferencesUtils.getIsFirstUse(MainActivity.this)){
                    mSlashView.setVisibility(View.GONE);
                }
            }
        },1500);
    }


    /**
     * Leaves the library view alone when it shows. The show-view switch and transparent title
     * background are applied 100 ms after switch2Library.
     */
    private void siwtchToLibraryView2(){
        // The early return stops switch2Library and the delayed view switch from running again
        // when the library page already shows.
        if (mMidView.getCurrentView() == MidLayoutViewPlus.fLibrary_view) {
            return;
        }
        mMidView.switch2Library();
        mMidView.postDelayed(new Runnable() {
            @Override public void run() {

                mMidView.switchShowView(MidLayoutViewPlus.fLibrary_view);
                mMidView.setPlayerTitleBg(android.R.color.transparent);
            }
        },100);


    }


    /**
     * mReceiver and the network receiver are unregistered in onDestroy. The network receiver
     * instance is created once and reused.
     */
    private void registorReceiver() {
        // Screen on and off events feed mReceiver, which may start LockActivity.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);
        if (connetcedReceiver == null) {
            connetcedReceiver = new NetConnetcedReceiver();
        }
        IntentFilter netConnetcedFilter = new IntentFilter();
        // Connectivity changes and the user-present event both reach the network receiver.
        netConnetcedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netConnetcedFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(connetcedReceiver, netConnetcedFilter);
    }

    /**
     * Called only through initConfig, so it runs once per activity while the init flag is set.
     */
    private void initLibrary() {
        LinkMobileUtil.get().initTimer();
        if (null != this.mMidView) {
            this.mMidView.appReload();
        }
        // The version check and 7-day download setup wait 1 s after start.
        getBaseHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                init7DayDownload();
                checkUpdate(getResources().getString(R.string.app_update_url), true);
            }
        }, 1000L);

        // Each default key is written only when absent, so a value already stored is never
        // overwritten here.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "AUTO_POP_PARSE"))) {
            SharedPreferencesUtils.setKey(this, "AUTO_POP_PARSE", "AUTO_POP_PARSE");
        }

        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "DOWNLOAD_NOTIFY"))) {
            SharedPreferencesUtils.setKey(this, "DOWNLOAD_NOTIFY", "DOWNLOAD_NOTIFY");
        }
    }


    /**
     * Restores the logged-in user from the JSON under USER_INFO and the GUID into the application
     * object; empty keys are skipped, leaving the application values unset.
     */
    private void initUserInfo() {
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "USER_INFO"))) {
            UserEntity userEntity = GsonUtils
                .jsonToObject(SharedPreferencesUtils.getKey(this, "USER_INFO"),UserEntity.class);
            LinkApplication.getApplication().setUserInfo(userEntity);
        }

        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "GUID"))) {
            String guid = SharedPreferencesUtils.getKey(this, "GUID");
            LinkApplication.getApplication().setGuid(guid);
        }
    }


    /**
     * Runs on every return to the screen: reloads the middle view unless the first-use guide is
     * still pending, handles the user request flag, shows a deferred sniff link and updates the
     * download task list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!SharedPreferencesUtils.getIsFirstUse(this)){
            if (null != this.mMidView) {
                this.mMidView.appReload();
            }
        }

        // When the request flag is clear the user is fetched by GUID; otherwise the flag is set
        // again. Event 10020 clears it.
        if (!isRequestUser()) {
            getUserInfoByGuid();
        } else {
            setRequestUser(true);
        }

        // A deferred link is shown only when the clipboard holds text, and pendingUrl is cleared
        // right after so it is shown once.
        if (null != this.pendingUrl && !TextUtils.isEmpty(this.getClipboardText())) {
            this.showSnifferDialog(this.pendingUrl);
            this.pendingUrl = null;
        }

        if (this.mMidView != null) {
            this.mMidView.updateDownloadTask();
        }

    }

    /**
     * Returns the text of the first clipboard item, or an empty string when there is no clip, no
     * item or no text; it never returns null.
     */
    private String getClipboardText() {
        ClipboardManager clipboardManager = (ClipboardManager)this.getSystemService(CLIPBOARD_SERVICE);
        String text = "";
        if (null != clipboardManager && clipboardManager.hasPrimaryClip()) {
            ClipData clip = clipboardManager.getPrimaryClip();
            if (null != clip && clip.getItemCount() > 0) {
                CharSequence desc = clip.getItemAt(0).getText();
                if (null != desc) {
                    text = desc.toString();
                }
            }
        }

        return text;
    }



    /**
     * Dispatches event-bus codes to the middle view; codes not listed fall through to the default
     * and do nothing here.
     */
    @Override
    public void onMessageEvent(EventBase event) {
        super.onMessageEvent(event);
        switch (event.getCode()) {
            case 6004:
                // Code 6004 starts the pending download from the downloads view only the first
                // time, because isNotifyItemLogin stays true afterwards.
                if (mMidView != null && !isNotifyItemLogin) {
                    isNotifyItemLogin = true;
                    mMidView.getLibraryView().getDownloadsView().itemLoginStartDownLoad();
                }
                break;
            case 10003:
                if (mMidView != null) {mMidView.refreshStatus(playerService);}
                break;
            case 10004:
                if (mMidView != null) {mMidView.onLastMusicDelete();}
                break;
            // Code 5001 refreshes the Me page with true, requests the remove-ad login state and
            // refreshes the library.
            case 5001:
                mMidView.refreshMe(true);
                getRemoveAdLogin();
                mMidView.refreshAllLibrary();
                break;
            case 10005:
                if (mMidView != null) mMidView.refreshAllLibrary();
                break;
            case 10006:
                if (mMidView != null) mMidView.refreshPlaylistCache();
                break;
            case 10020:
                setRequestUser(false);
                break;
            // Code 10021 switches to the Me tab after 500 ms, passing mTabMe so change2User
            // selects it by id.
            case 10021:
                if (mMidView != null) mMidView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        change2User(mTabMe);
                    }
                }, 500);
                break;
            case 40005:
                this.mMidView.logout();
                this.mMidView.refreshAllLibrary();
                break;
            case 20026:
                this.mMidView.updateSpeedUp();
                break;
            // Code 30003 selects the Discover tab, shows the Discover page and hides every present
            // view.
            case 30003:
                doPageSwitch(R.id.tab_discover);
                this.mMidView.switchShowView(MidLayoutViewPlus.fDiscover_view);
                mMidView.hideAllPresent();
                break;
            case 10008:
                // The event data must be a LibraryFileItem, or the cast throws.
                LibraryFileItem item = (LibraryFileItem) event.getData();
                this.mMidView.playFile(item);
                break;
            // Code 40002 hides banners, closes the remove-ad and exit dialogs, refreshes the
            // library and turns speed-up on for all items.
            case 40002:
                this.mMidView.hideAllBanner();
                dimissRemoveAdDialog();
                dimissExitDialog();
                this.mMidView.refreshAllLibrary();
                SpeedUp.getInstance().allSpeedUp(true);
                break;
            case 40003:
                mMidView.refreshMe(false);
                break;
            default:break;
        }

    }

    /**
     * Shows the same count on the library tab badge and in the middle view, then updates the
     * paused state of downloads.
     */
    @Override
    protected void showDownloadNum(int num) {
        super.showDownloadNum(num);
        this.mTabLibrary.setTabUnreadCount(num);
        this.mMidView.showUnReadMsg(num);
        this.mMidView.getLibraryView().updateDownloadPauseState();
    }


    /**
     * setIntent makes later getIntent calls return this intent; the keyword, possibly null, goes
     * to the sniffer, and the notification extra opens the library.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        final String keyword = getIntent().getStringExtra("EXTRA_KEYWORD");
        mMidView.sniffer(keyword);
        if (!TextUtils.isEmpty(intent.getStringExtra("com.belritra.sixbuses.download.notificaion.To.finish"))) {toLibrary();}
    }

    /**
     * Services are unbound and LinkMobileUtil tasks stopped before the receivers and listeners are
     * removed, and the app process is killed before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        this.unBindService();
        LinkMobileUtil.get().terminationAll();
        this.unregisterReceiver(mReceiver);
        this.unregisterReceiver(connetcedReceiver);
        this.mMidView.removeSevenListener();
        this.mMidView.removeSpeedUpListener();
        PackageUtils.killAppProcess(this);
        super.onDestroy();
        this.unregisterReceiver(this.snifferReceiver);
        if (this.sniffPlayListDialog != null) {
            this.sniffPlayListDialog.dismiss();
            this.sniffPlayListDialog = null;
        }
    }

    /**
     * mMessageConnection and mFloatConnection are inherited fields; each connection is unbound
     * only if it was created, and the download manager is released last.
     */
    private void unBindService() {
        if (this.mPlayerServiceConnection != null) {
            this.unbindService(this.mPlayerServiceConnection);
        }
        if (this.mMessageConnection != null) {
            this.unbindService(this.mMessageConnection);
        }
        if (this.mFileDownloadConnection != null) {
            this.unbindService(this.mFileDownloadConnection);
        }
        if (this.mDownloadConnection != null) {
            this.unbindService(this.mDownloadConnection);
        }

        if (this.mFloatConnection != null) {
            this.unbindService(this.mFloatConnection);
        }
        FileDownloadManager.releaseManager();

    }

    public static MainActivity Instance() {
        return sMainActity;
    }

    /**
     * Trims the path to its folder, keeping the trailing slash: "/sdcard/Music/a.mp3" becomes
     * "/sdcard/Music/"; a path with no slash is passed unchanged.
     */
    public void openFileFolder(String filePath) {
        int index = filePath.lastIndexOf('/');
        if (index != -1) {
            filePath = filePath.substring(0, index + 1);
        }

        Intent intent = new Intent(this, FolderActivity.class);
        intent.putExtra("directory", filePath);
        this.startActivity(intent);
    }

    /**
     * The seek position is passed under the EXTRA_ID key and the page URL under EXTRA_URL.
     */
    public void playVideoPath(String filePath, String videoName, String href, int seekPos) {
        Intent playerDemoActivity = new Intent(this, VideoPlayerDemoActivity.class);
        playerDemoActivity.putExtra("filepath", filePath);
        playerDemoActivity.putExtra("videoName", videoName);
        playerDemoActivity.putExtra("EXTRA_URL", href);
        playerDemoActivity.putExtra("EXTRA_ID", seekPos);

        this.startActivity(playerDemoActivity);
        DataTrace.dataTrace(getApplicationContext(), "play_video_key", null);
    }

    /**
     * Adds the file to the music playlist in the database and passes this activity as the
     * PlaylistListener.
     */
    public void playAudio(String filePath) {
        DataBaseManager.Instance(this).addToMusicPlaylist(filePath, this);
    }

    /**
     * Copies the playlist row into a MusicItem, with an empty string for one field, and hands it
     * to the player; playerService must already be connected.
     */
    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean isPlay) {
        MusicContent.MusicItem music = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl,
            item.mShowname, "", item.mDuration, item.getAbsolutePath(),
            item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState,
            item.mDate, item.mLive);
        this.playerService.addMusic(music, isPlay);
    }

    /**
     * The other PlaylistListener callbacks take no action in this activity.
     */
    @Override
    public void onMultiPlaylist(List<LibraryFileItem> fileItems, int playIndex) {
    }

    @Override
    public void onRemovePlaylistItem(int playlistId, boolean playNext) {
    }

    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> items) {
    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem next) {
    }

    @Override
    public void onPlaylistMultiRemove(List audios) {
    }

    /**
     * Builds one argument string for checkYoutubedlUpdate, with parts joined by a double-quote
     * character.
     */
    public void getYoutubeDl() {
        // Reduced build: the zip is expected next to the cached cacert.pem, giving two parts:
        // localDir"<cacert parent>/python3.zip.
        if (LinkApplication.getApplication().isReduce()) {
            File zipFile = FileUtils.getAssetsCacheFile(this, "cacert.pem");
            L.e("reduce", LocalFolderUpgrade.Instance().getLocalDir() + '\"' + zipFile.getParent() + File.separator + "python3.zip");
            LinkMobileUtil.get()
                    .checkYoutubedlUpdate(LocalFolderUpgrade.Instance().getLocalDir() + '\"' + zipFile.getParent() + File.separator + "python3.zip");
        } else {
            // Full build: python3.zip and cacert.pem are copied out of assets off the UI thread,
            // then three parts are passed: localDir"<zip path>"pyDir.
            new AsyncTask<Void, Void, String>() {
                @Override protected String doInBackground(Void... voids) {
                    String path = FileUtils.getAssetsCacheFile(MainActivity.this, "python3.zip").getAbsolutePath();

                    FileUtils.getAssetsCacheFile(MainActivity.this, "cacert.pem");
                    return path;
                }

                @Override
                protected void onPostExecute(String path) {
                    super.onPostExecute(path);
                    L.e("checkYoutubedlUpdate", LocalFolderUpgrade.Instance().getPyLocalDir() + '\"' + path + '\"' + LocalFolderUpgrade.Instance().getLocalDir());
                    LinkMobileUtil.get().checkYoutubedlUpdate(LocalFolderUpgrade.Instance().getLocalDir() + '\"' + path + '\"'
                            + LocalFolderUpgrade.Instance().getPyLocalDir());
                }
            }.execute();
        }

    }

    /**
     * Both guides reuse the splash view with four pages each and make it visible over the current
     * page.
     */
    public void showHow2DownloadGuard() {
        this.mSlashView.setRes(new int[]{R.drawable.guard_download_1, R.drawable.guard_download_2,
            R.drawable.guard_download_3, R.drawable.guard_download_4}, false);
        this.mSlashView.setVisibility(View.VISIBLE);
    }

    public void showHow2SitesGuard() {
        this.mSlashView.setRes(new int[]{R.drawable.guard_site_1, R.drawable.guard_site_2,
            R.drawable.guard_site_3, R.drawable.guard_site_4}, false);
        this.mSlashView.setVisibility(View.VISIBLE);
    }


    /**
     * Binds the player, file download and download services with BIND_AUTO_CREATE; binding is
     * asynchronous, so the first call returns false and later calls return the player connection
     * state.
     */
    private boolean bindService() {
        if (mPlayerServiceConnection != null) {
            return this.mIsPlayserviceConnected;
        }
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mIsPlayserviceConnected = true;
                // The service is first handed to the middle view and then gets this activity as
                // its track listener; the disconnect handler undoes both.
                playerService = ((PlayerServicePlus.LocalBinder) service).getService();
                mMidView.initPlayer(playerService);
                playerService.setListener(MainActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mMidView.removePlaylistener();
                playerService.removeListener(MainActivity.this);
                playerService = null;

            }
        };
        Intent intent = new Intent(this, PlayerServicePlus.class);
        bindService(intent, mPlayerServiceConnection, BIND_AUTO_CREATE);

        this.mFileDownloadConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The file download service is stored before the middle view is told to bind to
                // it.
                FileDownloadManagerService.LocalBinder fileDownloadBinder = (FileDownloadManagerService.LocalBinder) service;
                fileDownloadService = fileDownloadBinder.getService();
                mMidView.bindDownloadService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mMidView.removeDownloadService();
                fileDownloadService = null;
            }
        };

        Intent fileDownloadIntent = new Intent(MainActivity.this, FileDownloadManagerService.class);
        MainActivity.this.bindService(fileDownloadIntent, mFileDownloadConnection, BIND_AUTO_CREATE);

        this.mDownloadConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder binder) {
                DownLoadService.DownLoadBinder b = (DownLoadService.DownLoadBinder) binder;
                downloadService = b.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                downloadService = null;
            }
        };

        Intent downloadIntent = new Intent(MainActivity.this, DownLoadService.class);
        MainActivity.this.bindService(downloadIntent, this.mDownloadConnection, BIND_AUTO_CREATE);

        return false;
    }

    @Override
    public void onBackPressed() {
        // While the first-use guide shows, back goes to the middle view's press-again check and
        // otherwise finishes the activity.
        if (SharedPreferencesUtils.getIsFirstUse(this) && mSlashView.getVisibility() == View.VISIBLE) {
            if (mMidView.pressAgain()) {return;}
            finish();
            return;
        }
        // Otherwise the middle view may consume back; if it does not, the process exits.
        if (mMidView.onBackPressed()) {return;}
        System.exit(0);
        moveTaskToBack(true);
    }

    /**
     * Track changes refresh the play status unless the activity is finishing.
     */
    @Override
    public void onCurrentPlayMusicChanged(Object source, int position) {
        if (!this.isFinishing()) {
            if (null != this.mMidView) {
                this.mMidView.refreshStatus(playerService);
            }
        }
    }

    @Override
    public void onClearAllPlayMusic() {
        if (null != this.mMidView) {
            this.mMidView.clearPlay();
        }
    }

    /**
     * Passes the ad type to the middle view's advertise counter after the base handling.
     */
    @Override
    protected void onLibraryAdvOpen(String advType) {
        super.onLibraryAdvOpen(advType);
        this.mMidView.addAdvertiseCound(this, advType);
    }

    /**
     * 关闭引导页，展示主页面
     */
    @Override
    public void onLastSplash() {
        // Only at the end of the first-use guide are the 7-day download setup and version check
        // scheduled here; the flag is then cleared, so onResume reloads the middle view from now
        // on.
        if (SharedPreferencesUtils.getIsFirstUse(this)) {
            getBaseHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    init7DayDownload();
                    checkUpdate(getResources().getString(R.string.app_update_url), true);
                }
            }, 1000L);
        }
        SharedPreferencesUtils.setIsFirstUse(this, false);
        mSlashView.setVisibility(View.GONE);
    }

    @Override
    protected void dialogToBuy(String type) {
        super.dialogToBuy(type);
        this.mMidView.closeAppDialogToBuy(type);
    }

    /**
     * Hides or shows the bottom bar and its divider at once, with no animation.
     */
    private void hideBottom(boolean hide) {
        if (hide) {
            this.mLBottom.setVisibility(View.GONE);
            this.mLine.setVisibility(View.GONE);
        } else {
            this.mLBottom.setVisibility(View.VISIBLE);
            this.mLine.setVisibility(View.VISIBLE);
        }
    }

/*
 * 以滑动动画隐藏或显示底部tab
 * */

    public void hideBottomSlide(boolean hide) {
        // Each branch acts only when the bar is in the opposite state, so repeated calls do not
        // replay the 100 ms slide; hiding moves the bar down by its own height and calls
        // dark(false), showing reverses both.
        if (hide) {
            if (mLBottom.getVisibility() == View.VISIBLE) {
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setDuration(100);
                mLBottom.startAnimation(animation);
                this.mLBottom.setVisibility(View.GONE);
                this.mLine.setVisibility(View.GONE);
                mMidView.dark(false);
            }
        } else {
            if (mLBottom.getVisibility() == View.GONE) {
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setDuration(100);
                mLBottom.startAnimation(animation);
                this.mLBottom.setVisibility(View.VISIBLE);
                this.mLine.setVisibility(View.VISIBLE);
                mMidView.dark(true);
            }
        }
    }

    /**
     * PermissionUtils maps the result to onPermissionGranted or onPermissionNotGranted on this
     * activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, this);
    }


    /**
     * Code 10 with RESULT_OK binds the message service, and code 122 shows the coupon dialog
     * whatever the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.e("onActivityResult",requestCode+","+resultCode);
        if (requestCode == 10 && resultCode == RESULT_OK) {
            bindMessageService();
        }

        if (requestCode == 122) {
            showCouponDialog();
        }

        // Code 9 is the return from the all-files access screen: if granted and setup has not run,
        // the splash and setup start; if not, the screen is asked for again.
        if(requestCode == 9){
            if(PermissionUtils.hasManageExternalStorage(this)){
                if(!init){
                    postSplash();
                    permissionGrantedInit2();
                }
            }else{
                showManageStorage();
            }
        }
    }

    /**
     * 申请存储权限成功，进入首页
     */
    @Override
    public void onPermissionGranted(int key) {
        // Key 8 matches the request code used in hasPermission.
        if(key==8){
            postSplash();
            permissionGrantedInit2();
        }

    }

    /**
     * Denying storage access closes the activity.
     */
    @Override
    public void onPermissionNotGranted() {
        finish();
    }

    /**
     * The first successful resource download after pythonLoaded was false starts getYoutubeDl and
     * sets the flag.
     */
    @Override
    protected void resourceDownloadSuccess(String filePath) {
        super.resourceDownloadSuccess(filePath);
        if(!pythonLoaded){
            getYoutubeDl();
            pythonLoaded=true;
        }
    }

    /**
     * Needs storage access, since it sets the local save directory and image cache; the order
     * below is kept, with counters and limits set up before the middle view loads its home data.
     */
    private void permissionGrantedInit2(){
        DataTrace.init(this);
        LocalFolderUpgrade.Instance().init(this);

        LibraryFileItem.resetLocalSaveDir(this, getString(R.string.save_dir));
        LinkApplication.getApplication().loadImageCache(this);

        DownloadLimit.getInstance().initDownloadLimit();
        SpeedUp.getInstance().initSpeedUp();

        this.mMidView.setActivity(this);
        this.mMidView.loadHomeData();

        Intent intent = getIntent();
        final String message = intent.getStringExtra("com.belritra.sixbuses.download.notificaion.To.finish");
        // The notification extra on the launching intent opens the library tab.
        if (!TextUtils.isEmpty(message)) {toLibrary();}
        SevenDayLimit.getInstance().initSevenDay();
        getDownloadCount();

        initAdsAndPro();
        initConfig();

        // 初始化unity
        initUnity();

        // Full builds copy python from assets; reduced builds check the local config files,
        // download resources when they are missing or the python3.zip script step fails, and
        // otherwise call getYoutubeDl.
        if(!LinkApplication.getApplication().isReduce()){
            getYoutubeDl();
        }else{
            pythonLoaded=LocalFolderUpgrade.Instance().initConfigFiles();
            if(!pythonLoaded){
                startDownloadResource();
            }else{
                if(!LocalFolderUpgrade.Instance().pyScript(this,"python3.zip")){
                    startDownloadResource();
                }
                getYoutubeDl();
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.amoysharebuses.ACTION_SHOW_SNIFFER");
        // From Android 13 the receiver is registered as not exported, so it only gets broadcasts
        // sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(snifferReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(snifferReceiver, filter);
        }
    }

    /**
     * The init flag makes service binding and library setup run only once, even if permission
     * callbacks call this again.
     */
    private void initConfig() {
        if (!this.init) {
            bindService();
            initLibrary();
            this.init = true;
        }
    }


    /**
     * Returns true only when permissionGrantedInit2 ran during this call. On Android 11 and later
     * it needs all-files access, otherwise it opens that settings screen and returns false.
     */
    public boolean hasPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(PermissionUtils.isAndroid11()){
                if(!PermissionUtils.hasManageExternalStorage(this)){
                    showManageStorage();
                    return false;
                }
                permissionGrantedInit2();
                return true;
            }

            // If showRequestPermission returns true, the write permission is requested with code 8
            // and false is returned; if it returns false, setup runs now. Below Android M setup
            // always runs now.
            boolean hasPermis = PermissionUtils.showRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasPermis){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
                }
            if (!hasPermis){
                permissionGrantedInit2();
            }
            return !hasPermis;
        }else{
            permissionGrantedInit2();
            return true;
        }
    }


    /**
     * Colors come from theme attributes; Discover uses a 23dp icon and the others 22dp, and
     * Discover starts selected.
     */
    public void initTab() {
        int select_color = ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.home_tab_select_color);
        int unselect_color = ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.home_tab_unselect_color);
        mTabDiscover.setTabIcon(R.drawable.ic_tab_discover);
        mTabDiscover.setTabTitle(getResources().getString(R.string.title_discover));
        mTabDiscover.setColor(unselect_color,select_color);
        mTabDiscover.setIconSize((int)getResources().getDimension(R.dimen.dp23));
        mTabLibrary.setTabIcon(R.drawable.ic_tab_library);
        mTabLibrary.setTabTitle(getResources().getString(R.string.title_library));
        mTabLibrary.setColor(unselect_color,select_color);
        mTabLibrary.setIconSize((int)getResources().getDimension(R.dimen.dp22));
        mTabMe.setTabIcon(R.drawable.ic_tab_me);
        mTabMe.setTabTitle(getResources().getString(R.string.title_me));
        mTabMe.setColor(unselect_color,select_color);
        mTabMe.setIconSize((int)getResources().getDimension(R.dimen.dp22));
        mTabDiscover.selected(true);
        mTabLibrary.selected(false);
        mTabMe.selected(false);
    }

    /**
     * 红点提示
     */
    private void getDownloadCount() {
        // Counts library items downloading for the badge. Failures are only logged and leave the
        // badge unchanged.
        try {
            int count = DataBaseManager.Instance(this).countLibraryItem(DataBaseManager.STATE_DOWNLOADING);
            this.mTabLibrary.setTabUnreadCount(count);
            this.mMidView.showUnReadMsg(count);
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Loads ga_url into the hidden web view; a gaFirstInstall event from the page gets "none" on
     * reduced builds and "full" otherwise, and a reload loads the same URL.
     */
    private void initGA() {
        String url = getResources().getString(R.string.ga_url);
        mGaWebView.init(this);
        mGaWebView.setListener(new LinkWebView.JsNotifyListener() {
            @Override
            public void onWebJsNotify(String eventName, String json, LinkWebView webview) {
                if (eventName.compareTo("gaFirstInstall") == 0) {
                    String script = "window.gaFirstInstall(\"" +
                        (LinkApplication.getApplication().isReduce() ? "none" : "full") + "\")";
                    L.e("GA", script);
                    mGaWebView.callJs(script);
                }
            }
        });

        mGaWebView.setReloadListener(new LinkWebviewLayout.ReloadListener() {
            @Override
            public void onReload() {
                mGaWebView.loadUrl(url);
            }
        });

        mGaWebView.loadUrl(url);
        L.e("language",PackageUtils.getLanguage(this)+",");
    }


    @Event(R.id.tab_discover)
    private void toDiscover(View view) {
        doPageSwitch(view.getId());
        // doPageSwitch runs before the early return, so the tab highlight updates even when Discover
        // is already showing.
        if (mMidView.getCurrentView() == MidLayoutViewPlus.fDiscover_view) {
            return;
        }
        mMidView.switchShowView(MidLayoutViewPlus.fDiscover_view);
        mMidView.showPresent();
        DataTrace.dataTrace(this, "home_key", null);
    }

    /**
     * Same steps as the tab click, selecting the tab by its resource id for callers without a
     * view.
     */
    public void toDiscover() {
        doPageSwitch(R.id.tab_discover);
        if (mMidView.getCurrentView() == MidLayoutViewPlus.fDiscover_view) {
            return;
        }
        mMidView.switchShowView(MidLayoutViewPlus.fDiscover_view);
        mMidView.showPresent();
        DataTrace.dataTrace(this, "home_key", null);
    }

    @Event(R.id.tab_library)
    private void toLibrary(View view) {
        toLibrary();
    }

    /**
     * Tab selection and tracking run even when the library already shows; only the view switch is
     * skipped.
     */
    public void toLibrary() {
        doPageSwitch(R.id.tab_library);
        siwtchToLibraryView2();
        DataTrace.dataTrace(this, "library_key", null);
    }

    /**
     * Tracking and the transparent title background apply only when the page actually changes.
     */
    @Event(R.id.tab_me)
    private void toMe(View view) {
        if (change2User(view)) {return;}
        mMidView.setPlayerTitleBg(android.R.color.transparent);
        DataTrace.dataTrace(this, "me_key", null);
    }

    /**
     * Returns true when the me view is already showing, so toMe skips tracking.
     */
    private boolean change2User(View view) {
        doPageSwitch(view.getId());
        if (mMidView.getCurrentView() == MidLayoutViewPlus.fMe_view) {return true;}
        // Switching to Me hides the present view and reloads the middle view.
        mMidView.switchShowView(MidLayoutViewPlus.fMe_view);
        mMidView.hidePresent();
        this.mMidView.appReload();
        return false;
    }

    /**
     * Marks only the tab whose id equals id as selected; for tab_library only mTabLibrary is
     * selected, and an id matching no tab deselects all three.
     */
    private void doPageSwitch(int id) {
        TabIndicatorView[] tabIndicatorViews = new TabIndicatorView[] {this.mTabDiscover,this.mTabLibrary,this.mTabMe};

        for(int index = 0;index<tabIndicatorViews.length;index++) {
            TabIndicatorView tabIndicatorView = tabIndicatorViews[index];
            tabIndicatorView.selected(id == tabIndicatorView.getId());
        }

    }

    /**
     * Acts only for the open-app interstitial while MainActivity is the top activity.
     */
    @Override
    protected void onAdsReady(String appLaunchAdsType) {
        super.onAdsReady(appLaunchAdsType);
        if (!appLaunchAdsType.equals("interstitial_open_app")) {return;}
        String topAct = PackageUtils.getTopAct(this);
        if (!topAct.equals(MainActivity.this.getClass().getName())) {return;}
        /**
         * 进入引导页，不展示
         */
        if (SharedPreferencesUtils.getIsFirstUse(this)) {
            this.adsLoad = true;
            return;
        }

        // With no stored time the ad is shown; otherwise it is shown only when genMinite between
        // the stored time and now is 2 or more, and a smaller value marks adsLoad without showing.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "SPLASH_ADS_TIME"))) {
            this.showOpenAppAds();
        } else {
            long startAdsTime = Long.valueOf(SharedPreferencesUtils.getKey(this, "SPLASH_ADS_TIME"));
            long genMinite = DateTimeUtils.genMinite(startAdsTime, System.currentTimeMillis());
            if (genMinite < 2L) {
                this.adsLoad = true;
                return;
            }

            this.showOpenAppAds();
        }

    }
    /**
     * Shows at most once while adsLoad is false; the show time is stored only when loadOpenAppAds
     * reports success.
     */
    private void showOpenAppAds() {
        if (!this.adsLoad) {
            if (this.loadOpenAppAds()) {
                SharedPreferencesUtils.setKey(this, "SPLASH_ADS_TIME", System.currentTimeMillis() + "");
                this.adsLoad = true;
                DataTrace.formatDataTrace("ad_interstitial_%s_show", "open_app", null);
            }
        }
    }

    @Override
    protected void onDownloadLimitAdsWatched(Object eventRoot, String from, boolean show) {
        super.onDownloadLimitAdsWatched(eventRoot, from, show);
        this.mMidView.onDownloadLimitAdsWatched(eventRoot, show);
    }
    /**
     * Time of the latest sniff request, stored on the new row as its sniff create time.
     */
    private long currentDBTime = 0L;

    private void showSnifferDialog(final String url) {
        // Posted to the main looper so the dialog is built and shown on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            dialogFragment = new SniffFragmentDialog();
            dialogFragment.setUrl(url);
            dialogFragment.setOnSniffSearchListener(new SniffFragmentDialog.OnSniffSearchListener() {
                @Override
                public void onSniffSearch(String url, String quality, String type) {
                    currentDBTime=System.currentTimeMillis();
                    // && binds tighter than ||, so each site test pairs with its own list-link
                    // test; matching links, and any Instagram link, open the search result page
                    // instead of a direct download.
                    if (StringUtil.isYoutube(url) && (YouTubeChannelPlaylistUtil.isYoutubePlaylistLink(url) || YouTubeChannelPlaylistUtil.isYouTubeChannel(url)
                            || YouTubeChannelPlaylistUtil.isYouTubeSpecialList(url) || YouTubeChannelPlaylistUtil.isValidYouTubeMusicChannelUrl(url))
                            || StringUtil.isTicTok(url) && (TikTokChannelPlaylistUtil.isTikTokAccountUrl(url) || TikTokChannelPlaylistUtil.isTikTokHashtagOrPlaylistUrl(url))
                            || StringUtil.isSoundClound(url) && SoundCloudListUtils.isSoundCloudListUrl(url)
                            || StringUtil.isVimeo(url) && VimeoUtils.isVimeoListUrl(url)
                            || StringUtil.isPlatform(url, "instagram.com")
                    ) {
                        startResultIntent(url, false);
                    } else {
                        // Non-pro users need a remaining download count above zero, else the limit
                        // dialog shows; downloadSniffLimit may then still stop the request before
                        // the row is added.
                        if (!LinkApplication.getApplication().isPro()) {
                            if (DownloadLimit.getInstance().getRestDownloadCount() > 0) {
                                if (!LinkApplication.getApplication().isPro() && downloadSniffLimit(url)) {return;}
                                AddDBInfo(url, quality, type,currentDBTime);
                            } else {
                                showDownlimitDialog();
                            }
                        } else {
                            if (!LinkApplication.getApplication().isPro() && downloadSniffLimit(url)) {return;}
                            AddDBInfo(url, quality, type,currentDBTime);
                        }
                    }
                }

                @Override
                public void onPlayListSniff(String link,String quality,String type) {
                    showSniffListDialog(link,quality,type);
                }
            });
            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // After the dialog is shown the clipboard is replaced with empty text.
            if (null != cm) {cm.setPrimaryClip(ClipData.newPlainText("", ""));}
        });
    }
    /**
     * Submit logs the upgrade event and opens the price page with the buy URL; cancel does
     * nothing.
     */
    private void showDownlimitDialog() {
        DownloadLimitProDialog downloadLimitProDialog = new DownloadLimitProDialog(this);
        downloadLimitProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
                DataTrace.dataTrace(MainActivity.this, "search_dl_batch_upgrade", null);
                IntentHelper.toPriceSchema(MainActivity.this, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
            }

            @Override
            public void onCancel() {

            }
        });
        downloadLimitProDialog.show();
    }




    /**
     * The playlist dialog offers either the single linked item, stored as a sniff download after
     * the limit check, or the whole list through the search result page.
     */
    private void showSniffListDialog(final String link,final String quality,final String type) {
        this.sniffPlayListDialog = new SniffPlayListDialog(this);
        this.sniffPlayListDialog.setOnSniffBelriTraListListener(new SniffPlayListDialog.OnSniffBelriTraListListener() {
            @Override
            public void onIsSniffBelriTraList(boolean yes) {
                if (!LinkApplication.getApplication().isPro()&&downloadSniffLimit(link)){return;}
                currentDBTime=System.currentTimeMillis();
                AddDBInfo(link,quality,type,currentDBTime);
            }

            @Override
            public void onEntireList() {
                startResultIntent(link,true);
            }
        });
        this.sniffPlayListDialog.show();
    }

    /**
     * The file name starts as the URL itself, and the temp save directory is created before the row
     * is inserted.
     */
    private void AddDBInfo(String url, String quality, String type, long currentDBTime) {
        LibraryFileItem item = new LibraryFileItem(url);
        item.setFileName(url);
        item.setMediaSource(url);
        item.setCheckedQuality(quality);
        item.setCheckedType(type);
        // The shared timestamp ties the new row to the request that created it.
        item.setSniffDBCreateTime(currentDBTime);
        final String saveDir = LibraryFileItem.getLocalSaveDir();
        item.setLocationDir(saveDir);
        // The temp save folder is created before the row is handed to the database.
        LibraryFileItem.createTempSaveDir(saveDir);
        DataBaseManager.Instance(MainActivity.this).addSniffDownload(item);
    }

    /**
     * Starts a search that runs at once on the link, with automatic parse-and-download off;
     * EXTRA_FLAG marks a playlist link.
     */
    private void startResultIntent(String link,boolean isPlayListLink) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SearchResultActivity.class);
        intent.putExtra("EXTRA_AUTO_SEARCH", true);
        intent.putExtra("EXTRA_KEYWORD", link);
        intent.putExtra("EXTRA_FLAG", isPlayListLink);
        intent.putExtra("EXTRA_AUTO_PARSE_DOWNLOAD", false);
        // The activity is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
    }


}
