/*
 * Runs an in-app browser screen that loads a URL from the launching intent and keeps the title
 * bar, bookmark button and floating download card in step with each page load. The web view
 * layout's callbacks drive page state: onLoading clears it, while loadFinish and onFetched rebuild
 * it, so parse data, titles and button states never carry over from an earlier page. A tap on the
 * download card starts a remote parse through the shared LinkMobileUtil parser, using the page's
 * cookies. The answer comes back in onParseRemoteResponse and fills singleDownloadDialog, whose
 * submit listener builds a download JSON and posts it as an event. The activity also binds the
 * music player service to mirror play state in the title bar, and onDestroy unregisters it from
 * the parser, database and folder upgrader it joined in initEvent.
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
 * Implements the listeners of the title bar, web view, parser, folder upgrader, loading view,
 * database and player, so each of these subsystems calls back into this one activity.
 */
public class WebLoginDiscoverActivity extends BaseLinkActivity implements DiscoverTitleView.DiscoverTitleListener, LinkWebView.LinkWebViewUrlListener, LinkWebView.LinkWebViewFetchTitleListener, LinkWebviewLayout.PageFinishListener, OnParseRemoteUrlListener, LocalFolderUpgrade.UpdateLocationListener, LoadingView.LoadingViewListener, DataBaseManager.BrowserListener, PlayerServicePlus.PlayMusicChangeListener {
    protected String mTitle;
    @ViewInject(R.id.discover_title)
    protected DiscoverTitleView mTitleView;
    /**
     * Opened instead of a parse when the download card is tapped while disabled; created once
     * during initEvent.
     */
    private DiscoverDownloadDialog discoverDownloadDialog;

    /**
     * Quality picker that parse results fill. It is created in initSingleDialog during initEvent,
     * and most methods below dereference it without a null check, so they assume initEvent has
     * already run.
     */
    private SingleDownloadDialog singleDownloadDialog;
    /**
     * Last URL handed to the parser, after URL-decoding and, for TikTok links, the rewrite done in
     * startParse.
     */
    private String parseUrl;
    @ViewInject(R.id.web_view)
    protected LinkWebviewLayout linkWebviewLayout;

    @ViewInject(R.id.ll_download)
    private LinearLayout mLDownload;

    @ViewInject(R.id.tiktok_guard)
    private TiktokGuardView tiktokGuardView;
    @ViewInject(R.id.instagram_guard)
    private InstagramGuardView instagramGuardView;
    @ViewInject(R.id.ll_download_loading)
    private LinearLayout mLProgressDownload;

    @ViewInject(R.id.ll_playlist_loading)
    private LinearLayout mLProgressPlaylist;
    private String mSuggestion;

    /**
     * Kind of parse requested, compared in startParse with action_download (0) and
     * action_add_playlist (1); it stays -1 until actionDownloading sets it.
     */
    private int action = -1;
    private int action_download = 0;
    private int action_add_playlist = 1;
    /**
     * Id the parser returned for the newest request. Responses carrying any other id are dropped,
     * so an older parse cannot fill the dialog after a newer one has started.
     */
    private int mCurCallbackId = -1;
    @ViewInject(R.id.card_download)
    private ShadowLayout mCardDownload;
    @ViewInject(R.id.discover_add_book_remark)
    private ImageView mAddBookRemarkBtn;
    @ViewInject(R.id.ll_book_remark)
    private LinearLayout mLRemark;
    @ViewInject(R.id.discover_extral_dwbtn)
    private ImageView mDwBtnLayout;

    /**
     * True while a download parse is outstanding. onParseRemoteResponse acts only while it is set,
     * and every page load clears it, so a late reply for a page that was left is ignored.
     */
    private boolean parseDownload;
    /**
     * Set when a response carries the script error code; from then on onFailedClickListener opens
     * the fix-script dialog instead of retrying.
     */
    private boolean parseScriptError;
    /**
     * Set by the matching guard view's start button; once true, loadUrl no longer stops at that
     * platform's guard for the life of this activity.
     */
    private boolean tiktok = false;
    private boolean ins = false;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; title bar refreshes pass
     * it as it stands.
     */
    private PlayerServicePlus playerService;
    private ServiceConnection mPlayerServiceConnection;
    /**
     * Runs every delayed UI step on this screen: card resets, tips, dialog dismissals and timer
     * resumes.
     */
    private PostHandler handler = new PostHandler();

    private boolean initAll;
    /**
     * Optional login page URL. When present, loadUrl loads it instead of originalUrl, while
     * originalUrl still decides the platform guards and the Instagram auto-close logic.
     */
    private String originalInsLogin = "";
    protected String originalUrl;
    /**
     * When set, the Instagram guard is skipped, and after loadFinish stores login cookies the
     * screen leaves on its own.
     */
    private boolean autoClose;
    /**
     * Makes showDiscoverGuard run its tip logic only once per activity instance.
     */
    private boolean flag;
    private boolean loading;

    /**
     * Latest page title from onFetched. addBookRemark uses it as the bookmark name, and every page
     * reset clears it.
     */
    private String title;
    /**
     * While true, taps on the download card are ignored in addDownload.
     */
    private boolean add_playlist;

    /**
     * Cookies for the URL parsed last; parse fetches them and sends them with the request.
     */
    private String cookies = "";
    /**
     * Parse result for the current page. When it is non-null, actionDownloading reopens the dialog
     * with it instead of parsing again.
     */
    private OriginDownloadData originDownloadData;
    private OriginParseData originParseData;
    /**
     * Read from the intent in loadUrl and consumed by the first finished page, so an automatic
     * download starts at most once per load.
     */
    private boolean loadAndDownload;

    /**
     * Back first steps through the web history and only closes the screen when there is none,
     * through backward.
     */
    @Override
    public void onBackPressed() {
        backward();
    }

    @Override
    public void onWebLoadUrlChanged(String url) {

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
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean immersion() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_discover;
    }

    /**
     * Order matters. Both dialogs are created before loadUrl, because loadUrl calls initAll and
     * dimissSingleDialog, which dereference singleDownloadDialog.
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
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitleView.getTitleBar());
        }
        mTitleView.setTitleListener(this);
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
        // Each guard's button sets its platform flag and reruns loadUrl, which then passes the
        // guard check and loads the page.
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
     * Binds with BIND_AUTO_CREATE, so the service is created if it is not running. The connection
     * is kept in a field so onDestroy can unbind the same one.
     */
    private void bindPlayerService(){
        mPlayerServiceConnection = new ServiceConnection() {

            public void onServiceConnected(ComponentName className, IBinder service) {
                PlayerServicePlus.LocalBinder localBinder = (PlayerServicePlus.LocalBinder) service;
                playerService = localBinder.getService();
                playerService.setListener(WebLoginDiscoverActivity.this);
                mTitleView.initPlayer(playerService,false);
            }

            public void onServiceDisconnected(ComponentName arg0) {
                playerService.removeListener(WebLoginDiscoverActivity.this);
                playerService = null;
            }
        };
        bindService(new Intent(WebLoginDiscoverActivity.this, PlayerServicePlus.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Rereads every extra from the current intent on each call, so onNewIntent and the guard
     * buttons can simply call it again.
     */
    private void loadUrl() {
        loadAndDownload = getIntent().getBooleanExtra("EXTRA_AUTO_PARSE_DOWNLOAD", false);
        originalUrl = getIntent().getStringExtra("url_extra");
        originalInsLogin = getIntent().getStringExtra("url_extra_ins");
        autoClose = getIntent().getBooleanExtra("EXTRA_FLAG_AUTO_CLOSE", false);
        // An empty url_extra leaves the screen as it is: no guard, reset or load.
        if (!TextUtils.isEmpty(originalUrl)) {
            mTitleView.setUrl(originalUrl);
            // A TikTok URL shows its guard and stops until the tiktok flag is set. An Instagram
            // URL does the same unless autoClose or ins is set. Other URLs go straight to loading.
            if(StringUtil.isPlatform(originalUrl,"tiktok")){
                if(!tiktok){
                    tiktokGuardView.setVisibility(View.VISIBLE);
                    return;
                }
            }else if(StringUtil.isPlatform(originalUrl,"instagram")){
                if(!autoClose && !ins){
                    instagramGuardView.setVisibility(View.VISIBLE);
                    return;
                }
            }

            // Past the guards, both guard views are hidden and page state is reset before the load
            // starts.
            tiktokGuardView.setVisibility(View.GONE);
            instagramGuardView.setVisibility(View.GONE);
            initAll(true);
            // The login page is loaded in preference to the original URL when the intent supplies
            // one.
            if(TextUtils.isEmpty(originalInsLogin)){
                linkWebviewLayout.loadUrl(originalUrl);
            }else {
                linkWebviewLayout.loadUrl(originalInsLogin);
            }
            dimissSingleDialog();
        }
    }

    @Override
    public void onMessageEvent(EventBase event) {
        super.onMessageEvent(event);
        // Player events refresh or clear the title bar player. One code closes the remove-ad
        // dialog and hides the download banner, and another calls getRemoveAdLogin. Other codes
        // need nothing beyond the super call.
        switch (event.getCode()) {
            case 10003:
                mTitleView.refreshPlayState(playerService,false);
                break;
            case 10004:
                mTitleView.clearPlay(false);
                break;
            case 40002:
                dimissRemoveAdDialog();
                hideDownloadBanner();
                break;
            case 5001:
                getRemoveAdLogin();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent has to come before loadUrl, because loadUrl reads its extras from getIntent();
        // without it, the previous intent's URL would be loaded again.
        setIntent(intent);
        loadUrl();
    }


    /**
     * Fills the format string of resId with the home URL as its first argument and the version
     * string as its second.
     */
    public String makeEntireUrl(int resId) {
        return String.format(getResources().getString(resId), getResources().getString(R.string.home_url), getResources().getString(R.string.version_str));
    }

    private void initDiscoverBottomDownloadDialog() {
        if (discoverDownloadDialog == null)
            discoverDownloadDialog = new DiscoverDownloadDialog(this);
    }

    /**
     * Assumes the dialog was created in initEvent; the isShowing check avoids showing it a second
     * time.
     */
    private void showDiscoverBottomDownload() {
        if (!discoverDownloadDialog.isShowing())
            discoverDownloadDialog.show();
    }

    private void initSingleDialog() {
        if (singleDownloadDialog == null)
            singleDownloadDialog = new SingleDownloadDialog(this);
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... t) {
                // The submit payload is positional: slot 0 holds the picked item or a banner, 1
                // the video quality, 2 the parse data, 4 the audio quality, 5 to 7 the views for
                // the fly-in animation, and an optional slot 8 the type. A banner in slot 0 is
                // treated as a banner click and nothing is downloaded.
                Object obj = t[0];
                if (obj != null && t[0] instanceof BroadcastEntity) {
                    bannerClick((BroadcastEntity) t[0], "");
                    return;
                }
                Object videos = t[2];
                Object quality = t[1];
                Object audioQuality = t[4];
                ParabolaView parabolaView = (ParabolaView) t[5];
                RelativeLayout relativeLayout = (RelativeLayout) t[6];
                ViewGroup linearLayout = (ViewGroup) t[7];
                String type = null;
                if (t.length >= 9)
                    type = (String) t[8];
                // Without parse data there is nothing to download. With data but no picked item,
                // the user gets a hint toast instead.
                if (videos == null)
                    return;
                final OriginDownloadData realVideos = (OriginDownloadData) videos;
                realVideos.getData().getInfo();
                if (obj == null) {
                    CustomToast.showToast(WebLoginDiscoverActivity.this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                    return;
                }
                String sourceUrl = realVideos.getSourceUrl();
                String sourceFormat = "";
                if (obj instanceof OriginDownloadData.DataBean.VideosBean) {
                    sourceFormat = ((OriginDownloadData.DataBean.VideosBean) obj).getFormatNote();
                } else if (obj instanceof OriginDownloadData.DataBean.AudiosBean) {
                    sourceFormat = ((OriginDownloadData.DataBean.AudiosBean) obj).getFormatNote();
                }
                // Builds the download request from the source URL, info, type, picked item, both
                // qualities and meta. The same JSON goes to downloadLimit and then to the event.
                final String json = LinkConfig.getDownloadJson(realVideos.getSourceUrl(), realVideos.getData().getInfo(), type,
                        obj, (String) quality, (String) audioQuality, realVideos.getData().getMeta());
                // When downloadLimit reports a limit, neither block below runs: no animation, no
                // event, and the dialog stays open.
                boolean limited = downloadLimit(json, realVideos.getSourceUrl(), false);
                if (!limited) {
                    // The chosen quality is remembered and event 20005 carries the JSON at 400 ms.
                    // The dialog is dismissed later, at 800 ms, so the quality is saved while the
                    // dialog is still open.
                    parabolaView.startParabola(WebLoginDiscoverActivity.this, linearLayout, relativeLayout, 600);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            singleDownloadDialog.rememberLastDownloadQuality();
                            EventBusManager.sendEvent(new EventBase(20005, json));
                        }
                    }, 400);
                }
                if (!limited) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            singleDownloadDialog.dismiss();
                        }
                    }, 800);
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
                // Hands the tapped row's position and its data object to the dialog's selection.
                Object type = adapter.getData().get(position);
                singleDownloadDialog.selectData(position, type);
            }
        });
    }

    private void dimissSingleDialog() {
        if (singleDownloadDialog.isShowing())
            singleDownloadDialog.dismiss();
    }


    public void hideDownloadBanner() {
        singleDownloadDialog.hideBanner();
    }

    /**
     * Shows the number of library items in the downloading state as the title bar badge. A
     * database failure is printed and leaves the badge unchanged.
     */
    private void getDownloadCount() {
        try {
            int count = DataBaseManager.Instance(this).countLibraryItem(DataBaseManager.STATE_DOWNLOADING);
            mTitleView.showUnReadMsg(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors the count the base class receives onto the title bar badge.
     */
    @Override
    protected void showDownloadNum(int downingCount) {
        super.showDownloadNum(downingCount);
        mTitleView.showUnReadMsg(downingCount);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the file chooser request from the web chrome client is forwarded, so a file picked
        // for a page upload gets back to the page.
        if (requestCode == LinkWebChromeClient.FILE_CHOOSER_REQUEST) {
            linkWebviewLayout.onImageChooserResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding does not call onServiceDisconnected, so the player listener is removed here.
        if (playerService != null) {
            playerService.removeListener(this);
        }
        if (mPlayerServiceConnection != null){
            unbindService(mPlayerServiceConnection);
        }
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
        // Opens search prefilled with the title bar text.
        IntentHelper.toSearch(this, mTitleView.getContent(), 1);
    }

    /**
     * Reloading also clears the card, bookmark state and parse data from the previous load, so
     * none of them apply to the reloaded page until it finishes again.
     */
    @Override
    public void onRefreshUrl() {
        linkWebviewLayout.reload();
        initAll(true);
    }

    /**
     * Clears all per-page state and leaves the card and bookmark button disabled. Clearing
     * originDownloadData makes the next download tap parse again instead of reopening an old
     * result.
     */
    public void initAll(boolean initAll) {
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
    public void onTitleRight(int type) {
        // Type 0 opens the library and type 1 opens the music player; both pause the web view
        // first.
        switch (type) {
            case 0:
                pauseAndDelayResume(linkWebviewLayout);
                IntentHelper.toLibrary(this);
                break;
            case 1:
                pauseAndDelayResume(linkWebviewLayout);
                IntentHelper.showMusicPlayer(this);
                break;
            default:
                break;
        }
    }

    /**
     * Pauses the page and its timers, then resumes them 500 ms later, so scripts and media stay
     * halted while the next screen opens. The resume is skipped if the activity is finishing by
     * then.
     */
    private void pauseAndDelayResume(LinkWebviewLayout webviewLayout) {
        pauseTimers(webviewLayout);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resumeTimers(webviewLayout);
            }
        }, 500);
    }

    private void pauseTimers(LinkWebviewLayout webviewLayout) {
        webviewLayout.pause();
        webviewLayout.pauseTimers();
    }

    /**
     * Resumes in the reverse order of pauseTimers: timers first, then the view.
     */
    private void resumeTimers(LinkWebviewLayout webviewLayout) {
        if (isFinishing())
            return;
        webviewLayout.resumeTimers();
        webviewLayout.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each real page is recorded twice, as BROWSER_HISTORY and as BROWSER_BOOKMARK with different
     * flags. The title is kept for addBookRemark, but only when online and on an http or https
     * URL.
     */
    @Override
    public void onFetched(String title) {
        // about:blank titles are skipped, and nothing is recorded offline or for URLs that are not
        // http or https. The page is written twice, as BROWSER_HISTORY and BROWSER_BOOKMARK, with different flags.
        if (title.equals("about:blank"))
            return;
        if (NetWorkUtils.isNetAvaliable(this)) {
            if (!URLUtil.isNetworkUrl(linkWebviewLayout.currentUrl())) {
                return;
            }
            this.title = title;
            DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), DataBaseManager.BROWSER_HISTORY, "", true, false);
            DataBaseManager.Instance(this).addToBrowser(title, linkWebviewLayout.currentUrl(), DataBaseManager.BROWSER_BOOKMARK, "", false, false);
        }
    }


    /**
     * Expects JSON with a percent-encoded "url" field; for example, a%2Fb decodes to a/b. It sets
     * the flag for the pending action, and the callback id it stores makes only this request's
     * answer count. A missing url key throws JSONException to the caller.
     */
    public void startParse(String args) throws JSONException {
        try {
            parseUrl = "";
            if (action == action_download) {
                parseDownload = true;
            } else if (action == action_add_playlist) {
                add_playlist = true;
            }
            JSONObject jsonObject = new JSONObject(args);
            parseUrl = URLDecoder.decode(jsonObject.getString("url"), "utf-8");
            // TikTok links are rewritten through getTiktokVideoStr before parsing, so the decoded
            // link is not parsed as it stands.
            if(StringUtil.isPlatform(parseUrl,"tiktok")){
                parseUrl = StringUtil.getTiktokVideoStr(parseUrl);
            }
            mCurCallbackId = parse(parseUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the stored cookies for the URL and sends them with the parse request. The returned
     * id is the one onParseRemoteResponse later compares.
     */
    public int parse(String url) {
        cookies = CookiesManagerUtils.getCookiesByUrl(url,this);
        int i = LinkMobileUtil.get().parseRemoteUrl(url,cookies);
        L.e("parseUrl",i + ",\t" + url);
        return i;
    }

    @Override
    public void loadFinish(String url) {
        // Blank pages show the placeholder hint in the title bar and skip every other step,
        // including the automatic download.
        if (TextUtils.isEmpty(url) || url.equals("about:blank")) {
            mTitleView.setUrl(getResources().getString(R.string.search_or_enter));
            return;
        }
        mTitleView.setUrl(url);
        // Card enabling is deferred 500 ms inside initBottom.
        initBottom(url);
        // The auto-download flag is consumed on the first finished page even when that page is not
        // a main page, so it never fires on a later navigation.
        if (loadAndDownload) {
            loadAndDownload = false;
            if (isTheUrlIsMain(url))
                actionDownloading(url);
        }
        // Re-enables the bookmark button that onLoading disabled, and getBrowserItem sets its icon
        // for this URL.
        mLRemark.setEnabled(true);
        getBrowserItem(linkWebviewLayout.currentUrl());
        L.e("loadFinish",url + ",");
        if (isTheUrlIsMainShowGuide(url) && !autoClose) {
            showDiscoverGuard(url);
        }
        // When setInstagramCookies returns true and the screen was opened with autoClose, one of
        // two things happens. Still on an Instagram page, it posts event 6002, opens search
        // results for the original URL and finishes. On any other page, it posts event 6003 after
        // 500 ms and finishes.
        if(CookiesManagerUtils.setInstagramCookies(this,url)){
            // the Instagram home page itself is not searched after login
            if(!"https://www.instagram.com".equals(originalUrl) && !"https://www.instagram.com/".equals(originalUrl)){
                if(autoClose){
                    if(StringUtil.isPlatform(url,"instagram")){
                        EventBusManager.sendEvent(new EventBase(6002));
                        jumpWithArgs(IntentHelper.dispatch(this,SearchResultActivity.class)
                                        .putExtra("EXTRA_KEYWORD",originalUrl).putExtra("EXTRA_AUTO_SEARCH",true),0,0);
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
        }
    }

    /**
     * Runs as a new page starts loading. It clears the same state as initAll, so the old page's
     * parse result, title and card state cannot be used for the new one.
     */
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
        L.e("onLoading", parseDownload + "");
    }

    private void initParseState() {
        mLProgressPlaylist.setVisibility(View.GONE);
    }

    /**
     * Restores the card to its visible, enabled, themed look, hides the spinner and ends any
     * running card animation. On page loads disableBottom runs right after, so the card ends up
     * disabled until initBottom re-enables it.
     */
    private void initDownloadState() {
        mCardDownload.clearAnimation();
        mLProgressDownload.setVisibility(View.GONE);
        mCardDownload.setEnabled(true);
        mCardDownload.setVisibility(View.VISIBLE);
        int shadowColor = ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.download_shadow_color);
        mCardDownload.setShadowColor(shadowColor);
        mLDownload.setBackgroundResource(R.drawable.download_btn_gradient);
    }

    /**
     * Restyles only while the web view is visible. The card stays visible but disabled, so a tap
     * falls through to the bottom download dialog in addDownload.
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
     * Runs 500 ms after a page finishes. An Instagram page also needs the INSTAGRAM_COOKIES key
     * before the card can be enabled. Otherwise the card is enabled exactly when isTheUrlIsMain
     * accepts the URL, with the themed shadow, or disabled with the grey shadow.
     */
    private void initBottom(final String url) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (linkWebviewLayout.getVisibility() == View.VISIBLE) {
                    boolean setEnable;
                    int shadowColor;
                    int shadowColor2 = ColorHelper.getColorHelper().getColorFromAttr(WebLoginDiscoverActivity.this, R.attr.download_shadow_color);
                    if(StringUtil.isPlatform(url,"instagram")){
                        String key = SharedPreferencesUtils.getKey(WebLoginDiscoverActivity.this, "INSTAGRAM_COOKIES");
                        if(TextUtils.isEmpty(key)){
                            mCardDownload.setEnabled(false);
                            mCardDownload.setShadowColor(getResources().getColor(R.color.color_59000000));
                            mLDownload.setBackgroundResource(R.drawable.download_btn_disable);
                        }else {
                            setEnable = isTheUrlIsMain(url);
                            mCardDownload.setEnabled(setEnable);
                            shadowColor = setEnable ? shadowColor2 : getResources().getColor(R.color.color_59000000);
                            mCardDownload.setShadowColor(shadowColor);
                            mLDownload.setBackgroundResource(setEnable ? R.drawable.download_btn_gradient : R.drawable.download_btn_disable);
                        }
                    }else {
                        setEnable = isTheUrlIsMain(url);
                        mCardDownload.setEnabled(setEnable);
                        shadowColor = setEnable ? shadowColor2 : getResources().getColor(R.color.color_59000000);
                        mCardDownload.setShadowColor(shadowColor);
                        mLDownload.setBackgroundResource(setEnable ? R.drawable.download_btn_gradient : R.drawable.download_btn_disable);
                    }

                }
            }
        }, 500);
    }

    /**
     * Sets the bookmark icon for the URL and returns the stored bookmark or null. A stored item
     * whose source URL differs from the query leaves the icon unchanged.
     */
    private BrowserItem getBrowserItem(String url) {
        BrowserItem browserItem = DataBaseManager.Instance(this).getBrowserItem(url, DataBaseManager.BROWSER_BOOKMARK);
        if (browserItem == null) {
            mAddBookRemarkBtn.setImageResource(R.drawable.ic_book_remark_normal);
        } else if (browserItem.getSourceUrl().equals(url)) {
            mAddBookRemarkBtn.setImageResource(R.drawable.ic_book_remark_selected);
        }
        return browserItem;
    }

    private void showDownloading() {
        startTransport(true);
    }

    /**
     * With shown true, a visible card slides down by a tenth of its height in 100 ms, and
     * startAlpha then fades it and swaps it for the spinner. With shown false, a gone card becomes
     * visible again while sliding back up over 300 ms, and the spinner is hidden.
     */
    private void startTransport(boolean shown) {
        if (shown) {
            if (mCardDownload.getVisibility() == View.VISIBLE) {
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.1f);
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
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0f);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setDuration(300);
                mCardDownload.startAnimation(animation);
                mCardDownload.setVisibility(View.VISIBLE);
                mLProgressDownload.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fades the card from full to zero opacity over 400 ms. Only when the fade ends is the card
     * set GONE and the spinner shown, so the space is never empty during the fade.
     */
    private void startAlpha() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        mCardDownload.startAnimation(animation);
    }

    /**
     * Returns false without parsing when a result for this page is already held, and reopens the
     * dialog with it. Otherwise it marks a download parse, starts the card animation and the
     * parse, logs a trace event and returns true. onFailedClickListener relies on the false case.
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
            JSONObject obj = new JSONObject();
            obj.put("url", url);
            startParse(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("quickDownload", linkWebviewLayout.currentUrl());
        DataTrace.dataTrace(this, "float_discover_key", map);
        L.e("actionDownloading", parseDownload + "");
        return true;
    }

    /**
     * A disabled card opens the bottom download dialog instead. Search-result pages and the
     * platform main pages checked below are sent to search results rather than downloaded. Any
     * other page starts a download, but only when the current URL is a main page.
     */
    @Event(R.id.card_download)
    private void addDownload(View view) {
        if (!mCardDownload.isEnabled()) {
            showDiscoverBottomDownload();
            return;
        }
        if (add_playlist)
            return;
        String currentUrl = "";
        if (StringUtil.isYoutubeSearchResults(mTitleView.getContent()) || LinkMobileUtil.get().isSearchlistUrl(mTitleView.getContent())
                || (isTheUrlIsMain(mTitleView.getContent()) && StringUtil.isPlatform(mTitleView.getContent(), "instagram"))
                || (isTheUrlIsMain(mTitleView.getContent()) && StringUtil.isPlatform(mTitleView.getContent(), "erome"))) {
            currentUrl = mTitleView.getContent();
            String addCurrentUrl = "";
            // For a search-result page, the query word is extracted and decoded (cats%20dogs
            // becomes cats dogs). If decoding fails, the raw title bar text is used. Other matches
            // use the title bar text unchanged.
            if (StringUtil.isYoutubeSearchResults(mTitleView.getContent())) {
                addCurrentUrl = StringUtil.getYoutubeSearchWord(currentUrl);
                try {
                    addCurrentUrl = URLDecoder.decode(addCurrentUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    addCurrentUrl = mTitleView.getContent();
                }
            } else {
                addCurrentUrl = currentUrl;
            }

            pauseAndDelayResume(linkWebviewLayout);
            // The keyword is saved as a search record before search results open with auto-search
            // set.
            RecordsDao.getInstance(this, "search").addRecords(addCurrentUrl, "", "", "search");
            jumpWithArgs(IntentHelper.dispatch(this, SearchResultActivity.class).putExtra("EXTRA_KEYWORD", addCurrentUrl)
                    .putExtra("EXTRA_AUTO_SEARCH", true), 0, 0);
        } else {
            if (isTheUrlIsMain(linkWebviewLayout.currentUrl())) {
                actionDownloading(linkWebviewLayout.currentUrl());
            }
        }

    }

    @Event(R.id.ll_book_remark)
    private void addBookRemark(View v) {
        addBookRemark();
    }

    /**
     * Toggles the bookmark: an existing one for the current URL is removed, and otherwise one is
     * added under the last fetched title. Nothing happens offline. The icon changes later, in
     * onAddBrowserItem or onRemoveBrowserItem.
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

    @Event(R.id.ll_more_box)
    private void showMorePop(View view) {
        showPop(view);
    }

    @Event(R.id.ll_back_box)
    private void back(View view) {
        backward();
    }

    @Event(R.id.ll_forward_box)
    private void forward(View view) {
        linkWebviewLayout.forwardPressed();
    }

    /**
     * Steps back in the web history when possible; otherwise it closes the screen.
     */
    private void backward() {
        if (linkWebviewLayout.backPressed())
            return;
        finish();
    }

    /**
     * The history item passes 1 to toBrowser and the bookmark item passes 0.
     */
    public void showPop(View view) {
        CustomPopMenu popMenu = new CustomPopMenu(this, view);
        popMenu.addItem(new PopMenuItem(R.drawable.ic_more_history, getResources().getString(R.string.title_history)))
                .addItem(new PopMenuItem(R.drawable.ic_more_book_remark2, getResources().getString(R.string.title_book_remark)))
                .setPopUpBackground(R.drawable.dark_gray_radius_bg)
                .setPopUpWidth((int) getResources().getDimension(R.dimen.dp142))
                .setPopUpTextColor(getResources().getColor(android.R.color.white))
                .setListener(new BasePoppuWindow.PopItemListener() {
                    @Override
                    public void onPopItemSelect(int position, Object payload) {
                        switch (position) {
                            case 0:
                                IntentHelper.toBrowser(WebLoginDiscoverActivity.this, 1);
                                break;
                            case 1:
                                IntentHelper.toBrowser(WebLoginDiscoverActivity.this, 0);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    @Override
    public void onParseRemoteResponse(int callbackId, int result, String json) {
        if (mCurCallbackId != callbackId) {
            return;
        }
        L.e("onParseRemoteResponse1", "," + parseDownload);
        L.e("onParseRemoteResponse23", json);
        if (parseDownload) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initDownloadState();
                }
            }, 500);
            parseDownload = false;
            try {
                JSONObject object = new JSONObject(json);
                if (showScriptError(object))
                    return;
                originDownloadData = GsonUtils.jsonToObject(json, OriginDownloadData.class);
                originDownloadData.setSourceUrl(mTitleView.getContent());
                L.e("onParseRemoteResponse",json);
                loadData(originDownloadData);
            } catch (Exception e) {
                e.printStackTrace();
                showError();
                originDownloadData = null;
            }
        }

    }

    /**
     * Reads code.error from the response; {"code":{"error":"20002"}} returns true and shows the
     * script error unless the dialog is already open or the activity is finishing. A code field
     * that is not an object throws JSONException, and any other error value returns false.
     */
    public boolean showScriptError(JSONObject obj) throws JSONException {
        if (obj.has("code")) {
            String code = obj.getJSONObject("code").optString("error");
            if (code.equalsIgnoreCase("20002")) {
                parseScriptError = true;
                if (!singleDownloadDialog.isShowing() && !isFinishing())
                    singleDownloadDialog.showScriptError();
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the backup download location along with the data. The isFinishing check keeps a late
     * reply from reaching a closing screen.
     */
    public void loadData(OriginDownloadData originDownloadData) {
        if (isFinishing())
            return;
        singleDownloadDialog.loadData(DataBaseManager.Instance(this).getBackUpLocation(), originDownloadData, false);
    }

    public void showError() {
        if (isFinishing())
            return;
        singleDownloadDialog.showError();
    }


    @Override
    public void onResetLocation(String path, boolean initSuccess) {
        L.e("discover","onResetLocation," + initSuccess);
        if (!singleDownloadDialog.isShowing())
            return;
        singleDownloadDialog.resetDownloadPath(path);
    }

    @Override
    public void onAddBrowserItem(BrowserItem browserItem) {
        if (browserItem.getType() == DataBaseManager.BROWSER_BOOKMARK) {
            CustomToast.showToast(this, getResources().getString(R.string.bookmark_added), R.drawable.ic_toast_success);
            getBrowserItem(browserItem.getSourceUrl());
        }
    }

    @Override
    public void onRemoveBrowserItem(int id, int type, String url) {
        // The removed URL has to match the current page, so deleting a bookmark elsewhere does not
        // reset this page's icon.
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
    public void onFailedClickListener() {
        if (parseScriptError) {
            showFixScriptDialog();
            return;
        }
        singleDownloadDialog.showLoading();
        if (NetWorkUtils.isNetAvaliable(this)) {
            if (isTheUrlIsMain(linkWebviewLayout.currentUrl()) && !actionDownloading(linkWebviewLayout.currentUrl())) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showError();
                        originDownloadData = null;
                    }
                }, 1000);
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showError();
                }
            }, 1000);
        }
    }

    @Override
    public void onCurrentPlayMusicChanged(Object source, int position) {
        if (isFinishing())
            return;
        mTitleView.refreshPlayState(playerService,false);
    }

    @Override
    public void onClearAllPlayMusic() {
        if (isFinishing())
            return;
        mTitleView.clearPlay(false);
    }


    /**
     * Works on the first call per instance only. Until the first tip has been dismissed once, it
     * appears after 1 s for screens opened from a youtube.com URL, and dismissing it stores its
     * key and may chain the second tip.
     */
    private void showDiscoverGuard(final String url) {
        if (!flag) {
            flag = true;
            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "DIMISS_DISCOVER_GUARD_416")) && originalUrl != null && originalUrl.contains("youtube.com")) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing())
                            new CustomDownloadTip(WebLoginDiscoverActivity.this, mLDownload)
                                    .setListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    SharedPreferencesUtils.setKey(WebLoginDiscoverActivity.this, "DIMISS_DISCOVER_GUARD_416", "DIMISS_DISCOVER_GUARD_416");
                                    if (!TextUtils.isEmpty(url) && (url.contains("youtube.com") || url.contains("youtu.be")) &&
                                            TextUtils.isEmpty(SharedPreferencesUtils.getKey(WebLoginDiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE")) &&
                                            TextUtils.isEmpty(SharedPreferencesUtils.getKey(WebLoginDiscoverActivity.this, "YOUTUBE_COOKIES")) && "https://m.youtube.com/".equals(originalUrl)) {
                                        new CustomMoreTip(WebLoginDiscoverActivity.this, mLDownload).setListener(new PopupWindow.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                SharedPreferencesUtils.setKey(WebLoginDiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE", "DISMISS_DISCOVER_GUARD_YOUTUBE");
                                            }
                                        }).show();
                                    }
                                }
                            }).show();

                    }
                }, 1000);

            }

            // Both keys are read at call time, so this block and the one above never both fire:
            // this one needs the first tip dismissed earlier. The second tip shows after 1 s when
            // the original URL is the mobile home page, the page is on that site, no cookies are
            // stored and the tip was never dismissed.
            if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "DIMISS_DISCOVER_GUARD_416"))) {
                if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "DISMISS_DISCOVER_GUARD_YOUTUBE")) &&
                        !TextUtils.isEmpty(url) && (url.contains("youtube.com") || url.contains("youtu.be")) &&
                        TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "YOUTUBE_COOKIES")) && "https://m.youtube.com/".equals(originalUrl)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing())
                                new CustomMoreTip(WebLoginDiscoverActivity.this, mLDownload).setListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        SharedPreferencesUtils.setKey(WebLoginDiscoverActivity.this, "DISMISS_DISCOVER_GUARD_YOUTUBE", "DISMISS_DISCOVER_GUARD_YOUTUBE");
                                    }
                                }).show();
                        }
                    }, 1000);

                }
            }
        }
    }

    @Override
    protected void onDownloadLimitAdsWatched(Object t, String sourceUrl, boolean success) {
        super.onDownloadLimitAdsWatched(t, sourceUrl, success);
        String json = (String) t;
        if (!mAdsAndProDialog.isBatch()) {
            EventBusManager.sendEvent(new EventBase(20005, json));
        } else {
            EventBusManager.sendEvent(new EventBase(20007, json));
        }
        if(singleDownloadDialog!=null){
            singleDownloadDialog.dismiss();
        }
        CustomToast.showToast(this, success ? getResources().getString(R.string.you_download_starting)
                : getResources().getString(R.string.get_adv_fail), R.drawable.ic_toast_success);
    }

    /**
     * Music volume saved by mute and restored by unmute; if unmute runs before any mute, it sets
     * the volume to 0.
     */
    private int currrentVolume;

    /**
     * Saves the current music volume at once but silences the stream only 500 ms later. An unmute
     * within that window is therefore followed by the delayed mute.
     */
    public void mute(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        currrentVolume = mAudioManager.getStreamVolume(
                AudioManager.STREAM_MUSIC); // 获取音乐音量
        L.e("mute",currrentVolume + ",");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        }, 500);

    }

    /**
     * Sets the music stream back to the level saved by the last mute, without showing the volume
     * UI.
     */
    public void unmute(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currrentVolume, 0);
    }

    @Override
    public void onFeedBackClick() {

    }

    @Override
    public void onNoDataClick() {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onSearchFeedBackClick() {

    }

    @Override
    public void onSearchRetryClick() {

    }
}
