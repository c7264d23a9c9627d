/*
 * Runs an in-app browser that loads the address from its launching intent into a LinkWebviewLayout
 * and lets the user parse the current page for downloadable media. Page-load callbacks first reset
 * and disable the floating download card and bookmark button, then enable them again once the page
 * finishes. Tapping the card either opens SearchResultActivity for search-like pages or calls
 * actionDownloading, which sends the URL through LinkMobileUtil.parseRemoteUrl. The reply arrives
 * in onParseRemoteResponse, is matched against mCurCallbackId, and fills SingleDownloadDialog,
 * whose submit handler posts event 20005 with the download JSON. The activity registers with the
 * shared LinkMobileUtil, DataBaseManager and LocalFolderUpgrade instances and binds
 * PlayerServicePlus; onDestroy undoes all of these.
 */
package com.belritra.sixbuses.view.browser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.PostHandler;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.LoadingView;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.config.LinkConfig;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.InstagramGuardView;
import com.belritra.sixbuses.custom.ParabolaView;
import com.belritra.sixbuses.custom.ShadowLayout;
import com.belritra.sixbuses.custom.TiktokGuardView;
import com.belritra.sixbuses.custom.callback.onSourceGuardListener;
import com.belritra.sixbuses.custom.title.DiscoverTitleView;
import com.belritra.sixbuses.db.search.RecordsDao;
import com.belritra.sixbuses.dialog.SingleDownloadDialog;
import com.belritra.sixbuses.dialog.discover.DiscoverDownloadDialog;
import com.belritra.sixbuses.entity.BroadcastEntity;
import com.belritra.sixbuses.entity.BrowserItem;
import com.belritra.sixbuses.entity.OriginDownloadData;
import com.belritra.sixbuses.entity.OriginParseData;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.net.CookiesManagerUtils;
import com.belritra.sixbuses.pop.CustomDownloadTip;
import com.belritra.sixbuses.pop.CustomMoreTip;
import com.belritra.sixbuses.pop.CustomPopMenu;
import com.belritra.sixbuses.pop.bean.PopMenuItem;
import com.belritra.sixbuses.pop.menu.base.BasePoppuWindow;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.belritra.sixbuses.view.search.online.SearchResultActivity;
import com.belritra.sixbuses.web.LinkWebChromeClient;
import com.belritra.sixbuses.web.LinkWebView;
import com.belritra.sixbuses.web.LinkWebviewLayout;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.log.L;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.ColorHelper;
import com.kcode.lib.utils.NetWorkUtils;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.gson.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class DiscoverActivity extends BaseLinkActivity implements DiscoverTitleView.DiscoverTitleListener,
        LinkWebView.LinkWebViewUrlListener, LinkWebView.LinkWebViewFetchTitleListener,
        LinkWebviewLayout.PageFinishListener,
        OnParseRemoteUrlListener, LocalFolderUpgrade.UpdateLocationListener, LoadingView.LoadingViewListener,
        DataBaseManager.BrowserListener,
        PlayerServicePlus.PlayMusicChangeListener {
    @ViewInject(R.id.discover_title)
    protected DiscoverTitleView mTitleView;
    @ViewInject(R.id.web_view)
    protected LinkWebviewLayout linkWebviewLayout;

    protected String mTitle;

    @ViewInject(R.id.ll_download)
    private LinearLayout mLDownload;
    @ViewInject(R.id.card_download)
    private ShadowLayout mCardDownload;
    @ViewInject(R.id.ll_playlist_loading)
    private LinearLayout mLProgressPlaylist;
    @ViewInject(R.id.ll_download_loading)
    private LinearLayout mLProgressDownload;
    @ViewInject(R.id.ll_book_remark)
    private LinearLayout mLRemark;
    @ViewInject(R.id.discover_add_book_remark)
    private ImageView mAddBookRemarkBtn;
    @ViewInject(R.id.discover_extral_dwbtn)
    private ImageView mDwBtnLayout;
    @ViewInject(R.id.tiktok_guard)
    private TiktokGuardView tiktokGuardView;
    @ViewInject(R.id.instagram_guard)
    private InstagramGuardView instagramGuardView;

    private PlayerServicePlus playerService;
    private ServiceConnection mPlayerServiceConnection;

    /**
     * Last parse results. When originDownloadData is non-null, actionDownloading reopens the
     * dialog instead of parsing again. onLoading and initAll clear both, and a failed parse clears
     * the download data.
     */
    private OriginParseData originParseData;
    private OriginDownloadData originDownloadData;

    private String parseUrl;
    private String title;

    /**
     * add_playlist makes addDownload ignore taps. parseDownload marks a download parse in flight:
     * actionDownloading and startParse set it, and onParseRemoteResponse clears it on the first
     * matching reply.
     */
    private boolean add_playlist;
    private boolean parseDownload;

    private DiscoverDownloadDialog discoverDownloadDialog;
    private SingleDownloadDialog singleDownloadDialog;

    /**
     * Selects which flag startParse sets. 0 (action_download) sets parseDownload and 1
     * (action_add_playlist) sets add_playlist; -1 sets neither.
     */
    private int action = -1;
    private int action_download = 0;
    private int action_add_playlist = 1;
    /**
     * Id returned by parseRemoteUrl for the latest request. Replies carrying any other id are
     * dropped, so a parse started on an earlier page cannot fill the dialog.
     */
    private int mCurCallbackId = -1;

    protected String originalUrl;
    private String mSuggestion;
    /**
     * When the intent gives a non-empty value, loadUrl loads this address instead of originalUrl,
     * while originalUrl still drives the guards and the title bar.
     */
    private String originalInsLogin = "";

    /**
     * Read from EXTRA_AUTO_PARSE_DOWNLOAD on each loadUrl and consumed by the first non-blank
     * loadFinish.
     */
    private boolean loadAndDownload;
    /**
     * Set by the guard views' start buttons so that the next loadUrl passes the matching platform
     * guard instead of showing it again.
     */
    private boolean tiktok = false ;
    private boolean ins = false ;
    /**
     * Set when a parse reply reports script error 20002. From then on, onFailedClickListener opens
     * the fix-script dialog instead of retrying.
     */
    private boolean parseScriptError;
    /**
     * From EXTRA_FLAG_AUTO_CLOSE. It skips the Instagram guard and the first-use tips, and
     * loadFinish uses it to close the activity on its own.
     */
    private boolean autoClose;
    /**
     * While true, showDiscoverGuard returns at once. Only dismissing the first download tip sets
     * it back to false.
     */
    private boolean flag;
    private boolean loading;
    private boolean initAll;

    /**
     * Runs every delayed UI step in this class: card restore, parabola timing, tips and the
     * web-view resume.
     */
    private PostHandler handler = new PostHandler();
    private String cookies = "";

    /**
     * Music stream volume saved by mute and restored by unmute. It defaults to 0, so an unmute
     * with no earlier mute silences the stream.
     */
    private int currrentVolume;
    /**
     * Reloaded from preferences on every loadFinish. An empty value means the first download tip
     * has not yet been dismissed.
     */
    private String isShowFirstPrompt = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_discover;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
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
    protected boolean immersion() {
        return true;
    }

    /**
     * Back walks the web history first and closes the activity only when there is nothing left to
     * go back to.
     */
    @Override
    public void onBackPressed() {
        backward();
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The web view and its listeners are set up before loadUrl further down, so the first
        // page's loading, title and finish callbacks reach this activity.
        linkWebviewLayout.init(this);
        // With the history cleared, a back press on the first page closes the activity instead of
        // going to a stale entry.
        linkWebviewLayout.clearHistory();
        linkWebviewLayout.setEnableLeftRightMove(true);
        linkWebviewLayout.setUrlListener(this);
        linkWebviewLayout.filterError(true);
        linkWebviewLayout.setFetchTitleListener(this);
        linkWebviewLayout.setPageFinishListener(this);
        if (showImmersion()){
            //沉降式需要设置
            StatusBarUtils.setHeightAndPadding(this, mTitleView.getTitleBar());
        }
        mTitleView.setTitleListener(this);
        // Registers this activity as the parse listener on the shared LinkMobileUtil; onDestroy
        // removes it again.
        LinkMobileUtil.get().setParseListener(this);
        DataBaseManager.Instance(this).addBrowserListener(this);
        LocalFolderUpgrade.Instance().setListener(this);
        // Both dialogs must exist before loadUrl runs, because loadUrl calls initAll and
        // dimissSingleDialog, and both use singleDownloadDialog.
        initDiscoverBottomDownloadDialog();
        initSingleDialog();
        getDownloadCount();
        initUnity();
        initAdsAndPro();
        loadUrl();
        bindPlayerService();
        initFixScriptDialog();
        // Tapping start in a guard sets its pass flag and runs loadUrl again. loadUrl re-reads the
        // same intent, now gets past the guard and loads the page.
        tiktokGuardView.setListener(new onSourceGuardListener() {
            @Override
            public void startDownload() {
                tiktok = true;
                loadUrl();
            }
        });
        instagramGuardView.setListener(new onSourceGuardListener() {
            @Override
            public void startDownload() {
                ins = true;
                loadUrl();
            }
        });
        linkWebviewLayout.setRetryBgColor(getResources().getColor(R.color.colorActivityBg));
    }

    private void bindPlayerService() {
        // playerService stays null until the service connects. On connection, the activity
        // registers as a play listener and hands the service to the title bar's player controls.
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PlayerServicePlus.LocalBinder mLocalBinder = (PlayerServicePlus.LocalBinder) service;
                playerService = mLocalBinder.getService();
                playerService.setListener(DiscoverActivity.this);
                mTitleView.initPlayer(playerService, false);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                playerService.removeListener(DiscoverActivity.this);
                playerService = null;
            }
        };
        //绑定音乐播放服务
        Intent intent = new Intent(this, PlayerServicePlus.class);
        // BIND_AUTO_CREATE starts the service if it is not running; onDestroy unbinds the
        // connection.
        bindService(intent, mPlayerServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Re-reads every extra from the current intent, so onNewIntent can reuse it. An empty
     * url_extra does nothing. Example: an Instagram url with autoClose and ins both false shows
     * the Instagram guard and loads nothing; after the guard's start tap sets ins, the same call
     * loads the page.
     */
    private void loadUrl() {
        loadAndDownload = getIntent().getBooleanExtra("EXTRA_AUTO_PARSE_DOWNLOAD", false);
        originalUrl = getIntent().getStringExtra("url_extra");
        originalInsLogin = getIntent().getStringExtra("url_extra_ins");
        autoClose = getIntent().getBooleanExtra("EXTRA_FLAG_AUTO_CLOSE",false);
        if (!TextUtils.isEmpty(originalUrl)) {
            mTitleView.setUrl(originalUrl);
            if(StringUtil.isPlatform(originalUrl,"tiktok")){
                if(!tiktok){
                    tiktokGuardView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            else if(StringUtil.isPlatform(originalUrl,"instagram")){
                if(!autoClose && !ins){
                    instagramGuardView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // Past the guards, both guard views are hidden and the cached parse state is reset
            // before the new page starts loading.
            tiktokGuardView.setVisibility(View.GONE);
            instagramGuardView.setVisibility(View.GONE);
            initAll(true);
            if(TextUtils.isEmpty(originalInsLogin)){
                linkWebviewLayout.loadUrl(originalUrl);
            }else {
                linkWebviewLayout.loadUrl(originalInsLogin);
            }
            // Closes a download dialog left open from the previous intent so it cannot offer media
            // for the old page.
            dimissSingleDialog();
        }
    }

    @Override
    public void onMessageEvent(EventBase event) {
        super.onMessageEvent(event);
        // Event 40002 dismisses the remove-ad dialog and hides the dialog banner, 5001 calls
        // getRemoveAdLogin, and 10003 and 10004 refresh or clear the title-bar player. Other codes
        // are handled only by the superclass.
        int eventCode = event.getCode();
        switch (eventCode) {
            case 40002:
                dimissRemoveAdDialog();
                hideDownloadBanner();
                break;
            case 5001:
                getRemoveAdLogin();
                break;
            case 10003:
                mTitleView.refreshPlayState(playerService, false);
                break;
            case 10004:
                mTitleView.clearPlay(false);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // loadUrl reads getIntent(), so the new intent must be stored first, or the previous
        // extras would be loaded again.
        setIntent(intent);
        loadUrl();
    }

    public String makeEntireUrl(int id) {
        // The resource must hold two format arguments, which are filled with home_url and
        // version_str in that order.
        return String.format(getResources().getString(id), getResources().getString(R.string.home_url), getResources().getString(R.string.version_str));
    }

    private void initDiscoverBottomDownloadDialog() {
        // Creates the dialog once; later calls keep the existing instance.
        if (discoverDownloadDialog == null) {
            discoverDownloadDialog = new DiscoverDownloadDialog(this);
        }
    }

    private void showDiscoverBottomDownload() {
        // Shown only when not already visible. addDownload calls this when the card is disabled.
        if (!discoverDownloadDialog.isShowing()) {
            discoverDownloadDialog.show();
        }
    }

    private void initSingleDialog() {
        if (singleDownloadDialog == null) {
            singleDownloadDialog = new SingleDownloadDialog(this);
        }
        // Submit data layout: [0] is the selected tag (a BroadcastEntity, a format bean or null),
        // [1] the format, [2] the OriginDownloadData, [4] the type, [5] to [7] the animation
        // views, and [8] an optional resolution present when the array has at least nine entries.
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... data) {
                Object tag =  data[0];
                // A BroadcastEntity tag is a banner tap and goes to bannerClick instead of
                // starting a download.
                if (tag != null && data[0] instanceof BroadcastEntity) {
                    bannerClick((BroadcastEntity) data[0],"");
                } else {
                    boolean cannotWriteExternalStorage = false;
                    OriginDownloadData downloadData = (OriginDownloadData) data[2];
                    Object format = data[1];
                    String type =  (String)data[4];
                    ParabolaView parabolaView = (ParabolaView) data[5];
                    RelativeLayout animLayout = (RelativeLayout) data[6];
                    ViewGroup parentLayout = (ViewGroup) data[7];
                    String resolution = null;
                    if (data.length >= 9) {
                        resolution = (String) data[8];
                    }
                    // With no download data, the submit does nothing and the dialog stays open.
                    if (downloadData != null) {
                        String title = downloadData.getData().getInfo().getTitle();
                        // A null tag means no format was picked, so a hint toast is shown and the
                        // dialog stays open.
                        if (tag == null) {
                            CustomToast.showToast(DiscoverActivity.this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        } else {
                            String url = downloadData.getSourceUrl();
                            String format_note = "";
                            if (tag instanceof OriginDownloadData.DataBean.VideosBean) {
                                format_note = ((OriginDownloadData.DataBean.VideosBean) tag).getFormatNote();
                            } else if (tag instanceof OriginDownloadData.DataBean.AudiosBean) {
                                format_note = ((OriginDownloadData.DataBean.AudiosBean) tag).getFormatNote();
                            }
                            // The JSON built here is what event 20005 carries. When downloadLimit
                            // returns true, nothing is animated or sent and the dialog remains
                            // open.
                            String JsonVal = LinkConfig.getDownloadJson(downloadData.getSourceUrl(), downloadData.getData().getInfo(), resolution, tag, (String) format, type, downloadData.getData().getMeta());
                            cannotWriteExternalStorage = downloadLimit(JsonVal,downloadData.getSourceUrl(),false);
                            if (!cannotWriteExternalStorage){
                                // Timeline from the tap: the 600 ms parabola starts at 0, the
                                // chosen quality is saved and event 20005 is sent at 400 ms, and
                                // the dialog closes at 800 ms.
                                parabolaView.startParabola(DiscoverActivity.this, parentLayout, animLayout, 600);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        singleDownloadDialog.rememberLastDownloadQuality();
                                        EventBusManager.sendEvent(new EventBase<String>(20005, JsonVal));
                                    }
                                }, 400);
                            }
                        }
                        if (!cannotWriteExternalStorage) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    singleDownloadDialog.dismiss();
                                }
                            }, 800);
                        }
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
        singleDownloadDialog.setListener(this);
        singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Selecting a row only marks it in the dialog; the download starts on submit.
                Object tag = adapter.getData().get(position);
                singleDownloadDialog.selectData(position, tag);
            }
        });

    }

    private void dimissSingleDialog(){
        if (singleDownloadDialog.isShowing()) {
            singleDownloadDialog.dismiss();
        }
    }

    public void hideDownloadBanner(){
        singleDownloadDialog.hideBanner();
    }

    /**
     * The count from countLibraryItem(STATE_DOWNLOADING) is shown as the title-bar badge. A database
     * error leaves the badge as it was.
     */
    private void getDownloadCount() {
        try {
            int count = DataBaseManager.Instance(this).countLibraryItem(DataBaseManager.STATE_DOWNLOADING);
            //有未读的
            mTitleView.showUnReadMsg(count);
        } catch (Exception dbException) {
            dbException.printStackTrace();
        }
    }

    @Override
    protected void showDownloadNum(int countDownloading) {
        super.showDownloadNum(countDownloading);
        // Mirrors the base class's download count onto the title-bar badge.
        mTitleView.showUnReadMsg(countDownloading);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the file-chooser result is forwarded, so page upload fields receive the picked
        // file.
        if (requestCode == LinkWebChromeClient.FILE_CHOOSER_REQUEST) {
            linkWebviewLayout.onImageChooserResult(requestCode, resultCode, data);
        }
    }

    /**
     * The player connection is unbound only if it was created, and the player, parse, browser and
     * location listeners are removed from their shared instances. Unbinding does not call
     * onServiceDisconnected, so the player listener is removed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed only if the service connected; the connection is unbound only if
        // bindPlayerService created it.
        if(playerService!=null)playerService.removeListener(this);
        if(mPlayerServiceConnection!=null)unbindService(mPlayerServiceConnection);
        linkWebviewLayout.reload();
        linkWebviewLayout.destroy();
        LocalFolderUpgrade.Instance().removeListener(this);
        LinkMobileUtil.get().removeParseListener(this);
        DataBaseManager.Instance(this).removeBrowserListener(this);
        singleDownloadDialog.removeSevenListener();
    }

    @Override
    public void onTitleLeft() {
        // The title's left button closes the activity directly, without walking the web history
        // the way back does.
        finish();
    }

    @Override
    public void onTitleCenter() {
        IntentHelper.toSearch(this, mTitleView.getContent(),1);
    }

    @Override
    public void onRefreshUrl() {
        // Reload plus initAll drops any cached parse result, so the dialog cannot reopen with data
        // from before the refresh.
        linkWebviewLayout.reload();
        initAll(true);
    }

    /**
     * Resets parse state in the same way as onLoading. The card goes back to its enabled look,
     * disableBottom then greys it while the web view is visible, and bookmarking stays off until
     * loadFinish enables it.
     */
    public void initAll(boolean isChange) {
        title = "";
        originParseData = null;
        originDownloadData = null;
        singleDownloadDialog.setSelectData(null);
        add_playlist = false;
        parseDownload = false;
        initDownloadState();
        initParseState();
        disableBottom();
        disableAddBookmark();
    }

    @Override
    public void onTitleRight(int position) {
        // Position 0 opens the library and 1 opens the music player. Both pause the web view for
        // 500 ms so page timers do not run during the switch.
        if (position == 0){
            pauseAndDelayResume(linkWebviewLayout);
            IntentHelper.toLibrary(this);
        }else if (position == 1){
            pauseAndDelayResume(linkWebviewLayout);
            IntentHelper.showMusicPlayer(this);
        }
    }

    private void pauseAndDelayResume(LinkWebviewLayout mDiscoverWebView) {
        // Resume is posted 500 ms later; resumeTimers skips the resume once the activity is
        // finishing.
        pauseTimers(mDiscoverWebView);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resumeTimers(mDiscoverWebView);
            }
        },500);
    }

    private void pauseTimers(LinkWebviewLayout mDiscoverWebView){
        mDiscoverWebView.pause();
        mDiscoverWebView.pauseTimers();
    }

    private void resumeTimers(LinkWebviewLayout mDiscoverWebView){
        if (DiscoverActivity.this.isFinishing()) return;
        mDiscoverWebView.resumeTimers();
        mDiscoverWebView.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onFetched(String title) {
        // Blank pages, offline state and non-http(s) current URLs (per URLUtil.isNetworkUrl) are
        // not recorded. The stored title is the one addBookRemark later uses for a new bookmark.
        if (title.equals("about:blank")) return;
        if (!NetWorkUtils.isNetAvaliable(this)) {
            return;
        }else {
            if (!URLUtil.isNetworkUrl(linkWebviewLayout.currentUrl())) return;
        }
        this.title = title;
        // Each fetched title is written twice, as a history entry and as a bookmark-type entry,
        // with different flags.
        DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), DataBaseManager.BROWSER_HISTORY, "", true,false);
        DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), DataBaseManager.BROWSER_BOOKMARK, "", false,false);
    }

    public void startParse(String json) throws JSONException {
        try {
            // Cleared first, so a decoding failure leaves parseUrl empty instead of holding the
            // previous address.
            parseUrl = "";
            if (action == action_download) {
                parseDownload = true;
            } else if (action == action_add_playlist) {
                add_playlist = true;
            }
            JSONObject jsonObject = new JSONObject(json);
            parseUrl = URLDecoder.decode(jsonObject.getString("url"), "utf-8");
            if(StringUtil.isPlatform(parseUrl,"tiktok"))parseUrl = StringUtil.getTiktokVideoStr(parseUrl);
            mCurCallbackId =  parse(parseUrl);
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
    }

    /**
     * 链接解析地址
     *
     * @param url
     * @return
     */
    public int parse(String url) {
        // Cookies stored for this URL are sent with the request. The returned id is what
        // onParseRemoteResponse compares against.
        cookies = CookiesManagerUtils.getCookiesByUrl(url,this);
        int callbackId = LinkMobileUtil.get().parseRemoteUrl(url, cookies);
        L.e("parseUrl", callbackId+",\t"+url);
        return callbackId;
    }

    @Override
    public void loadFinish(String url) {
        // A blank or about:blank finish shows the search placeholder and skips every other step,
        // including the auto-download and the guards.
        if (TextUtils.isEmpty(url) || url.equals("about:blank")) {
            mTitleView.setUrl(getResources().getString(R.string.search_or_enter));
            return;
        }
        mTitleView.setUrl(url);
        // initBottom enables the card 500 ms later, and only for main-content URLs.
        initBottom(url);
        if (loadAndDownload) {
            // Cleared before the URL check, so only the first finished page can trigger the
            // auto-download, even when that page does not qualify.
            loadAndDownload = false;
            if (isTheUrlIsMain(url)) {
                actionDownloading(url);
            }
        }
        mLRemark.setEnabled(true);
        // Refreshes the bookmark icon for the address the web view currently shows.
        getBrowserItem(linkWebviewLayout.currentUrl());
        L.e("loadFinish",url+",");
        // Re-read on every load so that a tip dismissed earlier in this session is taken into
        // account.
        isShowFirstPrompt = SharedPreferencesUtils.getKey(this,"DIMISS_DISCOVER_GUARD_416");
        // First-use tips are suppressed in auto-close mode.
        if (isTheUrlIsMainShowGuide(url) && !autoClose){
            showDiscoverGuard(url);
        }
        // setInstagramCookies is the first operand, so it runs on every non-blank page finish,
        // whether or not autoClose is set; the auto-close branch runs only when it returns true.
        if(CookiesManagerUtils.setInstagramCookies(this,url) && (!"https://www.instagram.com".equals(originalUrl) && !"https://www.instagram.com/".equals(originalUrl)) && autoClose){
            // In auto-close mode, ending on an Instagram page sends event 6002, opens search for
            // originalUrl and closes at once. Any other page sends 6003 and closes after 500 ms.
            // An origin that is the Instagram home page itself is not searched.
            if(StringUtil.isPlatform(url,"instagram")){
                EventBusManager.sendEvent(new EventBase(6002));
                jumpWithArgs(IntentHelper.dispatch(this, SearchResultActivity.class)
                                .putExtra("EXTRA_KEYWORD", originalUrl)
                                .putExtra("EXTRA_AUTO_SEARCH", true),0,0);
                finish();
            }else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBusManager.sendEvent(new EventBase(6003));
                        finish();
                    }
                },500);
            }
        }
    }

    @Override
    public void onLoading(String url) {
        title = "";
        originParseData = null;
        originDownloadData = null;
        singleDownloadDialog.setSelectData(null);
        add_playlist = false;
        parseDownload = false;
        initParseState();
        initDownloadState();
        disableBottom();
        disableAddBookmark();
        L.e("onLoading",""+parseDownload);
    }

    /**
     * 恢复添加播放列表按钮的状态to
     */
    private void initParseState() {
        mLProgressPlaylist.setVisibility(View.GONE);
    }

    /**
     * 提供给load的时候调用
     */
    private void initDownloadState() {
        // Stops any running download animation and brings the card back visible, enabled and in
        // its normal colours, with the progress row hidden.
        mCardDownload.clearAnimation();
        mLProgressDownload.setVisibility(View.GONE);
        mCardDownload.setEnabled(true);
        mCardDownload.setVisibility(View.VISIBLE);
        int downLoadShadowColor = ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.download_shadow_color);
        mCardDownload.setShadowColor(downLoadShadowColor);
        mLDownload.setBackgroundResource(R.drawable.download_btn_gradient);
    }

    private void disableBottom() {
        // Greys the card only while the web view is visible; the card's visibility itself is not
        // changed.
        if (linkWebviewLayout.getVisibility() == View.VISIBLE) {
            mCardDownload.setEnabled(false);
            mCardDownload.setShadowColor(getResources().getColor(R.color.color_59000000));
            mLDownload.setBackgroundResource(R.drawable.download_btn_disable);
        }
    }

    private void disableAddBookmark() {
        // Bookmarking is re-enabled in loadFinish.
        mAddBookRemarkBtn.setImageResource(R.drawable.ic_book_remark_disable);
        mLRemark.setEnabled(false);
    }

    private void initBottom(final String url) {
        // After 500 ms the card is enabled only when isTheUrlIsMain accepts the URL. Instagram
        // pages also need a non-empty INSTAGRAM_COOKIES preference; without it the card stays
        // disabled even on a main URL. A tap on a disabled card opens the bottom download dialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (linkWebviewLayout.getVisibility() == View.VISIBLE) {
                    int downLoadShadowColor = ColorHelper.getColorHelper().getColorFromAttr(DiscoverActivity.this, R.attr.download_shadow_color);
                    if (StringUtil.isPlatform(url, "instagram")) {
                        String obj = SharedPreferencesUtils.getKey(DiscoverActivity.this, "INSTAGRAM_COOKIES");
                        if (TextUtils.isEmpty(obj)) {
                            mCardDownload.setEnabled(false);
                            mCardDownload.setShadowColor(getResources().getColor(R.color.color_59000000));
                            mLDownload.setBackgroundResource(R.drawable.download_btn_disable);
                        } else {
                            boolean mainUrl = isTheUrlIsMain(url);
                            mCardDownload.setEnabled(mainUrl);
                            mCardDownload.setShadowColor(mainUrl ? downLoadShadowColor : getResources().getColor(R.color.color_59000000));
                            mLDownload.setBackgroundResource(mainUrl ? R.drawable.download_btn_gradient : R.drawable.download_btn_disable);
                        }
                    } else {
                        boolean mainUrl = isTheUrlIsMain(url);
                        mCardDownload.setEnabled(mainUrl);
                        mCardDownload.setShadowColor(mainUrl ? downLoadShadowColor : getResources().getColor(R.color.color_59000000));
                        mLDownload.setBackgroundResource(mainUrl ? R.drawable.download_btn_gradient : R.drawable.download_btn_disable);
                    }
                }
            }
        }, 500);
    }

    private BrowserItem getBrowserItem(String url) {
        // A missing bookmark gives the normal icon and an exact match gives the selected icon; a
        // bookmark whose source URL differs leaves the icon unchanged. The returned item lets
        // addBookRemark toggle.
        BrowserItem browserItem = DataBaseManager.Instance(this).getBrowserItem(url, DataBaseManager.BROWSER_BOOKMARK);
        if (browserItem == null) {
            mAddBookRemarkBtn.setImageResource(R.drawable.ic_book_remark_normal);
        } else {
            if (browserItem.getSourceUrl().equals(url)) {
                mAddBookRemarkBtn.setImageResource(R.drawable.ic_book_remark_selected);
            }
        }
        return browserItem;
    }

    /**
     * 正在下载中
     */
    private void showDownloading() {
        startTransport(true);
    }

    private void startTransport(boolean isShow) {
        // true: if the card is visible, it slides down 10% in 100 ms, then startAlpha fades it for
        // 400 ms, hides it and shows the progress row. false: if the card is gone, it slides back
        // up over 300 ms and the progress row is hidden.
        if (isShow) {
            if (mCardDownload.getVisibility() == View.VISIBLE) {
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.1f);
                translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                translateAnimation.setDuration(100);
                mCardDownload.startAnimation(translateAnimation);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startAlpha();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {
            if (mCardDownload.getVisibility() == View.GONE) {
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.1f,
                        Animation.RELATIVE_TO_SELF, 0f);
                translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                translateAnimation.setDuration(300);
                mCardDownload.startAnimation(translateAnimation);
                mCardDownload.setVisibility(View.VISIBLE);
                mLProgressDownload.setVisibility(View.GONE);
            }
        }
    }

    private void startAlpha() {
        // The card is hidden and the progress row shown only when the fade ends, so the swap
        // happens once the card is fully transparent.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCardDownload.setVisibility(View.GONE);
                mLProgressDownload.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mCardDownload.startAnimation(alphaAnimation);
    }

    /**
     * Returns false without parsing when a result is cached, and reopens the dialog instead.
     * Otherwise it animates the card and starts a parse. Because startParse URL-decodes, percent
     * escapes in the page address are decoded first; for example, %3D reaches the parser as =.
     */
    private boolean actionDownloading(String url) {
        if (originDownloadData != null) {
            singleDownloadDialog.show();
            return false;
        }
        try {
            parseDownload = true;
            action = action_download;
            showDownloading();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", url);
            startParse(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the quick-download tap under float_discover_key, with the current page URL.
        HashMap<String, String> data = new HashMap<>();
        data.put("quickDownload", linkWebviewLayout.currentUrl());
        DataTrace.dataTrace(this, "float_discover_key", data);
        L.e("actionDownloading",""+parseDownload);
        return true;
    }

    @Event(value = {R.id.card_download})
    private void addDownload(View v) {
        // A disabled card still reacts: it opens the bottom download dialog instead of parsing.
        if (!mCardDownload.isEnabled()) {
            showDiscoverBottomDownload();
            return;
        }
        if (add_playlist) return;
        // Search-result pages, search-list URLs, and main Instagram or erome pages are sent to
        // SearchResultActivity with auto search, not parsed here.
        if (StringUtil.isYoutubeSearchResults(mTitleView.getContent()) || LinkMobileUtil.get().isSearchlistUrl(mTitleView.getContent()) ||
                (isTheUrlIsMain(mTitleView.getContent()) && StringUtil.isPlatform(mTitleView.getContent(), "instagram")) ||
                (isTheUrlIsMain(mTitleView.getContent()) && StringUtil.isPlatform(mTitleView.getContent(), "erome"))
                ) {
            String content = mTitleView.getContent();
            // For YouTube search results the keyword is the word returned by getYoutubeSearchWord,
            // UTF-8 decoded; if decoding fails, the whole address is used.
            if (StringUtil.isYoutubeSearchResults(mTitleView.getContent())) {
                content = StringUtil.getYoutubeSearchWord(mTitleView.getContent());
                try {
                    content = URLDecoder.decode(content, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    content = mTitleView.getContent();
                }
            }
            pauseAndDelayResume(linkWebviewLayout);
            // The keyword is also saved in the "search" history before the search screen opens.
            RecordsDao.getInstance(this, "search").addRecords(content, "", "", "search");
            jumpWithArgs(IntentHelper.dispatch(this, SearchResultActivity.class)
                            .putExtra("EXTRA_KEYWORD", content)
                            .putExtra("EXTRA_AUTO_SEARCH", true),0,0);
        } else {
            if (isTheUrlIsMain(linkWebviewLayout.currentUrl())) {
                actionDownloading(linkWebviewLayout.currentUrl());
            }
        }
    }

    @Event(value = {R.id.ll_book_remark})
    private void addBookRemark(View view) {
        addBookRemark();
    }

    private void addBookRemark() {
        // Offline taps do nothing. The icon and toast are not updated here; they change through
        // the onAddBrowserItem and onRemoveBrowserItem callbacks from DataBaseManager.
        if (NetWorkUtils.isNetAvaliable(this)) {
            BrowserItem bItem = getBrowserItem(linkWebviewLayout.currentUrl());
            if (bItem != null) {
                DataBaseManager.Instance(this).removeFromBrowser(bItem.getId(), DataBaseManager.BROWSER_BOOKMARK, bItem.getSourceUrl());
            }else {
                // title comes from onFetched, so it is empty if no title has been fetched for this
                // page.
                DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), DataBaseManager.BROWSER_BOOKMARK, "", false,true);
            }
        }
    }

    @Event(value = {R.id.iv_more})
    private void showMorePop(View v) {
        showPop(v);
    }

    @Event(value = {R.id.v_back})
    private void back(View v) {
        backward();
    }

    @Event(value = {R.id.v_forward})
    private void forward(View v) {
        linkWebviewLayout.forwardPressed();
    }

    private void backward() {
        // backPressed returns true when the web view consumed the back step; only otherwise is the
        // activity closed.
        if (linkWebviewLayout.backPressed()) return;
        finish();
    }

    public void showPop(View v) {
        CustomPopMenu customPopMenu = new CustomPopMenu(this, v);
        customPopMenu.addItem(new PopMenuItem(R.drawable.ic_more_history,getResources().getString(R.string.title_history))).
                addItem(new PopMenuItem(R.drawable.ic_more_book_remark2,getResources().getString(R.string.title_book_remark)))
                .setPopUpBackground(R.drawable.dark_gray_radius_bg).setPopUpWidth((int)getResources().getDimension(R.dimen.dp142))
                .setPopUpTextColor(getResources().getColor(android.R.color.white)).setListener(new BasePoppuWindow.PopItemListener() {
            @Override
            public void onPopItemSelect(int position, Object popInfo) {
                // Menu position 0 (history) opens the browser list with 1, and position 1
                // (bookmarks) opens it with 0.
                if (position == 0) {
                    IntentHelper.toBrowser(DiscoverActivity.this,1);
                } else if (position == 1){
                    IntentHelper.toBrowser(DiscoverActivity.this,0);
                }
            }
        }).show();
    }

    @Override
    public void onParseRemoteResponse(int id, int result, String returnContent) {
        // Stale replies are dropped, and only a reply to a download parse is acted on.
        if (mCurCallbackId != id) return;
        L.e("onParseRemoteResponse1",","+parseDownload);
        L.e("onParseRemoteResponse23",returnContent);
        if (parseDownload) {
            // Whatever the outcome, the card is restored 500 ms later, undoing the downloading
            // animation.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initDownloadState();
                }
            }, 500);
            // Cleared before parsing, so a second reply with the same id is ignored.
            parseDownload = false;
            try {
                JSONObject jsonObject = new JSONObject(returnContent);
                L.e("onParseRemoteResponse", returnContent);
                if (showScriptError(jsonObject)){
                    return;
                }
                // A reply without a "code" object is neither loaded nor reported as an error.
                if (jsonObject.has("code")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("code");
                    String error = jsonObject1.optString("error");
                    String url = jsonObject1.optString("redirect_url");
                    // Error 10003 opens WebLoginDiscoverActivity on redirect_url in auto-close
                    // mode and skips loading the dialog.
                    if (error.equalsIgnoreCase("10003")){
                        Intent intent = new Intent(this,WebLoginDiscoverActivity.class);
                        intent.putExtra("url_extra",url);
                        intent.putExtra("EXTRA_FLAG_AUTO_CLOSE",true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(intent);
                        return;
                    }
                    originDownloadData = GsonUtils.jsonToObject(returnContent, OriginDownloadData.class);
                    // The source URL is the title-bar content, which loadFinish set to the page
                    // address.
                    originDownloadData.setSourceUrl(mTitleView.getContent());
                    L.e("onParseRemoteResponse", returnContent);
                    loadData(originDownloadData);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showError();
                originDownloadData = null;
            }
        }
    }

    public  boolean showScriptError(JSONObject jsonObject) throws JSONException {
        // Returns true only when code.error equals 20002, ignoring case. The script-error view is
        // shown only if the dialog is not already open and the activity is not finishing, but the
        // flag is set either way.
        if (jsonObject.has("code")) {
            JSONObject jsonObject1 = jsonObject.getJSONObject("code");
            String error = jsonObject1.optString("error");
            if (error.equalsIgnoreCase("20002")) {
                //script 出错
                parseScriptError = true;
                if (!singleDownloadDialog.isShowing() && !isFinishing()) singleDownloadDialog.showScriptError();
                return true;
            }
        }
        return false;
    }

    public void loadData(OriginDownloadData originDownloadData) {
        // Skipped while finishing, since the dialog would be shown on a closing window. The backup
        // location is passed as the dialog's save path.
        if (!isFinishing())
            singleDownloadDialog.loadData(DataBaseManager.Instance(this).getBackUpLocation(), originDownloadData, false);
    }

    public void showError() {
        if (!isFinishing())
            singleDownloadDialog.showError();
    }

    @Override
    public void onResetLocation(String pathDir, boolean defaultDir) {
        L.e("discover","onResetLocation,"+defaultDir);
        // Path changes are applied only to an open dialog.
        if (!singleDownloadDialog.isShowing()) return;
        singleDownloadDialog.resetDownloadPath(pathDir);
    }

    @Override
    public void onAddBrowserItem(BrowserItem browserItem) {
        // Only bookmark additions react. The icon is refreshed for the added item's URL.
        if (browserItem.getType() == DataBaseManager.BROWSER_BOOKMARK) {
            CustomToast.showToast(this, getResources().getString(R.string.bookmark_added), R.drawable.ic_toast_success);
            getBrowserItem(browserItem.getSourceUrl());
        }
    }

    @Override
    public void onRemoveBrowserItem(int id, int type, String sourceUrl) {
        // The toast and icon reset apply only when the removed bookmark is the page now on screen.
        if (type == DataBaseManager.BROWSER_BOOKMARK && sourceUrl.equals(linkWebviewLayout.currentUrl())) {
            CustomToast.showToast(this, getResources().getString(R.string.bookmark_deleteed), R.drawable.ic_toast_success);
            mAddBookRemarkBtn.setImageResource(R.drawable.ic_book_remark_normal);
        }
    }

    @Override
    public void onRemoveAllBrowserItem(int type) {
        if (type == DataBaseManager.BROWSER_BOOKMARK){
            mAddBookRemarkBtn.setImageResource(R.drawable.ic_book_remark_normal);
        }
    }

    @Override
    public void onFeedBackClick() {

    }

    @Override
    public void onNoDataClick() {

    }

    @Override
    public void onFailedClickListener() {
        // After a script error, retries open the fix-script dialog instead of parsing.
        if (parseScriptError) {
            showFixScriptDialog();
            return;
        }
        singleDownloadDialog.showLoading();
        if (NetWorkUtils.isNetAvaliable(this)) {
            // Online on a main URL, actionDownloading returns false when a cached result exists.
            // In that case the error is shown after 1 s and the cache is cleared, so the next
            // retry parses again.
            if (isTheUrlIsMain(linkWebviewLayout.currentUrl())) {
                if (!actionDownloading(linkWebviewLayout.currentUrl())) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                            originDownloadData = null;
                        }
                    }, 1000);
                }
            }
        } else {
            // Offline retries show the error state after 1 s.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showError();
                }
            }, 1000);
        }
    }

    @Override
    public void onSearchRetryClick() {

    }

    @Override
    public void onSearchFeedBackClick() {

    }

    @Override
    public void onWebLoadUrlChanged(String url) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onPermissionGranted(int receiveType) {

    }

    @Override
    public void onCurrentPlayMusicChanged(Object source, int position) {
        // Callbacks that arrive while the activity is finishing are ignored.
        if (!isFinishing())mTitleView.refreshPlayState(playerService, false);
    }

    @Override
    public void onClearAllPlayMusic() {
        if (!isFinishing())mTitleView.clearPlay(false);
    }

    private void showDiscoverGuard(final String url){
       if (flag)return;
       flag = true;
       if (TextUtils.isEmpty(isShowFirstPrompt)){
           if (originalUrl != null && originalUrl.contains("youtube.com")){
               handler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       if (DiscoverActivity.this.isFinishing()) return;
                       CustomDownloadTip customDownloadTip = new CustomDownloadTip(DiscoverActivity.this,mLDownload);
                       customDownloadTip.setListener(new PopupWindow.OnDismissListener() {
                           @Override
                           public void onDismiss() {
                              flag = false;
                              SharedPreferencesUtils.setKey(DiscoverActivity.this,"DIMISS_DISCOVER_GUARD_416","DIMISS_DISCOVER_GUARD_416");
                              //只有在youtube下弹出Guard Dialogue 之后才做提示
                               if (!TextUtils.isEmpty(url) && (url.contains("youtube.com") || url.contains("youtu.be")) && TextUtils.isEmpty(SharedPreferencesUtils.getKey(DiscoverActivity.this,"DISMISS_DISCOVER_GUARD_YOUTUBE"))){
                                  // 如果有youtube的cookies，则不显示使用代码提示
                                   if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(DiscoverActivity.this,"YOUTUBE_COOKIES"))){
                                       //如果url是主页才弹出
                                       if (url.equals("https://m.youtube.com/")){
                                           CustomMoreTip customMoreTip = new CustomMoreTip(DiscoverActivity.this,mLDownload);
                                           customMoreTip.setListener(new PopupWindow.OnDismissListener() {
                                               @Override
                                               public void onDismiss() {
                                                   flag = true;
                                                   SharedPreferencesUtils.setKey(DiscoverActivity.this,"DISMISS_DISCOVER_GUARD_YOUTUBE","DISMISS_DISCOVER_GUARD_YOUTUBE");
                                               }
                                           }).show();
                                       }
                                   }
                               }
                           }
                       }).show();
                   }
               },1000);
           }
       }
       // Once the first tip has been dismissed, the same page and cookie checks show only the more
       // tip after 1 s; dismissing it saves the YouTube dismissal key.
       if(!TextUtils.isEmpty(isShowFirstPrompt) && TextUtils.isEmpty(SharedPreferencesUtils.getKey(this,"DISMISS_DISCOVER_GUARD_YOUTUBE"))){
           if (!TextUtils.isEmpty(url) && (url.contains("youtube.com") || url.contains("youtu.be"))){
               if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this,"YOUTUBE_COOKIES"))){
                    //如果url是主页才弹出
                    if (url.equals("https://m.youtube.com/")){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (DiscoverActivity.this.isFinishing()) return;
                                CustomMoreTip customMoreTip = new CustomMoreTip(DiscoverActivity.this,mLDownload);
                                customMoreTip.setListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        SharedPreferencesUtils.setKey(DiscoverActivity.this,"DISMISS_DISCOVER_GUARD_YOUTUBE","DISMISS_DISCOVER_GUARD_YOUTUBE");
                                    }
                                }).show();
                            }
                        },1000);
                    }
               }
           }
       }
    }

    @Override
    protected void onDownloadLimitAdsWatched(Object tag, String other,boolean result) {
         super.onDownloadLimitAdsWatched(tag,other,result);
         // tag is the download JSON. Batch dialogs send event 20007 and single ones send 20005;
         // the toast text depends on whether the ad result succeeded.
         String JsonVal = (String)tag;
        if (!mAdsAndProDialog.isBatch()) {
            EventBusManager.sendEvent(new EventBase<String>(20005, JsonVal));
        }else {
            EventBusManager.sendEvent(new EventBase<String>(20007, JsonVal));
        }
         if (singleDownloadDialog != null)singleDownloadDialog.dismiss();
         CustomToast.showToast(this, getResources().getString(result ? R.string.you_download_starting : R.string.get_adv_fail), R.drawable.ic_toast_success);
    }

    public void mute(Context mContext){
        final AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The current volume is saved at once, while silencing runs 500 ms later; unmute restores
        // the saved value.
        currrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        L.e("mute",currrentVolume+",");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        },500);
    }

    public void unmute(Context context){
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, currrentVolume, 0);
    }

}
