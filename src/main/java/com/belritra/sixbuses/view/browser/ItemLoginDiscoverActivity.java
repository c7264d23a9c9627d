/*
 * Hosts an in-app browser that loads a URL from the launching intent, follows its page loads and
 * lets the user parse the current page into downloadable media through LinkMobileUtil. loadUrl
 * reads the intent extras and can stop at a TikTok or Instagram guard view; the guard's start
 * button raises a flag and calls loadUrl again. onLoading clears parse results and greys the
 * bottom download card and bookmark button, and loadFinish turns them back on for the new URL. The
 * download card starts a parse whose answer returns in onParseRemoteResponse, matched by
 * mCurCallbackId, and fills the SingleDownloadDialog. initEvent registers the activity with
 * several singletons and binds the music player service, and onDestroy undoes these registrations.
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

/**
 * Implements the web view, title bar, parser, storage-location, loading-view, browser database and
 * player callbacks, so each of those components calls straight back into this activity.
 */
public class ItemLoginDiscoverActivity extends BaseLinkActivity implements
        DiscoverTitleView.DiscoverTitleListener,
        LinkWebView.LinkWebViewUrlListener,
        LinkWebView.LinkWebViewFetchTitleListener,
        LinkWebviewLayout.PageFinishListener,
        OnParseRemoteUrlListener,
        LocalFolderUpgrade.UpdateLocationListener,
        LoadingView.LoadingViewListener,
        DataBaseManager.BrowserListener, PlayerServicePlus.PlayMusicChangeListener {

    @ViewInject(R.id.discover_title)
    protected DiscoverTitleView mTitleView;

    @ViewInject(R.id.card_download)
    private ShadowLayout mCardDownload;

    @ViewInject(R.id.ll_download_loading)
    private LinearLayout mLProgressDownload;

    @ViewInject(R.id.ll_playlist_loading)
    private LinearLayout mLProgressPlaylist;

    @ViewInject(R.id.web_view)
    protected LinkWebviewLayout linkWebviewLayout;

    @ViewInject(R.id.ll_download)
    private LinearLayout mLDownload;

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

    protected String mTitle;

    /**
     * Decoded URL last handed to the parser; startParse resets it to an empty string before each
     * parse.
     */
    private String parseUrl;

    /**
     * Page title last reported by onFetched, used as the bookmark name in addBookRemark; cleared
     * on every page load and by initAll.
     */
    private String title;

    private String mSuggestion;

    /**
     * Parse result for the current page. While non-null, actionDownloading reopens the dialog
     * instead of parsing again; page loads, errors and failed retries set it back to null.
     */
    private OriginDownloadData originDownloadData;

    private OriginParseData originParseData;

    private boolean loading;

    /**
     * Stays -1 until actionDownloading sets it to action_download; startParse compares it with
     * action_download (0) and action_add_playlist (1) to decide which pending flag to raise.
     */
    private int action = -1;

    private int action_download = 0;

    private int action_add_playlist = 1;

    /**
     * True while a download parse is outstanding; onParseRemoteResponse handles a response only
     * while this is set, and clears it at once.
     */
    private boolean parseDownload;

    /**
     * While true, taps on the download card are ignored.
     */
    private boolean add_playlist;

    /**
     * From EXTRA_FLAG_AUTO_CLOSE. It skips the Instagram guard and the guide tips, and lets
     * loadFinish close the activity once Instagram cookies are in place.
     */
    private boolean autoClose;

    /**
     * From EXTRA_AUTO_PARSE_DOWNLOAD; the first loadFinish uses it up, starting a download parse
     * when that page is a main URL.
     */
    private boolean loadAndDownload;

    private SingleDownloadDialog singleDownloadDialog;

    private DiscoverDownloadDialog discoverDownloadDialog;

    /**
     * Id that parseRemoteUrl returned for the newest parse. A response carrying any other id is
     * dropped, so a slow answer to an earlier parse cannot overwrite the current page's data.
     */
    private int mCurCallbackId = -1;

    private boolean initAll;

    /**
     * The two guard listeners set these flags, and loadUrl lets a TikTok or Instagram URL past its
     * guard once the matching flag is true.
     */
    private boolean tiktok = false;
    private boolean ins = false;
    protected String originalUrl;

    private ServiceConnection mPlayerServiceConnection;

    /**
     * Runs every delayed UI step in this activity: card restore, dialog dismissal, timer resume,
     * tips and mute.
     */
    private PostHandler handler = new PostHandler();
    /**
     * Cookies that CookiesManagerUtils stores for the URL being parsed, sent together with it to
     * parseRemoteUrl.
     */
    private String cookies = "";

    /**
     * Makes showDiscoverGuard run its checks only once for each activity instance, even though
     * loadFinish calls it for every main page.
     */
    private boolean flag;
    /**
     * Set when a parse response reports error "20002"; onFailedClickListener then opens the
     * fix-script dialog instead of retrying the parse.
     */
    private boolean parseScriptError;
    /**
     * STREAM_MUSIC volume that mute saves; unmute writes this value back.
     */
    private int currrentVolume;
    /**
     * From url_extra_ins. When non-empty it is loaded in place of originalUrl, while originalUrl
     * still drives the title bar and the platform checks.
     */
    private String originalInsLogin = "";
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_discover;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected boolean immersion() {
        return true;
    }


    @Override
    protected boolean isHome() {
        return false;
    }

    /**
     * System back goes through backward, so it steps back in web history first and finishes only
     * when there is nothing left to go back to.
     */
    @Override
    public void onBackPressed() {
        backward();
    }

    /**
     * The order matters: both dialogs are built before loadUrl runs, because loadUrl calls initAll
     * and dimissSingleDialog, which use singleDownloadDialog without a null check.
     */
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        linkWebviewLayout.init(this);
        linkWebviewLayout.clearHistory();
        linkWebviewLayout.setEnableLeftRightMove(true);
        linkWebviewLayout.setUrlListener(this);
        linkWebviewLayout.filterError(true);
        linkWebviewLayout.setFetchTitleListener(this);
        linkWebviewLayout.setPageFinishListener(this);
        if(showImmersion()){
            StatusBarUtils.setHeightAndPadding(this, mTitleView.getTitleBar());
        }
        mTitleView.setTitleListener(this);

        // Registers with the singletons; onDestroy removes these same listeners.
        LinkMobileUtil.get().setParseListener(this);
        DataBaseManager.Instance(this).addBrowserListener(this);
        LocalFolderUpgrade.Instance().setListener(this);
        initDiscoverBottomDownloadDialog();
        initSingleDialog();

        getDownloadCount();
        initUnity();


        initAdsAndPro();
        loadUrl();

        bindPlayerService();
        initFixScriptDialog();
        // Tapping start on the guard raises its flag and reruns loadUrl, which then hides both
        // guards and loads the page.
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

    /**
     * Binds with BIND_AUTO_CREATE, so the service is created if it is not already running. The
     * connection is kept in a field so onDestroy can unbind it.
     */
    private void bindPlayerService() {
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast assumes the service returns its own LocalBinder, which holds for a
                // local bind like this one.
                PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) service;
                playerService = binder.getService();
                playerService.setListener(ItemLoginDiscoverActivity.this);
                mTitleView.initPlayer(playerService, false);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                playerService.removeListener(ItemLoginDiscoverActivity.this);
                playerService = null;
            }
        };
        Intent intent = new Intent(this, PlayerServicePlus.class);
        bindService(intent, mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reads every extra from the current intent on each call, so reruns from onNewIntent and from
     * the guards see fresh values. An empty url_extra does nothing. For example, with an Instagram
     * URL, autoClose false and ins false, the guard appears and the method returns; after the
     * guard tap, ins is true and the page loads.
     */
    private void loadUrl() {
        loadAndDownload = getIntent().getBooleanExtra("EXTRA_AUTO_PARSE_DOWNLOAD", false);
        originalUrl = getIntent().getStringExtra("url_extra");
        originalInsLogin = getIntent().getStringExtra("url_extra_ins");
        autoClose = getIntent().getBooleanExtra("EXTRA_FLAG_AUTO_CLOSE", false);
        if (!TextUtils.isEmpty(originalUrl)) {
            mTitleView.setUrl(originalUrl);

            // TikTok is always guarded until tiktok is true; Instagram is guarded only when
            // autoClose is false.
            if (StringUtil.isPlatform(originalUrl, "tiktok")){
                if (!tiktok){
                    tiktokGuardView.setVisibility(View.VISIBLE);
                    return;
                }
            }else if (StringUtil.isPlatform(originalUrl, "instagram")){
                if (!autoClose){
                    if (!ins){
                        instagramGuardView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
            tiktokGuardView.setVisibility(View.GONE);
            instagramGuardView.setVisibility(View.GONE);
            // Clears any parse results and greys the bottom bar before the new page starts.
            initAll(true);
            if (TextUtils.isEmpty(originalInsLogin)) {
                linkWebviewLayout.loadUrl(originalUrl);
            }else {
                linkWebviewLayout.loadUrl(originalInsLogin);
            }
            dimissSingleDialog();
        }
    }

    @Override
    public void onMessageEvent(EventBase eventBase) {
        super.onMessageEvent(eventBase);
        switch (eventBase.getCode()) {
            case 5001:
                getRemoveAdLogin();
                break;
            case 40002:
                dimissRemoveAdDialog();
                hideDownloadBanner();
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
        // setIntent must come first, because loadUrl reads its extras through getIntent.
        setIntent(intent);
        loadUrl();
    }

    /**
     * Fills the string resource urlRes with home_url as the first format argument and version_str
     * as the second, so the resource needs two placeholders in that order.
     */
    public String makeEntireUrl(int urlRes) {
        return String.format(getResources().getString(urlRes), getResources().getString(R.string.home_url), getResources().getString(R.string.version_str));
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    private void initDiscoverBottomDownloadDialog() {
        if (discoverDownloadDialog == null) discoverDownloadDialog = new DiscoverDownloadDialog(this);
    }

    private void showDiscoverBottomDownload() {
        if (!discoverDownloadDialog.isShowing()) discoverDownloadDialog.show();
    }

    private void initSingleDialog() {
        if (singleDownloadDialog == null) singleDownloadDialog = new SingleDownloadDialog(this);
        // objs layout: index 0 is the selected video or audio item or a BroadcastEntity, 1 the
        // audio string, 2 the OriginDownloadData, 4 the format string, 5 the ParabolaView, 6 the
        // target layout, 7 the root view, and 8 an optional string.
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objs) {
                // A banner entry is handled on its own and returns before the other indices are
                // read, so a banner submit may carry fewer elements.
                if (objs[0] != null && objs[0] instanceof BroadcastEntity) {
                    BroadcastEntity broadcastEntity = (BroadcastEntity) objs[0];
                    bannerClick(broadcastEntity, "");
                    return;
                }
                boolean noInternet = false;
                Object videoobj = objs[0];
                Object audioobj = objs[1];
                Object originobj = objs[2];
                Object format = objs[4];
                ParabolaView parabolaView = (ParabolaView) objs[5];
                RelativeLayout addCartLayout = (RelativeLayout) objs[6];
                ViewGroup rootView = (ViewGroup) objs[7];
                String updateSearchAll = null;
                if (objs.length >= 9) {
                    updateSearchAll = (String) objs[8];
                }

                if (originobj != null) {
                    OriginDownloadData origin = (OriginDownloadData) originobj;
                    // Parse data exists but nothing is selected, so a hint toast is shown and the
                    // dialog stays open.
                    if (videoobj == null) {
                        CustomToast.showToast(ItemLoginDiscoverActivity.this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                        return;
                    } else {
                        String sourceUrl = origin.getSourceUrl();

                        String videoFormat = null;
                        String audioFormat = null;
                        if (videoobj instanceof OriginDownloadData.DataBean.VideosBean) {
                            videoFormat = ((OriginDownloadData.DataBean.VideosBean) videoobj).getFormatNote();
                        } else if(videoobj instanceof OriginDownloadData.DataBean.AudiosBean){
                            audioFormat = ((OriginDownloadData.DataBean.AudiosBean) videoobj).getFormatNote();
                        }

                        // Builds the download request JSON from the parse result plus the chosen
                        // item, audio and format; this string travels in event 20005.
                        final String JsonVal = LinkConfig.getDownloadJson(origin.getSourceUrl(), origin.getData().getInfo(), updateSearchAll, videoobj, (String) audioobj, (String) format, origin.getData().getMeta());

                        // When downloadLimit returns false, the parabola animation runs for 600 ms
                        // and after 400 ms the quality is remembered and the event is sent. When
                        // it returns true, noInternet is set, which keeps the dialog open.
                        if (!noInternet && !downloadLimit(JsonVal,sourceUrl, false)) {
                            parabolaView.startParabola(ItemLoginDiscoverActivity.this, rootView, addCartLayout, 600L);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    singleDownloadDialog.rememberLastDownloadQuality();
                                    EventBusManager.sendEvent(new EventBase(20005, JsonVal));
                                }
                            }, 400L);
                        } else noInternet = true;
                    }
                    // Dismisses the dialog at 800 ms, after the 400 ms send step has already run.
                    if (!noInternet)
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                singleDownloadDialog.dismiss();
                            }
                        }, 800L);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        singleDownloadDialog.setListener(this);
        // Passes the tapped position and its adapter item to the dialog so it can mark the
        // selection.
        singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object object = adapter.getData().get(position);
                singleDownloadDialog.selectData(position, object);
            }
        });
    }

    private void dimissSingleDialog() {
        if (singleDownloadDialog.isShowing()) singleDownloadDialog.dismiss();
    }

    public void hideDownloadBanner() {
        singleDownloadDialog.hideBanner();
    }

    /**
     * Sets the title-bar badge from the number of library items in STATE_DOWNLOADING; any
     * exception is printed and the badge stays as it was.
     */
    private void getDownloadCount() {
        try {
            int count = DataBaseManager.Instance(this).countLibraryItem(DataBaseManager.STATE_DOWNLOADING);
            mTitleView.showUnReadMsg(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void showDownloadNum(int num) {
        super.showDownloadNum(num);
        mTitleView.showUnReadMsg(num);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the web chrome client's file-chooser result is passed to the web view; other
        // request codes go only to the base class.
        if (requestCode == LinkWebChromeClient.FILE_CHOOSER_REQUEST) {
            linkWebviewLayout.onImageChooserResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding does not call onServiceDisconnected, so the player listener is removed here.
        if (playerService != null)
            playerService.removeListener(this);
        if (mPlayerServiceConnection != null)
            unbindService(mPlayerServiceConnection);
        linkWebviewLayout.reload();
        linkWebviewLayout.destroy();
        LocalFolderUpgrade.Instance().removeListener(this);
        LinkMobileUtil.get().removeParseListener(this);
        DataBaseManager.Instance(this).removeBrowserListener(this);
        singleDownloadDialog.removeSevenListener();
    }

    @Override
    public void onTitleLeft() {
        finish();
    }

    @Override
    public void onTitleCenter() {
        IntentHelper.toSearch(this, mTitleView.getContent(), 1);
    }

    @Override
    public void onWebLoadUrlChanged(String url) {

    }

    /**
     * Reloads the page and clears the parse and download state, just as a new page load does.
     */
    @Override
    public void onRefreshUrl() {
        linkWebviewLayout.reload();
        initAll(true);
    }

    /**
     * Resets state for a new page. initDownloadState first restores a visible, enabled card, and
     * disableBottom then greys it; loadFinish enables it again through initBottom. The argument is
     * not read.
     */
    public void initAll(boolean init) {
        title = "";
        originParseData = null;
        originDownloadData = null;
        singleDownloadDialog.setSelectData(null);
        parseDownload = false;
        initDownloadState();
        add_playlist = false;
        initParseState();
        disableBottom();
        disableAddBookmark();
    }

    @Override
    public void onTitleRight(int index) {
        switch (index) {
            case 0:

                // Each title-bar shortcut pauses the web view before leaving, and it resumes 500
                // ms later.
                pauseAndDelayResume(linkWebviewLayout);
                IntentHelper.toLibrary(this);
                break;
            case 1:
                pauseAndDelayResume(linkWebviewLayout);
                IntentHelper.showMusicPlayer(this);
                break;
        }
    }

    /**
     * Pauses the web view and its timers, then resumes them after 500 ms; the resume is skipped if
     * the activity is already finishing.
     */
    private void pauseAndDelayResume(final LinkWebviewLayout webView) {
        pauseTimers(webView);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resumeTimers(webView);
            }
        }, 500L);
    }

    private void pauseTimers(LinkWebviewLayout linkWebviewLayout) {
        linkWebviewLayout.pause();
        linkWebviewLayout.pauseTimers();
    }

    private void resumeTimers(LinkWebviewLayout linkWebviewLayout) {
        if (isFinishing()) return;
        linkWebviewLayout.resumeTimers();
        linkWebviewLayout.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onFetched(String title) {
        // Titles arrive for blank pages as well; those are dropped, and so are non-http(s) URLs
        // and any title received while offline.
        if (title.equals("about:blank")) return;
        if (NetWorkUtils.isNetAvaliable(this)) {
            if (!URLUtil.isNetworkUrl(linkWebviewLayout.currentUrl())) return;
            this.title = title;

            // The same page is written twice, as BROWSER_HISTORY and as BROWSER_BOOKMARK, with different flags.
            DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), DataBaseManager.BROWSER_HISTORY, "", true, false);
            DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), DataBaseManager.BROWSER_BOOKMARK, "", false, false);
        }
    }

    /**
     * action chooses which pending flag to raise. The "url" value is URL-decoded as UTF-8, and
     * TikTok URLs are reduced by getTiktokVideoStr before parsing. A missing "url" key throws
     * JSONException to the caller; only an encoding error is caught here.
     */
    public void startParse(String json) throws JSONException {
        try {
            parseUrl = "";
            if (action == action_download) {
                parseDownload = true;
            } else if (action == action_add_playlist) {
                add_playlist = true;
            }
            JSONObject uriObj = new JSONObject(json);
            parseUrl = URLDecoder.decode(uriObj.getString("url"), "utf-8");
            if (StringUtil.isPlatform(parseUrl, "tiktok")) {
                parseUrl = StringUtil.getTiktokVideoStr(parseUrl);
            }
            // Stores the returned id so onParseRemoteResponse accepts only this parse's answer.
            mCurCallbackId = parse(parseUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the cookies stored for this URL and sends them with it to the remote parser. It
     * returns the callback id at once; the result arrives later through onParseRemoteResponse.
     */
    public int parse(String url) {
        cookies = CookiesManagerUtils.getCookiesByUrl(url, this);
        int callbackId = LinkMobileUtil.get().parseRemoteUrl(url, cookies);
        L.e("parseUrl", callbackId + ",\t" + url);
        return callbackId;
    }

    @Override
    public void loadFinish(String url) {
        // An empty or blank page shows the search placeholder and skips every other step.
        if (TextUtils.isEmpty(url) || url.equals("about:blank")) {
            mTitleView.setUrl(getResources().getString(R.string.search_or_enter));
            return;
        }
        mTitleView.setUrl(url);
        initBottom(url);
        if (loadAndDownload) {
            // Cleared before acting, so later page loads in the same activity do not start another
            // automatic download.
            loadAndDownload = false;
            if (isTheUrlIsMain(url)) actionDownloading(url);
        }
        mLRemark.setEnabled(true);//书签可添加
        // Updates the bookmark icon to show whether the loaded URL is already bookmarked.
        getBrowserItem(linkWebviewLayout.currentUrl());
        L.e("loadFinish", url + ",");
        if (isTheUrlIsMainShowGuide(url)) {
            if(!autoClose)showDiscoverGuard(url);
        }

        // The auto-close path runs only when setInstagramCookies returns true for this URL. If the
        // page is Instagram, event 6002 is sent and originalUrl is opened as an automatic search
        // before finishing; otherwise event 6004 is sent after 500 ms and the activity finishes.
        if (CookiesManagerUtils.setInstagramCookies(this, url)) {
            // originalUrl is null after an intent without "url_extra", so the constants do the compare.
            if ("https://www.instagram.com".equals(originalUrl) || "https://www.instagram.com/".equals(originalUrl))return;
            if (autoClose) {
                if (StringUtil.isPlatform(url, "instagram")) {
                    EventBusManager.sendEvent(new EventBase(6002));
                    jumpWithArgs(IntentHelper.dispatch(this, SearchResultActivity.class).putExtra("EXTRA_KEYWORD", originalUrl).putExtra("EXTRA_AUTO_SEARCH", true), 0,0);
                    finish();
                }else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBusManager.sendEvent(new EventBase(6004));
                            finish();
                        }
                    },500L);
                }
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
        L.e("onLoading", "" + parseDownload);
    }

    private void initParseState() {
        mLProgressPlaylist.setVisibility(View.GONE);
    }

    /**
     * Undoes startTransport: it stops the card animation, hides the spinner, and shows the card
     * enabled with the theme's shadow colour and gradient.
     */
    private void initDownloadState() {
        mCardDownload.clearAnimation();
        mLProgressDownload.setVisibility(View.GONE);
        mCardDownload.setEnabled(true);
        mCardDownload.setVisibility(View.VISIBLE);
        int c = ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.download_shadow_color);
        mCardDownload.setShadowColor(c);
        mLDownload.setBackgroundResource(R.drawable.download_btn_gradient);

    }

    /**
     * Greys the card only while the web view is visible; otherwise the card keeps its current
     * state.
     */
    private void disableBottom() {
        if (linkWebviewLayout.getVisibility() == View.VISIBLE) {
            mCardDownload.setEnabled(false);
            mCardDownload.setShadowColor(getResources().getColor(R.color.color_59000000));
            mLDownload.setBackgroundResource(R.drawable.download_btn_disable);
        }
    }

    private void disableAddBookmark() {
        mAddBookRemarkBtn.setImageResource(R.drawable.ic_book_remark_disable);
        mLRemark.setEnabled(false);
    }

    /**
     * After 500 ms the card is enabled exactly when isTheUrlIsMain(url) holds. For Instagram it
     * also needs a stored INSTAGRAM_COOKIES value: with no stored cookies, a main Instagram page
     * stays grey. The url used is the one captured when the task was posted.
     */
    private void initBottom(String url) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (linkWebviewLayout.getVisibility() == View.VISIBLE) {
                    int c = ColorHelper.getColorHelper().getColorFromAttr(ItemLoginDiscoverActivity.this, R.attr.download_shadow_color);
                    if (StringUtil.isPlatform(url, "instagram")) {//目前只做了instagram下载校验
                        String key = SharedPreferencesUtils.getKey(ItemLoginDiscoverActivity.this, "INSTAGRAM_COOKIES");
                        if (TextUtils.isEmpty(key)) {
                            mCardDownload.setEnabled(false);
                            mCardDownload.setShadowColor(getResources().getColor(R.color.color_59000000));
                            mLDownload.setBackgroundResource(R.drawable.download_btn_disable);
                        } else {
                            boolean mainUrl = isTheUrlIsMain(url);

                            mCardDownload.setEnabled(mainUrl);
                            mCardDownload.setShadowColor(!mainUrl ? getResources().getColor(R.color.color_59000000) : c);
                            mLDownload.setBackgroundResource(!mainUrl ? R.drawable.download_btn_disable : R.drawable.download_btn_gradient);
                        }
                    } else {
                        boolean mainUrl = isTheUrlIsMain(url);

                        mCardDownload.setEnabled(mainUrl);
                        mCardDownload.setShadowColor(!mainUrl ? getResources().getColor(R.color.color_59000000) : c);
                        mLDownload.setBackgroundResource(!mainUrl ? R.drawable.download_btn_disable : R.drawable.download_btn_gradient);
                    }
                }
            }
        }, 500L);
    }

    /**
     * A missing bookmark shows the normal icon, and an exact sourceUrl match shows the selected
     * icon; any other result leaves the icon unchanged. The item is returned so addBookRemark can
     * toggle it.
     */
    private BrowserItem getBrowserItem(String url) {
        BrowserItem browserItem = DataBaseManager.Instance(this).getBrowserItem(url, DataBaseManager.BROWSER_BOOKMARK);
        if (browserItem == null) {
            mAddBookRemarkBtn.setImageResource(R.drawable.ic_book_remark_normal);
        } else {
            if (browserItem.getSourceUrl().equals(url))
                mAddBookRemarkBtn.setImageResource(R.drawable.ic_book_remark_selected);
        }
        return browserItem;
    }

    private void showDownloading() {
        startTransport(true);
    }

    /**
     * With true, the card slides down by 10% of its own height in 100 ms and then fades in
     * startAlpha, which hides it and shows the spinner. With false, the card slides back in only
     * if it is GONE, and the spinner is hidden.
     */
    private void startTransport(boolean transport) {
        if (transport) {
            if (mCardDownload.getVisibility() == View.VISIBLE) {
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                        0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.1f);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setDuration(100);
                mCardDownload.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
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
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                        0f, Animation.RELATIVE_TO_SELF, 0.1f,
                        Animation.RELATIVE_TO_SELF, 0f);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setDuration(300);
                mCardDownload.startAnimation(animation);

                mCardDownload.setVisibility(View.VISIBLE);
                mLProgressDownload.setVisibility(View.GONE);
            }
        }
    }

    private void startAlpha() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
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
     * Returns false when cached parse data only reopens the dialog, and true when a new parse
     * starts. A JSONException from startParse is printed, and the tap is still traced.
     */
    private boolean actionDownloading(String url) {
        if (originDownloadData != null) {
            singleDownloadDialog.show();
        } else {
            try {
                parseDownload = true;
                action = action_download;
                showDownloading();
                JSONObject uriObj = new JSONObject();
                uriObj.put("url", url);
                startParse(uriObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("quickDownload", linkWebviewLayout.currentUrl());
            DataTrace.dataTrace(this, "float_discover_key", map);
            L.e("actionDownloading", "" + parseDownload);
            return true;
        }
        return false;
    }

    /**
     * A greyed card opens the bottom explanation dialog, and a pending playlist add ignores the
     * tap. Search-like pages open the search screen; other main pages start a download.
     */
    @Event(R.id.card_download)
    private void addDownload(View view) {
        if (!mCardDownload.isEnabled()) {
            showDiscoverBottomDownload();
            return;
        }
        if (add_playlist) return;
        // && binds tighter than ||, so the last clause reads as (main URL and erome), just like
        // the Instagram clause before it.
        if (StringUtil.isYoutubeSearchResults(mTitleView.getContent()) || LinkMobileUtil.get().isSearchlistUrl(mTitleView.getContent()) || (isTheUrlIsMain(mTitleView.getContent()) && StringUtil.isPlatform(mTitleView.getContent(), "instagram")) || isTheUrlIsMain(mTitleView.getContent()) && StringUtil.isPlatform(mTitleView.getContent(), "erome")) {
            String keyword = mTitleView.getContent();
            // For YouTube search results the query word is pulled from the URL and decoded; if
            // decoding fails, the full title-bar content is used as the keyword.
            if (StringUtil.isYoutubeSearchResults(mTitleView.getContent())) {
                try {
                    String tempStr = StringUtil.getYoutubeSearchWord(keyword);
                    tempStr = URLDecoder.decode(tempStr, "UTF-8");
                    keyword = tempStr;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    keyword = mTitleView.getContent();
                }
            }
            pauseAndDelayResume(linkWebviewLayout);
            // Saves the keyword in the search history before switching to the search result
            // screen.
            RecordsDao.getInstance(this, "search").addRecords(keyword, "", "", "search");
            jumpWithArgs(IntentHelper.dispatch(this, SearchResultActivity.class).putExtra("EXTRA_KEYWORD", keyword).putExtra("EXTRA_AUTO_SEARCH", true), 0,0);
        } else {
            if (isTheUrlIsMain(linkWebviewLayout.currentUrl())) {
                actionDownloading(linkWebviewLayout.currentUrl());
            }
        }
    }

    @Event(R.id.discover_add_book_remark)
    private void addBookRemark(View view) {
        addBookRemark();
    }


    /**
     * Toggles the bookmark for the current URL while online. An empty title is stored as-is if
     * onFetched has not yet run. The database then calls onAddBrowserItem or onRemoveBrowserItem,
     * which update the icon and show the toast.
     */
    private void addBookRemark() {
        if (NetWorkUtils.isNetAvaliable(this)) {
            BrowserItem browserItem = getBrowserItem(linkWebviewLayout.currentUrl());
            if (browserItem != null) {
                DataBaseManager.Instance(this).removeFromBrowser(browserItem.getId(), DataBaseManager.BROWSER_BOOKMARK, browserItem.getSourceUrl());
            } else {
                DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), DataBaseManager.BROWSER_BOOKMARK, "", false, true);
            }
        }
    }

    @Event(R.id.discover_more)
    private void showMorePop(View view) {
        showPop(view);
    }

    @Event(R.id.discover_back_ll)
    private void back(View view) {
        backward();
    }

    @Event(R.id.discover_forward_ll)
    private void forward(View view) {
        linkWebviewLayout.forwardPressed();
    }

    private void backward() {
        // backPressed returns true when it navigated within the web view; only otherwise does the
        // activity finish.
        if (linkWebviewLayout.backPressed()) {
            return;
        }
        finish();
    }

    public void showPop(View v) {
        CustomPopMenu customPopMenu = new CustomPopMenu(this, v);
        customPopMenu
                .addItem(new PopMenuItem(R.drawable.ic_more_history, getResources().getString(R.string.title_history)))
                .addItem(new PopMenuItem(R.drawable.ic_more_book_remark2, getResources().getString(R.string.title_book_remark)))
                .setPopUpBackground(R.drawable.dark_gray_radius_bg)
                .setPopUpWidth((int) getResources().getDimension(R.dimen.dp142))
                .setPopUpTextColor(getResources().getColor(android.R.color.white))
                .setListener(new BasePoppuWindow.PopItemListener() {
                    @Override
                    public void onPopItemSelect(int position, Object object) {
                        // Positions follow the order of addItem above: 0 is history and 1 is
                        // bookmarks.
                        switch (position) {
                            case 0:
                                IntentHelper.toBrowser(ItemLoginDiscoverActivity.this, 1);// 历史
                                break;
                            case 1:
                                IntentHelper.toBrowser(ItemLoginDiscoverActivity.this, 0);//书签
                                break;
                        }
                    }
                })
                .show();
    }

    @Override
    public void onParseRemoteResponse(int callbackId, final int code, String s) {
        if (mCurCallbackId != callbackId) return;
        L.e("onParseRemoteResponse1", "," + parseDownload);
        L.e("onParseRemoteResponse23", s);
        if (parseDownload) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initDownloadState();
                }
            }, 500L);
            parseDownload = false;
            try {
                JSONObject jsonObject = new JSONObject(s);

                if (showScriptError(jsonObject)) return;

                if (jsonObject.has("code")) {
                    JSONObject codeObject = jsonObject.getJSONObject("code");
                    String error = codeObject.optString("error");
                    String redirect_url = codeObject.optString("redirect_url");
                    // the source requires a login first
                    if (error.equalsIgnoreCase("10003")) {
                        Intent intent = new Intent(this, WebLoginDiscoverActivity.class);
                        intent.putExtra("url_extra", redirect_url);
                        intent.putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                        // The login screen is started with NEW_TASK and auto-close, so it closes
                        // itself after login as loadFinish describes.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(intent);

                    } else {
                        originDownloadData = GsonUtils.jsonToObject(s, OriginDownloadData.class);
                        // The source URL comes from the title bar rather than from parseUrl, so it
                        // holds the page URL before TikTok reduction.
                        originDownloadData.setSourceUrl(mTitleView.getContent());
                        L.e("onParseRemoteResponse", s);
                        loadData(originDownloadData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showError();
                originDownloadData = null;
            }
        }
    }

    /**
     * Returns true only for error "20002". It marks parseScriptError and shows the script-error
     * view unless the dialog is already showing or the activity is finishing.
     */
    public boolean showScriptError(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("code")) {
            JSONObject codeObject = jsonObject.getJSONObject("code");
            String error = codeObject.optString("error");
            if (error.equalsIgnoreCase("20002")) {
                parseScriptError = true;
                if(!singleDownloadDialog.isShowing() && !isFinishing())singleDownloadDialog.showScriptError();
                return true;
            }
        }
        return false;
    }

    public void loadData(OriginDownloadData origin) {
        // Parse answers can arrive after the activity starts finishing, so the dialog is skipped
        // then to avoid showing it on a closing window.
        if (!isFinishing()) {
            singleDownloadDialog.loadData(DataBaseManager.Instance(this).getBackUpLocation(), origin, false);
        }
    }

    public void showError() {
        if (!isFinishing()) {
            singleDownloadDialog.showError();
        }
    }

    @Override
    public void onResetLocation(String path, boolean permit) {
        L.e("discover", "onResetLocation," + permit);
        // A new download location matters only while the dialog is open, and is otherwise ignored.
        if (!singleDownloadDialog.isShowing()) return;
        singleDownloadDialog.resetDownloadPath(path);
    }

    @Override
    public void onAddBrowserItem(BrowserItem browserItem) {
        // Only bookmark inserts toast and refresh the icon; the history rows that onFetched writes
        // stay silent.
        if (browserItem.getType() == DataBaseManager.BROWSER_BOOKMARK) {
            CustomToast.showToast(this, getResources().getString(R.string.bookmark_added), R.drawable.ic_toast_success);
            getBrowserItem(browserItem.getSourceUrl());
        }
    }

    @Override
    public void onRemoveBrowserItem(int id, int type, String url) {
        // The icon is reset only when the removed bookmark is the page now shown.
        if (type == DataBaseManager.BROWSER_BOOKMARK && url.equals(linkWebviewLayout.currentUrl())) {
            CustomToast.showToast(this, getResources().getString(R.string.bookmark_deleteed), R.drawable.ic_toast_success);
            mAddBookRemarkBtn.setImageResource(R.drawable.ic_book_remark_normal);
        }
    }

    @Override
    public void onRemoveAllBrowserItem(int type) {
        if (type == DataBaseManager.BROWSER_BOOKMARK) {
            mAddBookRemarkBtn.setImageResource(R.drawable.ic_book_remark_normal);
        }
    }

    @Override
    public void onNoDataClick() {

    }

    @Override
    public void onFeedBackClick() {

    }

    @Override
    public void onSearchFeedBackClick() {

    }

    @Override
    public void onSearchRetryClick() {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onFailedClickListener() {
        if (parseScriptError) {
            showFixScriptDialog();
            return;
        }
        singleDownloadDialog.showLoading();
        if (NetWorkUtils.isNetAvaliable(this)) {
            if (isTheUrlIsMain(linkWebviewLayout.currentUrl())) {
                if (!actionDownloading(linkWebviewLayout.currentUrl())) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                            originDownloadData = null;
                        }
                    }, 1000L);
                }
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showError();
                }
            }, 1000L);
        }
    }

    @Override
    public void onCurrentPlayMusicChanged(Object source, int position) {
        if (!isFinishing())
            mTitleView.refreshPlayState(playerService, false);
    }

    @Override
    public void onClearAllPlayMusic() {
        if (!isFinishing())
            mTitleView.clearPlay(false);
    }

    //网址引导弹窗
    private void showDiscoverGuard(final String url) {
        if (!flag){
            flag = true;
            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "DIMISS_DISCOVER_GUARD_416")) && originalUrl != null && originalUrl.contains("youtube.com")) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            new CustomDownloadTip(ItemLoginDiscoverActivity.this, mLDownload).setListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // The stored value equals the key name; only whether the key
                                    // is empty is ever read.
                                    SharedPreferencesUtils.setKey(ItemLoginDiscoverActivity.this, "DIMISS_DISCOVER_GUARD_416", "DIMISS_DISCOVER_GUARD_416");
                                    if (!TextUtils.isEmpty(url) && (url.contains("youtube.com") || url.contains("youtu.be")) &&TextUtils.isEmpty(SharedPreferencesUtils.getKey(ItemLoginDiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE")) && TextUtils.isEmpty(SharedPreferencesUtils.getKey(ItemLoginDiscoverActivity.this, "YOUTUBE_COOKIES")) && "https://m.youtube.com/".equals(originalUrl)) {
                                        new CustomMoreTip(ItemLoginDiscoverActivity.this, mLDownload).setListener(new PopupWindow.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                SharedPreferencesUtils.setKey(ItemLoginDiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE", "DISMISS_DISCOVER_GUARD_YOUTUBE");
                                            }
                                        }).show();
                                    }
                                }
                            }).show();
                        }
                    }
                }, 1000);
            }
            // This branch covers users who dismissed the first tip earlier, so the second tip
            // shows on its own.
            if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(ItemLoginDiscoverActivity.this, "DIMISS_DISCOVER_GUARD_416")) && TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "DISMISS_DISCOVER_GUARD_YOUTUBE")) &&!TextUtils.isEmpty(url) && (url.contains("youtube.com") || url.contains("youtu.be")) && TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "YOUTUBE_COOKIES")) && "https://m.youtube.com/".equals(originalUrl)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            new CustomMoreTip(ItemLoginDiscoverActivity.this, mLDownload).setListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    SharedPreferencesUtils.setKey(ItemLoginDiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE", "DISMISS_DISCOVER_GUARD_YOUTUBE");
                                }
                            }).show();
                        }
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onDownloadLimitAdsWatched(Object videoobj, String audioobj, boolean remove) {
        super.onDownloadLimitAdsWatched(videoobj, audioobj, remove);
        String JsonVal = (String) videoobj;
        if (!mAdsAndProDialog.isBatch()) {
            EventBusManager.sendEvent(new EventBase(20005, JsonVal));
        } else {
            EventBusManager.sendEvent(new EventBase(20007, JsonVal));
        }
        if (singleDownloadDialog != null) singleDownloadDialog.dismiss();
        CustomToast.showToast(this, getResources().getString(remove ? R.string.you_download_starting : R.string.get_adv_fail), R.drawable.ic_toast_success);
    }

    /**
     * Saves the current music volume at once and sets it to zero 500 ms later, with flags 0 so no
     * volume UI appears.
     */
    public void mute(final Context context) {
        final AudioManager mAudioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);
        currrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        L.e("mute", currrentVolume + ",");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        }, 500L);
    }

    /**
     * Writes back the volume last saved by mute, again with no volume UI.
     */
    public void unmute(final Context context) {
        final AudioManager mAudioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currrentVolume, 0);
    }
}
