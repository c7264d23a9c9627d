/*
 * Runs the online search-result screen. A typed keyword or URL becomes a search request through
 * LinkMobileUtil, and the JSON reply is rendered into mList for SearchResultAdapter_New. Item taps
 * become parse requests, inline previews or download events. Searches and parses are asynchronous:
 * each returns an integer callback id, and onSearchResponse and onParseRemoteResponse match
 * replies against mSearchCallbackId, the adapter's parse id and each entity's callbackId. Batch
 * selection lives in selectDownloadList and is mirrored to a records table so it survives
 * restarts, while each filter site's result pages are cached in the filter pop window. Downloads
 * leave this screen only as EventBusManager events carrying JSON from LinkConfig, after
 * downloadLimit lets them pass.
 */
package com.belritra.sixbuses.view.search.online;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.PostHandler;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.linkutil.callback.OnSearchListener;
import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.LoadingView;
import com.belritra.sixbuses.MidLayoutViewPlus;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.business.DownloadLimit;
import com.belritra.sixbuses.business.SevenDayLimit;
import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.config.LinkConfig;
import com.belritra.sixbuses.custom.BubbleRelativeLayout;
import com.belritra.sixbuses.custom.CustomSpreadView;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.FloatMenu;
import com.belritra.sixbuses.custom.ParabolaView;
import com.belritra.sixbuses.custom.SearchGuardView;
import com.belritra.sixbuses.custom.SearchGuardViewNew;
import com.belritra.sixbuses.custom.ShadowLayout;
import com.belritra.sixbuses.custom.manager.CustomLinearLayoutManager;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.custom.text.GradientTextView;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.custom.title.SearchWebTitleView;
import com.belritra.sixbuses.db.search.RecordsDao;
import com.belritra.sixbuses.dialog.BatchDownloadDialog;
import com.belritra.sixbuses.dialog.ConfirmDeleteDialog;
import com.belritra.sixbuses.dialog.SingleDownloadDialog;
import com.belritra.sixbuses.dialog.UpgradeProDialog;
import com.belritra.sixbuses.entity.BannerEntity;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.BehaviorBean;
import com.belritra.sixbuses.entity.BroadcastEntity;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.entity.OriginDownloadData;
import com.belritra.sixbuses.entity.RecordBean;
import com.belritra.sixbuses.entity.SearchResultEntity;
import com.belritra.sixbuses.entity.SearchResults;
import com.belritra.sixbuses.entity.user.UserEntity;
import com.belritra.sixbuses.music.MusicContent;
import com.belritra.sixbuses.music.player.MusicPlayerList;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.net.CookiesManagerUtils;
import com.belritra.sixbuses.pop.CustomPopTip;
import com.belritra.sixbuses.pop.CustomPopTip2;
import com.belritra.sixbuses.pop.SearchFilterPopWindow;
import com.belritra.sixbuses.pop.SearchYoutubeFilterPopWindow;
import com.belritra.sixbuses.pop.menu.base.BasePoppuWindow;
import com.belritra.sixbuses.presenter.advertise.AdvPresenter;
import com.belritra.sixbuses.presenter.advertise.AdvView;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.utils.KeyBoardHelper;
import com.belritra.sixbuses.utils.Platform;
import com.belritra.sixbuses.utils.TimeLimitMoreThan60;
import com.belritra.sixbuses.utils.YouTubeChannelPlaylistUtil;
import com.belritra.sixbuses.view.browser.DiscoverActivity;
import com.belritra.sixbuses.view.search.adapter.SearchResultAdapter_New;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.log.L;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.DrawableHelper;
import com.kcode.lib.utils.NetWorkUtils;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.gson.GsonUtils;
import com.kcode.lib.utils.http.HttpEntity;
import com.kcode.lib.utils.permission.PermissionUtils;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.PosterHandler;
import com.yolanda.nohttp.download.DownloadListener;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The listener interfaces are registered in initEvent on the search engine, the folder upgrade,
 * the seven-day limit, the loading view and the dialogs, and onDestroy removes them again.
 * Callbacks from the player service start only after bindPlayerService connects.
 */
public class SearchResultActivity extends BaseSearchActivity implements CustomTitleView.TitleListener, OnParseRemoteUrlListener, OnSearchListener, LoadingView.LoadingViewListener, ParabolaView.ParabolaStateListener, LocalFolderUpgrade.UpdateLocationListener, DataBaseManager.PlaylistListener, PlayerServicePlus.PlayMusicChangeListener, SevenDayLimit.SevenDayListener, AdvView {

    @ViewInject(R.id.rl_parent)
    private RelativeLayout mRlTop;
    private SearchFilterPopWindow mFilterWindow;
    @ViewInject(R.id.loading_view)
    private LoadingView mLoading;
    private SearchResultAdapter_New mSearchResultAdapter;
    private SingleDownloadDialog singleDownloadDialog;
    private BatchDownloadDialog batchDownloadDialog;
    @ViewInject(R.id.to_top)
    private ImageView mToTop;
    @ViewInject(R.id.tv_filter)
    private CustomTextView mTvFilter;
    @ViewInject(R.id.iv_parabola)
    private ParabolaView mParabola;
    @ViewInject(R.id.ll_data)
    private LinearLayout mLlData;
    @ViewInject(R.id.batch_shadow)
    private ShadowLayout mShadowLayout;
    @ViewInject(R.id.iv_cancel_batch)
    private ImageView mIvClearBatch;
    @ViewInject(R.id.search_guard)
    private SearchGuardViewNew mGuard;
    @ViewInject(R.id.tv_url_login_title)
    private CustomTextView tvUrlLoginTitle;
    @ViewInject(R.id.tv_url_login_describe)
    private CustomTextView tvUrlLoginDescribe;
    @ViewInject(R.id.iv_parabola2)
    private ParabolaView mParabolaBottom;
    @ViewInject(R.id.sp_to_download)
    private CustomSpreadView mSpToDownload;
    @ViewInject(R.id.tv_batch_download)
    private CustomTextView mTvBatchDownload;

    private UpgradeProDialog upgradeProDialog;
    private AdvPresenter mAdvPresenter = new AdvPresenter(this);

    /**
     * Id of the latest search request, or -1 before the first one. onSearchResponse drops every
     * reply carrying another id, so a slow reply to an earlier query or page cannot overwrite what
     * a newer request will show.
     */
    private int mSearchCallbackId = -1;
    private int mAssociateCallbackId = -1;
    /**
     * Running sum of the vertical scroll deltas from onScrolled. New searches and toTop reset it
     * to 0 together with scrolling the list back to its first row.
     */
    private int mScrollHeight = 0;
    public static final int SEARCH_TYPE_URL = 1;
    public static final int SEARCH_TYPE_KEYWORD = 2;
    private static final int DEFAULT_SITE = 1;
    /**
     * Stays -1 until a search starts. initAndSearch, initFilterSearch and autoSearch set it, and
     * the tap handlers in initAdapter branch on it, for example to offer cover preview and direct
     * photo saving only for URL searches.
     */
    private int type = -1;                //1：URL，2：关键字
    /**
     * Index of the chosen filter entry and the key for the filter window's per-site page and
     * result caches. The default of 1 matches the label and format string that initEvent loads;
     * position 0 switches to the YouTube search URL.
     */
    private int currentSite = DEFAULT_SITE;
    /**
     * Next page number for hosts paged by number. showData increments it whenever it appends a
     * "more" footer, getMoreUrl puts it into the page parameter, and the filter window stores it
     * per site.
     */
    private int currentPage = 1;
    private PostHandler handler = new PostHandler();
    /**
     * The exact URL last handed to search(), after the tiktok and marker rewrites in startSearch.
     * onSearchResponse compares it with mSearchContent to decide whether a reply still belongs to
     * the current query.
     */
    private String mSearchUrl = "";//正在搜索的Url
    private String keyWord;
    private String keySearchWordTab;
    /**
     * Last row tapped in the single download dialog, with selectPosition. On event 40002 both are
     * passed to setSelectData again so the dialog shows the same choice.
     */
    private Object selectObj;
    /**
     * Entities chosen for batch download; every member should have its batch flag set. It is
     * persisted by updateBatchDownloadRecord, restored by initBatchDownloadRecord, and survives
     * new searches because clearData leaves it alone.
     */
    private List<SearchResultEntity> selectDownloadList;
    /**
     * Every result entity shown for the current site, across all pages loaded so far.
     * setSearchData stores it as the cached item list, so switching filters back restores all
     * pages, not just the last one.
     */
    private List<SearchResultEntity> batchDownloadList;
    private boolean scrolling;
    /**
     * Guard for paging: true while a next-page search is in flight. loadMore returns at once while
     * it is set; showData clears it when it runs to the end, and filter changes clear it.
     */
    private boolean loadMore;
    /**
     * URL form of the current query: the URL itself, or the keyword placed into the site's format
     * string. Load-more replaces it with the next-page URL, and startSearch always sets it to the
     * URL really sent.
     */
    private String mSearchContent;
    /**
     * Read from EXTRA_FLAG on each initAndSearch. startSearch consumes it once: it appends the
     * list marker and points batchUrl at the marked URL, then resets the flag.
     */
    private boolean belritraList;//listUrl标记
    private String mFormatUrl;
    private boolean playAll = false;
    /**
     * False until the first batch toggle. That first toggle defers the status refresh by 50 ms and
     * then sets the flag, so later toggles refresh at once.
     */
    private boolean parabolaFlag;

    private PlayerServicePlus playerService;
    private ServiceConnection mPlayerServiceConnection;
    /**
     * Number of photos saved during the current Instagram batch. The success toast shows only when
     * it is still 0, giving one toast per batch, and clearBatchStatus resets it.
     */
    private int count = 0;

    /**
     * Filter labels from the last reply's fit list. They feed SearchYoutubeFilterPopWindow, and
     * toBatchDownload does nothing while the list is empty.
     */
    private List<SearchResults.FitBean> searchFitList = new ArrayList<>();
    private boolean isFirstSearch = true;
    /**
     * URL handed to the batch screen when the float menu ball is tapped. An empty value makes that
     * tap do nothing.
     */
    private String batchUrl = "";
    /**
     * Last parsed page reply; its next-page URL, token and flag drive loadMore, getMoreUrl and the
     * footer decision in showData.
     */
    private SearchResults searchResults;
    /**
     * Copied from EXTRA_AUTO_PARSE_DOWNLOAD. While true, the first result after a search is parsed
     * and the download dialog opens for it. autoParseDownload, the editor action and a handled
     * parse reply reset it.
     */
    private boolean parseDownload;
    private boolean autoSearch;
    /**
     * The two script-error flags decide whether the retry button on the loading views opens the
     * fix-script dialog instead of parsing or searching again. parseScriptError covers the
     * download dialog and searchScriptError the list.
     */
    private boolean parseScriptError;
    private boolean searchScriptError;
    /**
     * Set when event 8002 arrives. While it is set, scrolling the preview row out of view does not
     * reopen the floating video; bringing the row back into view clears it.
     */
    private boolean closeByUser;
    /**
     * True between the broadcast that shows the floating video and the one that closes it, so each
     * is sent once per change instead of on every scroll event.
     */
    private boolean floatShow;
    /**
     * Set by initAndSearch and initFilterSearch. The next reply carrying data empties the list
     * before adding items and clears the flag, so only later page replies append.
     */
    private boolean clear;
    /**
     * True once the preview row has a playable URL. Until then, scrolling the row away does not
     * start the floating video.
     */
    private boolean setVideoInfo;
    private boolean isSearchPreview = true;
    @ViewInject(R.id.iv_banner_img)
    private ImageView mIvBanner;
    @ViewInject(R.id.rl_banner2)
    private RelativeLayout mRlBanner;
    @ViewInject(R.id.tv_youtube_login)
    private CustomTextView tvYoutubeLogin;
    @ViewInject(R.id.ll_youtube_login)
    private LinearLayout mLlYoutube;
    /**
     * Exit-app banner read from the APP_EXIT preference in autoSearch. dialogToBuy passes it on
     * only when it could be parsed.
     */
    private BannerEntity exitApp;
    /**
     * Set when a reply with data arrives. While it is set, onSearchResponse skips the ads request,
     * so load-more pages do not fetch ads again; the fit-label pop window resets it before
     * searching.
     */
    private boolean isLoadAdDate = false;
    /**
     * True after the user taps retry on the no-data view. The next empty result then offers
     * feedback instead of retry, and searchKeyOrUrl skips adding the query to history again.
     */
    private boolean isClickSearchRetry = false;
    private boolean isVideoShowLoadSuccess = true;
    /**
     * Error code sent with feedback; onSearchFeedBackClick parses it with Integer.parseInt, so "0"
     * becomes 0.
     */
    private String feedBackError = "0";
    /**
     * The single item built when a URL resolves to one video, with its parsed data in the next
     * field. A list reply sets both back to null, and onSearchResponse runs autoParseDownload only
     * while the data is null.
     */
    private SearchResultEntity mSingleSearchResultEntity = null;
    private OriginDownloadData singleOriginDownloadData = null;
    /**
     * Entity whose inline preview was last requested, kept so onFailedClickListener can send its
     * parse again.
     */
    private SearchResultEntity mCurParseEntity;
    /**
     * URL-encoded raw query from initAndSearch. The filter listener uses it to rebuild batchUrl
     * when a site is restored from its cache.
     */
    private String batchKeyWord = "";
    /**
     * Id of the latest parse request; onParseRemoteResponse ignores every reply while this is
     * still -1.
     */
    private int mParseCallbackId = -1;
    @ViewInject(R.id.ll_download)
    private RelativeLayout mLlDownload;
    @ViewInject(R.id.iv_close_ad)
    private ImageView mIvCloseAd;
    @ViewInject(R.id.rl_banner_parent)
    private RelativeLayout mRlBannerParent;
    @ViewInject(R.id.tv_day)
    private GradientTextView mTvDay;
    @ViewInject(R.id.tv_hours)
    private GradientTextView mTvHour;
    @ViewInject(R.id.tv_mins)
    private GradientTextView mTvMin;
    @ViewInject(R.id.tv_seconds)
    private GradientTextView mTvSec;
    @ViewInject(R.id.ll_down_count)
    private LinearLayout mDownCount;
    /**
     * Counter for special-search items, which are not parsed remotely. It starts at 0, so the
     * first id is 1 and passes the callbackId > 0 checks used by the download paths.
     */
    private AtomicInteger localCallbackIds;
    private int selectPosition;
    private int singleUrlCallbackId = -1;
    @ViewInject(R.id.iv_single_download)
    private ImageView mIvSingle;
    @ViewInject(R.id.tv_batch_count)
    private CustomTextView mTvBatchCount;

    /**
     * Request code checked in onActivityResult for the batch download screen.
     */
    public static final int request_batch_download = 1000;
    private FloatMenu floatMenu;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_result;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }


    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected int getMaxWidth() {
        return (int) getResources().getDimension(R.dimen.dp216);
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    /**
     * Reports the flag autoSearch read from the intent; initAutoSearchFlag clears it.
     */
    @Override
    protected boolean searchAndSetText() {
        return autoSearch;
    }

    /**
     * The order matters: initAdapter, initFilter and initSingleDialog must run before autoSearch,
     * because autoSearch may render a stored reply at once through showData, which uses the
     * adapter, the filter caches and the dialog. mFormatUrl is also assigned first because
     * autoSearch formats with it.
     */
    @Override
    protected void initEvent(Bundle b) {
        super.initEvent(b);
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mGuard.getTitle());
        }
        floatMenu = new FloatMenu(this);
        // Returning true consumes the editor action; false lets the IME carry out its default.
        mTitle.getEdit_search().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    clearClipboardManager();
                    // A query different from the last one resets the retry state, so its no-data
                    // view offers retry rather than feedback.
                    if (!TextUtils.isEmpty(mTitle.getText()) && !mSearchContent.equals(mTitle.getText())) {
                        isClickSearchRetry = false;
                    }
                    // Single YouTube video or whole-list URLs, when the overlay permission is
                    // held, are not searched here. Their URL is broadcast so the search-tip
                    // overlay handles it.
                    if (Platform.isYoutubeSingleAndEntireList(mTitle.getText()) && PermissionUtils.hasOverLays(SearchResultActivity.this)) {
                        parseDownload = false;
                        sendBroadcast(new Intent("android.intent.action.com.amonyshare.sixbuses.action_show_search_tip").putExtra("EXTRA_URL", mTitle.getText()));
                        return false;
                    }
                    // enterKeyWord2Search returns true only for blank text, and then the action is
                    // not consumed.
                    if (enterKeyWord2Search(mTitle.getText())) {
                        return false;
                    }
                    parseDownload = false;
                    return true;
                }
                return false;
            }
        });
        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The delayed download runnables check scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                } else {
                    scrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrollHeight += dy;
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof CustomLinearLayoutManager) {
                    CustomLinearLayoutManager linearLayoutManager = (CustomLinearLayoutManager) manager;
                    int first, last, firstComplete;
                    first = linearLayoutManager.findFirstVisibleItemPosition();
                    firstComplete = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    last = linearLayoutManager.findLastVisibleItemPosition();
                    // No position is seen before any row is laid out or when nothing is fully
                    // visible.
                    if (firstComplete == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
                        return;
                    }
                    /**
                     * 不可视
                     */
                    int videoIndex = mSearchResultAdapter.getVideoIndex();
                    boolean visible = videoIndex >= firstComplete - 1 && videoIndex <= last + 1;
                    if (!visible) {
                        // The floating video starts only when the adapter is previewing, it is not
                        // already floating, the user has not closed it, the preview URL is known
                        // and the preview loaded. The current play position is sent so playback
                        // carries on.
                        if (mSearchResultAdapter.isVideoShow() && !floatShow && !closeByUser && setVideoInfo && isVideoShowLoadSuccess) {
                            L.e("VideoIndex", "playFloat");
                            floatShow = true;
                            sendBroadcast(new Intent("android.intent.action.com.amonyshare.sixbuses.action_show_float_video").putExtra("EXTRA_SEEK_TO", mSearchResultAdapter.getVideoCurrentPosition()));
                        }
                    } else {
                        closeByUser = false;
                    }
                    // When the preview row is the top visible row, the floating copy is closed.
                    if (first == videoIndex) {
                        closeFloatPlayer();
                    }
                    /**
                     * load more
                     */
                    if (last >= mList.size() / 2) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadMore();
                            }
                        }, 200);
                    }

                }
            }
        });
        mToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTop();
            }
        });
        mGuard.setListener(new SearchGuardView.onSearchGuardListener() {
            @Override
            public void onGotIt() {
                // Storing the key marks the guard as seen; showSearchGuard and onTitleRight read
                // the same key.
                SharedPreferencesUtils.setKey(SearchResultActivity.this, "SEARCH_RESULT_DOWNLOAD_GUARD", "SEARCH_RESULT_DOWNLOAD_GUARD");
                mGuard.setVisibility(View.GONE);
            }
        });
        // The engine keeps these listeners until onDestroy removes them.
        LinkMobileUtil.get().setParseListener(this);
        LinkMobileUtil.get().setSearchListener(this);
        initAdapter();
        getDownloadCount();
        initFilter();
        initSingleDialog();
        initBacthDialog();
        initUpgradeProDialog();
        initUnity();
        initAdsAndPro();
        LocalFolderUpgrade.Instance().setListener(this);
        // Only non-pro users receive the seven-day countdown, which onSevenDayCountDown shows in
        // the banner area.
        if (!LinkApplication.getApplication().isPro()) {
            SevenDayLimit.getInstance().addSevenDayListener(this);
        }
        mLoading.setListener(this);
        mLoading.setRetryBackgroundColor(getResources().getColor(R.color.colorActivityBg));
        initInteger();
        // The starting format string and the filter label both come from the resource pair for
        // filter position 1, matching DEFAULT_SITE.
        mFormatUrl = getResources().getString(R.string.pornhub_search_url);
        mTvFilter.setText(String.format(getResources().getString(R.string.source_format), getResources().getString(R.string.source_pornhub)));
        DataTrace.dataTrace(this, "search_result_pv", null);
        autoSearch();
        bindPlayerService();
        initFixScriptDialog();
        loadBanner();
        initBatchDownloadRecord();
        // Tapping the float menu ball opens the batch screen with batchUrl. The flag is "1" when
        // the title holds a URL and "0" for a keyword, and any inline preview is stopped first.
        floatMenu.setOnClickBallListener(new FloatMenu.OnClickBallListener() {
            @Override
            public void onClickBall() {
                if (!TextUtils.isEmpty(batchUrl)) {
                    DataTrace.dataTrace(SearchResultActivity.this, "search_dl_batch_show", null);
                    closeItemVideoPlay();
                    if (!TextUtils.isEmpty(mTitle.getText().trim()) && StringUtil.isUrl(mTitle.getText().trim())) {
                        IntentHelper.toSearchBatch(SearchResultActivity.this, batchUrl, "1");
                    } else {
                        IntentHelper.toSearchBatch(SearchResultActivity.this, batchUrl, "0");
                    }
                }
            }
        });
    }

    /**
     * The broadcast goes out only when a floating video is shown, so the repeated calls from
     * onScrolled close it once.
     */
    private void closeFloatPlayer() {
        if (mSearchResultAdapter.isVideoShow() && floatShow) {
            L.e("VideoIndex", "closeFloat");
            floatShow = false;
            sendBroadcast(new Intent("android.intent.action.com.amonyshare.sixbuses.action_close_float_video"));
        }
    }

    private void closeItemVideoPlay() {
        if (mSearchResultAdapter != null) {
            mSearchResultAdapter.intentBatchStopPlayer();
        }
    }

    /**
     * 直接输入文本或者列表选择历史记录词条搜索时 调用
     */
    public boolean enterKeyWord2Search(String url) {
        if (TextUtils.isEmpty(url.trim())) {
            return true;
        }
        isClickSearchRetry = false;
        mFilterWindow.clearSearchCache();
        mSearchResultAdapter.initPlayer();
        mGuard.setVisibility(View.GONE);
        EventBusManager.sendEvent(new EventBase<>(6001, url));
        initAndSearch(mFormatUrl, url, true);
        hideInput();
        return false;
    }

    /**
     * BIND_AUTO_CREATE starts the player service if needed. playerService stays null until
     * onServiceConnected runs, and that callback also registers this screen for track changes and
     * hands the service to the title bar.
     */
    private void bindPlayerService() {
        //音乐后台播放器
        mPlayerServiceConnection = new ServiceConnection() {

            public void onServiceConnected(ComponentName className, IBinder service) {
                PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) service;
                playerService = binder.getService();
                playerService.setListener(SearchResultActivity.this);
                mTitle.initPlayer(playerService, false);
            }

            public void onServiceDisconnected(ComponentName className) {
                playerService.removeListener(SearchResultActivity.this);
                playerService = null;
            }

        };
        bindService(new Intent(this, PlayerServicePlus.class),
                mPlayerServiceConnection, Service.BIND_AUTO_CREATE);
    }

    @Override
    protected void dialogToBuy(String url) {
        super.dialogToBuy(url);
        if (exitApp != null)
            closeAppDialogToBuy(url, exitApp);
    }

    /**
     * Runs from initEvent and again from onNewIntent, so a reused screen follows the new extras.
     * EXTRA_SEARCH_DETAIL carries a complete reply that is rendered at once with no request;
     * otherwise a search starts only when EXTRA_AUTO_SEARCH is true.
     */
    private void autoSearch() {
        autoSearch = getIntent().getBooleanExtra("EXTRA_AUTO_SEARCH", false);
        mSearchContent = getIntent().getStringExtra("EXTRA_KEYWORD");
        keyWord = getIntent().getStringExtra("EXTRA_KEYWORD");
        keySearchWordTab = getIntent().getStringExtra("EXTRA_KEYWORD");
        String detail = getIntent().getStringExtra("EXTRA_SEARCH_DETAIL");
        exitApp = GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(this, "APP_EXIT"), BannerEntity.class);
        currentSite = DEFAULT_SITE;
        if (!TextUtils.isEmpty(mSearchContent)) {
            mTitle.setText(mSearchContent);
            mTitle.setTextSelection(mSearchContent);
        }
        if (!TextUtils.isEmpty(detail)) {
            mSearchResultAdapter.initPlayer();
            type = SEARCH_TYPE_KEYWORD;
            // The keyword goes into the format string unencoded here, unlike initAndSearch, which
            // URL-encodes it first.
            mSearchContent = String.format(mFormatUrl, keyWord);
            showData(detail);
        } else {
            if (autoSearch) {
                mSearchResultAdapter.initPlayer();
                initAndSearch(mFormatUrl, mSearchContent, true);
            }
        }
    }

    private void initInteger() {
        localCallbackIds = new AtomicInteger();
        localCallbackIds.set(0);
    }

    @Override
    protected void initAutoSearchFlag() {
        super.initAutoSearchFlag();
        autoSearch = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because autoSearch and initAndSearch read their extras through
        // getIntent().
        setIntent(intent);
        autoSearch();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super.
        finish();
    }

    /**
     * @param formatUrl Pornhub，redTube 等
     * @param clear     删除之前缓存
     */
    public void initAndSearch(String formatUrl, String txt, boolean clear) {
        try {
            this.clear = clear;
            belritraList = getIntent().getBooleanExtra("EXTRA_FLAG", false);
            parseDownload = getIntent().getBooleanExtra("EXTRA_AUTO_PARSE_DOWNLOAD", false);
            mToTop.setVisibility(View.GONE);
            mScrollHeight = 0;
            mRv.scrollToPosition(0);
            String url = StringUtil.trim(txt);
            if (StringUtil.isUrl(url.trim())) {
                L.e("initAndSearch", url);
                type = SEARCH_TYPE_URL;
                mSearchContent = url;
                keyWord = url;
                batchUrl = url.trim();
                // An Instagram URL with no stored Instagram cookies shows the login panel instead
                // of searching; toDiscoverLogin takes it from there.
                if (StringUtil.isPlatform(url.trim(), "instagram") && TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "INSTAGRAM_COOKIES"))) {
                    mLlIns.setVisibility(View.VISIBLE);
                    mLlData.setVisibility(View.GONE);
                    return;
                }
            } else {
                type = SEARCH_TYPE_KEYWORD;
                mSearchContent = String.format(formatUrl, URLEncoder.encode(url, "UTF-8"));
                keyWord = url;
                batchUrl = mSearchContent;
                Log.d("sjkljfklsjflks", "initAndSearch: " + mSearchContent);
            }
            // The encoded query is kept so cached sites can rebuild their batch URL later.
            batchKeyWord = URLEncoder.encode(url, "UTF-8");
            Log.d("sjkljfklsjflks", "initAndSearch: " + batchKeyWord);
            showLoading();
            // Without a network the error view appears after one second and no request is sent.
            if (!NetWorkUtils.isNetAvaliable(this)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNetWorkError();
                    }
                }, 1 * 1000);
                return;
            }
            searchKeyOrUrl(url, mSearchContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 1 is the first result, because showData keeps the header row at index 0, so a list
     * with one row or none has nothing to parse. The entity is parsed and the dialog opened on
     * placeholder data only when it has no parse result yet; the flag is cleared either way.
     */
    private void autoParseDownload() {
        if (parseDownload) {
            parseDownload = false;
            if (mSearchResultAdapter.getData().size() <= 1) {
                return;
            }
            SearchResultEntity entity = (SearchResultEntity) mSearchResultAdapter.getData().get(1);
            if (entity.getCallbackId() <= 0 || entity.getDownloadData() == null) {
                OriginDownloadData data = OriginDownloadData.getFackDownloadData(entity);
                startParseUrl(entity);
                singleDownloadDialog.showLoading(entity, data, true);
            }
        }
    }

    /**
     * The selection list is kept, so chosen items survive a new query and
     * setSearchResultBatchSelected can mark them again.
     */
    public void clearData() {
        mList.clear();
        batchDownloadList.clear();
        mRv.scrollToPosition(0);
    }

    private void initBatchStatus() {
        selectDownloadList.clear();
        notifyBatchDownloadStatus();
    }

    /**
     * Creates the three lists before the adapter uses them. A zero change duration makes
     * notifyItemChanged redraw rows without the default change animation.
     */
    private void initAdapter() {
        mList = new ArrayList<>();
        batchDownloadList = new ArrayList<>();
        selectDownloadList = new ArrayList<>();
        mRv.getItemAnimator().setChangeDuration(0);
        mRv.setLayoutManager(new CustomLinearLayoutManager(getApplicationContext()));
        mSearchResultAdapter = new SearchResultAdapter_New(mRv, mList, this, new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                if (data instanceof BroadcastEntity) {
                    bannerClick((BroadcastEntity) data, "search_result_");
                }
            }
        });
        mRv.setLayoutManager(new CustomLinearLayoutManager(this));
        mRv.setAdapter(mSearchResultAdapter);
        mSearchResultAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Every child click is routed by view id. The entity is read from the adapter's
                // data, which is mList itself.
                BaseMultiEntity entity = (BaseMultiEntity) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.tv_title:
                        toSite(entity);
                        break;
                    case R.id.iv_close:
                        showRemoveAdDiaolg("search_result_");
                        break;
                    case R.id.iv_cover:
                        if (entity instanceof SearchResultEntity) {
                            SearchResultEntity searchResultEntity = (SearchResultEntity) entity;
                            // Cover preview opens only for URL searches and only for items with
                            // bit 4.
                            if (type == SEARCH_TYPE_URL && searchResultEntity.getBit() == 4) {
                                IntentHelper.toCoverPreview(SearchResultActivity.this, searchResultEntity.getUrl(), searchResultEntity.getThumbnail(), -1);
                            }
                        }
                        break;
                    case R.id.iv_download_img:
                        if (entity instanceof SearchResultEntity) {
                            SearchResultEntity searchResultEntity = (SearchResultEntity) entity;
                            // For URL searches, bit 4 items are saved as photos straight from
                            // their thumbnail after the download limit and network checks.
                            // Special-search items go to DownloadInstagram; every other case only
                            // logs the tap.
                            if (type == SEARCH_TYPE_URL) {
                                if (searchResultEntity.getBit() == 4) {
                                    if (downloadLimit(searchResultEntity, searchResultEntity.getUrl(), false))
                                        return;
                                    if (!NetWorkUtils.isNetAvaliable(SearchResultActivity.this)) {
                                        CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.error_please_check_network), Toast.LENGTH_SHORT);
                                        return;
                                    }
                                    downloadInstagramPhoto(searchResultEntity);
                                    return;
                                } else if (DownloadInstagram(searchResultEntity)) {
                                    return;
                                }
                            }
                            DataTrace.dataTrace(SearchResultActivity.this, "search_result_dl", null);
                        }
                        break;
                    // Chooses what the dialog shows, in order: the parse result already stored on
                    // the entity, then the single item built from a one-video URL reply, then a
                    // new parse with placeholder data until onParseRemoteResponse matches the
                    // reply by callback id. Keyword searches use the first and last of these.
                    case R.id.tv_download:
                        isSearchPreview = false;
                        if (entity instanceof SearchResultEntity) {
                            SearchResultEntity searchResultEntity = (SearchResultEntity) entity;
                            if (type == SEARCH_TYPE_URL) {
                                if (searchResultEntity.getBit() == 4) {
                                    if (downloadLimit(searchResultEntity, searchResultEntity.getUrl(), false))
                                        return;
                                    if (!NetWorkUtils.isNetAvaliable(SearchResultActivity.this)) {
                                        CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.error_please_check_network), Toast.LENGTH_SHORT);
                                        return;
                                    }
                                    downloadInstagramPhoto(searchResultEntity);
                                    return;
                                } else if (DownloadInstagram(searchResultEntity)) {
                                    return;
                                }

                                if (searchResultEntity.getCallbackId() > 0 && searchResultEntity.getDownloadData() != null) {
                                    singleDownloadDialog.setCallbackId(searchResultEntity.getCallbackId());
                                    singleDownloadDialog.loadData(searchResultEntity, searchResultEntity.getDownloadData(), false);
                                } else if (mSingleSearchResultEntity != null) {
                                    singleDownloadDialog.setCallbackId(singleUrlCallbackId);
                                    singleDownloadDialog.loadData(mSingleSearchResultEntity, singleOriginDownloadData, false);
                                } else {
                                    OriginDownloadData data = OriginDownloadData.getFackDownloadData(searchResultEntity);
                                    startParseUrl(searchResultEntity);
                                    singleDownloadDialog.showLoading(searchResultEntity, data, true);
                                }
                            } else if (type == SEARCH_TYPE_KEYWORD) {
                                if (searchResultEntity.getCallbackId() > 0 && searchResultEntity.getDownloadData() != null) {
                                    singleDownloadDialog.setCallbackId(searchResultEntity.getCallbackId());
                                    singleDownloadDialog.loadData(searchResultEntity, searchResultEntity.getDownloadData(), false);
                                } else {
                                    OriginDownloadData data = OriginDownloadData.getFackDownloadData(searchResultEntity);
                                    startParseUrl(searchResultEntity);
                                    singleDownloadDialog.showLoading(searchResultEntity, data, true);
                                }
                            }
                        }
                        // The very first download tap stores the guard key and shows the guard
                        // once.
                        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(SearchResultActivity.this, "SEARCH_RESULT_DOWNLOAD_GUARD"))) {
                            SharedPreferencesUtils.setKey(SearchResultActivity.this, "SEARCH_RESULT_DOWNLOAD_GUARD", "SEARCH_RESULT_DOWNLOAD_GUARD");
                            showSearchGuard();
                        }
                        break;

                }
            }
        });
        // Fills the inline preview. With an earlier parse result it picks the default video URL,
        // or the audio URL when no video exists, and broadcasts "url,title,thumbnail,audioOnly"
        // joined by commas to the floating player. Without one it stops the current video and
        // starts a parse whose id goes on the entity and the adapter.
        mSearchResultAdapter.setParseListener(new SearchResultAdapter_New.ParseListener() {
            @Override
            public void onParse(SearchResultEntity entity) {
                isSearchPreview = true;
                mCurParseEntity = entity;
                sendBroadcast(new Intent("android.intent.action.com.amonyshare.sixbuses.action_close_float_video"));
                if (entity.getCallbackId() > 0 && entity.getDownloadData() != null) {
                    OriginDownloadData downloadData = entity.getDownloadData();
                    String url = "";
                    downloadData.getData().setDefaultAudio();
                    downloadData.getData().setDefaultVideo();
                    if (downloadData.getData().getDefaultVideo() == null) {
                        if (downloadData.getData().getDefaultAudio() != null && !TextUtils.isEmpty(downloadData.getData().getDefaultAudio().getUrl())) {
                            url = downloadData.getData().getDefaultAudio().getUrl();
                        }
                    } else {
                        if (downloadData.getData().getDefaultVideo() != null && !TextUtils.isEmpty(downloadData.getData().getDefaultVideo().getUrl())) {
                            url = downloadData.getData().getDefaultVideo().getUrl();
                        } else if (downloadData.getData().getDefaultAudio() != null && !TextUtils.isEmpty(downloadData.getData().getDefaultAudio().getUrl())) {
                            url = downloadData.getData().getDefaultAudio().getUrl();
                        }
                    }
                    boolean audioOnly = downloadData.getData().getDefaultVideo() == null;
                    if (!TextUtils.isEmpty(url)) {
                        mSearchResultAdapter.setVideoInfo(url, downloadData.getData().getInfo().getTitle(), downloadData.getData().getInfo().getThumbnail(), audioOnly);
                        sendBroadcast(new Intent("android.intent.action.com.amonyshare.sixbuses.action_set_float_video_msg")
                                .putExtra("EXTRA_PARAMS", url + "," + downloadData.getData().getInfo().getTitle()
                                        + "," + downloadData.getData().getInfo().getThumbnail() + ","
                                        + audioOnly));
                    }
                    setVideoInfo = true;
                } else {
                    mSearchResultAdapter.stopVideo();
                    mParseCallbackId = parse(entity.getUrl());
                    entity.setCallbackId(mParseCallbackId);
                    mSearchResultAdapter.setParseId(mParseCallbackId);
                    setVideoInfo = false;
                }
            }
        });
        // Handles the quick-download button on a row: the length limit, then the fly-to-icon
        // animation unless DownloadLimit turns it off, then fastDownload.
        mSearchResultAdapter.setParabolaCallback(new SearchResultAdapter_New.parabolaCallback() {
            @Override
            public void onParabola(View v, ParabolaView parabolaView, int position, BaseMultiEntity entity) {
                if (entity instanceof SearchResultEntity) {
                    SearchResultEntity searchResultEntity = (SearchResultEntity) entity;
                    // Non-pro users stop here, with the upgrade dialog, for items longer than 60 minutes.
                    if (!TextUtils.isEmpty(searchResultEntity.getDuration()) && !LinkApplication.getApplication().isPro() && TimeLimitMoreThan60.isGreaterThan60Minutes(searchResultEntity.getDuration())) {
                        upgradeProDialog.showUpgradeProDialog();
                        return;
                    }
                }
                if (!DownloadLimit.getInstance().limitNoParabolaView())
                    parabolaView.startParabola(SearchResultActivity.this,parabolaView.createAnimLayout(SearchResultActivity.this),mTitle.getDownload(),600);
                fastDownload(v,entity);
            }
        });
        mSearchResultAdapter.setFloatMenuShowListener(new SearchResultAdapter_New.OnFloatMenuShowListener() {
            @Override
            public void OnFloatMenuShow(int flag) {
                // The floating video is closed before the menu changes; flag 1 hides the menu and
                // any other value shows it.
                closeFloatPlayer();
                if (flag == 1){
                    floatMenu.dismiss();
                }else {
                    floatMenu.show();
                }
            }
        });
        mSearchResultAdapter.setOnVideoSuccessScrollShowListener(new SearchResultAdapter_New.OnVideoSuccessScrollShowListener() {
            @Override
            public void OnVideoSuccessScrollShow(boolean flag) {
               isVideoShowLoadSuccess = flag;
            }
        });
        mSearchResultAdapter.setOnSearchAdItemClickListener(new SearchResultAdapter_New.OnSearchAdItemClickListener() {
            @Override
            public void onSearchAdItemClick(BannerEntity bannerEntity) {
                // Only the first broadcast's behaviour URL is opened, and only when it exists and
                // is not empty.
                if (bannerEntity.getBroadcasts()!=null && bannerEntity.getBroadcasts().size()>0 && bannerEntity.getBroadcasts().get(0).getBehavior()!=null &&
                        !TextUtils.isEmpty(bannerEntity.getBroadcasts().get(0).getBehavior().getUrl())){
                        IntentHelper.toWeb(SearchResultActivity.this,bannerEntity.getBroadcasts().get(0).getBehavior().getUrl());
                }
            }
        });
        mSearchResultAdapter.setLoadingListener(this);
    }

    /**
     * Logs the tapped URL and opens it in the in-app browser.
     */
    private void toSite(BaseMultiEntity entity) {
        if (entity instanceof SearchResultEntity) {
            SearchResultEntity searchResultEntity = (SearchResultEntity) entity;
            Map<String,String> map = new HashMap<>();
            map.put("url",searchResultEntity.getUrl());
            DataTrace.dataTrace(this, "url_click",map);
            IntentHelper.toDiscover(this, searchResultEntity.getUrl());
        }
    }


    /**
     * Queues a one-item batch at the user's default quality without a parse. A quality with
     * neither "p" nor "P" is audio: "192k" or "320k", and anything else, including an empty value,
     * becomes "128k". Video qualities are matched in lower case, so "720P" becomes "720p", and
     * unknown ones fall back to "240p". Returns true when blocked.
     */
    private boolean fastDownload(View postView, BaseMultiEntity item) {
        final String json;
        if (item == null) {
            CustomToast.showToast(this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        }
        String url = "";
        if (item instanceof SearchResultEntity) {
            SearchResultEntity si = (SearchResultEntity) item;
            String defaultQuality = LinkApplication.getApplication().getDefaultQuality();
            List<SearchResultEntity> searchResultEntities = new ArrayList<>();
            searchResultEntities.add(si);
            url = si.getUrl();
            if (TextUtils.isEmpty(defaultQuality) || !defaultQuality.contains("p") && !defaultQuality.contains("P")) {
                switch (defaultQuality.toLowerCase()) {
                    case "192k":
                        json = LinkConfig.getBatchDownloadJson(this, searchResultEntities, "music", "192k");
                        break;
                    case "320k":
                        json = LinkConfig.getBatchDownloadJson(this, searchResultEntities, "music", "320k");
                        break;
                    default:
                        json = LinkConfig.getBatchDownloadJson(this, searchResultEntities, "music", "128k");
                        break;
                }
            } else {
                switch (defaultQuality.toLowerCase()) {
                    case "360p":
                        json = LinkConfig.getBatchDownloadJson(this, searchResultEntities, "video", "360p");
                        break;
                    case "480p":
                        json = LinkConfig.getBatchDownloadJson(this, searchResultEntities, "video", "480p");
                        break;
                    case "720p":
                        json = LinkConfig.getBatchDownloadJson(this, searchResultEntities, "video", "720p");
                        break;
                    case "1080p":
                        json = LinkConfig.getBatchDownloadJson(this, searchResultEntities, "video", "1080p");
                        break;
                    case "1440p":
                        json = LinkConfig.getBatchDownloadJson(this, searchResultEntities, "video", "1440p");
                        break;
                    case "2160p":
                        json = LinkConfig.getBatchDownloadJson(this, searchResultEntities, "video", "2160p");
                        break;
                    default:
                        json = LinkConfig.getBatchDownloadJson(this, searchResultEntities, "video", "240p");
                        break;
                }
            }
        } else {
            json = "";
        }
        // When the limit allows the download, the JSON is sent as event 20007 400 ms later and
        // false is returned.
        if (!downloadLimit(json, url, true)) {
            getBaseHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusManager.sendEvent(new EventBase(20007, json));
                    if (scrolling) {
                        return;
                    }
                }
            }, 400);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Saves a photo item's thumbnail under the app's folder in the local directory. An existing
     * file only shows the success toast. A positive callback id marks a download in flight, so a
     * second tap is ignored. Error, finish and cancel reset the id to -1 so the item can be saved
     * again, and finish registers the file with system storage.
     */
    private void downloadInstagramPhoto(SearchResultEntity si) {
        if (FileUtils.exists(LocalFolderUpgrade.Instance().getLocalDir() + getResources().getString(R.string.app_name) + File.separator + getPhotoFileName(si))) {
            CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.save_photo_success), R.drawable.ic_toast_success);
            return;
        }
        if (si.getCallbackId() > 0) {
            return;
        }
        si.setCallbackId(HttpEntity.download(this, si.getThumbnail(), LocalFolderUpgrade.Instance().getLocalDir() + getResources().getString(R.string.app_name), getPhotoFileName(si), 0, new DownloadListener() {
            @Override
            public void onDownloadError(int i, Exception e) {
                si.setCallbackId(-1);
                CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.please_check_your_network), R.drawable.ic_toast_success);

            }

            @Override
            public void onStart(int i, boolean b, long l, Headers headers, long l1) {

            }

            @Override
            public void onProgress(int i, int i1, long l) {

            }

            @Override
            public void onFinish(int i, String s) {
                FileUtils.addAndUpdate2SystemStorage(s);
                si.setCallbackId(-1);
                CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.save_photo_success), R.drawable.ic_toast_success);
            }

            @Override
            public void onCancel(int i) {
                si.setCallbackId(-1);
            }

            @Override
            public void onPause(int i) {

            }

            @Override
            public void onResume(int i) {

            }
        }));
    }

    /**
     * Slashes in the title would create folders, so both kinds become underscores: title "a/b"
     * with ext "jpg" gives "a_b.jpg".
     */
    private String getPhotoFileName(SearchResultEntity si) {
        String name = si.getTitle() + "." + si.getExt();
        return name.replace('/', '_').replace('\\', '_');
    }

    /**
     * 页码
     */
    public void loadMore() {
        if (loadMore) {
            return;
        }
        if (mList.get(mList.size() - 1).getItemType() != SearchResultAdapter_New.TYPE_MORE) {
            return;
        }
        loadMore = true;
        mSearchResultAdapter.searchMore(true);
        if (StringUtil.isUrl(keyWord)) {
            if (LinkMobileUtil.get().isSearchlistUrl(mSearchContent)) {
                mSearchContent = searchResults.getNextPage();
                startSearch(mSearchContent);
            } else {
                if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPage())) {
                    mSearchContent = searchResults.getNextPage();
                    startSearch(mSearchContent);
                } else if (searchResults != null && !TextUtils.isEmpty(searchResults.getNextPageToken())) {
                    startSearch(mSearchContent + "&token=" + searchResults.getNextPageToken());
                }
            }

        } else {
            String moreUrl = getMoreUrl(mSearchContent);
            mSearchContent = moreUrl;
            L.e("moreUrl", moreUrl);
            startSearch(moreUrl);
        }
        DataTrace.dataTrace(this, "search_result_more_click", null);
    }

    /**
     * Special-search items skip remote parsing: the entity gets a local id if it has none, and the
     * dialog opens with its stored download location. Returns true when handled.
     */
    public boolean DownloadInstagram(SearchResultEntity si) {
        if (si.isSpecialSearch()) {
            if (si.getCallbackId() <= 0) {
                si.setCallbackId(localCallbackIds.incrementAndGet());
            }
            singleDownloadDialog.setCallbackId(si.getCallbackId());
            singleDownloadDialog.loadData(si, si.getDownloadLocation(this), true);
            return true;
        }
        return false;
    }

    /**
     * Builds the next-page URL per host. YouTube prefers the reply's next-page URL and otherwise
     * rebuilds the search with the token. Number-paged hosts append the page: after page 1 added
     * its footer, currentPage is 2 and "&page=2" is added. The six hosts listed next use the
     * reply's next-page URL, and any other URL is returned unchanged.
     */
    private String getMoreUrl(String url) {
        if (StringUtil.isYoutube(url)) {
            if (!TextUtils.isEmpty(searchResults.getNextPage())) {
                return searchResults.getNextPage();
            }
            String format = String.format(getResources().getString(R.string.youtube_search_url), keyWord);
            return format + "&token=" + searchResults.getNextPageToken();
        } else if (StringUtil.isSoundClound(url)) {
            String format = String.format(getResources().getString(R.string.soundcloud_search_url), keyWord);
            return format + "&page=" + currentPage;
        } else if (StringUtil.is4Shared(url)) {
            String format = String.format(getResources().getString(R.string.four_shared_search_url), keyWord);
            return format + "&page=" + currentPage;
        } else if (StringUtil.isJamendo(url)) {
            String format = String.format(getResources().getString(R.string.jamendo_search_url), keyWord);
            return format + "&page=" + currentPage;
        } else if (StringUtil.isPlatform(url, "pornhub") || StringUtil.isPlatform(url, "xvideos") || StringUtil.isPlatform(url, "xhamster") || StringUtil.isPlatform(url, "xnxx") || StringUtil.isPlatform(url, "youporn") || StringUtil.isPlatform(url, "redtube")) {
            return searchResults.getNextPage();
        }
        return url;
    }

    /**
     * The id goes on the entity and on the dialog, so the reply is found through getByCallBackId
     * and accepted by the dialog's id check.
     */
    public void startParseUrl(SearchResultEntity si) {
        if (si == null) {
            return;
        }
        mParseCallbackId = parse(si.getUrl());
        si.setCallbackId(mParseCallbackId);
        singleDownloadDialog.setCallbackId(mParseCallbackId);
    }

    /**
     * Only the dialog receives this id; no entity is tagged with it.
     */
    public void startParseUrl(String url) {
        mParseCallbackId = parse(url);
        singleDownloadDialog.setCallbackId(mParseCallbackId);
    }

    /**
     * Queues a one-item batch. A result row uses music at the default quality and is refused with
     * a toast when it has no audio. An audio or video bean from the dialog builds a new entity
     * from the parse info, where a non-empty title replaces the parsed title and location becomes
     * its download path. Returns true when stopped.
     */
    public boolean batchDownload(final View view, Object o, OriginDownloadData data, String location, final ParabolaView parabolaView, final ViewGroup target, final ViewGroup arg, String title
    ) {
        String json;
        if (o == null) {
            CustomToast.showToast(this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        }
        String url = "";
        if (o instanceof SearchResultEntity) {
            SearchResultEntity mSearchResultEntity = (SearchResultEntity) o;
            if (!mSearchResultEntity.isAudioExist()) {
                CustomToast.showToast(this, getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                return true;
            }
            List<SearchResultEntity> searchResultEntities = new ArrayList<>();
            searchResultEntities.add(mSearchResultEntity);
            url = mSearchResultEntity.getUrl();
            json = LinkConfig.getBatchDownloadJson(this, searchResultEntities, "music", LinkApplication.getApplication().getDefaultQuality());
        } else if (o instanceof OriginDownloadData.DataBean.AudiosBean) {
            OriginDownloadData.DataBean.AudiosBean audiosBean = (OriginDownloadData.DataBean.AudiosBean) o;
            OriginDownloadData.DataBean.InfoBean infoBean = data.getData().getInfo();
            List<SearchResultEntity> searchResultEntities = new ArrayList<>();
            if (TextUtils.isEmpty(title)) {
                SearchResultEntity searchResultEntity1 = new SearchResultEntity(infoBean.getTitle(), infoBean.getThumbnail(), data.getSourceUrl(), infoBean.getDuration());
                searchResultEntity1.setDownloadLocation(location);
                searchResultEntities.add(searchResultEntity1);
            } else {
                SearchResultEntity searchResultEntity1 = new SearchResultEntity(title, infoBean.getThumbnail(), data.getSourceUrl(), infoBean.getDuration());
                searchResultEntity1.setDownloadLocation(location);
                searchResultEntities.add(searchResultEntity1);
            }

            json = LinkConfig.getBatchDownloadJson(this, searchResultEntities, "music", audiosBean.getFormatNote());
        } else if (o instanceof OriginDownloadData.DataBean.VideosBean) {
            OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) o;
            OriginDownloadData.DataBean.InfoBean infoBean = data.getData().getInfo();
            List<SearchResultEntity> searchResultEntities = new ArrayList<>();
            if (TextUtils.isEmpty(title)) {
                SearchResultEntity searchResultEntity = new SearchResultEntity(infoBean.getTitle(), infoBean.getThumbnail(), data.getSourceUrl(), infoBean.getDuration());
                searchResultEntity.setDownloadLocation(location);
                searchResultEntities.add(searchResultEntity);
            } else {
                SearchResultEntity searchResultEntity = new SearchResultEntity(title, infoBean.getThumbnail(), data.getSourceUrl(), infoBean.getDuration());
                searchResultEntity.setDownloadLocation(location);
                searchResultEntities.add(searchResultEntity);
            }

            json = LinkConfig.getBatchDownloadJson(this, searchResultEntities, "video", videosBean.getFormatNote());
        } else {
            json = null;
        }
        // With no target the animation flies toward the title's download icon over 600 ms,
        // otherwise to the given target over 400 ms. The event, quality memory and guard follow
        // 400 ms later, plus a one-time tip about changing quality anchored to view.
        if (!downloadLimit(json, data.getSourceUrl(), true)) {
            if (target == null) {
                L.e("startParabola", "startParabola");
                parabolaView.startParabola(this, parabolaView.createAnimLayout(this), mTitle.getDownload(), 600);
            } else {
                parabolaView.startParabola(this, arg, target, 400);
            }

            getBaseHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    singleDownloadDialog.rememberLastDownloadQuality();
                    showToDownloadGuard();
                    EventBusManager.sendEvent(new EventBase(20007, json));
                    if (scrolling) {
                        return;
                    }
                    if (view != null) {
                        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(SearchResultActivity.this, "SETTING_QUALITY_TIP"))) {
                            CustomPopTip customPopTip = new CustomPopTip(SearchResultActivity.this, view);
                            customPopTip.setBubbleBgColor(getResources().getColor(R.color.color_ffdf25)).setTip(getResources().getString(R.string.change_quality_tip)).setTipColor(getResources().getColor(android.R.color.black)).setListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    SharedPreferencesUtils.setKey(SearchResultActivity.this, "SETTING_QUALITY_TIP", "SETTING_QUALITY_TIP");
                                }
                            }).showCustomPopTip();
                        }
                    }
                }
            }, 400);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Toggles an entity in the batch. Selections stay within one source: a new item from another
     * domain clears the list and the flags in other sites' caches, but two YouTube or two
     * SoundCloud items count as the same source. Non-pro users may hold only one item: with one
     * selected, tapping another gives num 1, so 1 + 1 > 1 opens the upgrade dialog, while
     * deselecting stays allowed.
     */
    public void add2BatchDownload(final BaseMultiEntity entity, final ParabolaView mParabola) {
        boolean batch = true;
        if (entity instanceof SearchResultEntity) {
            SearchResultEntity searchResultEntity = (SearchResultEntity) entity;
            if (!selectDownloadList.isEmpty()) {
                SearchResultEntity first = selectDownloadList.get(0);
                if (!(StringUtil.isYoutube(searchResultEntity.getUrl()) && StringUtil.isYoutube(first.getUrl())) &&
                        !(StringUtil.isSoundClound(searchResultEntity.getUrl()) && StringUtil.isSoundClound(first.getUrl())) &&
                        (!StringUtil.getDomain(searchResultEntity.getUrl()).equals(StringUtil.getDomain(first.getUrl())))) {
                    selectDownloadList.clear();
                    clearSelectDownloadCache();
                }
            }
            int num = getSelectDataNum(selectDownloadList);
            if (!LinkApplication.getApplication().isPro()) {
                if (!searchResultEntity.isBatchFlag() && num + 1 > 1) {
                    if (!upgradeProDialog.isShowing()) {
                        DataTrace.dataTrace(this,"search_dl_batch_show", null);
                        upgradeProDialog.showUpgradeProDialog();
                    }
                    return;
                }
            }

            batch = !searchResultEntity.isBatchFlag();
            searchResultEntity.setBatchFlag(batch);
            if (batch) {
                selectDownloadList.add(searchResultEntity);
                // Until the first toggle has finished, adding also hides the old download bar,
                // shows the float menu and shows the clear button only for the two hosts checked
                // here.
                if (!parabolaFlag) {
                    mShadowLayout.setVisibility(View.GONE);
                    mLlDownload.setVisibility(View.GONE);
                    floatMenu.show();
                    mIvClearBatch.setVisibility(StringUtil.isPlatform(mSearchContent, "instagram") || StringUtil.isPlatform(mSearchContent, "erome") ? View.VISIBLE : View.GONE);
                }
                updateBatchDownloadRecord();
            } else {
                selectDownloadList.remove(searchResultEntity);
            }
            if (parabolaFlag) {
                add2BatchDownload(mParabola, batch);
            } else {
                boolean finalBatch = batch;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parabolaFlag = true;
                        add2BatchDownload(mParabola, finalBatch);
                    }
                }, 50);
            }
        }
    }

    /**
     * Clears the batch flags in every cached site except the current one by decoding its cached
     * JSON, resetting each item and writing it back.
     */
    private void clearSelectDownloadCache() {
        Map<Integer, String> caches = mFilterWindow.getCaches();
        Iterator<Map.Entry<Integer, String>> iterator = caches.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> next = iterator.next();
            if (next.getKey() == currentSite) {
                continue;
            }
            SearchResults searchResults = GsonUtils.jsonToObject(next.getValue(), SearchResults.class);
            for (SearchResultEntity se : searchResults.getItems()) {
                se.setBatchFlag(false);
            }
            next.setValue(GsonUtils.jsonToString(searchResults));
        }
    }

    /**
     * Both arguments are unused; it refreshes the batch bar and the list.
     */
    public void add2BatchDownload(ParabolaView mParabola, boolean bs) {
        notifyBatchDownloadStatus();
        notifySearchResultAdapter();
    }

    private void initSingleDialog() {
        if (singleDownloadDialog == null)
            singleDownloadDialog = new SingleDownloadDialog(this);
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {

            @Override
            public void onSubmit(Object... o) {
                boolean interrupt = false;
                // Argument layout: o[0] is the chosen quality bean, o[1] goes on as the location
                // argument of batchDownload or the duration argument of getDownloadJson, o[2] is
                // the data source, o[3] the batch flag, o[4] a file id, o[5] to o[7] the animation
                // views, and an optional o[8] a replacement file name. A single BroadcastEntity
                // argument is a banner tap.
                Object item = o[0];
                if (o.length == 1 && o[0] instanceof BroadcastEntity) {
                    bannerClick((BroadcastEntity) o[0], "");
                    return;
                }
                String duration = (String) o[1];
                Object sub = o[2];
                boolean batch = (boolean) o[3];
                Object filedId = o[4];
                ParabolaView parabolaView = (ParabolaView) o[5];
                RelativeLayout target = (RelativeLayout) o[6];
                ViewGroup arg = (ViewGroup) o[7];
                final String json;
                String fileReplace;
                if (sub instanceof OriginDownloadData) {
                    OriginDownloadData downloadData = (OriginDownloadData) sub;
                    OriginDownloadData.DataBean.InfoBean infoBean = downloadData.getData().getInfo();
                    if (batch) {
                        if (o.length >= 9) {
                            fileReplace = (String) o[8];
                        } else {
                            fileReplace = "";
                        }
                        Log.d("sjkjfkshfjk", "onSubmit: " + fileReplace);
                        // Its true result means the download was stopped, and then the dialog is
                        // not closed below.
                        interrupt = batchDownload(null, item, downloadData, duration, parabolaView, target, arg, fileReplace);
                    } else {
                        if (item == null) {
                            CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        }

                        String url, quality;
                        if (item instanceof OriginDownloadData.DataBean.VideosBean) {
                            OriginDownloadData.DataBean.VideosBean vi = (OriginDownloadData.DataBean.VideosBean) item;
                            quality = vi.getFormatNote();
                            url = vi.getUrl();
                        } else if (item instanceof OriginDownloadData.DataBean.AudiosBean) {
                            OriginDownloadData.DataBean.AudiosBean vi = (OriginDownloadData.DataBean.AudiosBean) item;
                            quality = vi.getFormatNote();
                            url = vi.getUrl();
                        }
                        String fileReplace2;
                        if (o.length >= 9) {
                            fileReplace2 = (String) o[8];
                        } else {
                            fileReplace2 = null;
                        }
                        // A single download is sent as event 20005 400 ms after the animation
                        // starts; when the limit blocks it the method returns and the dialog stays
                        // open.
                        json = LinkConfig.getDownloadJson(downloadData.getSourceUrl(), downloadData.getData().getInfo(), fileReplace2, item, duration, (String) filedId, downloadData.getData().getMeta());
                        if (downloadLimit(json, downloadData.getSourceUrl(), false))
                            return;

                        parabolaView.startParabola(SearchResultActivity.this, arg, target, 600);
                        getBaseHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                singleDownloadDialog.rememberLastDownloadQuality();
                                EventBusManager.sendEvent(new EventBase<>(20005, json));
                                showToDownloadGuard();
                            }
                        }, 400);
                    }
                } else if (sub instanceof SearchResultEntity) {
                    SearchResultEntity entity = (SearchResultEntity) sub;
                    // For an entity source, only the batch flag leads to a download; the JSON is
                    // built from the entity's own name, duration and thumbnail.
                    if (batch) {
                        if (item == null) {
                            CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        }
                        String url, quality;
                        if (item instanceof OriginDownloadData.DataBean.VideosBean) {
                            OriginDownloadData.DataBean.VideosBean vi = (OriginDownloadData.DataBean.VideosBean) item;
                            quality = vi.getFormatNote();
                            url = vi.getUrl();
                        } else if (item instanceof OriginDownloadData.DataBean.AudiosBean) {
                            OriginDownloadData.DataBean.AudiosBean vi = (OriginDownloadData.DataBean.AudiosBean) item;
                            quality = vi.getFormatNote();
                            url = vi.getUrl();
                        }
                        String srcUrl = entity.getUrl();
                        json = LinkConfig.getDownloadJson(srcUrl, entity.getFileName(), entity.getDuration(), entity.getThumbnail(), item, duration, (String) filedId);
                        if (downloadLimit(json, entity.getUrl(), false))
                            return;

                        parabolaView.startParabola(SearchResultActivity.this, arg, target, 600);
                        getBaseHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                singleDownloadDialog.rememberLastDownloadQuality();
                                EventBusManager.sendEvent(new EventBase<>(20005, json));
                                showToDownloadGuard();
                            }
                        }, 400);
                    }
                }
                // Unless a download was stopped, the dialog closes 800 ms later, after the 400 ms
                // event and the 600 ms animation have started.
                if (!interrupt) {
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
        // The tapped row is remembered so event 40002 can select it again.
        singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = adapter.getData().get(position);
                selectPosition = position;
                selectObj = item;
                setSelectData(position, item);
            }
        });
    }

    /**
     * The dialog receives selectDownloadList itself, so changes to the selection appear in its
     * list.
     */
    private void initBacthDialog() {
        if (batchDownloadDialog == null)
            batchDownloadDialog = new BatchDownloadDialog(this);
        batchDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... os) {
                ParabolaView parabolaView = (ParabolaView) os[0];
                RelativeLayout target = (RelativeLayout) os[1];
                ViewGroup arg = (ViewGroup) os[2];
                // Non-pro users are checked against the limit with the same JSON
                // startBatchDownload would send, keyed by the first selected URL; this assumes the
                // selection is not empty.
                if (!LinkApplication.getApplication().isPro()) {
                    String json = getBatchDownloadData();
                    SearchResultEntity entity = selectDownloadList.get(0);
                    if (downloadLimit(json, entity.getUrl(), true))
                        return;
                }
                DataTrace.dataTrace(SearchResultActivity.this, "search_result_batch_download", null);
                parabolaView.startParabola2(SearchResultActivity.this, arg, target, 600, R.drawable.parabola);
                startBatchDownload();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        batchDownloadDialog.dismiss();
                    }
                }, 600);

            }

            @Override
            public void onCancel() {
                // Cancelling the dialog asks whether to clear the whole selection.
                showClearBatch();
            }
        });
        batchDownloadDialog.initBatchDialog();
        batchDownloadDialog.initRv(selectDownloadList);
        batchDownloadDialog.setBatchListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Deleting a row clears the flag on the matching list row, found with indexOf,
                // removes it from the selection and saves the record. The dialog closes when
                // nothing is left and otherwise is shown again with the new count.
                switch (view.getId()) {
                    case R.id.delete:
                        Object item = adapter.getData().get(position);
                        if (item instanceof SearchResultEntity) {
                            int p = mList.indexOf(item);
                            if (p != -1) {
                                SearchResultEntity sr = (SearchResultEntity) mList.get(p);
                                sr.setBatchFlag(false);
                                notifySearchResultAdapter();
                            }
                            selectDownloadList.remove(item);
                            adapter.notifyDataSetChanged();
                            notifyBatchDownloadStatus();
                            updateBatchDownloadRecord();
                        }
                        if (selectDownloadList.isEmpty()) {
                            batchDownloadDialog.dismiss();
                        } else {
                            showBatchDialog();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initUpgradeProDialog() {
        if (upgradeProDialog == null)
            upgradeProDialog = new UpgradeProDialog(this);
        upgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... args) {
                // Confirming the upgrade opens the price page built from the buy URL.
                DataTrace.dataTrace(SearchResultActivity.this, "search_dl_batch_upgrade", null);
                IntentHelper.toPriceSchema(SearchResultActivity.this, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * For Instagram, photo items are saved directly inside getSelectVideoData and the rest go out
     * as event 20008; a photo-only selection gets just the success toast. Other hosts send all
     * selected items as event 20007 with the dialog's type and quality. Either way the selection
     * is cleared and the emptied record stored.
     */
    public void startBatchDownload() {
        String json;
        if (StringUtil.isPlatform(mSearchContent, "instagram")) {
            List<SearchResultEntity> selectVideoData = getSelectVideoData(selectDownloadList, true);
            if (!selectVideoData.isEmpty()) {
                json = LinkConfig.getBatchDownloadJson4Instagram(this, selectVideoData);
                EventBusManager.sendEvent(new EventBase<>(20008, json));
            } else {
                CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.save_photo_success), R.drawable.ic_toast_success);
            }
            clearBatchStatus();
        } else {
            String quality = batchDownloadDialog.getQuality();
            String type = batchDownloadDialog.getType();
            json = LinkConfig.getBatchDownloadJson(this, selectDownloadList, type, quality);
            EventBusManager.sendEvent(new EventBase(20007, json));
            clearBatchStatus();
        }
        updateBatchDownloadRecord();
    }

    /**
     * Returns the flagged entities to send. With save2Local true, bit 4 items start a photo
     * download instead and are left out; with false nothing is downloaded and they stay in the
     * list. Only the first finished photo shows a toast, using count.
     */
    private List<SearchResultEntity> getSelectVideoData(List<SearchResultEntity> selectDownloadList, boolean save2Local) {
        List<SearchResultEntity> ssi = new ArrayList<>();
        for (SearchResultEntity si : selectDownloadList) {
            if (!si.isBatchFlag()) {
                continue;
            }
            if (si.getBit() == 4 && save2Local) {
                HttpEntity.download(this, si.getThumbnail(), LocalFolderUpgrade.Instance().getLocalDir() + getResources().getString(R.string.app_name), getPhotoFileName(si), 0, new DownloadListener() {
                    @Override
                    public void onDownloadError(int i, Exception e) {

                    }

                    @Override
                    public void onStart(int i, boolean b, long l, Headers headers, long l1) {

                    }

                    @Override
                    public void onProgress(int i, int i1, long l) {

                    }

                    @Override
                    public void onFinish(int i, String s) {
                        FileUtils.addAndUpdate2SystemStorage(s);
                        if (count < 1) {
                            CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.save_photo_success), R.drawable.ic_toast_success);
                        }
                        count++;
                    }

                    @Override
                    public void onCancel(int i) {

                    }

                    @Override
                    public void onPause(int i) {

                    }

                    @Override
                    public void onResume(int i) {

                    }
                });
            } else {
                ssi.add(si);
            }
        }


        return ssi;
    }

    /**
     * Forwards a row choice to the dialog only when the position is above 0, the item exists and
     * the dialog is open.
     */
    public void setSelectData(int position, Object item) {
        if (position <= 0)
            return;
        if (item == null)
            return;
        if (!singleDownloadDialog.isShowing())
            return;
        singleDownloadDialog.selectData(position, item);
    }

    /**
     * Restores the data layout if a login panel is showing, hides the list and shows the spinner.
     * A single YouTube video URL search also shows the wait-time tip. The search script flag is
     * reset so a later retry searches again.
     */
    private void showLoading() {
        floatMenu.dismiss();
        if (mLlIns.getVisibility() == View.VISIBLE) {
            mLlIns.setVisibility(View.GONE);
            mLlData.setVisibility(View.VISIBLE);
        }
        if (mLlYoutube.getVisibility() == View.VISIBLE) {
            mLlYoutube.setVisibility(View.GONE);
            mLlData.setVisibility(View.VISIBLE);
        }
        if (type == SEARCH_TYPE_URL && YouTubeChannelPlaylistUtil.isYouTubeSingleVideoUrl(mSearchContent)) {
            mLoading.showLoadingTip(getString(R.string.resource_wait_time));
        } else {
            mLoading.hideLoadingTip();
        }
        mRlTop.setVisibility(View.GONE);
        mRv.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showLoading();
        mLoading.initRetryText();
        searchScriptError = false;
    }

    /**
     * Keeps the reply's fit labels for the filter button, then shows the no-data view. It offers
     * feedback if the user already retried and retry otherwise. The filter is shown only for
     * keyword searches, and the second tip suggests another URL or other keywords to match the
     * query.
     */
    private void showNoData() {
        if (searchResults != null) {
            if (searchResults.getFit() != null && searchResults.getFit().size() > 0) {
                searchFitList.clear();
                searchFitList.addAll(searchResults.getFit());
            }
        }
        if (isClickSearchRetry) {
            mLoading.showSearchFeedBack();
        } else {
            mLoading.showSearchRetry();
        }
        if (!TextUtils.isEmpty(mTitle.getText().trim()) && StringUtil.isUrl(mTitle.getText().trim())) {
            mTvFilter.setVisibility(View.GONE);
        } else {
            mTvFilter.setVisibility(View.VISIBLE);
        }
        mRlTop.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showNoData();
        mLoading.showFirstTip(getResources().getString(R.string.no_results_found));
        String first = getResources().getString(R.string.try_different_keywords);
        String second = StringUtil.isUrl(keyWord) ? getResources().getString(R.string.try_different_url) : first;
        ClickableSpan word = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public void onClick(View view) {
                IntentHelper.toHelpCenter(SearchResultActivity.this, LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url), getResources().getString(R.string.me_help_center));
            }
        };
        mLoading.showSecondTip(second);
        mLoading.showNoDataBg(R.drawable.hint_no_search_data);
        mLoading.setMovementMethod();
    }

    /**
     * The last 11 characters of the second tip are underlined and open the help centre when
     * tapped.
     */
    private void showNoDataScriptError() {
        mRlTop.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showNoData();
        mLoading.showFirstTip(getResources().getString(R.string.no_results_found));
        String second = getResources().getString(R.string.try_different_keywords);
        ClickableSpan word = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public void onClick(View view) {
                IntentHelper.toHelpCenter(SearchResultActivity.this, LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url), getResources().getString(R.string.me_help_center));
            }
        };
        mLoading.showSecondTip(StringUtil.getUnderLineSpannable(word, second, second.length() - 11, second.length()));
        mLoading.showNoDataBg(R.drawable.hint_no_search_data);
        mLoading.setMovementMethod();
    }

    /**
     * Setting searchScriptError makes onFailedClickListener open the fix-script dialog instead of
     * searching again.
     */
    protected void showScriptError() {
        searchScriptError = true;
        mRlTop.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showFailed();
        mLoading.setErrorTip(getResources().getString(R.string.try_script_error));
        mLoading.setRetryText(getResources().getString(R.string.fix_it));
        mLoading.hideSecondErrorTip();
        mLoading.showErrorBg(R.drawable.hint_no_search_data);
    }

    protected void showNetWorkError() {
        mRlTop.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.showFailed();
        mLoading.showFirstTip(getResources().getString(R.string.network_error));
        mLoading.showSecondTip(getResources().getString(R.string.please_check_your_network));
        mLoading.showNoDataBg(R.drawable.hint_network_error);
    }

    /**
     * Shows the list. URL searches hide the top bar and filter. The float menu appears only when
     * the last reply had more than one item. Batch mode needs more than two rows, that is the
     * header plus at least two more.
     */
    private void showDataComplete() {
        mRv.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mTitle.getText().trim()) && StringUtil.isUrl(mTitle.getText().trim())) {
            mRlTop.setVisibility(View.GONE);
            mTvFilter.setVisibility(View.GONE);
        } else {
            mRlTop.setVisibility(View.VISIBLE);
            mTvFilter.setVisibility(View.VISIBLE);
        }
        if (searchResults == null || searchResults.getItems() == null || searchResults.getItems().size() <= 1) {
            floatMenu.dismiss();
        } else {
            floatMenu.show();
        }
        mSearchResultAdapter.setBatch(mList.size() > 2);
        mSearchResultAdapter.searchMore(false);


    }

    /**
     * Each filter entry sets its label, then either searches afresh or restores the site from its
     * cache. Position 0 uses the YouTube search URL with "&type=All" and shows the fit-label
     * button; the others use the entry's data as the format string.
     */
    private void initFilter() {
        mFilterWindow = new SearchFilterPopWindow(this, mTvFilter);
        mFilterWindow.setListener(new BasePoppuWindow.PopItemListener() {
            @Override
            public void onPopItemSelect(int position, Object data) {
                switch (position) {
                    case 0:
                        mTvFilter.setText(String.format(getResources().getString(R.string.source_format), getResources().getString(R.string.source_youtube)));
                        break;
                    case 1:
                        mTvFilter.setText(String.format(getResources().getString(R.string.source_format), getResources().getString(R.string.source_pornhub)));
                        break;
                    case 2:
                        mTvFilter.setText(String.format(getResources().getString(R.string.source_format), getResources().getString(R.string.source_xvideos)));
                        break;
                    case 3:
                        mTvFilter.setText(String.format(getResources().getString(R.string.source_format), getResources().getString(R.string.source_xhamster)));
                        break;
                    case 4:
                        mTvFilter.setText(String.format(getResources().getString(R.string.source_format), getResources().getString(R.string.source_xnxx)));
                        break;
                    case 5:
                        mTvFilter.setText(String.format(getResources().getString(R.string.source_format), getResources().getString(R.string.source_youporn)));
                        break;
                    case 6:
                        mTvFilter.setText(String.format(getResources().getString(R.string.source_format), getResources().getString(R.string.source_redtube)));
                        break;
                }
                isClickSearchRetry = false;
                currentSite = position;
                currentPage = mFilterWindow.getPage(currentSite);
                mSearchResultAdapter.initPlayer();
                String cache = mFilterWindow.getCache(currentSite);
                if (currentSite == 0) {
                    mFormatUrl = getResources().getString(R.string.youtube_search_url) + "&type=All";
                    mTvBatchDownload.setVisibility(View.VISIBLE);
                } else {
                    mTvBatchDownload.setVisibility(View.GONE);
                    mFormatUrl = (String) data;
                }
                loadMore = false;
                keyWord = mTitle.getText().trim();
                // Without a cache the site is searched from scratch. With one, the list is rebuilt
                // from the cached JSON with no request, with the header, every page loaded so far
                // and a footer when more pages exist; mSearchContent becomes the next-page URL.
                if (TextUtils.isEmpty(cache)) {
                    batchUrl = mFormatUrl;
                    initAndSearch(mFormatUrl, keyWord, true);
                } else {
                    batchUrl = String.format((String) data, batchKeyWord);
                    clearData();
                    searchResults = GsonUtils.jsonToObject(cache, SearchResults.class);
                    mSearchContent = getMoreUrl(mFormatUrl);
                    if (mSearchResultAdapter.getIndex(SearchResultAdapter_New.TYPE_HEADER) == -1) {
                        mList.add(0, new BaseMultiEntity(SearchResultAdapter_New.TYPE_HEADER));
                    }
                    setExists(searchResults.getItems(), searchResults.audioExists(), searchResults.videoExists());
                    mList.addAll(searchResults.getItems());
                    batchDownloadList.addAll(searchResults.getItems());
                    if (mList.get(mList.size() - 1).getItemType() != SearchResultAdapter_New.TYPE_MORE && (searchResults.isIs_next_page() || !TextUtils.isEmpty(searchResults.getNextPageToken()) || !TextUtils.isEmpty(searchResults.getNextPage()))) {
                        mList.add(new BaseMultiEntity(SearchResultAdapter_New.TYPE_MORE));
                    }
                    getBanner();
                    mSearchResultAdapter.setVideoIndex(mSearchResultAdapter.getIndex(SearchResultAdapter_New.TYPE_HEADER));
                    showDataComplete();
                }
            }
        });
    }

    private void toTop() {
        mRv.scrollToPosition(0);
        mScrollHeight = 0;
        mToTop.setVisibility(View.GONE);
    }

    @Override
    protected void showDownloadNum(int num) {
        super.showDownloadNum(num);
        mTitle.showUnReadMsg(num);
    }

    /**
     * The title badge shows how many library items are downloading; exceptions are printed and
     * ignored.
     */
    private void getDownloadCount() {
        try {
            mTitle.showSearchButton(false);
            mTitle.showUnReadMsg(DataBaseManager.Instance(this).countLibraryItem(DataBaseManager.STATE_DOWNLOADING));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for an empty URL. The raw text goes to history unless this is a retry; then the
     * request is sent and the suggestion list hidden.
     */
    private void searchKeyOrUrl(String txt, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!isClickSearchRetry) {
                RecordsDao.getInstance(this, "search").addRecords(txt.trim(), "", "", "search");
            }
            searchWord(url.trim());
            startSearch(url);
            hideAssociate();
        }
    }


    /**
     * Rewrites the URL before sending: tiktok links are converted, a search marker
     * "&BelriTraSearch=1" is appended once when belriTraSearchNew accepts it, and the list marker
     * is added only when belritraList is set. The contains checks stop a retried URL from getting
     * a second marker. mSearchContent takes the final URL so onSearchResponse accepts the reply.
     */
    public void startSearch(String searchUrl) {
        try {
            mSearchUrl = searchUrl.trim();
            if (StringUtil.isPlatform(mSearchUrl, "tiktok")) {
                mSearchUrl = StringUtil.getTiktokVideoStr(mSearchUrl);
            }
            if (StringUtil.belriTraSearchNew(mSearchUrl)) {
                if (!mSearchUrl.contains("&BelriTraSearch=1")) {
                    mSearchUrl = mSearchUrl.concat("&BelriTraSearch=1");
                }
            }
            if (belritraList) {
                if (StringUtil.belriTraSearch(mSearchUrl)) {
                    if (!mSearchUrl.contains("&BelriTraList=1")) {
                        mSearchUrl = mSearchUrl.concat("&BelriTraList=1");
                    }
                }
                belritraList = false;
                batchUrl = mSearchUrl;
            }
            mSearchContent = mSearchUrl;
            L.e("startSearch", mSearchUrl + ",");
            mSearchCallbackId = search(mSearchUrl);
        } catch (Exception e) {
            e.printStackTrace();
            // After an exception the URL is still sent as far as it was rewritten.
            mSearchCallbackId = search(mSearchUrl);
        }
    }

    /**
     * Sends the cookies stored for the URL with the search and returns the engine's id, which
     * callers keep for matching the reply.
     */
    public int search(String url) {
        String cookies = CookiesManagerUtils.getCookiesByUrl(url, this);
        L.e("search", "" + cookies);
        int id = LinkMobileUtil.get().search(url.trim(), cookies);
        L.e("search", id + ",\t" + url.trim());
        return id;
    }

    /**
     * Same pattern as search, but for parsing one item into download formats.
     */
    public int parse(String url) {
        String cookies = CookiesManagerUtils.getCookiesByUrl(url, this);
        int id = LinkMobileUtil.get().parseRemoteUrl(url.trim(), cookies);
        L.e("parseUrl", id + ",\t" + url.trim());
        return id;
    }

    public void hideInput() {
        KeyBoardHelper.hideSoftInput(mTitle.getEdit_search());
    }

    /**
     * The keyboard is hidden first, and the pop window appears 200 ms later.
     */
    @Event(value = R.id.tv_filter)
    private void showFilter(View view) {
        KeyBoardHelper.hideSoftInput(mTitle.getEdit_search());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFilterWindow.show();
                mTitle.getEdit_search().clearFocus();
            }
        }, 200);
    }

    /**
     * With text in the search box, the browser opens on it with the Instagram login page as an
     * extra; otherwise it opens on keyWord. Both close themselves when done.
     */
    @Event(value = R.id.tv_ins_login)
    private void toDiscoverLogin(View view) {
        if (!TextUtils.isEmpty(mTitle.getEdit_search().getContent())) {
            jumpWithArgs(IntentHelper.dispatch(this, DiscoverActivity.class).putExtra("url_extra", mTitle.getEdit_search().getContent().toString().trim()).putExtra("EXTRA_FLAG_AUTO_CLOSE", true).putExtra("url_extra_ins", "https://www.instagram.com/accounts/login/"), 0, 0);
        } else {
            jumpWithArgs(IntentHelper.dispatch(this, DiscoverActivity.class).putExtra("url_extra", keyWord).putExtra("EXTRA_FLAG_AUTO_CLOSE", true), 0, 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the batch screen returns OK with EXTRA_BATCH_DOWNLOAD set, the fly-to-icon
        // animation plays here; this assumes the result intent is present.
        if (requestCode == request_batch_download && resultCode == Activity.RESULT_OK) {
            if (data.getBooleanExtra("EXTRA_BATCH_DOWNLOAD", false))
                mParabola.startParabola(this, mParabola.createAnimLayout(this), mTitle.getDownload());
        }
    }

    @Event(R.id.tv_batch_download)
    private void toBatchDownload(View view) {
        if (searchFitList != null && searchFitList.size() > 0) {
            showFilterPop();
        }
    }

    /**
     * Selecting a label searches YouTube again filtered by that label's value, and deselecting
     * returns to the all-types search. Both use keySearchWordTab, the keyword from the intent, not
     * the text now in the box.
     */
    private void showFilterPop() {
        SearchYoutubeFilterPopWindow searchYoutubeFilterPopWindow = new SearchYoutubeFilterPopWindow(this, mTvBatchDownload);
        searchYoutubeFilterPopWindow.setFitLabelPopDate(searchFitList);
        searchYoutubeFilterPopWindow.setOnSearchFilterLabelListener(new SearchYoutubeFilterPopWindow.OnSearchFilterLabelListener() {
            @Override
            public void onSearchFilterLabel(String positition, boolean isSelected) {
                if (isSelected) {
                    isLoadAdDate = false;
                    loadMore = false;
                    initFilterSearch(positition, keySearchWordTab, true);
                } else {
                    mFormatUrl = getResources().getString(R.string.youtube_search_url) + "&type=All";
                    isLoadAdDate = false;
                    loadMore = false;
                    initAndSearch(mFormatUrl, keySearchWordTab, true);
                }

            }
        });
        searchYoutubeFilterPopWindow.show();
    }

    /**
     * 筛选
     *
     * @param clear     删除之前缓存
     */
    public void initFilterSearch(String urlDate, String txt, boolean clear) {
        try {
            this.clear = clear;
            belritraList = getIntent().getBooleanExtra("EXTRA_FLAG", false);
            parseDownload = getIntent().getBooleanExtra("EXTRA_AUTO_PARSE_DOWNLOAD", false);
            mToTop.setVisibility(View.GONE);
            mScrollHeight = 0;
            mRv.scrollToPosition(0);
            showLoading();
            String url = StringUtil.trim(txt);
            if (StringUtil.isUrl(url.trim())) {
                L.e("initAndSearch", url);
                type = SEARCH_TYPE_URL;
                mSearchContent = url;
                keyWord = url;
                if (StringUtil.isPlatform(url.trim(), "instagram") && TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "INSTAGRAM_COOKIES"))) {
                    mLlIns.setVisibility(View.VISIBLE);
                    mLlData.setVisibility(View.GONE);
                    return;
                }
            } else {
                type = SEARCH_TYPE_KEYWORD;
                mSearchContent = "https://www.youtube.com/results?search_query=" + URLEncoder.encode(keySearchWordTab, "utf-8") + "&sp=" + urlDate + "&type=All";
                keyWord = url;
                batchUrl =mSearchContent;
            }
            if (!NetWorkUtils.isNetAvaliable(this)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNetWorkError();
                    }
                }, 1 * 1000);
                return;
            }
            searchKeyOrUrl(url, mSearchContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(value = R.id.iv_cancel_batch)
    private void cancelBatchDownload(View view) {
        showClearBatch();
    }

    /**
     * Confirming clears the selection, stores the empty record and closes the batch dialog if it
     * is open.
     */
    private void showClearBatch() {
        ConfirmDeleteDialog confirmDeleteDialog = new ConfirmDeleteDialog(SearchResultActivity.this);
        confirmDeleteDialog.showDialog(getResources().getString(R.string.are_you_sure), getResources().getString(R.string.cancel2), getResources().getString(R.string.clear));
        confirmDeleteDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... os) {
                clearBatchStatus();
                updateBatchDownloadRecord();
                dimissBatchDownloadDialog();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void dimissBatchDownloadDialog() {
        if (batchDownloadDialog.isShowing()) {
            batchDownloadDialog.dismiss();
        }
    }

    @Override
    protected void reSearch() {
        super.reSearch();
        // Runs mSearchContent, the URL form of the query, through the normal entry path.
        enterKeyWord2Search(mSearchContent);
    }

    /**
     * Also resets the photo toast counter.
     */
    public void clearBatchStatus() {
        selectDownloadList.clear();
        count = 0;
        notifyBatchDownloadStatus();
    }

    /**
     * 点击单个下载按钮
     */
    @Event(value = R.id.iv_single_download)
    private void showBatchDialog(View view) {
        SearchResultEntity entity = selectDownloadList.get(0);
        if (StringUtil.isPlatform(entity.getUrl(), "instagram") || StringUtil.isPlatform(entity.getUrl(), "erome")) {
            if (!LinkApplication.getApplication().isPro()) {
                if (downloadLimit(entity, entity.getUrl(), true)) return;
            }
            mParabola.startParabola2(SearchResultActivity.this, mParabola.createAnimLayout(SearchResultActivity.this), mTitle.getDownload(), 800, R.drawable.parabola);
            startBatchDownload();
        } else {
            if (batchDownloadDialog != null) {
                showBatchDialog();
            }
        }
    }

    private void showBatchDialog() {
        int size = selectDownloadList.size();
        if (size > 0) {
            // The count label gives "1 task" or "3 tasks".
            String text = size + " " + (size > 1 ? "tasks" : "task");
            SearchResultEntity entity = selectDownloadList.get(0);
            L.e("domain", StringUtil.getDomain(entity.getUrl()));
            batchDownloadDialog.showBatchDownload(text, entity.getUrl(), selectDownloadList);
        }
    }

    @Event(value = R.id.iv_close_ad)
    private void closeAd(View view) {
        showRemoveAdDiaolg("search_result_");
    }

    @Event(value = R.id.iv_banner_img)
    private void toDownloadBanner(View view) {
        bannerClick(broadcastEntity, "search_result_");
    }

    /**
     * Drops replies to any request except the latest. For non-tiktok URLs a reply is also dropped
     * when mSearchContent has moved on since startSearch set it. Non-pro users request ads once
     * per search. The reply is rendered, and the first result is auto-parsed unless it was a
     * single-item URL.
     */
    @Override
    public void onSearchResponse(int id, int code, String r) {
        if (mSearchCallbackId != id)
            return;
        if (StringUtil.isPlatform(mSearchUrl, "tiktok")) {
        } else {
            if (!mSearchUrl.equals(mSearchContent)) {
                return;
            }
        }
        L.e(this.getClass().getSimpleName() + "-->onSearchResponse", "" + r);
        if (!LinkApplication.getApplication().isPro()) {
            if (!isLoadAdDate) {
                mAdvPresenter.getAdvertisements(this, BannerEntity.class);
            }
        }
        showData(r);
        if (singleOriginDownloadData == null) {
            autoParseDownload();
        }
    }

    /**
     * Ignores replies until a parse was sent and for ids no row carries. Error 20002 marks a parse
     * script error and shows it in the dialog if the dialog is closed. Otherwise the parse is
     * stored on the entity, used for the preview if it was the pending preview id, and loaded into
     * the dialog when its id matches.
     */
    @Override
    public void onParseRemoteResponse(int id, int code, String r) {
        if (mParseCallbackId == -1)
            return;
        L.e("onParseRemoteResponse", "" + id + "," + r);
        SearchResultEntity entity = getByCallBackId(id);
        if (entity == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(r);
            if (object.has("code")) {
                JSONObject codeObj = object.getJSONObject("code");
                String error = codeObj.optString("error");
                if (error.equalsIgnoreCase("20002")) {
                    parseScriptError = true;
                    if (!singleDownloadDialog.isShowing() && !isFinishing()) {
                        singleDownloadDialog.showScriptError();
                    }
                    return;
                }
            }
            OriginDownloadData downloadData = GsonUtils.jsonToObject(r, OriginDownloadData.class);
            entity.setDownloadData(downloadData);
            downloadData.setSourceUrl(entity.getUrl());
            // The reply for the adapter's pending preview id feeds the inline preview: video URL if
            // there is a default video, otherwise audio. The id is reset to -1 so no later reply
            // is taken for the preview.
            if (mSearchResultAdapter.getParseId() == id) {
                downloadData.getData().setDefaultVideo();
                downloadData.getData().setDefaultAudio();
                String url = downloadData.getData().getDefaultVideo() == null
                        ? downloadData.getData().getDefaultAudio().getUrl()
                        : downloadData.getData().getDefaultVideo().getUrl();
                boolean audioOnly = downloadData.getData().getDefaultVideo() == null;
                mSearchResultAdapter.setVideoInfo(url, downloadData.getData().getInfo().getTitle(), downloadData.getData().getInfo().getThumbnail(), audioOnly);
                sendBroadcast(new Intent("android.intent.action.com.amonyshare.sixbuses.action_set_float_video_msg")
                        .putExtra("EXTRA_PARAMS", url + "," + downloadData.getData().getInfo().getTitle()
                                + "," + downloadData.getData().getInfo().getThumbnail() + ","
                                + audioOnly));
                setVideoInfo = true;
                mSearchResultAdapter.setParseId(-1);
                return;
            }
            if (singleDownloadDialog.isShowing() && singleDownloadDialog.getCallbackId() == id) {
                singleDownloadDialog.loadData(entity, downloadData, false);
            }
            parseDownload = false;
        } catch (Exception e) {
            // A reply that cannot be parsed shows the video load error in the preview row when
            // this id was the pending preview.
            e.printStackTrace();
            if (mSearchResultAdapter.getParseId() == id && mSearchResultAdapter.isVideoShow() && mSearchResultAdapter.getLoadingView() != null) {
                mSearchResultAdapter.getLoadingView().setErrorTip(getResources().getString(R.string.fail_to_load_video));
                mSearchResultAdapter.getLoadingView().showFailed();
            }

        }
    }

    /**
     * Linear scan of the adapter rows returning the first entity with this id; -1 matches nothing.
     */
    private SearchResultEntity getByCallBackId(int id) {
        if (id == -1)
            return null;
        for (BaseMultiEntity entity : mSearchResultAdapter.getData()) {
            if (entity instanceof SearchResultEntity) {
                SearchResultEntity mSearchResultEntity = (SearchResultEntity) entity;
                if (mSearchResultEntity.getCallbackId() == id) {
                    return mSearchResultEntity;
                }
            }
        }
        return null;
    }

    @Override
    public void onTitleLeft() {

    }

    /**
     * Opening the library also shows the to-download guard once, and only after the search guard
     * was seen; the suggestion list closes for every code.
     */
    @Override
    public void onTitleRight(int code) {
        switch (code) {
            case SearchWebTitleView.TO_LIBRARY:
                IntentHelper.toLibrary(this);
                if (SharedPreferencesUtils.getKey(this, "SEARCH_RESULT_DOWNLOAD_GUARD").equals("SEARCH_RESULT_DOWNLOAD_GUARD")) {
                    if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "SEARCH_RESULT_TO_DOWNLOAD_GUARD"))) {
                        SharedPreferencesUtils.setKey(this, "SEARCH_RESULT_TO_DOWNLOAD_GUARD", "SEARCH_RESULT_TO_DOWNLOAD_GUARD");
                        showToDownloadGuard();
                    }
                }
                break;
            case SearchWebTitleView.TO_MUSIC:
                IntentHelper.showMusicPlayer(this);
                break;

        }
        hideAssociate();
    }

    /**
     * Renders a search reply. Error 20002 shows the script no-data view. Error 10003 with a
     * redirect opens it in the browser for Facebook, or shows an authorize panel for YouTube,
     * youtu.be, tiktok and Reddit. A "data" object is either a single item or a result page, and a
     * cate_id in "code" marks special-search items. Running to the end clears loadMore.
     */
    private void showData(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has("code")) {
                JSONObject codeObj = obj.getJSONObject("code");
                String error = codeObj.optString("error");
                if (error.equalsIgnoreCase("20002")) {
                    showNoDataScriptError();
                    return;
                }
                if (error.equalsIgnoreCase("10003")) {
                    boolean isFacebook = codeObj.has("redirect_url") && StringUtil.isPlatform(mSearchContent, "facebook.com");
                    if (isFacebook) {
                        String redirect_url = codeObj.getString("redirect_url");
                        jumpWithArgs(IntentHelper.dispatch(this, DiscoverActivity.class).putExtra("url_extra", redirect_url).putExtra("EXTRA_FLAG_AUTO_CLOSE", true), 0, 0);
                        return;
                    }
                    boolean isYoutube = codeObj.has("redirect_url") && (StringUtil.isPlatform(mSearchContent, "youtube.com") || StringUtil.isPlatform(mSearchContent, "youtu.be") || StringUtil.isPlatform(mSearchContent, "tiktok.com") || StringUtil.isPlatform(mSearchContent, "reddit.com"));
                    if (isYoutube) {
                        mLlYoutube.setVisibility(View.VISIBLE);
                        tvUrlLoginTitle.setText(getString(R.string.youtube_private_tip));
                        tvUrlLoginDescribe.setText(getString(R.string.youtube_private_authorize));
                        mLlData.setVisibility(View.GONE);
                        final String youRedirectUrl = codeObj.getString("redirect_url");
                        tvYoutubeLogin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                jumpWithArgs(IntentHelper.dispatch(SearchResultActivity.this, DiscoverActivity.class).putExtra("url_extra", youRedirectUrl).putExtra("EXTRA_FLAG_AUTO_CLOSE", true), 0, 0);

                            }
                        });
                        return;
                    }
                }
            }
            if (obj.has("data")) {
                String data = obj.getString("data");
                SearchResults results = new SearchResults();
                // The clear flag is used once, so the first page replaces the list and later pages
                // append.
                if (clear) {
                    clearData();
                    clear = false;
                }
                JSONObject dataObj = obj.getJSONObject("data");
                isLoadAdDate = true;
                // An "info" object means the URL resolved to a single item. The footer is dropped,
                // the header row (TYPE_HEADER) is ensured at index 0, and one TYPE_RESULT entity is built
                // from the parsed info. Its callback id is singleUrlCallbackId, which stays -1.
                // The tv_download path uses this entity when the row has no cached parse.
                if (dataObj.has("info")) {
                    showDataComplete();
                    floatMenu.dismiss();
                    int footIndex = mSearchResultAdapter.getIndex(SearchResultAdapter_New.TYPE_MORE);
                    if (footIndex != -1) {
                        mList.remove(footIndex);
                    }
                    int topIndex = mSearchResultAdapter.getIndex(SearchResultAdapter_New.TYPE_HEADER);
                    if (topIndex == -1) {
                        mList.add(0, new BaseMultiEntity(SearchResultAdapter_New.TYPE_HEADER));
                    }
                    mSingleSearchResultEntity = new SearchResultEntity();
                    mSingleSearchResultEntity.setCallbackId(singleUrlCallbackId);

                    JSONObject jsonObject = obj.getJSONObject("code");
                    String sourceUrl = jsonObject.optString("source_url");
                    singleOriginDownloadData = new OriginDownloadData();
                    OriginDownloadData.DataBean dataBean = GsonUtils.jsonToObject(data, OriginDownloadData.DataBean.class);
                    singleOriginDownloadData.setData(dataBean);
                    singleOriginDownloadData.setSourceUrl(sourceUrl);
                    mSingleSearchResultEntity.setTitle(dataBean.getInfo().getTitle());
                    mSingleSearchResultEntity.setThumbnail(dataBean.getInfo().getThumbnail());
                    mSingleSearchResultEntity.setDescription(dataBean.getInfo().getDescription());
                    mSingleSearchResultEntity.setDuration(dataBean.getInfo().getDuration());
                    mSingleSearchResultEntity.setUrl(sourceUrl);
                    mSingleSearchResultEntity.setViewCount(dataBean.getInfo().getView_count());
                    mSingleSearchResultEntity.setPublishedAt(dataBean.getInfo().getPublishedAt());
                    mSingleSearchResultEntity.setAudioExist(dataBean.getAudios() != null && dataBean.getAudios().size() > 0);
                    mSingleSearchResultEntity.setVideoExist(dataBean.getVideos() != null && dataBean.getVideos().size() > 0);
                    mSingleSearchResultEntity.setItemType(SearchResultAdapter_New.TYPE_RESULT);
                    mList.add(mSingleSearchResultEntity);
                    batchDownloadList.add(mSingleSearchResultEntity);
                    mSearchResultAdapter.setVideoIndex(mSearchResultAdapter.getIndex(SearchResultAdapter_New.TYPE_HEADER));
                    singleDownloadDialog.loadData(mSingleSearchResultEntity, singleOriginDownloadData, false);
                } else {
                    mSingleSearchResultEntity = null;
                    singleOriginDownloadData = null;
                    searchResults = GsonUtils.jsonToObject(data, SearchResults.class);
                    // The old footer is removed before new items are appended and added again
                    // after them when more pages exist.
                    int footIndex = mSearchResultAdapter.getIndex(SearchResultAdapter_New.TYPE_MORE);
                    if (footIndex != -1) {
                        mList.remove(footIndex);
                    }
                    // Null, missing or empty items all take the same path: the no-data view when
                    // nothing is shown yet, otherwise a refresh, and the cache is still written.
                    if (searchResults == null) {
                        if (mSearchResultAdapter.getData().isEmpty()) {
                            showNoData();
                        } else {
                            mSearchResultAdapter.notifyDataSetChanged();
                        }
                        setSearchData(results);
                        return;
                    }
                    if (searchResults.getItems() == null) {
                        if (mSearchResultAdapter.getData().isEmpty()) {
                            showNoData();
                        } else {
                            mSearchResultAdapter.notifyDataSetChanged();
                        }
                        setSearchData(results);
                        return;
                    }
                    if (searchResults.getItems().isEmpty()) {
                        if (mSearchResultAdapter.getData().isEmpty()) {
                            showNoData();
                        } else {
                            mSearchResultAdapter.notifyDataSetChanged();
                        }
                        setSearchData(results);
                        return;
                    }
                    int topIndex = mSearchResultAdapter.getIndex(SearchResultAdapter_New.TYPE_HEADER);
                    if (topIndex == -1) {
                        mList.add(0, new BaseMultiEntity(SearchResultAdapter_New.TYPE_HEADER));
                    }
                    // The reply's audio and video flags are copied onto every item.
                    setExists(searchResults.getItems(), searchResults.audioExists(), searchResults.videoExists());
                    // Every result row is forced to item type TYPE_RESULT, which the adapter and
                    // setSearchResultBatchSelected rely on to tell results from the header, footer
                    // and ads.
                    setSearchResultType(searchResults.getItems(), SearchResultAdapter_New.TYPE_RESULT);
                    mList.addAll(searchResults.getItems());
                    batchDownloadList.addAll(searchResults.getItems());
                    if (searchResults.getFit() != null && searchResults.getFit().size() > 0) {
                        searchFitList.clear();
                        searchFitList.addAll(searchResults.getFit());
                    }
                    setSearchData(results);
                    // A footer is added when the reply reports a next page by flag, token or URL.
                    // For example, page 1 with a token raises currentPage from 1 to 2, and that
                    // number is saved for the site.
                    if (mList.get(mList.size() - 1).getItemType() != SearchResultAdapter_New.TYPE_MORE && (searchResults.isIs_next_page() || !TextUtils.isEmpty(searchResults.getNextPageToken()) || !TextUtils.isEmpty(searchResults.getNextPage()))) {
                        currentPage++;
                        mList.add(new BaseMultiEntity(SearchResultAdapter_New.TYPE_MORE));
                    }
                    mFilterWindow.setPage(currentSite, currentPage);
                    getBanner();
                    mSearchResultAdapter.setVideoIndex(mSearchResultAdapter.getIndex(SearchResultAdapter_New.TYPE_HEADER));


                    // Items selected earlier are marked again before the list is shown.
                    setSearchResultBatchSelected();
                    showDataComplete();
                    // The guard appears only when the list has more than three rows.
                    if (mList.size() > 3) {
                        showSearchGuard();
                    }
                }
            }
            if (obj.has("code")) {
                JSONObject codeObj = obj.getJSONObject("code");
                if (codeObj.has("cate_id")) {
                    setSpecialSearch(searchResults.getItems(), codeObj.optInt("cate_id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mList.isEmpty()) {
                showNoData();
            } else {
                mSearchResultAdapter.searchMore(false);
            }
        }
        loadMore = false;
    }

    /**
     * Each result row whose URL matches a selected entity is replaced in mList by that entity,
     * with its flag set. The list and the selection then hold the same objects, so indexOf and
     * remove in the batch dialog find them.
     */
    private void setSearchResultBatchSelected() {
        for (int i = 0; i < mList.size(); i++) {
            BaseMultiEntity baseMultiEntity = mList.get(i);
            if (baseMultiEntity.getItemType() == SearchResultAdapter_New.TYPE_RESULT) {
                SearchResultEntity searchResultEntity = (SearchResultEntity) baseMultiEntity;
                Iterator<SearchResultEntity> iterator = selectDownloadList.iterator();
                while (iterator.hasNext()) {
                    SearchResultEntity next = iterator.next();
                    if (searchResultEntity.getUrl().equals(next.getUrl())) {
                        next.setBatchFlag(true);
                        mList.set(i, next);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The cache keeps every item loaded for the site, not just this page, plus the latest paging
     * fields, with empty strings for a missing URL or token.
     */
    private void setSearchData(SearchResults results) {
        results.setItems(batchDownloadList);
        results.setIs_next_page(searchResults.isIs_next_page());
        results.setNext_page(TextUtils.isEmpty(searchResults.getNextPage()) ? "" : searchResults.getNextPage());
        results.setNextPageToken(!TextUtils.isEmpty(searchResults.getNextPageToken()) ? searchResults.getNextPageToken() : "");
        mFilterWindow.setCache(currentSite, GsonUtils.jsonToString(results));
    }

    public void setExists(List<SearchResultEntity> data, boolean audioExists, boolean videoExists) {
        for (SearchResultEntity mSearchResultEntity : data) {
            mSearchResultEntity.setAudioExist(audioExists);
            mSearchResultEntity.setVideoExist(videoExists);
        }
    }

    /**
     * Only cate_id 2 marks items as special search; any other value clears the mark.
     */
    public void setSpecialSearch(List<SearchResultEntity> data, int cate_id) {
        for (SearchResultEntity mSearchResultEntity : data) {
            mSearchResultEntity.setSpecialSearch(cate_id == 2);
        }
    }

    private void setSearchResultType(List<SearchResultEntity> data, int type) {
        for (SearchResultEntity mSearchResultEntity : data) {
            mSearchResultEntity.setItemType(type);
        }
    }

    @Override
    protected int getAdvIndex() {
        // Before the SEARCH_GUARD key is set, the ad goes at the last index for lists of up to
        // four rows, else at 4: size 3 gives 2 and size 10 gives 4. Afterwards getRandomIndex
        // picks 0, 1 or 2 when at least three rows exist.
        return TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "SEARCH_GUARD")) ? mList.size() <= 4 ? mList.size() - 1 : 4 : getRandomIndex();
    }

    private int getRandomIndex() {
        if (mList.size() >= 3) {
            return (int) (Math.random() * 3);
        } else {
            return mList.size() - 1;
        }
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        mSearchResultAdapter.notifyDataSetChanged();
    }

    /**
     * A pending preview parse takes priority: it is resent when the preview is showing. With the
     * dialog open, only a parse script error does anything, opening the fix dialog. With it
     * closed, a search script error opens the fix dialog; otherwise the search runs again from
     * keyWord.
     */
    @Override
    public void onFailedClickListener() {
        if (mSearchResultAdapter.getParseId() != -1) {
            if (mSearchResultAdapter.isVideoShow() && mSearchResultAdapter.getLoadingView() != null && mCurParseEntity != null) {
                mSearchResultAdapter.getLoadingView().showLoading();
                mParseCallbackId = parse(mCurParseEntity.getUrl());
                mCurParseEntity.setCallbackId(mParseCallbackId);
                mSearchResultAdapter.setParseId(mParseCallbackId);
            }
            return;
        }
        if (singleDownloadDialog.isShowing()) {
            if (parseScriptError) {
                showFixScriptDialog();
                return;
            }
        } else {
            if (searchScriptError) {
                showFixScriptDialog();
                return;
            }
            initAndSearch(mFormatUrl, keyWord, true);
        }
    }

    @Override
    public void onSearchRetryClick() {
        // Marking the retry switches the next no-data view to feedback and keeps the query out of
        // history.
        isClickSearchRetry = true;
        initAndSearch(mFormatUrl, mSearchContent, true);
    }

    @Override
    public void onSearchFeedBackClick() {
        if (!TextUtils.isEmpty(feedBackError))
            IntentHelper.toFeedback(this, 2, Integer.parseInt(feedBackError), mSearchContent);
    }

    @Override
    public void onFeedBackClick() {

    }

    @Override
    public void onNoDataClick() {

    }

    /**
     * Applies a new download folder to the dialog's entity and path while the dialog is open.
     */
    @Override
    public void onResetLocation(String location, boolean isCustom) {
        L.e("onResetLocation", "onResetLocation," + isCustom);
        if (!singleDownloadDialog.isShowing())
            return;
        SearchResultEntity entity = getByCallBackId(singleDownloadDialog.getCallbackId());
        if (entity != null) {
            entity.setDownloadLocation(location);
        }
        singleDownloadDialog.resetDownloadPath(location);
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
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

    /**
     * Removes the listeners registered in initEvent from the long-lived singletons, and this screen
     * from the player service's listeners before unbinding it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerService != null)
            playerService.removeListener(this);
        if (mPlayerServiceConnection != null)
            unbindService(mPlayerServiceConnection);
        singleDownloadDialog.setListener(null);
        LocalFolderUpgrade.Instance().removeListener(this);
        LinkMobileUtil.get().removeSearchListener(this);
        LinkMobileUtil.get().removeParseListener(this);
        singleDownloadDialog.removeSevenListener();
        SevenDayLimit.getInstance().removeSevenDayListener(this);
    }

    /**
     * The guard shows only until its key is stored; afterwards it stays hidden.
     */
    private void showSearchGuard() {
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "SEARCH_RESULT_DOWNLOAD_GUARD"))) {
            mGuard.showGuard();
        } else {
            mGuard.setVisibility(View.GONE);
        }
    }

    /**
     * Needs at least three rows; the bubble shows until its key is stored.
     */
    private void showToDownloadGuard() {
        if (mList.size() < 3)
            return;
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "SEARCH_RESULT_TO_DOWNLOAD_GUARD"))) {
            mSpToDownload.setVisibility(View.VISIBLE);
            mSpToDownload.setTip(getResources().getString(R.string.guard_tip_to_download));
            mSpToDownload.hideFr();
            mSpToDownload.setBubbleOrientation(BubbleRelativeLayout.BubbleLegOrientation.TOP_RIGHT);
        } else {
            mSpToDownload.setVisibility(View.GONE);
        }

    }

    private void showTapBatchDownloadTip(View parent, String msg) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(SearchResultActivity.this, "SEARCH_BATCH_TAP_GUARD"))) {
                    CustomPopTip2 customPopTip = new CustomPopTip2(SearchResultActivity.this, parent);
                    customPopTip.setBubbleBgColor(getResources().getColor(R.color.color_ffdf25)).setTip(msg).setTipColor(getResources().getColor(android.R.color.black)).setListener(new BasePoppuWindow.PopItemListener() {
                        @Override
                        public void onPopItemSelect(int position, Object data) {
                            customPopTip.dismiss();
                        }
                    }).setListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            SharedPreferencesUtils.setKey(SearchResultActivity.this, "SEARCH_BATCH_TAP_GUARD", "SEARCH_BATCH_TAP_GUARD");
                        }
                    }).showCustomPopTipWithoutTimer(0);
                }
            }
        }, 500);
    }

    /**
     * The selection is stored as JSON under one record key; an empty selection stores an empty
     * string, which initBatchDownloadRecord restores as nothing.
     */
    private void updateBatchDownloadRecord() {
        if (selectDownloadList.isEmpty()) {
            RecordsDao.getInstance(LinkApplication.getApplication(), "batch_download_record").addOrRecords("batch_download_record", "", "batch_download_record");
        } else {
            String json = GsonUtils.jsonToString(selectDownloadList);
            RecordsDao.getInstance(LinkApplication.getApplication(), "batch_download_record").addOrRecords("batch_download_record", json, "batch_download_record");
        }
    }

    /**
     * The first record's url field holds the stored selection JSON, which is decoded back into
     * entities.
     */
    private void initBatchDownloadRecord() {
        String batchDownloadList = "";
        RecordsDao recordsDao = RecordsDao.getInstance(LinkApplication.getApplication(), "batch_download_record");
        List<RecordBean> recordsList = recordsDao.getRecordsList("batch_download_record");
        if (recordsList != null && !recordsList.isEmpty()) {
            RecordBean recordBean = recordsList.get(0);
            batchDownloadList = recordBean.getUrl();
        }
        if (!TextUtils.isEmpty(batchDownloadList)) {
            SearchResultEntity[] entities = GsonUtils.jsonToObject(batchDownloadList, SearchResultEntity[].class);
            selectDownloadList.addAll(Arrays.asList(entities));
        }
        notifyBatchDownloadStatus();
    }


    @Override
    public void onMessageEvent(EventBase event) {
        super.onMessageEvent(event);
        // 8002 marks the floating video as closed by the user; 8001 seeks the preview to the
        // position it carries; 10003 and 10004 update the title's player; 40002 reapplies the
        // dialog choice and hides the download banner.
        switch (event.getCode()) {
            case 8002:
                floatShow = false;
                closeByUser = true;
                break;
            case 8001:
                if (mSearchResultAdapter.isVideoShow()) {
                    int position = (int) event.getData();
                    mSearchResultAdapter.seekTo(position);
                }
                break;
            case 10003:
                mTitle.refreshPlayState(playerService, false);
                break;
            case 10004:
                mTitle.clearPlay(true);
                break;
            case 40002:
                setSelectData(selectPosition, selectObj);
                hideDownloadBanner();
                break;
        }
    }

    /**
     * Converts the playlist item to a player track and hands it to the player service, which must
     * be bound by now, then refreshes the shared middle bar and the list.
     */
    @Override
    public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean arg1) {
        MusicContent.MusicItem mp = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl, item.mShowname, "", item.mDuration,
                item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate, item.mLive);
        L.e("onNewPlaylistItem", GsonUtils.jsonToString(mp));
        playerService.addMusic(mp, arg1);
        MidLayoutViewPlus.Instance().refreshStatus(playerService);
        notifySearchResultAdapter();
    }

    @Override
    public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {
        MusicContent.MusicItem track = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl, item.mShowname, "", item.mDuration,
                item.getAbsolutePath(), item.mSourceUrl, item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate);
        playerService.getPlayList().addToNextPlay(track);
        notifySearchResultAdapter();
    }

    @Override
    public void onMultiPlaylist(List<LibraryFileItem> files, int arg01) {

    }

    /**
     * The player's list is replaced even when empty; only a non-empty list starts playback of its
     * first track on the UI thread and opens the player.
     */
    @Override
    public void onPlayAll(List<DataBaseManager.PlaylistItem> items) {
        MusicContent.MusicItem mp;
        List<MusicContent.MusicItem> playlist = new ArrayList();
        for (DataBaseManager.PlaylistItem i : items) {
            mp = new MusicContent.MusicItem(i.mPlaylistId, i.mFileId, i.mCoverUrl, i.mShowname, "", i.mDuration,
                    i.getAbsolutePath(), i.mSourceUrl, i.mVideoUrl, i.mMediaUrl, i.mMediaLocation, i.mFormat, i.mState, i.mDate);
            playlist.add(mp);
        }
        MusicPlayerList.getPlayer().setPlayList(playlist);
        if (playlist.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MusicPlayerList.getPlayer().playByFildId(playlist.get(0).getFileId());
                    notifySearchResultAdapter();
                    IntentHelper.showMusicPlayer(SearchResultActivity.this);
                    DataTrace.dataTrace(SearchResultActivity.this, "search_result_play_all", null);
                    postDelayToast();
                }
            });
        }
        playAll = false;
    }

    private void postDelayToast() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.play_all_tip), R.drawable.ic_toast_success);
            }
        }, 1000);
    }

    @Override
    public void onRemovePlaylistItem(int fileId, boolean playbackState) {

    }

    @Override
    public void onPlaylistMultiRemove(List playList) {

    }

    /**
     * Refreshes only the row whose positive file id matches, or the whole list when none does.
     */
    @Override
    public void onCurrentPlayMusicChanged(Object obj, int fileId) {
        if (!isFinishing()) {
            mTitle.refreshPlayState(playerService, false);
        }
        int position = getPositionByFileId(fileId);
        if (position > -1) {
            notifySearchResultAdapterItem(position);
        } else {
            notifySearchResultAdapter();
        }
    }

    private int getPositionByFileId(int fileId) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) instanceof SearchResultEntity) {
                SearchResultEntity entity = (SearchResultEntity) mList.get(i);
                if (entity.getFileId() > 0 && entity.getFileId() == fileId) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onClearAllPlayMusic() {
        if (!isFinishing()) {
            mTitle.clearPlay(false);
        }
    }

    /**
     * These helpers post to the UI thread, so service and database callbacks can call them from
     * other threads.
     */
    private void notifySearchResultAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSearchResultAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The clear button shows only for a non-empty selection on the two hosts checked here. One
     * item shows the single-download icon; more show the count, capped at "999+", in 24 sp type
     * from 100 up and 28 below. For example 150 shows "150" at 24 and 1200 shows "999+".
     */
    private void notifyBatchDownloadStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int size = selectDownloadList.size();
                boolean batchDownload = (StringUtil.isPlatform(mSearchContent, "instagram") || StringUtil.isPlatform(mSearchContent, "erome"));
                mIvClearBatch.setVisibility(size == 0 || !batchDownload ? View.GONE : View.VISIBLE);
                mShadowLayout.setVisibility(View.GONE);
                if (size == 0) {
                    floatMenu.dismiss();
                } else {
                    floatMenu.show();
                }
                if (size == 0) {
                    return;
                }
                if (size == 1) {
                    mIvSingle.setVisibility(View.VISIBLE);
                    mTvBatchCount.setVisibility(View.GONE);
                } else {
                    mIvSingle.setVisibility(View.GONE);
                    mTvBatchCount.setVisibility(View.VISIBLE);
                    mTvBatchCount.setText(size > 999 ? "999+" : size + "");
                    mTvBatchCount.setTextSize(size >= 100 ? 24 : 28);
                }
            }
        });
    }


    private void notifySearchResultAdapterItem(int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSearchResultAdapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Puts the picked history URL into the box; YouTube single or list URLs go to the search-tip
     * overlay, others are searched.
     */
    @Override
    public void onPopItemSelect(int position, Object obj) {
        super.onPopItemSelect(position, obj);
        if (obj instanceof String) {
            String url = (String) obj;
            mTitle.setText(url, true);
            if (Platform.isYoutubeSingleAndEntireList(url)) {
                sendBroadcast(new Intent("android.intent.action.com.amonyshare.sixbuses.action_show_search_tip").putExtra("EXTRA_URL", url));
                return;
            }
            enterKeyWord2Search(url);
        }
    }


    @Override
    protected void hideInsLoginTip() {
        super.hideInsLoginTip();
        mLlIns.setVisibility(View.GONE);
    }

    @Override
    protected void recoveryDataLayout() {
        super.recoveryDataLayout();
        mLlData.setVisibility(View.VISIBLE);
    }


    private List<SearchResultEntity> getSixSearchResult() {
        List<SearchResultEntity> results = new ArrayList<>();
        for (BaseMultiEntity multiEntity : mList) {
            if (multiEntity instanceof SearchResultEntity) {
                results.add((SearchResultEntity) multiEntity);
            }
        }
        return results;
    }

    /**
     * Returns flagged entities not already in the selection.
     */
    private List<SearchResultEntity> getSelectDownloadFromSearchResults(List<SearchResultEntity> sixSearchResult) {
        List<SearchResultEntity> selects = new ArrayList<SearchResultEntity>();
        for (SearchResultEntity mSearchResultEntity : sixSearchResult) {
            if (mSearchResultEntity.isBatchFlag() && !selectDownloadList.contains(mSearchResultEntity)) {
                selects.add(mSearchResultEntity);
            }
        }
        return selects;
    }

    @Override
    public void onParabolaEnd() {
        startScaleAnimation(150);
    }

    /**
     * The three scale steps are added to one set with a shared 150 ms duration and an accelerating
     * curve, so they run together on the download bar. The set does not fill after, so the bar
     * returns to its normal size.
     */
    private void startScaleAnimation(long time) {
        //放大缩小
        ScaleAnimation animation1 = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0.8f);
        animation1.setRepeatCount(0);
        animation1.setFillAfter(true);
        ScaleAnimation animation2 = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setRepeatCount(0);
        animation2.setFillAfter(true);
        ScaleAnimation animation3 = new ScaleAnimation(1.4f, 0.6f, 1.4f, 0.6f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation3.setRepeatCount(0);
        animation3.setFillAfter(true);
        ScaleAnimation animation4 = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation4.setRepeatCount(0);
        animation4.setFillAfter(true);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(false);
        animationSet.addAnimation(animation2);
        animationSet.addAnimation(animation3);
        animationSet.addAnimation(animation4);
        animationSet.setDuration(time);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (selectDownloadList.size() > 0) {
                    mShadowLayout.setVisibility(View.GONE);
                } else {
                    mShadowLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLlDownload.startAnimation(animationSet);
        mShadowLayout.setVisibility(View.GONE);
    }

    /**
     * With the banner gone, the lower margins move back to their no-banner values.
     */
    public void hideDownloadBanner() {
        singleDownloadDialog.hideBanner();
        mRlBannerParent.setVisibility(View.GONE);
        setBatchDownloadLayoutParams(true);
    }

    /**
     * Resumes a download after the reward ad. A JSON payload closes the dialog and, 200 ms later,
     * plays the animation and sends event 20005, or event 20007 for a batch with the selection
     * cleared. A failed ad adds a toast, and a bit 4 entity resumes its photo save.
     */
    @Override
    protected void onDownloadLimitAdsWatched(Object o, String zipUrl, boolean result) {
        super.onDownloadLimitAdsWatched(o, zipUrl, result);
        if (o instanceof String) {
            String json = (String) o;
            if (singleDownloadDialog !=null){
                singleDownloadDialog.dismiss();
            }
            PosterHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mParabolaBottom.startParabola(SearchResultActivity.this, mParabolaBottom.createAnimLayout(SearchResultActivity.this), mTitle.getDownload());
                    if (!mAdsAndProDialog.isBatch()) {
                        EventBusManager.sendEvent(new EventBase<>(20005, json));
                    } else {
                        clearBatchStatus();
                        dimissBatchDownloadDialog();
                        EventBusManager.sendEvent(new EventBase<>(20007, json));
                    }
                    if (!result) {
                        CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.get_adv_fail), R.drawable.ic_toast_success);
                    }
                }
            }, 200);
        } else if (o instanceof SearchResultEntity) {
            SearchResultEntity entity = (SearchResultEntity) o;
            if (entity.getBit() == 4) {
                downloadInstagramPhoto(entity);
            }
        }
    }

    /**
     * While time remains, the countdown shows in the banner area; once it runs out, loadBanner
     * takes over.
     */
    @Override
    public void onSevenDayCountDown() {
        if (!SevenDayLimit.getInstance().TimeOver()) {
            if (mDownCount.getVisibility()!=View.VISIBLE){
                mRlBannerParent.setVisibility(View.VISIBLE);
                mDownCount.setVisibility(View.VISIBLE);
            }
            showCountDown();
        } else {
            loadBanner();
        }
    }

    private void showCountDown() {
        long day = SevenDayLimit.getInstance().getDetailRestTime(SevenDayLimit.Date.DAYS);
        long hour = SevenDayLimit.getInstance().getDetailRestTime(SevenDayLimit.Date.HOUR);
        long min = SevenDayLimit.getInstance().getDetailRestTime(SevenDayLimit.Date.MIN);
        long sec = SevenDayLimit.getInstance().getDetailRestTime(SevenDayLimit.Date.SEC);
        mTvDay.setText("" + day);
        mTvHour.setText("" + hour);
        mTvMin.setText("" + min);
        mTvSec.setText("" + sec);
    }

    /**
     * Pro users keep the banner area with the no-banner margins. Others load banner data, and when
     * the first broadcast's click type is Unity a Unity banner is created once, screen-width by 75
     * dp, with margins for the banner when it loads.
     */
    private void loadBanner() {
        UserEntity userInfo = LinkApplication.getApplication().getUserInfo();
        if (userInfo != null && userInfo.isPro()) {
            mRlBannerParent.setVisibility(View.VISIBLE);
            setBatchDownloadLayoutParams(true);
        } else {
            getDownloadBannerData();
            if (adBanner == null)
                return;
            BroadcastEntity broadcastEntity = adBanner.getBroadcasts().get(0);
            if (broadcastEntity != null && BehaviorBean.isUnity(broadcastEntity.getBehavior().getClickType())) {
                if (mRlBanner.getChildCount() == 0) {
                    BannerView bottomBanner = new BannerView(this, "banner_search_result", new UnityBannerSize(PixelUtils.getScreenWidth(this), (int) getResources().getDimension(R.dimen.dp75)));
                    bottomBanner.load();
                    bottomBanner.setListener(new BannerView.IListener() {
                        @Override
                        public void onBannerLoaded(BannerView bannerView) {
                            mRlBanner.setVisibility(View.VISIBLE);
                            mRlBannerParent.setVisibility(View.VISIBLE);
                            mIvCloseAd.setVisibility(View.VISIBLE);
                            setBatchDownloadLayoutParams(false);
                            DrawableHelper.withContext(SearchResultActivity.this).withColor(getResources().getColor(R.color.color_afafaf)).withDrawable(R.drawable.ic_close_dialog).tint().applyTo(mIvCloseAd);
                            DataTrace.formatDataTrace("ad_banner_%s_show", "search_result", null);
                        }

                        @Override
                        public void onBannerClick(BannerView bannerView) {
                            DataTrace.formatDataTrace("ad_banner_%s_click", "search_result", null);
                        }

                        @Override
                        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                            mRlBanner.setVisibility(View.GONE);
                            mRlBannerParent.setVisibility(View.GONE);
                        }

                        @Override
                        public void onBannerLeftApplication(BannerView bannerView) {
                            L.e("onBannerLeftApplication", "onBannerLeftApplication");
                        }
                    });
                    mRlBanner.removeAllViews();
                    mRlBanner.addView(bottomBanner);
                }
            }
        }
    }

    /**
     * True gives the no-banner layout; false raises each view by 35 dp for the banner: the shadow
     * from 40 to 75 dp, the download bar from 50 to 85, the clear button from 95 to 130. The list
     * gets a 69 dp bottom margin only with a banner.
     */
    private void setBatchDownloadLayoutParams(boolean isSetting) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mShadowLayout.getLayoutParams();
        layoutParams.bottomMargin = PixelUtils.dp2px(this, isSetting ? 40 : 75);
        mShadowLayout.setLayoutParams(layoutParams);
        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) mLlDownload.getLayoutParams();
        layoutParams2.bottomMargin = PixelUtils.dp2px(this, isSetting ? 50 : 85);
        mLlDownload.setLayoutParams(layoutParams2);
        ViewGroup.MarginLayoutParams layoutParams3 = (ViewGroup.MarginLayoutParams) mIvClearBatch.getLayoutParams();
        layoutParams3.bottomMargin = PixelUtils.dp2px(this, isSetting ? 95 : 130);
        mIvClearBatch.setLayoutParams(layoutParams3);
        ViewGroup.MarginLayoutParams layoutParams4 = (ViewGroup.MarginLayoutParams) mRv.getLayoutParams();
        layoutParams4.bottomMargin = isSetting ? 0 : PixelUtils.dp2px(this, 69);
        mRv.setLayoutParams(layoutParams4);
    }

    private int getSelectDataNum(List<SearchResultEntity> selects) {
        int count = 0;
        for (SearchResultEntity entity : selects) {
            if (entity.isBatchFlag())
                count++;
        }
        return count;
    }

    /**
     * Builds the same JSON as startBatchDownload without downloading photos, sending or clearing
     * anything; it is null when the Instagram selection has nothing to send.
     */
    private String getBatchDownloadData() {
        final String json;
        if (StringUtil.isPlatform(mSearchContent, "instagram")) {
            List<SearchResultEntity> selectVideoData = getSelectVideoData(selectDownloadList, false);
            if (!selectVideoData.isEmpty()) {
                json = LinkConfig.getBatchDownloadJson4Instagram(this, selectVideoData);
            } else {
                json = null;
                CustomToast.showToast(SearchResultActivity.this, getResources().getString(R.string.save_photo_success), R.drawable.ic_toast_success);
            }
        } else {
            String quality = batchDownloadDialog.getQuality();
            String type = batchDownloadDialog.getType();
            json = LinkConfig.getBatchDownloadJson(this, selectDownloadList, type, quality);
        }
        return json;
    }

    @Override
    public void onAdvResponse(Object o) {
        ResponseBean responseBean = (ResponseBean) o;
        try {
            // Only success "00000" with string data is used. "home_banner_ads" entries become
            // TYPE_AD rows at index 3, after the header and two results, or are appended when fewer
            // than four rows exist.
            if (responseBean.getCode().getError().equals("00000") && (responseBean.getData() instanceof String)) {
                String data = (String) responseBean.getData();
                Log.d("search_result_view", "onAdvResponse: " + data);
                List<BannerEntity> results = LinkConfig.getBannerData(data);
                if (results != null && results.size() > 0) {
                    for (int i = 0; i < results.size(); i++) {
                        BannerEntity entity = results.get(i);
                        if (entity.getBroadcastRect() != null) {
                            if (entity.getBroadcastRect().getBar().equals("home_banner_ads")) {
                                entity.setItemType(SearchResultAdapter_New.TYPE_AD);
                                // Each ad is inserted at index 3, so with ads A then B, B ends up
                                // at 3 and pushes A to 4.
                                if (mList.size() >= 4) {
                                    mList.add(3, entity);
                                } else {
                                    mList.add(entity);
                                }
                                mSearchResultAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
