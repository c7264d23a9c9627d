/*
 * Builds and drives the library screen: a title bar that swaps with a batch-select title, three
 * tab buttons bound to a three-page pager (downloads, video, music), an ad banner area, a speed-up
 * strip and a row of download controls. The host must call init(activity) to inflate the layout
 * and wire the clicks, and setActivity(activity) to create the pages; most other methods use the
 * pages without a null check. mCurView holds the bit code of the visible page, and every
 * batch-selection, back and banner decision dispatches on it. updateBanners recomputes the banner,
 * speed-up and download-control visibility from pro status, isShowSpeed and the current page
 * whenever the page or the banner list changes.
 */
package com.belritra.sixbuses.view.library;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.business.SpeedUp;
import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.custom.NonScrollViewPager;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.custom.title.BatchSelectTitleView;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.custom.title.LibraryTitleView;
import com.belritra.sixbuses.dialog.ConfirmDeleteLibraryDialog;
import com.belritra.sixbuses.dialog.LibraryOptionDialog;
import com.belritra.sixbuses.dialog.SelectDownloadTaskDialog;
import com.belritra.sixbuses.dialog.SelectQualityFragmentDialog;
import com.belritra.sixbuses.dialog.TaskUpgradeProDialog;
import com.belritra.sixbuses.download.FileDownloadManager;
import com.belritra.sixbuses.download.FileDownloadService;
import com.belritra.sixbuses.entity.BannerEntity;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.BehaviorBean;
import com.belritra.sixbuses.entity.BroadcastEntity;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.view.banner.adapter.ImageAdapter;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.belritra.sixbuses.view.base.KyoBaseActivity;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.net.receiver.NetConnetcedReceiver;
import com.kcode.lib.utils.ColorHelper;
import com.kcode.lib.utils.DoubleClickUtils;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StatusBarUtils;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as title listener, speed-up countdown listener, item-select listener for its own pages
 * and network-retry listener; those callbacks arrive through the registrations made in init and
 * setActivity.
 */
public class LibraryLayoutViewNeo extends RelativeLayout implements CustomTitleView.TitleListener, SpeedUp.SpeedUpListener, BaseLibraryView.OnItemSelectListener, NetConnetcedReceiver.NetWorkRetry {

    private Context mContext;
    private LibraryTitleView mTitle;
    private BatchSelectTitleView mBatchSelectTitle;
    private CustomTextView mDownloadingBtn;
    private CustomTextView mMusicBtn;
    private CustomTextView mVideoBtn;
    private ImageView mIvCloseAds;
    private ImageView mIvCloseAds2;
    private CustomTextView mTvCount;
    private RelativeLayout rlBanner;
    private RelativeLayout rlBannerParent;
    private RelativeLayout rlBanner2;
    private RelativeLayout rlSpeedUp;
    private CustomTextView mTvSpeedUp;
    private Banner banner;
    private CustomTextView tvSpeedUpBtn;
    private TextView tvSpeedProBtn;

    private NonScrollViewPager mViewPager;
    private LibraryPagerAdapter mLibraryPagerAdapter;

    // view codes
    public static final int LIBRARY_MUSIC = 0x02;
    /**
     * Each code is a distinct bit, so tests use mask-and-compare rather than equality. The codes
     * are not pager positions: position 0 is downloads (0x01), 1 is video (0x04) and 2 is music
     * (0x02).
     */
    public static final int LIBARY_DOWNLOADING = 0x01;
    public static final int LIBRARY_VIDEO = 0x04;

    /**
     * Pages in pager order, which matches the order of tabs: downloads, video, music.
     */
    private List<View> mViews;
    /**
     * Starts at 0, meaning no page chosen yet; with 0 every bit test fails, so backPressed returns
     * false, getCurrentList returns null and updateBanners hides the download controls and
     * speed-up strip.
     */
    private int mCurView = 0;

    private LinearLayout llDownloadingDelete;
    private CustomTextView tabDelete;
    private CustomTextView tabCancel;

    private DownloadsView mDownloadingView = null;
    private MusicView mMusicView = null;
    private VideoView mVideoView = null;

    private int back_code = -1;
    private String adsUrl;
    private String bannerUrl;
    private Activity mActivity;
    /**
     * Tab buttons in the same order as the pager pages, so index i in setCurrentTab is pager
     * position i.
     */
    private List<View> tabs = new ArrayList<>();
    /**
     * Snapshot of the current page's selection, refilled by showSelectData; its size feeds the
     * delete confirmation text.
     */
    private List<BaseMultiEntity> mSelectData;
    private LinearLayout llDownloadSet;
    private LinearLayout llDownloadResume;
    private LinearLayout llDownloadPause;
    private LinearLayout llDownloadTask;
    private TextView tvDownloadTaskNum;

    /**
     * Only stores the context; the child layout is not inflated until init runs.
     */
    public LibraryLayoutViewNeo(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
    }

    /**
     * Inflates layout_library into this view, looks up every child and attaches the click
     * handlers. The activity must be both a BaseLinkActivity and a KyoBaseActivity, since the
     * handlers and the immersion check cast it to each. The FileDownloadManager lookups and
     * updateDownloadTaskNum here read mActivity, which only setActivity assigns.
     */
    public void init(Activity activity) {
        View.inflate(getContext(), R.layout.layout_library, this);
        mTitle = findViewById(R.id.title_view);
        mBatchSelectTitle = findViewById(R.id.batch_select_title);
        mDownloadingBtn = findViewById(R.id.library_downloadbtn);
        mMusicBtn = findViewById(R.id.library_musicbtn);
        mVideoBtn = findViewById(R.id.library_videobtn);
        mIvCloseAds = findViewById(R.id.iv_close);
        mIvCloseAds2 = findViewById(R.id.iv_close2);
        mTvCount = findViewById(R.id.tv_unread);
        rlBanner = findViewById(R.id.rl_banner);
        rlBannerParent = findViewById(R.id.rl_banner_parent);
        rlBanner2 = findViewById(R.id.rl_banner2);
        rlSpeedUp = findViewById(R.id.rl_speed_up);
        mTvSpeedUp = findViewById(R.id.tv_speed_up);
        banner = findViewById(R.id.banner);
        mViewPager = findViewById(R.id.view_pager);
        tvSpeedUpBtn = findViewById(R.id.tv_speed_up_btn);
        tvSpeedProBtn = findViewById(R.id.tv_speed_pro_btn);

        llDownloadingDelete = findViewById(R.id.ll_downloading_delete);
        tabDelete = findViewById(R.id.tab_delete);
        tabCancel = findViewById(R.id.tab_cancel);

        llDownloadSet = findViewById(R.id.ll_download_set);
        llDownloadResume = findViewById(R.id.ll_download_resume);
        llDownloadPause = findViewById(R.id.ll_download_pause);
        llDownloadTask = findViewById(R.id.ll_download_task);
        tvDownloadTaskNum = findViewById(R.id.tv_download_task_num);

        mDownloadingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onDownloadingBtnClicked();
            }
        });
        mMusicBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onMusicBtnClicked();
            }
        });
        mVideoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onVideoBtnClicked();
            }
        });
        mIvCloseAds.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseLinkActivity) activity).showRemoveAdDiaolg("library_");
            }
        });
        mIvCloseAds2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseLinkActivity) activity).showRemoveAdDiaolg("library_");
            }
        });
        // Logs the click before any check, so a click during an active speed-up is still counted;
        // the branches below then choose between the limit dialog and loading the speed-up ad.
        tvSpeedUpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String dataTrace = DataTrace.getAppendDataTrace("banner_", "speedup_click");
                DataTrace.dataTrace(activity, dataTrace, null);
                boolean canLoadNow = SpeedUp.getInstance().isSpeedUp();
                if (canLoadNow) {
                    // already speedup, return
                    return;
                }
                canLoadNow = SpeedUp.getInstance().canLoadSpeedAds();
                if (!canLoadNow) {// daily limit reached, show the speed-up dialog
                    dataTrace = DataTrace.getAppendDataTrace("limit_", "speedup_show");
                    DataTrace.dataTrace(activity, dataTrace, null);
                    ((BaseLinkActivity) activity).showSpeedUpDialog();
                } else {
                    // load the speed-up ad, speed up directly if none could be loaded
                    boolean adValid = ((BaseLinkActivity) activity).loadDownloadSpeedAds();
                    if (!adValid) {
                        SpeedUp.getInstance().onDownSpeedUpAdsWatched();
                    }
                }
            }
        });

        // DoubleClickUtils filters rapid repeat taps, so a burst of taps logs and opens the price
        // page once.
        tvSpeedProBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DoubleClickUtils.isFastClick()) {
                    String dataTrace = DataTrace.getAppendDataTrace("limit_", "speedup_click");
                    DataTrace.dataTrace(activity, dataTrace, null);
                    IntentHelper.toPriceSchema(activity, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url),"","", 2);
                }
            }
        });

        tabCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBatchMode();
            }
        });
        // Pause-all tells FileDownloadManager to pause every task and records the button state
        // with setBtnPauseAll, which init reads back to decide which of the two buttons to show
        // when the layout is built again. The manager is looked up afresh on each call rather than
        // cached.
        llDownloadPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileDownloadManager.getInstance(mActivity) != null) {
                    FileDownloadManager.getInstance(mActivity).pauseAll(true);
                    FileDownloadManager.getInstance(mActivity).setBtnPauseAll(true);
                    FileDownloadManager.getInstance(mActivity).pauseOrStartAll(true);
                }
                llDownloadPause.setVisibility(GONE);
                llDownloadResume.setVisibility(VISIBLE);
            }
        });
        // Mirror of the pause handler with false: resumes all tasks and swaps the buttons so only
        // pause is visible.
        llDownloadResume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileDownloadManager.getInstance(mActivity) != null) {
                    FileDownloadManager.getInstance(mActivity).pauseAll(false);
                    FileDownloadManager.getInstance(mActivity).setBtnPauseAll(false);
                    FileDownloadManager.getInstance(mActivity).pauseOrStartAll(false);
                }
                llDownloadPause.setVisibility(VISIBLE);
                llDownloadResume.setVisibility(GONE);
            }
        });
        // Opens the task-count dialog only once an activity is bound, and not on a rapid repeat
        // tap.
        llDownloadTask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DoubleClickUtils.isFastClick()) {
                    if (mActivity != null) {
                        showLibraryDownloadTaskDialog();
                    }
                }
            }
        });

        // White back-title text on the activity background colour, with the back arrow hidden
        // until showBack or setBack changes it.
        mTitle.setTitleBackgroundColor(getResources().getColor(R.color.colorActivityBg));
        mTitle.setBackTitleColor(getResources().getColor(android.R.color.white));
        mTitle.setBackTitle(getResources().getString(R.string.title_library));
        mTitle.hideBack(true);
        mTitle.setTitleListener(this);
        mBatchSelectTitle.setTitleListener(this);
        initLibraryTabs();
        // When the activity draws under the status bar, both title bars get the status bar height
        // as padding, since either one may be the title on screen.
        if (((KyoBaseActivity) activity).showImmersion()) {
            StatusBarUtils.setHeightAndPadding(getContext(), mTitle.getTitleBar());
            StatusBarUtils.setHeightAndPadding(getContext(), mBatchSelectTitle.getTitleBar());
        }
        // Registers for network callbacks; onNetReConnect then refreshes all three pages.
        NetConnetcedReceiver.addNetWorkRetryListener(this);

        // Creates the banner adapter over an empty list, so banners is non-null before any page
        // change calls updateBanners.
        initBanner();
        // set downloadPause
        if (FileDownloadManager.getInstance(mActivity).isBtnPauseAll()) {
            // Restores whichever of pause/resume matches the manager's remembered state: if the
            // button paused everything, resume is offered.
            llDownloadPause.setVisibility(GONE);
            llDownloadResume.setVisibility(VISIBLE);
        } else {
            llDownloadPause.setVisibility(VISIBLE);
            llDownloadResume.setVisibility(GONE);
        }
        // Refreshes the task-count label and hides the download controls if the manager has no
        // downloads.
        updateDownloadTaskNum();
        updateDownloadPauseState();

    }

    private void initLibraryTabs() {
        tabs.clear();
        tabs.add(mDownloadingBtn);
        tabs.add(mVideoBtn);
        tabs.add(mMusicBtn);
    }

    /**
     * update Tab text color
     */
    private void setCurrentTab(int position, boolean enableClick) {
        // With clicks enabled, every tab takes the select colour and stays clickable; in batch
        // mode every tab takes the unselect colour and is disabled. The chosen tab's background
        // and white text are then applied by setTabsEnable or setTabsDisable. Example:
        // setCurrentTab(1, false) disables all three and gives the video tab the active-disable
        // drawable with white text.
        int colorSelect = ColorHelper.getColorHelper().getColorFromAttr(getContext(), R.attr.library_tab_select_color);
        int colorUnSelect = ColorHelper.getColorHelper().getColorFromAttr(getContext(), R.attr.library_tab_unselect_color);
        int color = colorUnSelect;
        if (enableClick) {
            color = colorSelect;
        }
        CustomTextView textView;
        for (int i = 0; i < tabs.size(); i++) {
            textView = (CustomTextView) tabs.get(i);
            textView.setEnabled(enableClick);
            textView.setTextColor(color);
        }

        if (!enableClick) {
            setTabsDisable(position);
        } else {
            setTabsEnable(position);
        }
    }

    /**
     * change tab shape style for disable mode
     */
    private void setTabsDisable(int position) {
        // Positions outside 0..2 leave the backgrounds as they were. setCurrentTab has already
        // coloured every tab's text, so only the active tab needs white here.
        switch (position) {
            case 0:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius_active_disable);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius_disable);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_right_radius_disable);
                mDownloadingBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
            case 1:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius_disable);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius_active_disable);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_right_radius_disable);
                mVideoBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
            case 2:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius_disable);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius_disable);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_right_radius_active_disable);
                mMusicBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
        }
    }

    /**
     * change tab shape style
     */
    private void setTabsEnable(int position) {
        // Same layout as setTabsDisable with the enabled drawables: left, middle and right shapes
        // for downloads, video and music, with the active variant on the chosen one.
        switch (position) {
            case 0:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius_active);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_right_radius);
                mDownloadingBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
            case 1:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius_active);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_right_radius);
                mVideoBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
            case 2:
                mDownloadingBtn.setBackgroundResource(R.drawable.solid_frame_left_radius);
                mVideoBtn.setBackgroundResource(R.drawable.solid_frame_mid_no_radius);
                mMusicBtn.setBackgroundResource(R.drawable.solid_frame_right_radius_active);
                mMusicBtn.setTextColor(getResources().getColor(android.R.color.white));
                break;
        }
    }

    /**
     * Builds new page instances tied to mActivity, plus a fresh adapter. Each call also adds
     * another page-change listener to the pager, so a second setActivity replaces the pages and
     * adds a second listener. On a page change the listener updates mCurView, re-colours the tabs
     * as enabled and recomputes banner visibility.
     */
    private void initViewPager() {
        mViews = new ArrayList<>();
        mDownloadingView = new DownloadsView(mActivity);
        mMusicView = new MusicView(mActivity);
        mVideoView = new VideoView(mActivity);
        mViews.add(mDownloadingView);
        mViews.add(mVideoView);
        mViews.add(mMusicView);

        mLibraryPagerAdapter = new LibraryPagerAdapter(mViews, this);
        mViewPager.setAdapter(mLibraryPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurrentView(position);
                setCurrentTab(position, true);
                updateBanners(banners);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setScrollable(true);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Converts a pager position to its bit code; for example, position 2 gives LIBRARY_MUSIC
     * (0x02). Any other position keeps the previous code.
     */
    private void setCurrentView(int position) {
        switch (position) {
            case 0:
                mCurView = LIBARY_DOWNLOADING;
                break;
            case 1:
                mCurView = LIBRARY_VIDEO;
                break;
            case 2:
                mCurView = LIBRARY_MUSIC;
                break;
        }
    }

    /**
     * Sets up the carousel: 5000 ms auto-advance, 5 dp round indicators 6 dp apart, and the
     * indicator pulled 8 dp from the right edge. The click handler reads the banners field at
     * click time, so it follows the list that updateBanners installs later rather than the empty
     * list given to the adapter here.
     */
    public void initBanner() {
        banners = new ArrayList<>();
        adapter = new ImageAdapter(banners);
        adapter.setScaleXY(true);
        banner.setAdapter(adapter).setIndicator(new CircleIndicator(getContext())).setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                ((BaseLinkActivity) mActivity).bannerClick(banners.get(position), "library_");
            }
        });
        banner.setLoopTime(5000);
        banner.setIndicatorWidth(PixelUtils.dp2px(getContext(), 5), PixelUtils.dp2px(getContext(), 5));
        banner.setIndicatorSpace(PixelUtils.dp2px(getContext(), 6));
        // The indicator view's layout params are cast to MarginLayoutParams, so its parent has to
        // use margin-aware params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) banner.getIndicator().getIndicatorView().getLayoutParams();
        params.rightMargin = PixelUtils.dp2px(getContext(), 8);
        banner.getIndicator().getIndicatorView().setLayoutParams(params);
    }

    private ImageAdapter adapter;
    private List<BroadcastEntity> banners;

    /**
     * Stores the list and recomputes visibility for the current page. The download controls show
     * only on the downloads page. For non-pro users the speed-up strip also shows there if
     * isShowSpeed is set, its text is refreshed and the banner reloaded; pro users get every ad
     * and speed-up container hidden. The list must be non-null for non-pro users, because
     * loadBanner calls isEmpty on it.
     */
    public void updateBanners(List<BroadcastEntity> list) {
        banners = list;
        llDownloadSet.setVisibility(((mCurView & LIBARY_DOWNLOADING) == 0) ? GONE : View.VISIBLE);
        // Runs after the page check above and may hide the controls again when there are no
        // downloads.
        updateDownloadPauseState();
        if (!LinkApplication.getApplication().isPro()) {
            if (isShowSpeed) {
                rlSpeedUp.setVisibility(((mCurView & LIBARY_DOWNLOADING) == 0) ? GONE : View.VISIBLE);
            } else {
                rlSpeedUp.setVisibility(GONE);
            }
            // Refreshes the strip text now rather than waiting for the next SpeedUp tick.
            setCountDownText(SpeedUp.getInstance().getCountDownTime());
            loadBanner(list);
        } else {
            // Hide All
            rlBannerParent.setVisibility(GONE);
            rlBanner.setVisibility(GONE);
            rlSpeedUp.setVisibility(GONE);
        }
    }

    /**
     * When false the speed-up strip stays hidden; updateBanners, recoveryBanner and closeBatchMode
     * read it, so a change shows on their next call.
     */
    private boolean isShowSpeed = true;

    /**
     * Only stores the flag; call updateBanners or recoveryBanner to apply it.
     */
    public void setShowSpeed(boolean isShow) {
        isShowSpeed = isShow;
    }

    // 更新下载数显示，通过SP判断是否开启多线程：0 或者 null -- 1，否则 -- multi_max
    public void updateDownloadTaskNum() {
        // Does nothing until setActivity has supplied an activity, so the call made from init has
        // no effect if it runs first.
        if (mActivity != null) {
            if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(mActivity, "IS_MULTITHREADING")) || "0".equals(SharedPreferencesUtils.getKey(mActivity, "IS_MULTITHREADING"))) {
                tvDownloadTaskNum.setText("1");
            } else {
                tvDownloadTaskNum.setText(mActivity.getString(R.string.multi_max));
            }
        }

    }

    /**
     * The download controls show only when the manager has at least one download and the downloads
     * page is current; an empty or null list hides them on any page.
     */
    public void updateDownloadPauseState() {
        if (FileDownloadManager.getInstance(mActivity) != null) {
            List<LibraryFileItem> downloads = FileDownloadManager.getInstance(mActivity).getDownloads();
            if (downloads != null && FileDownloadManager.getInstance(mActivity).getDownloads().size() > 0) {
                llDownloadSet.setVisibility(((mCurView & LIBARY_DOWNLOADING) == 0) ? GONE : View.VISIBLE);
            } else {
                llDownloadSet.setVisibility(GONE);
            }
        }
    }

    /**
     * Only the first entry decides the kind of banner: if its behaviour's click type is a Unity
     * one, a Unity Ads banner is loaded; otherwise the whole list goes to the carousel adapter. An
     * empty list or a null first entry leaves everything unchanged. Both branches set the image
     * banner containers to GONE.
     */
    private void loadBanner(List<BroadcastEntity> list) {
        if (list.isEmpty()) {
            return;
        }

        BroadcastEntity entity = list.get(0);
        if (entity == null) {
            return;
        }

        if (!BehaviorBean.isUnity(entity.getBehavior().getClickType())) {
            rlBannerParent.setVisibility(View.GONE);
            rlBanner.setVisibility(GONE);
            adapter.updateData(list);
        } else {
            // setup Unity Ads
            rlBannerParent.setVisibility(View.GONE);
            rlBanner.setVisibility(GONE);
            loadUnityAds();
        }
    }

    /**
     * Creates at most one Unity banner for the container: it runs only when the SDK reports it is
     * initialised and rlBanner2 has no child. The banner is the screen's width and dp75 tall, with
     * placement "banner_library". On load the container and its close icon become visible and a
     * show event is traced; on failure both are hidden, so the close icon appears only alongside a
     * loaded banner.
     */
    private void loadUnityAds() {
        if (mActivity == null) {
            return;
        }
        boolean isInit = UnityAds.isInitialized();
        if (isInit && rlBanner2.getChildCount() == 0) {
            final BannerView bottomBanner = new BannerView(mActivity, "banner_library", new UnityBannerSize(PixelUtils.getScreenWidth(mActivity), (int) mActivity.getResources().getDimension(R.dimen.dp75)));
            bottomBanner.load();
            // Set up a listener for banner events:
            bottomBanner.setListener(new BannerView.IListener() {
                @Override
                public void onBannerLoaded(BannerView bannerAdView) {
                    rlBanner2.setVisibility(VISIBLE);
                    mIvCloseAds2.setVisibility(View.VISIBLE);
                    DataTrace.formatDataTrace("ad_banner_%s_show", "library", null);
                }

                @Override
                public void onBannerClick(BannerView bannerAdView) {
                    DataTrace.formatDataTrace("ad_banner_%s_click", "library", null);
                }

                @Override
                public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                    rlBanner2.setVisibility(GONE);
                    mIvCloseAds2.setVisibility(View.GONE);
                }

                @Override
                public void onBannerLeftApplication(BannerView bannerView) {

                }
            });
            // Clearing first leaves the container holding only this banner view.
            rlBanner2.removeAllViews();
            rlBanner2.addView(bottomBanner);
        }

    }

    private BannerEntity bannerEntity;

    /**
     * keep the tab banner entity
     */
    public void updateTab(BannerEntity bannerEntity) {
        // Only stores the entity for getBannerEntity; nothing here displays it.
        this.bannerEntity = bannerEntity;
    }

    public BannerEntity getBannerEntity() {
        return bannerEntity;
    }

    /**
     * Hides the image banner, its parent and the speed-up strip; recoveryBanner reverses this.
     */
    public void hideBanner() {
        rlBanner.setVisibility(GONE);
        rlSpeedUp.setVisibility(GONE);
        rlBannerParent.setVisibility(GONE);
    }

    /**
     * recovery banner showing
     */
    public void recoveryBanner() {
        // The speed-up strip follows the current tab, as in updateBanners: never for pro users or
        // when it is switched off. Banners are reloaded only if a list has already been received.
        rlSpeedUp.setVisibility(((mCurView & LIBARY_DOWNLOADING) != 0) && isShowSpeed
                && !LinkApplication.getApplication().isPro() ? View.VISIBLE : GONE);
        if (banners != null && !banners.isEmpty()) {
            loadBanner(banners);
        }
    }

    public DownloadsView getDownloadsView() {
        return mDownloadingView;
    }

    /**
     * Registers the downloads page's adapter with the service as both progress and operation
     * listener, routes link parsing to the service and loads the download list. It does nothing if
     * setActivity has not yet created the pages. The service is kept in fileDownloadService.
     */
    public void bindDownloadService(FileDownloadService fileDownloadService) {
        this.fileDownloadService = fileDownloadService;
        if (mDownloadingView != null) {
            fileDownloadService.addDownloadListener(mDownloadingView.getDownloadsAdapter());
            fileDownloadService.addDownloadOperateListener(mDownloadingView.getDownloadsAdapter());
            LinkMobileUtil.get().setParseListener(fileDownloadService);
            mDownloadingView.getData();
            mVideoView.setActivity(mActivity);
            mMusicView.setActivity(mActivity);
        }

    }

    /**
     * Same wiring as bindDownloadService, but against the FileDownloadManager singleton instead of
     * a bound service; it is also skipped when the pages do not exist yet.
     */
    public void getData() {
        if (mDownloadingView != null) {
            FileDownloadManager.getInstance(mActivity).addDownloadListener(mDownloadingView.getDownloadsAdapter());
            FileDownloadManager.getInstance(mActivity).addDownloadOperateListener(mDownloadingView.getDownloadsAdapter());
            mDownloadingView.getData();
            mVideoView.setActivity(mActivity);
            mMusicView.setActivity(mActivity);
        }

    }

    /**
     * 移除下载列表的下载CallBack
     */
    public void removeDownloadListener() {
        // Detaches only the progress listener that getData added. Requires setActivity to have
        // run, because mDownloadingView is used inside the check.
        if (FileDownloadManager.getInstance(mActivity) != null) {
            FileDownloadManager.getInstance(mActivity).removeDownloadListener(mDownloadingView.getDownloadsAdapter());
        }

    }

    /**
     * Must run before the methods that use the pages: it builds the pager pages and gives each one
     * the activity, with this view as item-select listener and as parent. It also subscribes to
     * SpeedUp countdown events, which removeSpeedUpListener undoes.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        initViewPager();
        mMusicView.setActivity(mActivity);
        mVideoView.setActivity(mActivity);
        mDownloadingView.setActivity(mActivity);
        mMusicView.setListener(this);
        mVideoView.setListener(this);
        mDownloadingView.setListener(this);
        mDownloadingView.setParentView(this);
        mMusicView.setParentView(this);
        mVideoView.setParentView(this);
        SpeedUp.getInstance().addSpeedUpListener(this);
        updateDownloadTaskNum();
    }

    public void setBack(boolean back) {
        mTitle.setBack(back);
    }

    public void setPlayerService(PlayerServicePlus playerService) {
        mMusicView.setPlayerService(playerService);
        mDownloadingView.setPlayerService(playerService);
    }

    public void initPlayer() {
        mTitle.initPlayer();
    }

    public void refreshPlayState() {
        mTitle.refreshPlayState();
    }

    public void removePlaylistener() {
        mMusicView.removePlaylistener();
        mDownloadingView.removePlaylistener();
    }

    /**
     * Records the page code, re-colours the tabs (kept disabled while batchMode is on) and moves
     * the pager to position 0. The banner refresh inside switchView is posted, so it runs after
     * this method returns, with mCurView already set.
     */
    private void onDownloadingBtnClicked() {
        switchView(LIBARY_DOWNLOADING);
        changeTabSelector(!batchMode);
        mViewPager.setCurrentItem(0);
    }

    private void onVideoBtnClicked() {
        switchView(LIBRARY_VIDEO);
        changeTabSelector(!batchMode);
        mViewPager.setCurrentItem(1);
    }

    private void onMusicBtnClicked() {
        switchView(LIBRARY_MUSIC);
        changeTabSelector(!batchMode);
        mViewPager.setCurrentItem(2);
    }


    /**
     * Takes a bit code, not a pager position: LIBRARY_VIDEO (0x04) opens page 1 and LIBRARY_MUSIC
     * (0x02) opens page 2. Other values are ignored.
     */
    public void switchToViewItem(int item) {
        switch (item) {
            case LIBRARY_MUSIC:
                onMusicBtnClicked();
                break;
            case LIBARY_DOWNLOADING:
                onDownloadingBtnClicked();
                break;
            case LIBRARY_VIDEO:
                onVideoBtnClicked();
                break;
        }
    }

    public void showBack() {
        mTitle.setBackIcon(R.drawable.ic_back_white, 0, 0, 0);
    }

    public void switchToDownloads() {
        onDownloadingBtnClicked();
    }

    /**
     * Posting defers updateBanners until the current click and page change have been handled; by
     * then mCurView already holds the new code.
     */
    private void switchView(int code) {
        mCurView = code;
        post(new Runnable() {
            @Override
            public void run() {
                updateBanners(banners);
            }
        });
    }

    /**
     * Performs the same switch as switchToViewItem and does nothing extra with the back button.
     */
    public void switchToViewItemWithBack(int item) {
        switch (item) {
            case LIBRARY_MUSIC:
                onMusicBtnClicked();
                break;
            case LIBARY_DOWNLOADING:
                onDownloadingBtnClicked();
                break;
            case LIBRARY_VIDEO:
                onVideoBtnClicked();
                break;
        }
    }

    /**
     * Told when batch selection starts (true) or ends (false).
     */
    public interface OnBatchSelectListener {
        void onBatchSelect(boolean isSelect);
    }

    private OnBatchSelectListener listener;

    /**
     * Re-applies the current page through its click handler, which also resets the tab colours and
     * banners; with no page chosen yet it falls back to downloads.
     */
    public void changeCurrentTab() {
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            onDownloadingBtnClicked();
        } else if ((mCurView & LIBRARY_MUSIC) != 0) {
            onMusicBtnClicked();
        } else if ((mCurView & LIBRARY_VIDEO) != 0) {
            onVideoBtnClicked();
        } else {
            onDownloadingBtnClicked();
        }
    }

    /**
     * Refreshes the music and downloads lists and the title's play indicator; the video page is
     * not refreshed here.
     */
    public void refreshStatus() {
        if (mMusicView != null) {
            mMusicView.notifyAdapter();
        }
        if (mDownloadingView != null) {
            mDownloadingView.onNotifyDataSetChange();
        }
        mTitle.refreshPlayState();
    }

    public void clearPlay() {
        mTitle.clearPlay();
    }

    /**
     * Rebuilds the playlist caches of the music and downloads pages before refreshing their lists,
     * so the adapters draw from the updated caches.
     */
    public void refreshPlayCache() {
        if (mMusicView != null) {
            mMusicView.updatePlaylistCache();
        }

        if (mDownloadingView != null) {
            mDownloadingView.updatePlaylistCache();
        }

        refreshStatus();
    }

    /**
     * Notifies the adapters of all three pages, skipping any page not created yet.
     */
    public void refreshAllLibrary() {
        if (mMusicView != null) {
            mMusicView.notifyAdapter();
        }
        if (mDownloadingView != null) {
            mDownloadingView.onNotifyDataSetChange();
        }
        if (mVideoView != null) {
            mVideoView.notifyAdapter();
        }
    }

    public void refreshLibraryDownloadBannerAD() {
        if (mDownloadingView != null) {
            mDownloadingView.hideDownloadBannerAD();
        }
    }

    public void onLastMusicDelete() {
        if (mMusicView != null) {
            mMusicView.onLastPlayMusicDelete();
        }
    }

    public void notifyMusic() {
        if (mMusicView != null) {
            mMusicView.notifyAdapter();
        }
    }

    /**
     * Returns true without asking the pages when back_code is not -1; otherwise it delegates to
     * the current page's back handling and returns its answer. With no page chosen yet it returns
     * false.
     */
    public boolean backPressed() {
        if (back_code != -1) {
            return true;
        }
        boolean ret = true;
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            ret = mDownloadingView.backPressed();
        } else if ((mCurView & LIBRARY_MUSIC) != 0) {
            ret = mMusicView.backPressed();
        } else if ((mCurView & LIBRARY_VIDEO) != 0) {
            ret = mVideoView.backPressed();
        } else {
            ret = false;
        }

        return ret;
    }

    public void setAdsUrl(String adsUrl) {
        this.adsUrl = adsUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void destoryDownload() {
        mDownloadingView.destoryDownLoad();
    }

    /**
     * Badge rules: zero or negative hides it; 1 to 99 shows the number at text size 10; larger
     * values show "99+" at size 8. Example: 150 shows "99+".
     */
    public void showUnReadMsg(int unReadCount) {
        if (unReadCount <= 0) {
            mTvCount.setVisibility(GONE);
        } else {
            if (unReadCount <= 99) {
                mTvCount.setTextSize(10);
                mTvCount.setText(unReadCount + "");
            } else {
                mTvCount.setTextSize(8);
                mTvCount.setText(99 + "+");
            }
            mTvCount.setVisibility(VISIBLE);
        }
    }

    /**
     * Audio plays through the music page as a single item and opens the player screen; video goes
     * to the video page. Any other file type does nothing.
     */
    public void playFile(LibraryFileItem item) {
        if (item.getDownloadedFileType() == DataBaseManager.MEDIA_AUDIO) {
            mMusicView.playSingle(item, false);
            IntentHelper.showMusicPlayer(mActivity);
        }
        if (item.getDownloadedFileType() == DataBaseManager.MEDIA_VIDEO) {
            mVideoView.playVideo(item, true);
        }
    }

    /**
     * Dispatches title bar actions from both the normal and the batch title: 1 search, 2 enter
     * batch mode, 3 library options dialog, 4 music player. The BatchSelectTitleView codes close
     * batch mode, delete, or select or unselect all.
     */
    @Override
    public void onTitleRight(int code) {
        switch (code) {
            case 1: // search
                IntentHelper.toSearchFile(mActivity);
                break;
            case 2: // select
                openBatchMode();
                break;
            case 3: // options
                LibraryOptionDialog dialog = new LibraryOptionDialog(mActivity);
                dialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(Object... args) {
                        int type = (int) args[0];
                        switch (type) {
                            case LibraryOptionDialog.OPTION_LOCATION: // choose new downloads directory
                                LocalFolderUpgrade.Instance().setlectNewLocation(mActivity, true);
                                break;
                            case LibraryOptionDialog.OPTION_QUALITY: // default quality
                                initSelectLibraryQualityDialog();
                                break;
                            case LibraryOptionDialog.OPTION_TASK: // multitasking download
                                showLibraryDownloadTaskDialog();
                                break;
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.showDialog();
                break;
            case 4:
                IntentHelper.showMusicPlayer(mActivity);
                break;
            // batch select mode
            case BatchSelectTitleView.TO_CLOSE_BATCH_SELECT: // cancel batch select
                closeBatchMode();
                break;
            case BatchSelectTitleView.TO_ALL_DELETE: { // delete selected files
                final ConfirmDeleteLibraryDialog confirmDeleteLibraryDialog = new ConfirmDeleteLibraryDialog(mActivity);
                confirmDeleteLibraryDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit(Object... args) {
                        // Whether local files are removed follows the dialog's remember box: the
                        // choice is stored as "DELETE_LOCAL_FILE" or an empty string and read
                        // straight back, so deleteSelectData gets true only when the box was
                        // ticked.
                        SharedPreferencesUtils.setKey(mActivity, "DELETE_LOCAL_FILE", confirmDeleteLibraryDialog.isRemember() ? "DELETE_LOCAL_FILE" : "");
                        // if all downloadingItems is Selected
                        if (getSelectData() != null && mDownloadingView.getList() != null && mDownloadingView.getList().size() == getSelectData().size()) {
                            // Tells the downloads page that everything is being cleared when the
                            // selection count equals its full list size, before the per-item
                            // delete runs.
                            mDownloadingView.notifyClearAll();
                        }
                        deleteSelectData(SharedPreferencesUtils.getKey(mActivity, "DELETE_LOCAL_FILE").equals("DELETE_LOCAL_FILE"));
                        // Batch mode is left once the delete has been issued.
                        onTitleRight(BatchSelectTitleView.TO_CLOSE_BATCH_SELECT);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // The prompt counts mSelectData, which showSelectData refills on every selection
                // change.
                confirmDeleteLibraryDialog.showDialog(mActivity.getString(R.string.delete_d_items_, mSelectData.size()));
            }
            break;
            // Select-all and unselect-all act on the current page; showSelectData then refreshes
            // the count and the delete button.
            case BatchSelectTitleView.TO_ALL_SELECT: { // select all
                allSelect(true);
                showSelectData();
            }
            break;
            case BatchSelectTitleView.TO_ALL_UNSELECT: { // cancel select all
                allSelect(false);
                showSelectData();
            }
            break;

        }
    }

    /**
     * Saves the chosen quality id under DEFAULT_QUALITY; the type argument is not stored. The
     * fragment dialog needs a fragment manager, taken from the MainActivity instance or from the
     * LibraryActivity; for any other activity type nothing is shown.
     */
    private void initSelectLibraryQualityDialog() {
        if (mActivity != null) {
            final SelectQualityFragmentDialog selectQualityFragmentDialog = new SelectQualityFragmentDialog();
            selectQualityFragmentDialog.setOnQualityAndTypeListener(new SelectQualityFragmentDialog.OnQualityAndTypeListener() {
                @Override
                public void OnQualityAndType(String qualityId, String type) {
                    SharedPreferencesUtils.setKey(mActivity, "DEFAULT_QUALITY", qualityId);
                }
            });
            if (mActivity instanceof MainActivity) {
                selectQualityFragmentDialog.show(MainActivity.Instance().getSupportFragmentManager(), "selectQuality");
            } else if (mActivity instanceof LibraryActivity) {
                selectQualityFragmentDialog.show(((LibraryActivity) mActivity).getSupportFragmentManager(), "selectQuality");
            }
        }
    }

    /**
     * After the user picks, the label is refreshed from preferences, and the upgrade prompt
     * follows when the dialog reports that the choice needs pro.
     */
    private void showLibraryDownloadTaskDialog() {
        SelectDownloadTaskDialog selectDownloadTaskDialog = new SelectDownloadTaskDialog(mActivity);
        selectDownloadTaskDialog.setOnDownloadTaskListener(new SelectDownloadTaskDialog.OnDownloadTaskListener() {
            @Override
            public void onDownloadTask(boolean sp, boolean isNeedPro) {
                updateDownloadTaskNum();
                if (isNeedPro) {
                    showTaskProDialog();
                }
            }
        });
        selectDownloadTaskDialog.show();
    }

    /**
     * Confirming logs an upgrade event and opens the price page with the purchase URL.
     */
    private void showTaskProDialog() {
        TaskUpgradeProDialog taskUpgradeProDialog = new TaskUpgradeProDialog(mActivity);
        taskUpgradeProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... args) {
                DataTrace.dataTrace(mActivity, "search_dl_batch_upgrade", null);
                IntentHelper.toPriceSchema(mActivity, LinkApplication.getApplication().makeEntireUrl(R.string.buy_url),"","", 2);
            }

            @Override
            public void onCancel() {

            }
        });
        taskUpgradeProDialog.showUpgradeProDialog();
    }

    /**
     * Undoes openBatchMode: the normal title returns, swiping is allowed again, the host is told,
     * the current page leaves selection mode with nothing selected and the tabs are enabled.
     */
    public void closeBatchMode() {
        mTitle.setVisibility(VISIBLE);
        mBatchSelectTitle.setVisibility(GONE);
        mViewPager.setScrollable(true);

        if (listener != null) {
            listener.onBatchSelect(false);
        }
        openBatchSelectMode(false);
        allSelect(false);
        changeTabSelector(true);
        llDownloadingDelete.setVisibility(GONE);

        // The speed-up strip is shown for non-pro users when isShowSpeed is set, and hidden
        // otherwise.
        if (!LinkApplication.getApplication().isPro()) {
            if (isShowSpeed) {
                rlSpeedUp.setVisibility(View.VISIBLE);
            } else {
                rlSpeedUp.setVisibility(GONE);
            }
        } else {
            rlSpeedUp.setVisibility(GONE);
        }

    }

    /**
     * Refuses to start when no page is chosen or the current page has no items, so the batch title
     * never shows over an empty list. Swiping and tabs are locked so the selection stays on one
     * page, and the speed-up strip is hidden until batch mode closes.
     */
    public void openBatchMode() {
        List list = getCurrentList();
        if (list == null || list.isEmpty()) {
            return;
        }
        mTitle.setVisibility(GONE);
        mBatchSelectTitle.setVisibility(VISIBLE);
        mBatchSelectTitle.initBatchOption();
        mViewPager.setScrollable(false);
        openBatchSelectMode(true);
        changeTabSelector(false);
        llDownloadingDelete.setVisibility(GONE);
        if (listener != null) {
            listener.onBatchSelect(true);
        }

        rlSpeedUp.setVisibility(GONE);

    }

    /**
     * Called by any page when its selection changes.
     */
    @Override
    public void onItemSelect() {
        showSelectData();
    }

    /**
     * Rebuilds mSelectData from the current page and updates the batch title. The label uses
     * "item" for 0 or 1 and "items" above 1: 0 gives "0 item" and 3 gives "3 items". The delete
     * action is coloured and enabled only with at least one selection, and the title's all-select
     * state is set whenever anything is selected.
     */
    private void showSelectData() {
        if (mSelectData == null) {
            mSelectData = new ArrayList<>();
        }
        mSelectData.clear();
        mSelectData.addAll(getSelectData());
        int selectDataSize = mSelectData == null ? 0 : mSelectData.size();
        mBatchSelectTitle.setSelectNumText(selectDataSize > 1 ? (selectDataSize + " items") : (selectDataSize + " item"));
        mBatchSelectTitle.setDeleteColor(getResources().getColor(selectDataSize == 0 ? R.color.colorTitleIcon : R.color.colorPrimary), selectDataSize > 0);
        if (selectDataSize > 0) {
            mBatchSelectTitle.setAllSelect(true);
        } else {
            mBatchSelectTitle.setAllSelect(false);
        }
    }

    /**
     * Maps mCurView back to a pager position (0 if no page is chosen yet), moves the pager there
     * and re-colours the tabs. Example: LIBRARY_MUSIC gives position 2.
     */
    private void changeTabSelector(boolean enabled) {
        int position = 0;
        switch (mCurView) {
            case LIBARY_DOWNLOADING:
                position = 0;
                break;
            case LIBRARY_VIDEO:
                position = 1;
                break;
            case LIBRARY_MUSIC:
                position = 2;
                break;
        }
        mViewPager.setCurrentItem(position);
        setCurrentTab(position, enabled);
    }

    public void setHome(boolean isHome) {
        mDownloadingView.setHome(isHome);
        mMusicView.setHome(isHome);
        mVideoView.setHome(isHome);
    }

    /**
     * True between openBatchSelectMode(true) and openBatchSelectMode(false); tab clicks read it to
     * keep the tabs disabled while selecting.
     */
    private boolean batchMode = false;

    /**
     * Only the current page is switched, because mCurView holds a single bit; with no page chosen,
     * none is.
     */
    public void openBatchSelectMode(boolean enabled) {
        batchMode = enabled;
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            mDownloadingView.openBatchSelectMode(enabled);
        }

        if ((mCurView & LIBRARY_MUSIC) != 0) {
            mMusicView.openBatchSelectMode(enabled);
        }

        if ((mCurView & LIBRARY_VIDEO) != 0) {
            mVideoView.openBatchSelectMode(enabled);
        }
    }

    /**
     * Same dispatch as openBatchSelectMode: only the current page's items change.
     */
    public void allSelect(boolean enabled) {
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            mDownloadingView.allSelect(enabled);
        }

        if ((mCurView & LIBRARY_MUSIC) != 0) {
            mMusicView.allSelect(enabled);
        }

        if ((mCurView & LIBRARY_VIDEO) != 0) {
            mVideoView.allSelect(enabled);
        }
    }

    /**
     * Returns the current page's selected items, or null when no page is chosen. Each page filters
     * its own full list.
     */
    public List<BaseMultiEntity> getSelectData() {
        List selectList = null;
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            selectList = mDownloadingView.getSelectList(mDownloadingView.getList());
        }

        if ((mCurView & LIBRARY_MUSIC) != 0) {
            selectList = mMusicView.getSelectList(mMusicView.getList());
        }

        if ((mCurView & LIBRARY_VIDEO) != 0) {
            selectList = mVideoView.getSelectList(mVideoView.getList());
        }

        return selectList;
    }

    /**
     * Deletes the current page's selection; deleteFile is passed through to that page.
     */
    public void deleteSelectData(boolean deleteFile) {
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            mDownloadingView.deleteSelectData(deleteFile);
        }

        if ((mCurView & LIBRARY_MUSIC) != 0) {
            mMusicView.deleteSelectData(deleteFile);
        }

        if ((mCurView & LIBRARY_VIDEO) != 0) {
            mVideoView.deleteSelectData(deleteFile);
        }
    }

    /**
     * Returns the current page's raw list, or null when no page is chosen.
     */
    public List getCurrentList() {
        List list = null;
        if ((mCurView & LIBARY_DOWNLOADING) != 0) {
            list = mDownloadingView.getList();
        }
        if ((mCurView & LIBRARY_MUSIC) != 0) {
            list = mMusicView.getList();
        }
        if ((mCurView & LIBRARY_VIDEO) != 0) {
            list = mVideoView.getList();
        }

        return list;
    }

    /**
     * Passes the speed-up change on to the downloads page only.
     */
    public void updateSpeedUp() {
        mDownloadingView.updateSpeedUp();
    }

    /**
     * SpeedUp tick; the strip text is recomputed from SpeedUp state each time.
     */
    @Override
    public void onSpeedUpCountDown(long millis) {
        setCountDownText(millis);
    }

    /**
     * While a speed-up is active, both action buttons are hidden and the active text is shown;
     * otherwise setCounDownFinishText chooses the idle state. The millis value does not affect the
     * output.
     */
    private void setCountDownText(long millis) {
        boolean isSpeed = SpeedUp.getInstance().isSpeedUp();
        if (isSpeed) {
            mTvSpeedUp.setText(getResources().getString(R.string.accelerating_now));
            tvSpeedUpBtn.setVisibility(GONE);
            tvSpeedProBtn.setVisibility(GONE);
        } else {
            setCounDownFinishText();
        }
    }

    /**
     * The two action buttons are never visible together: which one shows depends on whether
     * SpeedUp still allows loading an ad.
     */
    private void setCounDownFinishText() {
        boolean b = SpeedUp.getInstance().canLoadSpeedAds();
        if (b) {// 可以播放广告
            tvSpeedUpBtn.setVisibility(VISIBLE);
            tvSpeedProBtn.setVisibility(GONE);
            mTvSpeedUp.setText(getResources().getString(R.string.speed_up_short));
        } else {// 已达到上限
            tvSpeedUpBtn.setVisibility(GONE);
            tvSpeedProBtn.setVisibility(VISIBLE);
            mTvSpeedUp.setText(getResources().getString(R.string.accelerating_end));
        }
    }

    /**
     * True while the batch-select title is on screen, that is, between openBatchMode and
     * closeBatchMode.
     */
    public boolean batchSelectShow() {
        return mBatchSelectTitle.getVisibility() == VISIBLE;
    }

    @Override
    public void onTitleLeft() {
    }

    /**
     * When the speed-up ends, the strip returns to its idle buttons.
     */
    @Override
    public void onCountDownFinish() {
        setCounDownFinishText();
    }

    public void removeSpeedUpListener() {
        SpeedUp.getInstance().removeSpeedUpListener(this);
    }

    public void setListener(OnBatchSelectListener listener) {
        this.listener = listener;
    }

    private PlayerServicePlus playerService;
    private FileDownloadService fileDownloadService;
    private boolean flag;

    @Override
    public void onNetWorkDisconnect() {
        //空实现
    }

    /**
     * Refreshes all three pages after the connection returns; this needs the pages created by
     * setActivity.
     */
    @Override
    public void onNetReConnect() {
        mDownloadingView.notifyAdapter();
        mMusicView.notifyAdapter();
        mVideoView.notifyAdapter();
    }

    /**
     * Serves a fixed list of already-built page views; the same instance is added in
     * instantiateItem and removed in destroyItem, so each page object survives being off-screen.
     */
    private static class LibraryPagerAdapter extends PagerAdapter {
        private List<View> mViews;
        private WeakReference<LibraryLayoutViewNeo> layoutWeakReference;

        public LibraryPagerAdapter(List<View> mViews, LibraryLayoutViewNeo library) {
            this.mViews = mViews;
            layoutWeakReference = new WeakReference<LibraryLayoutViewNeo>(library);
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        /**
         * Adds the stored view itself, so a page can be attached to only one container at a time.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Pages are keyed by the view object that instantiateItem returns, so an identity
         * comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
