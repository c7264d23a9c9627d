/*
 * Shows a home feed in a RecyclerView, filling it first from JSON cached in SharedPreferences and
 * then from HomePresenter and AdvPresenter responses, and sends taps to other screens through
 * IntentHelper and MainActivity. The field list is the row list passed to HomeAdapter in
 * setActivity. loadHomeData seeds it with a top row and a loading row, then setHomeData and
 * mergeHomeList remove the loading row and insert sites, banner-ad and broadcast rows by item
 * type. setActivity must run before loadHomeData, because it creates homeAdapter and
 * singleDownloadDialog. A second path parses or searches URLs through LinkMobileUtil and feeds
 * SingleDownloadDialog, whose submit callback builds download JSON and posts it on the event bus.
 */
package com.belritra.sixbuses;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.sixbuses.api.ApiConstant;
import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.config.LinkConfig;
import com.belritra.sixbuses.custom.CustomSpreadView;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.ParabolaView;
import com.belritra.sixbuses.custom.manager.CustomLinearLayoutManager;
import com.belritra.sixbuses.dialog.SingleDownloadDialog;
import com.belritra.sixbuses.entity.BannerEntity;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.BehaviorBean;
import com.belritra.sixbuses.entity.BroadcastEntity;
import com.belritra.sixbuses.entity.BroadcastRectBean;
import com.belritra.sixbuses.entity.FeaturePlaylistEntity;
import com.belritra.sixbuses.entity.FeaturePlaylistItem;
import com.belritra.sixbuses.entity.HomeEntity;
import com.belritra.sixbuses.entity.HomeTopEntity;
import com.belritra.sixbuses.entity.LyricQuoteEntity;
import com.belritra.sixbuses.entity.OriginDownloadData;
import com.belritra.sixbuses.entity.SearchResultEntity;
import com.belritra.sixbuses.entity.SearchResults;
import com.belritra.sixbuses.entity.SiteEntity;
import com.belritra.sixbuses.entity.SitesEntity;
import com.belritra.sixbuses.entity.user.UserEntity;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.net.CookiesManagerUtils;
import com.belritra.sixbuses.presenter.advertise.AdvPresenter;
import com.belritra.sixbuses.presenter.advertise.AdvView;
import com.belritra.sixbuses.presenter.home.HomePresenter;
import com.belritra.sixbuses.presenter.home.HomeView;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.belritra.sixbuses.view.home.adapter.HomeAdapter;
import com.belritra.sixbuses.view.user.MeLayoutNeoView;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.log.L;
import com.kcode.lib.net.receiver.NetConnetcedReceiver;
import com.kcode.lib.utils.NetWorkUtils;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.gson.GsonUtils;
import com.kcode.lib.utils.http.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the network-retry listener, the HomeView and AdvView that receive presenter responses,
 * and the listener for download-folder location changes.
 */
public class DiscoverViewPlus extends RelativeLayout implements NetConnetcedReceiver.NetWorkRetry, HomeView, AdvView, LocalFolderUpgrade.UpdateLocationListener {
    /**
     * Set only in setActivity. It is used for preferences, intents and tracing, and the download
     * paths cast it to BaseLinkActivity, so those paths need that subclass.
     */
    private Activity activity;
    /**
     * Guide animation over the search box. It stays visible until the HOME_SEARCH_GUARD key is
     * stored on the first search tap.
     */
    private CustomSpreadView customSpreadView;
    private RelativeLayout mRlParent;
    private RecyclerView mRv;
    /**
     * Built with this view as its HomeView, so home results arrive in onHomeDataResponse.
     */
    private HomePresenter homePresenter = new HomePresenter(this);
    private AdvPresenter mAdvPresenter = new AdvPresenter(this);
    private HomeAdapter homeAdapter;
    /**
     * Feed rows. After loadHomeData, index 0 is a HomeTopEntity, which mergeHomeList and
     * addAdvData cast without checking.
     */
    private List<BaseMultiEntity> list = new ArrayList<>();
    /**
     * Last parsed banner set, from the cache or an ad response. addAdvData replays it and needs it
     * to be non-null.
     */
    private List<BannerEntity> bannerList;
    private HomeEntity homeEntity;
    private String tip;
    private String searchData;
    private PlayerServicePlus playerService;
    /**
     * Keeps getHomeData from starting a second request while one is pending. onHomeDataResponse
     * clears it on every outcome.
     */
    private boolean req_flag = false; // 请求状态
    /**
     * Becomes true after the first successful home response. From then on onNetReConnect stops
     * refetching the feed.
     */
    private boolean loadSuccess = false;
    private SearchResults searchResults;
    private String keyWord;
    /**
     * URL of the last string-based parse, replayed by the dialog's retry button while
     * parseDownload is true.
     */
    private String mParseUrl;
    /**
     * True only for a parse started from a URL string; the entity-based startParseUrl clears it.
     */
    private boolean parseDownload;
    private SingleDownloadDialog singleDownloadDialog;

    /**
     * Ids returned by LinkMobileUtil; -1 means no request yet, and getByCallBackId treats -1 as
     * "no match".
     */
    private int mParseCallbackId = -1;
    private int mSearchCallbackId = -1;

    private boolean playAll = false;
    private AtomicInteger integer;
    /**
     * Running sum of vertical scroll deltas. It grows when scrolling down and shrinks when
     * scrolling up.
     */
    private int mScrollHeight = 0;
    /**
     * Height of the row that was first visible at the last scroll event; setPlayTitleBg compares
     * against half of it.
     */
    private int firstVisibleViewHeight;
    private String mUrl;
    /**
     * Last row tapped in the download dialog and its position, recorded before setSelectData
     * forwards them.
     */
    private Object selectObj;
    private int selectPosition;
    /**
     * Only inflates the layout and finds its views; the adapter, listeners and dialog come later
     * from setActivity.
     */
    public DiscoverViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_discover_plus, this);
        mRv = findViewById(R.id.recycler_view);
        mRlParent = findViewById(R.id.rl_parent);
        customSpreadView = findViewById(R.id.spreadView);
    }

    /**
     * Requires setActivity first, since it reads activity and homeAdapter. Cached data is shown at
     * once, then a network fetch is started.
     */
    public void loadHomeData() {
        String homeDataCache = SharedPreferencesUtils.getKey(activity, "HOME_CACHE_NEW");
        String homeAdvCache = SharedPreferencesUtils.getKey(activity, "HOME_ADV_CACHE_NEW");
        // The top row must stay at index 0, because the top-banner branches of mergeHomeList and
        // addAdvData write into list.get(0).
        list.add(new HomeTopEntity());
        // TYPE_LOADING is the loading row. setHomeData and the home-ad branch of mergeHomeList find it
        // by type and remove it.
        list.add(new BaseMultiEntity(HomeAdapter.TYPE_LOADING));
        // The search guide appears only while HOME_SEARCH_GUARD has not been stored; the
        // search_text tap stores it.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(getContext(),"HOME_SEARCH_GUARD"))) {
            customSpreadView.setVisibility(View.VISIBLE);
            customSpreadView.startAnimation();
            customSpreadView.setTip(getResources().getString(R.string.guard_tip_home));
            setSpreadViewPaddingSmart();
        }

        // A cached feed is shown right away. With two rows present, setHomeData removes the
        // loading row and clears the adapter's loading view.
        if (!TextUtils.isEmpty(homeDataCache)) {
            Object dataBean = GsonUtils.jsonToObject(homeDataCache, HomeEntity.class);
            if (dataBean instanceof HomeEntity) {
                setHomeData((HomeEntity) dataBean);
            }
        }


        // On later launches the contact row is added here. On the first launch mergeHomeList
        // appends it and clears the flag.
        if (!SharedPreferencesUtils.getIsContactFirst(activity)) {
            list.add(new BaseMultiEntity(HomeAdapter.TYPE_CONTACT_US));
        }

        // Cached ads are merged the same way as a fresh ad response, including removal of the
        // loading row by the home-ad branch.
        if (!TextUtils.isEmpty(homeAdvCache)) {
            bannerList = LinkConfig.getBannerData(homeAdvCache);
            mergeHomeList(bannerList);
        }

        // The loading view is null when cached data has already removed the loading row, so the
        // spinner is only shown when no cache was applied.
        if(homeAdapter.getLoadingView()!=null)
        {
            homeAdapter.getLoadingView().showLoading();
        }
        homeAdapter.notifyDataSetChanged();
        // Registers for network changes so onNetReConnect can retry a feed that never loaded.
        NetConnetcedReceiver.addNetWorkRetryListener(this);
        getHomeData();
    }

    /**
     * Starts at most one home request at a time, passing the HOME_DATA_ID stored in preferences.
     */
    private void getHomeData() {
        if (req_flag == false) {
            req_flag = true;
            homePresenter.getHomeData(activity, HomeEntity.class, SharedPreferencesUtils.getKey(getContext(),"HOME_DATA_ID"));
        }
    }


    /**
     * Replaces the list field with a new fixed list: a plain TYPE_TOP row, a SitesEntity with five
     * sites, one LyricQuoteEntity, and a FeaturePlaylistEntity with six items. The new list is
     * returned.
     */
    public List<BaseMultiEntity> getData() {
        list = new ArrayList<>();
        list.add(new BaseMultiEntity(HomeAdapter.TYPE_TOP));
        SitesEntity sitesEntity = new SitesEntity();
        sitesEntity.setMain_url("http://203.0.113.10/app/home2/#/resource");
        List<SiteEntity> dataList = new ArrayList<>();
        dataList.add(new SiteEntity("https://static.example/asset/app/home2/images/YouTube-31a48121.png", "http://www.youtube.com", "YouTube"));
        dataList.add(new SiteEntity("https://static.example/asset/app/home2/images/Facebook-6d2ae112.png", "https://www.facebook.com", "Facebook"));
        dataList.add(new SiteEntity("https://static.example/asset/app/home2/images/Instagram-6fcaaff3.png", "https://www.instagram.com", "Instagram"));
        dataList.add(new SiteEntity("https://static.example/asset/app/home2/images/SoundCloud-83cc550a.png", "https://www.SoundCloud.com", "SoundCloud"));
        dataList.add(new SiteEntity("https://static.example/asset/app/home2/images/Jamendo-dd4b2363.png", "https://www.jamendo.com/start", "Jamendo"));
        sitesEntity.setSites(dataList);
        list.add(sitesEntity);
        LyricQuoteEntity lyricQuoteEntity = new LyricQuoteEntity("Stronger", "", "", "", "", "Kelly Clarkson",
                "", "https://www.site.example/asset/lyrics/image/20191230-home.jpg", "", "", "http://203.0.113.10/app/home2/#/daily-song");
        list.add(lyricQuoteEntity);
        FeaturePlaylistEntity featurePlaylistEntity = new FeaturePlaylistEntity();
        featurePlaylistEntity.setMain_url("http://203.0.113.10/app/home2/#/playlist-all?type=0");
        List<FeaturePlaylistItem> featurePlaylistItems = new ArrayList<>();
        featurePlaylistItems.add(new FeaturePlaylistItem("https://static.example/asset/app/home/images/playlist/49.jpg", "http://www.youtube.com", "http://www.youtube.com", "Classical Meditation"));
        featurePlaylistItems.add(new FeaturePlaylistItem("https://static.example/asset/app/home/images/playlist/47.jpg", "https://www.facebook.com", "https://www.facebook.com", "Indie Yoga"));
        featurePlaylistItems.add(new FeaturePlaylistItem("https://static.example/asset/app/home/images/playlist/53.jpg", "https://www.instagram.com", "https://www.instagram.com", "The Happiest Pop Hits"));
        featurePlaylistItems.add(new FeaturePlaylistItem("https://static.example/asset/app/home/images/playlist/62.jpg", "https://www.SoundCloud.com", "https://www.SoundCloud.com", "Stiff Drink in a Dim Place"));
        featurePlaylistItems.add(new FeaturePlaylistItem("https://static.example/asset/app/home/images/playlist/67.jpg", "https://www.jamendo.com/start", "https://www.jamendo.com/start", "Forever Alone"));
        featurePlaylistItems.add(new FeaturePlaylistItem("https://static.example/asset/app/home/images/playlist/79.jpg", "https://www.jamendo.com/start", "https://www.jamendo.com/start", "Instrumental Jazz Cocktail Party"));
        featurePlaylistEntity.setPlaylist(featurePlaylistItems);
        list.add(featurePlaylistEntity);
        return list;
    }

    /**
     * Binds the adapter to the current list, wires every click, scroll and loading callback,
     * registers for folder-location updates and creates the download dialog. It must run once
     * before loadHomeData.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        homeAdapter = new HomeAdapter(activity, list);
        mRv.setLayoutManager(new CustomLinearLayoutManager(activity));
        mRv.setAdapter(homeAdapter);
        homeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes list directly, so it relies on the adapter showing the same
                // rows in the same order.
                BaseMultiEntity entity = list.get(position);
                switch (view.getId()) {
                    case R.id.iv_close:
                        // Opens the remove-ads dialog, tagged with the "home_" prefix.
                        MainActivity.Instance().showRemoveAdDiaolg("home_");
                        break;
                    // Uses the first broadcast of the top row's banner. Its behavior data is
                    // parsed as JSON, and a missing data1 key reads as false through optBoolean.
                    case R.id.iv_present:
                        if (entity instanceof HomeTopEntity) {
                            HomeTopEntity top = (HomeTopEntity) entity;
                            BannerEntity wappersBean = top.getBannerEntity();
                            if (!wappersBean.getBroadcasts().isEmpty()) {
                                BroadcastEntity bean = wappersBean.getBroadcasts().get(0);
                                if (bean != null) {
                                    BehaviorBean behavior = bean.getBehavior();
                                    // behavior data may be JSON carrying the data1 flag
                                    if (JsonUtils.isJSONObject(behavior.getData())) {
                                        try {
                                            JSONObject object = null;
                                            object = new JSONObject(behavior.getData());
                                            boolean data1 = object.optBoolean("data1");
                                            MainActivity.Instance().loadWebDialog(behavior.getUrl(), data1, "home_activity_click_upgrade", "home_activity_click");
                                            DataTrace.dataTrace(activity, "home_activity_show", null);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }

                        }
                        break;
                    case R.id.tv_contact_us:
                        DataTrace.dataTrace(activity, "home_feedback", null);
                        IntentHelper.toFeedback(activity, -1, 0, "");
                        break;
                    // These three ids all open the more-sites screen and trace the same event.
                    case R.id.iv_more_sites:
                    case R.id.tv:
                    case R.id.tv_forward:
                        IntentHelper.toMoreSites(activity);
                        DataTrace.dataTrace(activity,"home_more_sites_click", null);
                        break;
                    case R.id.ll_plat:
                        IntentHelper.showMusicPlayer(activity);
                        break;
                    case R.id.search_text:
                        if (homeEntity != null && homeEntity.getSuggestion() != null && homeEntity.getSuggestion().size() > 0) {
                            GsonUtils.jsonToString(homeEntity.getSuggestion().get(0));
                        }

                        // The first search tap stores the guard key and hides the guide, so
                        // loadHomeData never shows it again.
                        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(getContext(),"HOME_SEARCH_GUARD"))) {
                            SharedPreferencesUtils.setKey(getContext(),"HOME_SEARCH_GUARD", "HOME_SEARCH_GUARD");
                            customSpreadView.setVisibility(View.GONE);
                        }
                        IntentHelper.toSearch(activity,"",tip);
                        DataTrace.dataTrace(activity, "search_mid_pv", null);
                        break;
                    default:
                        break;
                }

            }
        });


        homeAdapter.setOnItemAdapterClickListener(new HomeAdapter.OnAdapterItemClickListener() {
            @Override
            public void onHomeItemClick(BaseMultiEntity entity) {
                // Any exception from a click is printed and swallowed, so a bad row cannot crash
                // the feed.
                try {
                    if (entity instanceof SiteEntity) {
                        SiteEntity siteEntity = (SiteEntity) entity;
                        // A normal site opens in the discover screen and its URL is traced. The
                        // see-all entry first copies the current site list into
                        // ApiConstant.more_sites_data, so the next screen gets it.
                        if (!siteEntity.seeAll()) {
                            final Map<String, String> params = new HashMap<>();
                            params.put("url", siteEntity.getUrl());
                            DataTrace.dataTrace(activity, "url_click", params);
                            IntentHelper.toDiscover(activity, siteEntity.getUrl());
                        } else {

                            if (homeEntity != null && homeEntity.getSiteList() != null && homeEntity.getSiteList().size() > 0) {
                                ApiConstant.more_sites_data = GsonUtils.jsonToString(homeEntity.getSiteList());
                            }
                            IntentHelper.toMoreSites(activity);
                            DataTrace.dataTrace(activity,"more_sites", null);
                        }

                    } else if (entity instanceof BroadcastEntity) {
                        BroadcastEntity data = (BroadcastEntity) entity;
                        MainActivity.Instance().bannerClick(data, "home_");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // In the feed's loading view, only the failed-state retry does anything; the other
        // callbacks are empty.
        homeAdapter.setListener(new LoadingView.LoadingViewListener() {
            @Override
            public void onSearchRetryClick() {

            }

            @Override
            public void onSearchFeedBackClick() {

            }

            @Override
            public void onFeedBackClick() {

            }

            @Override
            public void onFailedClickListener() {
                // Online, it calls the presenter directly, without going through getHomeData or
                // setting req_flag.
                if(homeAdapter.getLoadingView()!=null)
                {
                    homeAdapter.getLoadingView().showLoading();
                    if(NetWorkUtils.isNetAvaliable(getContext())) {
                        homePresenter.getHomeData(activity, HomeEntity.class, SharedPreferencesUtils.getKey(getContext(), "HOME_DATA_ID"));
                    }else {

                        // Offline, the spinner is shown for 1000 ms and then the failed state
                        // comes back, so the tap still gets visible feedback.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                homeAdapter.getLoadingView().showFailed();
                            }
                        },1000);
                    }
                }
            }

            @Override
            public void onNoDataClick() {

            }
        });

        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is negative when scrolling up. For example, +300 then −100 leaves
                // mScrollHeight at 200.
                mScrollHeight += dy;
                if (recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager) {
                    CustomLinearLayoutManager layoutManager = (CustomLinearLayoutManager) mRv.getLayoutManager();
                    // If the first visible position has no laid-out view, the stored height and
                    // the title colour stay unchanged.
                    View view = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
                    if (view == null) {
                        return;
                    }
                    firstVisibleViewHeight = view.getHeight();
                    setPlayTitleBg();
                }
            }
        });
        // Makes this view receive onResetLocation when the download folder changes.
        LocalFolderUpgrade.Instance().setListener(this);
        initInteger();
        initSingleDialog();
    }

    /**
     * The status-bar margin is applied to the guide only on API 23 and above.
     */
    private void setSpreadViewPaddingSmart()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setMargin(getContext(), customSpreadView);
        }
    }

    /**
     * Only error code "00000" counts as success. On success the feed is rendered and cached, the
     * suggestions are stored, and only then are ads requested. Ads therefore merge after the sites
     * row exists.
     */
    @Override
    public void onHomeDataResponse(Object object) {
        ResponseBean<Object> responseBean = (ResponseBean<Object>) object;
        // Cleared before branching, so a failed response still allows the next getHomeData call.
        req_flag = false;
        if (responseBean.getCode().getError().equals("00000")) {
            loadSuccess = true;
            homeEntity = (HomeEntity) responseBean.getData();
            setHomeData(homeEntity);
            SharedPreferencesUtils.setKey(activity, "HOME_CACHE_NEW", GsonUtils.jsonToString(homeEntity));
            // The first suggestion is kept for the search screen; with none it is cleared.
            SharedPreferencesUtils.setKey(activity, "SEARCH_SUGGESTION", homeEntity.getSuggestion() == null || homeEntity.getSuggestion().isEmpty()
                    ? "" : GsonUtils.jsonToString(homeEntity.getSuggestion().get(0)));
            // The full new-style suggestion list is stored as JSON, alongside the single first
            // suggestion.
            SharedPreferencesUtils.setKey(activity, "SEARCH_SUGGESTION_NEW", GsonUtils.jsonToString(homeEntity.getSuggestionNew()));
            homeAdapter.notifyDataSetChanged();

            mAdvPresenter.getAdvertisements(activity, BannerEntity.class);
        } else {
            // A failure is shown only when the data is an Exception and no feed is cached. With a
            // cache, the failure is silent and the cached rows stay.
            if (responseBean.getData() instanceof Exception) {
                if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(activity, "HOME_CACHE_NEW"))) {
                    if(homeAdapter.getLoadingView() != null) {
                        homeAdapter.getLoadingView().showFailed();
                        homeAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Does not notify the adapter itself except through resetSites; loadHomeData and
     * onHomeDataResponse notify after calling it.
     */
    public void setHomeData(HomeEntity homeData) {
        homeEntity = homeData;
        // Checks size ≥ 2 because loadHomeData seeds exactly the top row and the loading row. Once
        // the loading row is removed, later calls find no loading row and skip removal.
        if (list.size() >= 2) {
            int loadingIndex = existsType(HomeAdapter.TYPE_LOADING);
            if (loadingIndex != -1) {
                list.remove(loadingIndex);
                homeAdapter.setLoadingView(null);
            }
        }

        // The sites row is appended at the end when absent, or replaced in place when present, so
        // repeated responses never duplicate it.
        if (homeData.getAfter_the_sites() != null) {
            SitesEntity sitesEntity = new SitesEntity();
            sitesEntity.setSites(homeData.getAfter_the_sites().getSites());
            if (!containsSites())
                list.add(sitesEntity);
            else {
                resetSites(sitesEntity);
            }
        }
        // An empty or missing site list leaves the previous ApiConstant.more_sites_data untouched.
        if (homeData != null && homeData.getSiteList() != null && homeData.getSiteList().size() > 0) {
            ApiConstant.more_sites_data = GsonUtils.jsonToString(homeData.getSiteList());
        }
    }

    /**
     * Detects the sites row by class, while the banner placement in mergeHomeList finds it by item
     * type.
     */
    private boolean containsSites() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof SitesEntity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces every SitesEntity in the list with the same new object, then refreshes the whole
     * adapter.
     */
    private void resetSites(SitesEntity sitesEntity) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof SitesEntity) {
                list.set(i, sitesEntity);
            }
        }
        homeAdapter.notifyDataSetChanged();

    }


    /**
     * Only a String payload on success is used. It is cached raw before parsing, so the next
     * loadHomeData parses the same text. Any exception while parsing or merging is printed and
     * dropped.
     */
    @Override
    public void onAdvResponse(Object object) {
        ResponseBean<Object> responseBean = (ResponseBean<Object>) object;
        try {
            if (responseBean.getCode().getError().equals("00000")) {
                if (responseBean.getData() instanceof String) {
                    String temp = (String) responseBean.getData();
                    SharedPreferencesUtils.setKey(activity, "HOME_ADV_CACHE_NEW", temp);
                    bannerList = LinkConfig.getBannerData(temp);
                    mergeHomeList(bannerList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field, so this.list is the feed and list is the banners. Each
     * banner is sent by its bar to the home feed, the library view, the Me view or the exit-app
     * holder.
     */
    public void mergeHomeList(List<BannerEntity> list) {
        // A null user is treated the same as a non-pro user in every check below.
        UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                BannerEntity bannerEntity1 = list.get(i);
                BroadcastRectBean broadcastRectBean1 = bannerEntity1.getBroadcastRect();
                // The top banner appears on the home list only for non-pro users who have not
                // stored CLOSE_ACTIVITY. It is always forwarded to the Me tab and the title's gift.
                if (BroadcastRectBean.isHomeTop(broadcastRectBean1.getBar())) {
                    if (userEntity==null || !userEntity.isPro()) {
                        if (!SharedPreferencesUtils.getKey(activity, "CLOSE_ACTIVITY").equals("CLOSE_ACTIVITY")) {
                            ((HomeTopEntity) this.list.get(0)).setBannerEntity(bannerEntity1);
                        }
                    }
                    // The Me tab and the title receive the top banner even for pro users and after
                    // CLOSE_ACTIVITY.
                    MeLayoutNeoView.Instance().setBannerEntity(bannerEntity1);
                    MidLayoutViewPlus.Instance().setTopBannerEntity(bannerEntity1);
                }else if (BroadcastRectBean.isHomeBannerAds(broadcastRectBean1.getBar())) {
                    // Home banner ads hold at most one TYPE_BANNER_ADS row and replace it in place when one
                    // exists. A new row goes beside the first TYPE_SITES item: if that item is at 3,
                    // below = 2 inserts at 3 (before it) and below = 5 inserts at 4 (after it).
                    // With no TYPE_SITES item it goes to index 1, just after the top entry. The
                    // loading row (TYPE_LOADING) is removed first, even when no ad is then inserted.
                    int below = broadcastRectBean1.getBelow();
                    bannerEntity1.setItemType(HomeAdapter.TYPE_BANNER_ADS);
                    int existsIndex = existsType(HomeAdapter.TYPE_LOADING);
                    if (existsIndex != -1) {
                        this.list.remove(existsIndex);
                    }
                    // A below of −1 means the banner has no placement. A below larger than the
                    // list size is skipped without inserting. Example: size 4 and below 5 means no
                    // row.
                    if (below != -1 && this.list.size() >= below)
                    {
                        // Pro users get no ad row, although the loading row above has already been
                        // removed.
                        if (userEntity==null || !userEntity.isPro()) {
                            int adIndex = existsType(HomeAdapter.TYPE_BANNER_ADS);
                            if (adIndex == -1) {
                                int sitesIndex = existsType(HomeAdapter.TYPE_SITES);
                                if (sitesIndex != -1) {
                                    if (below <= sitesIndex)
                                        this.list.add(sitesIndex, bannerEntity1);
                                    else {
                                        this.list.add(sitesIndex + 1, bannerEntity1);
                                    }
                                } else {
                                    this.list.add(1, bannerEntity1);
                                }
                            } else {
                                // Replacing in place keeps a single ad row when several home-ad
                                // banners arrive.
                                this.list.set(adIndex, bannerEntity1);
                            }
                        }
                    }
                } else if (BroadcastRectBean.isHomeBroadCast(broadcastRectBean1.getBar()))
                {
                    // Unlike the ad branch, a broadcast is inserted at exactly index below, so
                    // below must be strictly less than the list size. An existing TYPE_BROADCAST row is
                    // replaced in place.
                    int below = broadcastRectBean1.getBelow();
                    bannerEntity1.setItemType(HomeAdapter.TYPE_BROADCAST);
                    // Example: with 4 rows, below 3 inserts the broadcast as the last row, while
                    // below 4 is skipped.
                    if (below != -1 && this.list.size() > below) {
                        int callBoardIndex = existsType(HomeAdapter.TYPE_BROADCAST);
                        if (callBoardIndex == -1) {
                            this.list.add(below, bannerEntity1);
                        } else {
                            this.list.set(callBoardIndex, bannerEntity1);
                        }

                    }
                } else if (BroadcastRectBean.isLibraryTab(broadcastRectBean1.getBar())) {
                    // Library tab and library banner bars go to the library view inside
                    // MidLayoutViewPlus, not to this feed.
                    MidLayoutViewPlus.Instance().getLibraryView().updateTab(bannerEntity1);
                } else if (BroadcastRectBean.isLibraryBannerAds(broadcastRectBean1.getBar())) {
                    MidLayoutViewPlus.Instance().getLibraryView().updateBanners(bannerEntity1.getBroadcasts());
                } else if (BroadcastRectBean.isMeTop(broadcastRectBean1.getBar()))
                {
                    MeLayoutNeoView.Instance().setBannerEntity(bannerEntity1);
                }else if(BroadcastRectBean.isExitAppNew(broadcastRectBean1.getBar()))
                {
                    // The exit banner is also cached as JSON under APP_EXIT, so it is available
                    // without a fresh response.
                    MidLayoutViewPlus.Instance().setExitApp(bannerEntity1);
                    SharedPreferencesUtils.setKey(activity,"APP_EXIT",GsonUtils.jsonToString(bannerEntity1));
                }
            }

            // One refresh after all banners are applied; an empty banner list causes no refresh.
            homeAdapter.notifyDataSetChanged();
        }
        // Runs even for an empty banner list. The contact row is appended once on the first
        // launch, and the flag is cleared so loadHomeData adds it from then on.
        if (SharedPreferencesUtils.getIsContactFirst(activity)) {
            this.list.add(new BaseMultiEntity(HomeAdapter.TYPE_CONTACT_US));
            SharedPreferencesUtils.setIsContactFirst(activity, false);
        }

    }

    /**
     * Replays bannerList after hideAdvData has stripped ads. Only the home-top and home-ad bars
     * are handled, with no pro check and no loading-row removal. bannerList must already be set by
     * the cache or an ad response.
     */
    public void addAdvData() {
        if (!bannerList.isEmpty()) {
            for (int i = 0; i < bannerList.size(); i++) {
                BannerEntity bannerEntity = bannerList.get(i);
                BroadcastRectBean broadcastRectBean = bannerEntity.getBroadcastRect();
                String bar = broadcastRectBean.getBar();
                if (BroadcastRectBean.isHomeTop(bar)) {
                    // The top banner comes back unless the CLOSE_ACTIVITY key was stored.
                    if (!SharedPreferencesUtils.getKey(activity, "CLOSE_ACTIVITY").equals("CLOSE_ACTIVITY")) {
                        ((HomeTopEntity) list.get(0)).setBannerEntity(bannerEntity);

                    }
                }else if (BroadcastRectBean.isHomeBannerAds(broadcastRectBean.getBar())) {
                    int below = broadcastRectBean.getBelow();
                    bannerEntity.setItemType(HomeAdapter.TYPE_BANNER_ADS);
                    // Uses the same placement rule as mergeHomeList: beside the first TYPE_SITES
                    // row, or at index 1 when there is none.
                    if (below != -1 && list.size() >= below) {
                        int adIndex = existsType(HomeAdapter.TYPE_BANNER_ADS);
                        if (adIndex == -1) {
                            int sitesIndex = existsType(HomeAdapter.TYPE_SITES);
                            if (sitesIndex != -1) {
                                if (below <= sitesIndex)
                                    list.add(sitesIndex, bannerEntity);
                                else {
                                    list.add(sitesIndex + 1, bannerEntity);
                                }
                            } else {
                                list.add(1, bannerEntity);
                            }
                        } else {
                            list.set(adIndex, bannerEntity);
                        }
                    }

                }
            }
            homeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the index of the first row whose item type matches, or −1. Callers rely on −1 to
     * decide between inserting and replacing.
     */
    private int existsType(int type) {
        for (int i = 0; i < list.size(); i++) {
            BaseMultiEntity entity = list.get(i);
            if (entity.getItemType() == type) {
                return i;
            }

        }
        return -1;
    }

    /**
     * Strips banner-ad rows and the top row's banner, then refreshes and hides the banner in the
     * download dialog too. addAdvData can restore them from bannerList.
     */
    public void hideAdvData() {
        for (int i = 0; i < list.size(); i++) {
            BaseMultiEntity entity = list.get(i);
            if (entity.getItemType() == HomeAdapter.TYPE_BANNER_ADS) {
                list.remove(i);
            } else if (entity.getItemType() == HomeAdapter.TYPE_TOP && entity instanceof HomeTopEntity) {
                HomeTopEntity homeTopEntity = (HomeTopEntity) entity;
                homeTopEntity.setBannerEntity(null);
            }

        }
        homeAdapter.notifyDataSetChanged();
        singleDownloadDialog.hideBanner();

    }

    /**
     * Clears only the top row's banner and leaves banner-ad rows in place.
     */
    public void hidePresentData() {
        for (int i = 0; i < list.size(); i++) {
            BaseMultiEntity entity = list.get(i);
            if (entity.getItemType() == HomeAdapter.TYPE_TOP && entity instanceof HomeTopEntity) {
                HomeTopEntity homeTopEntity = (HomeTopEntity) entity;
                homeTopEntity.setBannerEntity(null);
            }

        }
        homeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNetReConnect() {
        L.e("discoverPlus","onNetReConnect");
        // Reconnect events are ignored unless the network is actually available. The feed is
        // refetched only while it has never loaded, but the two MainActivity refreshes run on
        // every reconnect.
        if (NetWorkUtils.isNetAvaliable(activity)) {
            if(!loadSuccess) {
                if(homeAdapter.getLoadingView()!=null) {
                    homeAdapter.getLoadingView().showLoading();
                }
                getHomeData();
            }
            MainActivity.Instance().getUserInfoByGuid();
            MainActivity.Instance().getYoutubeDl();
        }
    }

    @Override
    public void onNetWorkDisconnect() {
        L.e("discoverPlus","onNetWorkDisconnect");
    }


    /**
     * Never consumes the back press, so the caller always handles it.
     */
    public boolean backPressed() {
        return false;
    }

    /**
     * Does nothing unless the dialog is open. It updates the row matching the dialog's callback id
     * and the path shown in the dialog; status is only logged.
     */
    @Override
    public void onResetLocation(String location, boolean status) {
        L.e("onResetLocation", "onResetLocation,"+status);
        if (!singleDownloadDialog.isShowing())
            return;
        int callbackId = singleDownloadDialog.getCallbackId();
        SearchResultEntity resultEntity = getByCallBackId(callbackId);
        if (resultEntity != null)
            resultEntity.setDownloadLocation(location);
        singleDownloadDialog.resetDownloadPath(location);
    }

    /**
     * Searches the adapter's data, not the list field, for a SearchResultEntity with this id. It
     * returns null for −1 or when nothing matches.
     */
    private SearchResultEntity getByCallBackId(int callbackId) {
        if (callbackId == -1)
            return null;
        List<BaseMultiEntity> list = homeAdapter.getData();
        for (BaseMultiEntity entity : list) {
            if (entity instanceof SearchResultEntity) {
                SearchResultEntity resultEntity = (SearchResultEntity) entity;
                if (resultEntity.getCallbackId() == callbackId)
                    return resultEntity;
            }
        }
        return null;
    }

    /**
     * Forwards a banner count request to the ad presenter, asking for a String response.
     */
    public void addAdvertiseCound(Context context, String bannerId) {
        mAdvPresenter.addAdvertisementCound(context, bannerId, String.class);
    }

    /**
     * The key is trimmed, converted for tiktok links, and tagged before being URL-decoded.
     * Decoding turns "a%20b" into "a b" and '+' into a space. A malformed % escape makes
     * URLDecoder throw IllegalArgumentException, which is caught like UnsupportedEncodingException,
     * and nothing is searched.
     */
    public void startSearch(String key) {
        try {
            String temp = key.trim();
            if (StringUtil.isPlatform(temp, "tiktok")) {
                temp = StringUtil.getTiktokVideoStr(temp);
            }

            if (StringUtil.belriTraSearch(temp)) {
                temp = temp + "&BelriTraSearch=1";
            }

            // Decoding happens after the tiktok conversion and the tag, so escapes in the appended
            // text are decoded too.
            String keyWord = URLDecoder.decode(temp, "utf-8");
            // The returned id is kept in mSearchCallbackId.
            mSearchCallbackId = search(keyWord);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only URLs recognised as instagram send the INSTAGRAM_COOKIES preference; every other URL is
     * searched with empty cookies. It returns LinkMobileUtil's callback id.
     */
    public int search(String url) {

        String cookies = "";
        if (StringUtil.isPlatform(url.trim(), "instagram")) {
            cookies = SharedPreferencesUtils.getKey(activity, "INSTAGRAM_COOKIES");
        }
        int callbackId = LinkMobileUtil.get()
                .search(url.trim(), cookies);
        L.e("search", callbackId + ",\t" + url.trim());

        return callbackId;
    }

    /**
     * Removes the small loading row only while the adapter holds its view, and clears that view.
     * It does not refresh the adapter.
     */
    private void removeSearchLoading() {
        if (homeAdapter.getSmallLoadingView() != null) {
            int searchLoadingIndex = existsType(HomeAdapter.TYPE_SMALL_LOADING);
            if (searchLoadingIndex != -1) {
                list.remove(searchLoadingIndex);
                homeAdapter.setSmallLoadingView(null);
            }
        }
    }


    /**
     * Resets the counter to zero on each setActivity call.
     */
    private void initInteger() {
        integer = new AtomicInteger();
        integer.set(0);
    }

    /**
     * The dialog is created once and keeps the first activity passed. The listeners are reattached
     * on every call.
     */
    private void initSingleDialog() {
        if (singleDownloadDialog == null)
            singleDownloadDialog = new SingleDownloadDialog(activity);
        singleDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... o) {

                // Expected argument order: o[0] is the chosen format or a BroadcastEntity, o[1]
                // the location, o[2] the item, o[3] the fakeDownload flag, o[4] the subtitle URL,
                // o[5] to o[7] the animation views, and o[8] an optional file name. A banner is
                // handled first, and the rest are never read.
                Object sendData = o[0];
                if (o[0] instanceof BroadcastEntity) {
                    ((BaseLinkActivity) activity).bannerClick((BroadcastEntity) o[0], "");
                    return;
                }
                Object location = o[1];
                Object item = o[2];
                Boolean fakeDownload = (Boolean) o[3];
                Object subtitleUrl = o[4];
                ParabolaView parabolaView = (ParabolaView) o[5];
                RelativeLayout viewRoot = (RelativeLayout) o[6];
                ViewGroup rootView = (ViewGroup) o[7];
                String fileName = null;
                if (o.length >= 9) {
                    fileName = (String) o[8];
                }

                // For OriginDownloadData, fakeDownload false sends a single-download JSON as event
                // 20005 after 200 ms. true goes through batchDownload. An early return leaves the
                // dialog open.
                if (item instanceof OriginDownloadData) {
                    final OriginDownloadData downloadData = (OriginDownloadData) item;
                    downloadData.getData().getInfo();
                    if (!fakeDownload) {
                        if (sendData == null) {
                            CustomToast.showToast(activity, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        } else if (sendData instanceof OriginDownloadData.DataBean.VideosBean) {
                            OriginDownloadData.DataBean.VideosBean bean = (OriginDownloadData.DataBean.VideosBean) sendData;
                            bean.getFormatNote();
                            bean.getUrl();
                        } else if (sendData instanceof OriginDownloadData.DataBean.AudiosBean) {
                            OriginDownloadData.DataBean.AudiosBean bean = (OriginDownloadData.DataBean.AudiosBean) sendData;
                            bean.getFormatNote();
                            bean.getUrl();
                        }
                        OriginDownloadData.DataBean.InfoBean infoBean = downloadData.getData().getInfo();
                        final String JsonVal = LinkConfig.getDownloadJson(downloadData.getSourceUrl(), infoBean, fileName, sendData, (String) location, (String) subtitleUrl, downloadData.getData().getMeta());

                        // downloadLimit returning true means this download must not start now, so
                        // the method returns without dismissing the dialog.
                        if (!((BaseLinkActivity) activity).downloadLimit(JsonVal, downloadData.getSourceUrl(), false)) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    singleDownloadDialog.rememberLastDownloadQuality();
                                    EventBusManager.sendEvent(new EventBase<>(20005,
                                            JsonVal));
                                    CustomToast.showToast(activity, getResources().getString(R.string.you_download_starting), R.drawable.ic_toast_success);
                                }
                            }, 200);
                        } else {
                            return;
                        }

                    } else {
                        if (batchDownload(null, sendData, downloadData, fileName, (String) location, parabolaView, viewRoot, rootView))
                            return;
                    }

                } else if (item instanceof SearchResultEntity) {
                    SearchResultEntity entity = (SearchResultEntity) item;
                    // For a SearchResultEntity, only fakeDownload true sends event 20005 (after
                    // 400 ms, without remembering quality). With false, nothing is sent and
                    // control falls through to the dismiss.
                    if (fakeDownload) {
                        if (sendData == null) {
                            CustomToast.showToast(activity, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
                            return;
                        }
                        if (sendData instanceof OriginDownloadData.DataBean.VideosBean) {
                            OriginDownloadData.DataBean.VideosBean bean = (OriginDownloadData.DataBean.VideosBean) sendData;
                            bean.getFormatNote();
                            bean.getUrl();
                        } else if (sendData instanceof OriginDownloadData.DataBean.AudiosBean) {
                            OriginDownloadData.DataBean.AudiosBean bean = (OriginDownloadData.DataBean.AudiosBean) sendData;
                            bean.getFormatNote();
                            bean.getUrl();
                        }
                        final String JsonVal = LinkConfig.getDownloadJson(entity.getUrl(), entity.getFileName(), entity.getDuration(), entity.getThumbnail(), sendData, (String) location, (String) subtitleUrl);

                        if (!((BaseLinkActivity) activity).downloadLimit(JsonVal, entity.getUrl(), false)) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBusManager.sendEvent(new EventBase<Object>(20005,
                                            JsonVal));
                                    CustomToast.showToast(activity, getResources().getString(R.string.you_download_starting), R.drawable.ic_toast_success);
                                }
                            }, 400);
                        } else {
                            return;
                        }

                    }
                }


                // Reached by both item types unless an earlier branch returned. The 400 ms delay
                // lets the posted download runnables fire first.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        singleDownloadDialog.dismiss();
                    }
                }, 400);

            }

            @Override
            public void onCancel() {

            }
        });
        singleDownloadDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Records the tapped row and its position, then forwards them to the dialog
                // through setSelectData.
                Object o = adapter.getData().get(position);
                selectPosition = position;
                selectObj = o;
                setSelectData(position, o);

            }
        });

        singleDownloadDialog.setListener(new LoadingView.LoadingViewListener() {
            @Override
            public void onSearchRetryClick() {

            }

            @Override
            public void onSearchFeedBackClick() {

            }

            @Override
            public void onFailedClickListener() {
                // Retry replays only a parse started from a URL string. Entity-based parses clear
                // parseDownload, so retry does nothing for them.
                if (parseDownload)
                    startParseUrl(mParseUrl);
            }

            @Override
            public void onFeedBackClick() {

            }

            @Override
            public void onNoDataClick() {

            }
        });
    }

    /**
     * Position 0 and below are ignored, as are null rows and calls while the dialog is closed.
     */
    public void setSelectData(int position, Object o) {
        if (position <= 0) return;
        if (o == null) return;
        if (!singleDownloadDialog.isShowing())
            return;

        singleDownloadDialog.selectData(position, o);
    }

    /**
     * Returns true when nothing was started: no selection, a result without audio, or
     * downloadLimit refusing. Returns false once event 20007 is scheduled for 400 ms later.
     */
    public boolean batchDownload(View view, Object sendData, OriginDownloadData downloadData, String dialogName, String location, ParabolaView parabolaView, ViewGroup viewRoot, ViewGroup rootView) {
        if (sendData == null) {
            CustomToast.showToast(activity, getResources().getString(R.string.single_download_hint), R.drawable.ic_toast_success);
            return true;
        } else {

            String JsonVal = null;
            // A search result uses the app's default quality and the "music" type. The two format
            // beans take their own format note and choose "music" or "video". Only the bean
            // branches set the location.
            if (sendData instanceof SearchResultEntity) {
                SearchResultEntity entity = (SearchResultEntity) sendData;
                if (!entity.isAudioExist()) {
                    CustomToast.showToast(activity, getResources().getString(R.string.add_failed), R.drawable.ic_toast_success);
                    return true;
                }
                List<SearchResultEntity> list = new ArrayList<>();
                entity.setFileName(dialogName);
                list.add(entity);
                String downloadUrl = entity.getUrl();
                JsonVal = LinkConfig.getBatchDownloadJson(activity, list, "music", LinkApplication.getApplication().getDefaultQuality());

            } else if (sendData instanceof OriginDownloadData.DataBean.AudiosBean) {
                OriginDownloadData.DataBean.AudiosBean bean = (OriginDownloadData.DataBean.AudiosBean) sendData;
                OriginDownloadData.DataBean.InfoBean info = downloadData.getData().getInfo();
                List<SearchResultEntity> list = new ArrayList<>();
                SearchResultEntity entity = new SearchResultEntity(info.getTitle(), info.getThumbnail(), downloadData.getSourceUrl(), info.getDuration());
                entity.setDownloadLocation(location);
                entity.setFileName(dialogName);
                list.add(entity);
                String downloadUrl = entity.getUrl();
                JsonVal = LinkConfig.getBatchDownloadJson(activity, list, "music", bean.getFormatNote());

            } else if (sendData instanceof OriginDownloadData.DataBean.VideosBean) {
                OriginDownloadData.DataBean.VideosBean bean = (OriginDownloadData.DataBean.VideosBean) sendData;
                OriginDownloadData.DataBean.InfoBean info = downloadData.getData().getInfo();
                List<SearchResultEntity> list = new ArrayList<>();
                SearchResultEntity entity = new SearchResultEntity(info.getTitle(), info.getThumbnail(), downloadData.getSourceUrl(), info.getDuration());
                entity.setDownloadLocation(location);
                entity.setFileName(dialogName);
                list.add(entity);
                String downloadUrl = entity.getUrl();
                JsonVal = LinkConfig.getBatchDownloadJson(activity, list, "video", bean.getFormatNote());

            }

            // downloadData must be non-null here, because its source URL is passed in every
            // branch.
            if (!((BaseLinkActivity) activity).downloadLimit(JsonVal, downloadData.getSourceUrl(), true)) {
                final String finalBatchDownload = JsonVal;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        singleDownloadDialog.rememberLastDownloadQuality();
                        CustomToast.showToast(activity, getResources().getString(R.string.start_download_tip), R.drawable.ic_toast_success);
                        EventBusManager.sendEvent(new EventBase(20007,
                                finalBatchDownload));
                    }
                }, 400);
                return false;
            }
        }
        return true;
    }


    /**
     * The entity and the dialog get the same callback id so onResetLocation can find the entity.
     * parseDownload is cleared, so the dialog's retry does not repeat an earlier URL parse.
     */
    public void startParseUrl(SearchResultEntity searchResultEntity) {
        if (searchResultEntity == null) return;
        parseDownload = false;
        mParseCallbackId = parse(searchResultEntity.getUrl());
        searchResultEntity.setCallbackId(mParseCallbackId);
        singleDownloadDialog.setCallbackId(mParseCallbackId);
    }

    /**
     * Empty URLs are ignored. The URL is kept for retry, and the dialog shows placeholder data
     * from getFackDownloadData while the parse runs under the new callback id.
     */
    public void startParseUrl(String urlPath) {
        if (TextUtils.isEmpty(urlPath)) return;
        this.mParseUrl = urlPath;
        parseDownload = true;
        OriginDownloadData downloadData = OriginDownloadData.getFackDownloadData(urlPath);
        mParseCallbackId = parse(urlPath);
        singleDownloadDialog.setCallbackId(mParseCallbackId);
        singleDownloadDialog.showLoadingWithSniffer(downloadData, true);
    }

    /**
     * Cookies are looked up with the untrimmed URL, while the parse and mUrl use the trimmed one.
     * It returns the callback id.
     */
    public int parse(String url) {
        String cookies = CookiesManagerUtils.getCookiesByUrl(url, getContext());
        mUrl = url.trim();
        int callbackId = LinkMobileUtil.get().parseRemoteUrl(url.trim(), cookies);
        L.e("parseUrl", callbackId + ",\t" + url.trim());
        return callbackId;
    }

    /**
     * The title turns solid once the scroll reaches half the first visible row. Example: a height
     * of 200 with mScrollHeight 120 gives 120 ≥ 100, so colorPrimary; at 80 it stays transparent.
     */
    public void setPlayTitleBg() {
        MidLayoutViewPlus midLayoutViewPlus = MidLayoutViewPlus.Instance();
        if (mScrollHeight >= firstVisibleViewHeight / 2)
            midLayoutViewPlus.setPlayerTitleBg(R.color.colorPrimary);
        else
            midLayoutViewPlus.setPlayerTitleBg(android.R.color.transparent);
    }

    /**
     * The object is download JSON held back by the limit. It is sent as event 20007 whether or not
     * the ad loaded, and only the toast text differs. A null object does nothing.
     */
    public void onDownloadLimitAdsWatched(Object object, boolean adsLoadSuccess) {
        if (object == null)
            return;
        String JsonVal = (String) object;
        EventBusManager.sendEvent(new EventBase<>(20007,
                JsonVal));
        CustomToast.showToast(activity, adsLoadSuccess ? getResources().getString(R.string.you_download_starting) : getResources().getString(R.string.get_adv_fail), R.drawable.ic_toast_success);
    }


    /**
     * Does nothing until setActivity has created the dialog.
     */
    public void removeSevenListener()
    {
        if (singleDownloadDialog != null)
            singleDownloadDialog.removeSevenListener();
    }

}
