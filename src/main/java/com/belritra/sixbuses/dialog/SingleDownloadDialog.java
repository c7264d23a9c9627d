/*
 * Shows a bottom dialog that lists the audio and video formats parsed for one link and lets the
 * user pick a format, subtitle, file name and folder. Tapping download hands all of that to
 * onSubmitListener. Each load method (the three loadData overloads, showLoading with data, and
 * showLoadingWithSniffer) first resets the selection and subtitle, then refills the shared list
 * through getData. If both format lists are empty it switches to the error view; otherwise it
 * fills the header, download button and ad area and shows the dialog. The fields mSelectData,
 * subtitleUrl, fileName and downloadLocation persist between calls and are read back when the user
 * submits. For non-Pro users the dialog also listens to SevenDayLimit ticks, which drive a
 * countdown or reload the banner.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.LoadingView;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.business.SevenDayLimit;
import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.config.LinkConfig;
import com.belritra.sixbuses.custom.CustomRecyclerView;
import com.belritra.sixbuses.custom.CustomSpreadView;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.ParabolaView;
import com.belritra.sixbuses.custom.hint.ParseHintView;
import com.belritra.sixbuses.custom.radius.RadiusLinearLayout;
import com.belritra.sixbuses.custom.radius.RadiusRelativeLayout;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.custom.text.GradientTextView;
import com.belritra.sixbuses.entity.BannerEntity;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.BehaviorBean;
import com.belritra.sixbuses.entity.BroadcastEntity;
import com.belritra.sixbuses.entity.BroadcastRectBean;
import com.belritra.sixbuses.entity.OriginDownloadData;
import com.belritra.sixbuses.entity.SearchResultEntity;
import com.belritra.sixbuses.entity.SingleDownloadTitleEntity;
import com.belritra.sixbuses.entity.user.UserEntity;
import com.belritra.sixbuses.picasso.PicassoUtils;
import com.belritra.sixbuses.pop.CustomPopSubtitleMenu;
import com.belritra.sixbuses.pop.CustomPopTip;
import com.belritra.sixbuses.pop.menu.base.BasePoppuWindow;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.utils.UIUtil;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.belritra.sixbuses.view.search.adapter.SingleDownloadsAdapter;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.ColorHelper;
import com.kcode.lib.utils.NetWorkUtils;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click handler for every view wired in init_dialog and as the SevenDayLimit tick
 * listener, so both onClick and onSevenDayCountDown run on this one instance.
 */
public class SingleDownloadDialog extends BaseDialog implements View.OnClickListener, SevenDayLimit.SevenDayListener {
    /**
     * Kept as an Activity rather than a plain Context because show checks isFinishing and the
     * close-ad click casts it to BaseLinkActivity.
     */
    private Activity context;
    private RelativeLayout mRlParent;
    private RelativeLayout mRlDownload;
    private CustomTextView mTvTitle;
    private RoundedImageView mIvCover;
    private CustomTextView mTvViews;
    private CustomTextView mTvPath;
    private CustomTextView mTvChange;
    private GradientTextView mTvDuration;
    private GradientTextView mTvDay;
    private GradientTextView mTvHour;
    private GradientTextView mTvMin;
    private GradientTextView mTvSec;
    private ImageView mIvClose;
    private ImageView mIvCloseAd;
    private LinearLayout mTvDownload;
    private RadiusLinearLayout mLlType;
    private LinearLayout mDownCount;
    private RadiusRelativeLayout mRlPath;
    private ParseHintView mLoading;
    private ParabolaView mParabola;
    private RelativeLayout mRlBanner;
    private RelativeLayout mRlBannerParent;
    private CustomTextView mTipDownload;
    private ImageView mIvDownload;
    private ProgressBar mProgressBar;
    private CustomSpreadView mSpDownload;
    private GradientTextView mTvRename;
    /**
     * Shown after a "Path:" prefix and passed as the second argument to onSubmit.
     */
    private String downloadLocation;//下载路径
    /**
     * An empty string means no subtitle is chosen. Every load method resets it, and only the
     * subtitle popup sets it to a URL.
     */
    private String subtitleUrl;
    /**
     * Shown as the title and passed last to onSubmit. The loadData overload that takes a location
     * keeps the previous name when the parsed title is empty.
     */
    private String fileName;//视频名称
    /**
     * -1 means unset, and dismiss puts it back to -1.
     */
    private int callbackId = -1;
    private ImageView mIvBanner;
    /**
     * Holds an AudiosBean or VideosBean, or null when the default quality matches no row.
     * selectData filters by type, but setSelectData stores any object as given.
     */
    private Object mSelectData;//要下载的视频数据

    private CustomRecyclerView mRv;
    /**
     * Mixes SingleDownloadTitleEntity headers with audio and video beans. The adapter is built
     * over this same list, so it is cleared and refilled in place instead of being replaced.
     */
    private List<BaseMultiEntity> list;//recycler view list
    private SingleDownloadsAdapter mSingleDownloadAdapter;
    /**
     * Stored on each load and forwarded unchanged to the adapter and to onSubmit.
     */
    private boolean fack;//是否伪装下载
    /**
     * Counts showError calls since the last reset and stops growing at 2.
     */
    private int retryCount = 0;
    private LinearLayout mLlData;
    private LinearLayout mLlHead;
    /**
     * Set to null only by the search-result-only loadData; the subtitle menu and the download
     * click then fall back to searchResultEntity.
     */
    private OriginDownloadData originDownloadData;
    private SearchResultEntity searchResultEntity;
    /**
     * adBanner, broadcastEntity and sevenBanner are filled only by mergeBannerList and never
     * cleared, so values from an earlier merge survive later loads.
     */
    private BannerEntity adBanner;
    private BroadcastEntity broadcastEntity;
    private BannerEntity sevenBanner;

    public SingleDownloadDialog(Activity context) {
        // Uses the bottomDialogStyle theme, which places the dialog at the bottom.
        super(context, R.style.bottomDialogStyle);
        this.context = context;
    }

    /**
     * Builds the view once: it inflates the layout, looks up every child view, wires clicks and
     * sets up the list.
     */
    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_single_download, null);
        // The width equals the screen width, found by casting context to Activity, so this dialog
        // must be created from an Activity.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context),
                ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvViews = view.findViewById(R.id.tv_date);
        mTvRename = view.findViewById(R.id.tv_rename);
        mTvPath = view.findViewById(R.id.tv_path);
        mTvChange = view.findViewById(R.id.tv_change);
        mRlPath = view.findViewById(R.id.rl_path);
        mTvDownload = view.findViewById(R.id.tv_download);
        mTvDuration = view.findViewById(R.id.tv_duration);
        mTvDay = view.findViewById(R.id.tv_day);
        mTvHour = view.findViewById(R.id.tv_hours);
        mTvMin = view.findViewById(R.id.tv_mins);
        mTvSec = view.findViewById(R.id.tv_seconds);
        mIvClose = view.findViewById(R.id.iv_close);
        mIvCloseAd = view.findViewById(R.id.iv_close_ad);
        mIvCover = view.findViewById(R.id.iv_cover);
        mIvBanner = view.findViewById(R.id.iv_banner_img);
        // From here views are found through the dialog's own findViewById, which only works
        // because setContentView has already run.
        mRv = findViewById(R.id.recycler_view);
        mLoading = findViewById(R.id.loading);
        mLlHead = findViewById(R.id.ll_single_download_head);
        mRlParent = findViewById(R.id.rl_parent);
        mRlDownload = findViewById(R.id.rl_download);
        mLlData = findViewById(R.id.ll_data);
        mLlType = findViewById(R.id.ll_type);
        mDownCount = findViewById(R.id.ll_down_count);
        mParabola = findViewById(R.id.iv_parabola_dialog);
        mRlBanner = findViewById(R.id.rl_banner2);
        mRlBannerParent = findViewById(R.id.rl_banner_parent);
        mTipDownload = findViewById(R.id.tip_download);
        mIvDownload = findViewById(R.id.iv_download);
        mProgressBar = findViewById(R.id.progress_bar);
        mSpDownload = findViewById(R.id.sp);
        mIvClose.setOnClickListener(this);
        mRlPath.setOnClickListener(this);
        mTvDownload.setOnClickListener(this);
        mRlParent.setOnClickListener(this);
        mLlData.setOnClickListener(this);
        mIvBanner.setOnClickListener(this);
        mIvCloseAd.setOnClickListener(this);
        mTvRename.setOnClickListener(this);
        // Must run after mRv and mLoading are assigned, because initRv uses both.
        initRv(context);
        // The owner removes it with removeSevenListener when it goes away.
        if (!LinkApplication.getApplication().isPro()) {
            SevenDayLimit.getInstance().addSevenDayListener(this);
        }
    }

    /**
     * Creates the empty list and the adapter over it, adds transparent dividers, and wires the
     * subtitle menu to the subtitle row of an item.
     */
    private void initRv(Context context) {
        list = new ArrayList<>();
        mRv.setLayoutManager(new LinearLayoutManager(context));
        mSingleDownloadAdapter = new SingleDownloadsAdapter(context, list);
        UIUtil.setRecyclerViewDivider(mRv, 4.0f, 0f, 0f, 2, android.R.color.transparent, 1);
        mRv.setAdapter(mSingleDownloadAdapter);
        mSingleDownloadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps on any child other than the subtitle row are ignored here; whole-row taps
                // go through setOnItemClickLitener instead.
                if (view.getId() != R.id.ll_subtitle) {
                    return;
                }
                // The arrow points down while the popup is open and is reset in onDismiss.
                mSingleDownloadAdapter.setArrow_down(true);
                CustomPopSubtitleMenu popSubtitleMenu = new CustomPopSubtitleMenu(context, view);
                // Subtitles are read from originDownloadData, or from the search result when the
                // search-result-only loadData overload filled the list.
                popSubtitleMenu.addData((originDownloadData == null ? searchResultEntity.getDownloadInfo()
                        : originDownloadData).getData().getSubtitles());
                popSubtitleMenu.setListener(new PopupWindow.OnDismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    mSingleDownloadAdapter.setArrow_down(false);
                                                }
                                            }
                ).setListener(new BasePoppuWindow.PopItemListener() {
                    @Override
                    public void onPopItemSelect(int position, Object object) {
                        // Only a SubtitlesBean changes subtitleUrl and the label, so other popup
                        // objects leave the choice as it was.
                        if (object instanceof OriginDownloadData.DataBean.SubtitlesBean) {
                            OriginDownloadData.DataBean.SubtitlesBean subtitlesBean = (OriginDownloadData.DataBean.SubtitlesBean) object;
                            subtitleUrl = subtitlesBean.getUrl();
                            mSingleDownloadAdapter.setSubtitleName(subtitlesBean.getShowname());
                        }
                    }
                }).maxWidth(view.getMeasuredWidth()).show();
            }
        });
        mLoading.setRetryBackgroundColor(context.getResources().getColor(R.color.colorDialogBg));
    }

    /**
     * Accepts only audio or video beans, so a tap on a section header leaves both mSelectData and
     * the highlighted row unchanged.
     */
    public void selectData(int position, Object object) {
        if (object instanceof OriginDownloadData.DataBean.AudiosBean ||
                object instanceof OriginDownloadData.DataBean.VideosBean) {
            mSelectData = object;
            mSingleDownloadAdapter.setSelect(position);
        }

    }

    /**
     * Shows parsed data with the title, view count, date and duration taken from the data's info
     * block, using a download path the caller supplies.
     */
    public void loadData(String downloadLocation, OriginDownloadData originDownloadData, boolean fack) {
        this.fack = fack;
        this.originDownloadData = originDownloadData;
        // Clearing the selection lets getData pick the default-quality row for this new data.
        mSelectData = null;
        //重置为 默认视频
        subtitleUrl = "";
        mSingleDownloadAdapter.initSelect();
        mSingleDownloadAdapter.setArrow_down(false);
        mSingleDownloadAdapter.setSubtitleName("");
        mSingleDownloadAdapter.setFack(fack);
        showContent(true);
        // The path is set before the empty check, so it is already updated even when the error
        // view is shown.
        initDownloadPath(downloadLocation);
        OriginDownloadData.DataBean.InfoBean infoBean = originDownloadData.getData().getInfo();
        // Must be cleared first because getData only appends.
        list.clear();
        // getData returns true only when both the audio and video lists are null or empty.
        if (getData(originDownloadData)) {
            //加载错误
            showError();
            return;
        }
        fileName = !TextUtils.isEmpty(infoBean.getTitle()) ?
                infoBean.getTitle() : fileName;
        mTvTitle.setText(fileName);
        // With a view count of "1200" and a date of "2 days ago" the line reads "1200 views . 2
        // days ago". With only the date it reads "2 days ago", with only the count "1200 views",
        // and with neither it is empty.
        String infoStr = !TextUtils.isEmpty(infoBean.getView_count()) ? infoBean.getView_count() + " views" : "";
        infoStr = !TextUtils.isEmpty(infoBean.getPublishedAt()) ? infoStr + (!TextUtils.isEmpty(infoBean.getView_count()) ?
                " . " + infoBean.getPublishedAt() : infoBean.getPublishedAt()) : infoStr;
        mTvViews.setText(infoStr);
        if (TextUtils.isEmpty(infoBean.getDuration())) {
            mTvDuration.setVisibility(View.GONE);
        } else {
            mTvDuration.setVisibility(View.VISIBLE);
            mTvDuration.setText(infoBean.getDuration());
        }
        //加载一些用以判定字幕的参数
        mSingleDownloadAdapter.setUrl(originDownloadData.getSourceUrl());

        loadDownloadBtn(true);

        PicassoUtils.loadImage(context, infoBean.getThumbnail(), mIvCover,
                R.color.color_f1f1f1, R.color.color_f1f1f1);

        // The type row is shown only when the source URL matches instagram or erome according to
        // StringUtil.isPlatform.
        mLlType.setVisibility(StringUtil.isPlatform(originDownloadData.getSourceUrl(), "instagram")
                || StringUtil.isPlatform(originDownloadData.getSourceUrl(), "erome") ? View.VISIBLE : View.GONE);
        loadBanner();
        show();
    }

    /**
     * When true, the button is enabled and its tip and icon are visible while the progress bar is
     * hidden; when false, all of this is reversed.
     */
    private void loadDownloadBtn(boolean canDownload) {
        mTvDownload.setEnabled(canDownload);
        mTipDownload.setVisibility(canDownload ? View.VISIBLE : View.GONE);
        mIvDownload.setVisibility(canDownload ? View.VISIBLE : View.GONE);
        mProgressBar.setVisibility(canDownload ? View.GONE : View.VISIBLE);
    }

    /**
     * Like the location-based loadData, but the path and file name come from the search result. It
     * sets no view or date text and turns the adapter's loading mode off.
     */
    public void loadData(SearchResultEntity searchResultEntity, OriginDownloadData originDownloadData, boolean fack) {
        this.fack = fack;
        this.originDownloadData = originDownloadData;
        mSelectData = null;
        //重置为 默认视频
        subtitleUrl = "";
        mSingleDownloadAdapter.initSelect();
        mSingleDownloadAdapter.setArrow_down(false);
        mSingleDownloadAdapter.setSubtitleName("");
        mSingleDownloadAdapter.setFack(fack);
        // Turns off the loading mode that showLoading and showLoadingWithSniffer turn on.
        mSingleDownloadAdapter.setLoading(false);
        showContent(true);
        initDownloadPath(searchResultEntity.getDownloadLocation(context));
        OriginDownloadData.DataBean.InfoBean infoBean = originDownloadData.getData().getInfo();
        list.clear();
        if (getData(originDownloadData)) {
            //加载错误
            showError();
            return;
        }
        fileName = searchResultEntity.getFileName();
        mTvTitle.setText(fileName);
        if (TextUtils.isEmpty(infoBean.getDuration())) {
            mTvDuration.setVisibility(View.GONE);
        } else {
            mTvDuration.setVisibility(View.VISIBLE);
            mTvDuration.setText(infoBean.getDuration());
        }
        //加载一些用以判定字幕的参数
        mSingleDownloadAdapter.setUrl(originDownloadData.getSourceUrl());
        loadDownloadBtn(true);
        PicassoUtils.loadImage(context, infoBean.getThumbnail(), mIvCover,
                R.color.color_f1f1f1, R.color.color_f1f1f1);
        mLlType.setVisibility(StringUtil.isPlatform(originDownloadData.getSourceUrl(), "instagram")
                || StringUtil.isPlatform(originDownloadData.getSourceUrl(), "erome") ? View.VISIBLE : View.GONE);
        loadBanner();
        showDownloadGuard();
        show();
    }

    public void showSettingsTip() {
        // Posted with a 500 ms delay on the download button so the tip is anchored to a laid-out
        // view.
        mTvDownload.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The key is written only when the tip is dismissed, so the tip keeps appearing
                // until it has been dismissed once.
                if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context, "SETTING_QUALITY_TIP2"))) {
                    CustomPopTip popTip = new CustomPopTip(context, mTvDownload);
                    popTip.setBubbleBgColor(context.getResources().getColor(R.color.color_ffdf25))
                            .setTip(context.getResources().getString(R.string.change_quality_tip))
                            .setTipColor(context.getResources().getColor(android.R.color.black))
                            .setListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    SharedPreferencesUtils.setKey(context, "SETTING_QUALITY_TIP2", "SETTING_QUALITY_TIP2");
                                }
                            }).showCustomPopTip2();
                }
            }
        }, 500);
    }

    /**
     * Shows the animated guide over the download button until the first download tap stores the
     * guard key in onClick.
     */
    private void showDownloadGuard() {
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context, "SEARCH_RESULT_SINGLE_DOWNLOAD_GUARD"))) {
            mSpDownload.setVisibility(View.VISIBLE);
            mSpDownload.startAnimation();
            mSpDownload.setTip(context.getResources().getString(R.string.guard_tip_single_download));
        } else {
            mSpDownload.setVisibility(View.GONE);
        }
    }

    //弹窗下载adv baner
    private void loadBanner() {
        UserEntity userInfo = LinkApplication.getApplication().getUserInfo();
        // Pro users never see the ad area; a null user is treated as non-Pro.
        if (userInfo != null && userInfo.isPro()) {
            mRlBannerParent.setVisibility(View.GONE);
        } else {
            // If no cached banner data ever produced an adBanner, the method returns and leaves
            // the ad area as it was.
            getDownloadBannerData();
            if (adBanner == null) {
                return;
            }
            // Only the first broadcast of the ad banner decides whether a Unity banner is used.
            BroadcastEntity broadcastEntity = adBanner.getBroadcasts().get(0);
            if (broadcastEntity != null) {
                if (BehaviorBean.isUnity(broadcastEntity.getBehavior().getClickType())) {
                    // The child-count check means a Unity banner is created once per dialog, and
                    // later loadBanner calls keep the existing one.
                    if (mRlBanner.getChildCount() == 0) {
                        // The banner is as wide as the screen and as tall as the dp75 dimension.
                        BannerView bannerView = new BannerView(context, "banner_download_option",
                                new UnityBannerSize(PixelUtils.getScreenWidth(context), (int) context.getResources().getDimension(R.dimen.dp75)));
                        bannerView.load();
                        bannerView.setListener(new BannerView.IListener() {
                            @Override
                            public void onBannerLoaded(BannerView bannerView) {
                                // The parent, the banner and its close button become visible only
                                // once the ad has loaded; a failed load hides only the banner
                                // container.
                                mRlBannerParent.setVisibility(View.VISIBLE);
                                mRlBanner.setVisibility(View.VISIBLE);
                                mIvCloseAd.setVisibility(View.VISIBLE);
                                DataTrace.formatDataTrace("ad_banner_%s_show", "download_option", null);
                            }

                            @Override
                            public void onBannerClick(BannerView bannerView) {
                                DataTrace.formatDataTrace("ad_banner_%s_click", "download_option", null);
                            }

                            @Override
                            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                                mRlBanner.setVisibility(View.GONE);
                            }

                            @Override
                            public void onBannerLeftApplication(BannerView bannerView) {

                            }
                        });
                        // Clearing first guarantees the container holds just this one banner view.
                        mRlBanner.removeAllViews();
                        mRlBanner.addView(bannerView);
                    }
                }
            }
        }
    }

    /**
     * Reads the cached banner JSON stored under HOME_ADV_CACHE_NEW. When it is empty nothing is
     * merged, and the banner fields keep their earlier values.
     */
    private void getDownloadBannerData() {
        String content = SharedPreferencesUtils.getKey(context, "HOME_ADV_CACHE_NEW");
        if (!TextUtils.isEmpty(content)) {
            mergeBannerList(LinkConfig.getBannerData(content));
        }
    }

    /**
     * Scans every entry, and the last matching entry wins for each field. One entry can fill both
     * sevenBanner and adBanner. The seven banner's first slide is the offer picture and what
     * tapping it opens. An empty list changes nothing.
     */
    public void mergeBannerList(List<BannerEntity> bannerEntityList) {
        if (!bannerEntityList.isEmpty()) {
            for (int i = 0; i < bannerEntityList.size(); i++) {
                BannerEntity bannerEntity = bannerEntityList.get(i);
                BroadcastRectBean broadcastRect = bannerEntity.getBroadcastRect();
                if (BroadcastRectBean.isSevenBanner(broadcastRect.getBar())) {
                    sevenBanner = bannerEntity;
                    broadcastEntity = sevenBanner.getBroadcasts().get(0);
                    PicassoUtils.loadImage(context, broadcastEntity.getPicture(), mIvBanner, android.R.color.transparent);
                }
                if (BroadcastRectBean.isAdsAndProAds(broadcastRect.getBar())) {
                    adBanner = bannerEntity;
                }
            }
        }
    }

    /**
     * Loads from a search result alone. Setting originDownloadData to null makes the subtitle menu
     * and the download click use searchResultEntity instead.
     */
    public void loadData(SearchResultEntity searchResultEntity, String downloadLocation, boolean fack) {
        this.fack = fack;
        this.originDownloadData = null;
        this.searchResultEntity = searchResultEntity;
        mSelectData = null;
        //重置为 默认视频
        subtitleUrl = "";
        mSingleDownloadAdapter.initSelect();
        mSingleDownloadAdapter.setArrow_down(false);
        mSingleDownloadAdapter.setSubtitleName("");
        mSingleDownloadAdapter.setFack(fack);
        showContent(true);
        initDownloadPath(downloadLocation);
        list.clear();
        // getDownloadInfo yields a DataBean, so the DataBean overload of getData builds the list.
        if (getData(searchResultEntity.getDownloadInfo())) {
            //加载错误
            showError();
            return;
        }
        fileName = searchResultEntity.getFileName();
        mTvTitle.setText(fileName);
        String infoStr = !TextUtils.isEmpty(searchResultEntity.getViewCount()) ? searchResultEntity.getViewCount() + " views" : "";
        infoStr = !TextUtils.isEmpty(searchResultEntity.getPublishedAt()) ? infoStr + (!TextUtils.isEmpty(searchResultEntity.getViewCount()) ?
                " . " + searchResultEntity.getPublishedAt()
                : searchResultEntity.getPublishedAt()) : infoStr;
        mTvViews.setText(infoStr);
        if (TextUtils.isEmpty(searchResultEntity.getDuration())) {
            mTvDuration.setVisibility(View.GONE);
        } else {
            mTvDuration.setVisibility(View.VISIBLE);
            mTvDuration.setText(searchResultEntity.getDuration());
        }
        //加载一些用以判定字幕的参数
        mSingleDownloadAdapter.setUrl(searchResultEntity.getUrl());
        loadDownloadBtn(true);
        PicassoUtils.loadImage(context, searchResultEntity.getThumbnail(), mIvCover,
                R.color.color_f1f1f1, R.color.color_f1f1f1);
        mLlType.setVisibility(StringUtil.isPlatform(searchResultEntity.getUrl(), "instagram")
                || StringUtil.isPlatform(searchResultEntity.getUrl(), "erome") ? View.VISIBLE : View.GONE);
        loadBanner();
        showDownloadGuard();
        show();
    }

    /**
     * Appends a "Music" header followed by the audios, then a "Video" header carrying the
     * subtitles followed by the videos. With 2 audios and 3 videos the list has 7 rows: header 0,
     * audios 1–2, header 3, videos 4–6.
     */
    private boolean getData(OriginDownloadData originDownloadData) {
        List<OriginDownloadData.DataBean.AudiosBean> audios = originDownloadData.getData().getAudios();
        List<OriginDownloadData.DataBean.VideosBean> videos = originDownloadData.getData().getVideos();
        boolean listEmpty = true;
        if (audios != null && !audios.isEmpty()) {
            listEmpty = false;
            list.add(new SingleDownloadTitleEntity(SingleDownloadsAdapter.TYPE_SINGLE_DOWNLOAD_TITLE, "Music", R.drawable.ic_format_music, null));
            list.addAll(audios);
        }
        if (videos != null && !videos.isEmpty()) {
            listEmpty = false;
            list.add(new SingleDownloadTitleEntity(SingleDownloadsAdapter.TYPE_SINGLE_DOWNLOAD_TITLE, "Video",
                    R.drawable.ic_format_video, originDownloadData.getData().getSubtitles() != null ?
                    originDownloadData.getData().getSubtitles() : null));
            list.addAll(videos);
        }
        // Every load method nulls mSelectData before this runs, so a default row is picked on each
        // load. If nothing matches, getIndex(null) gives -1.
        if (mSelectData == null) {
            mSelectData = getAudioOrVideo(LinkApplication.getApplication().getDefaultQuality());
            mSingleDownloadAdapter.setSelect(getIndex(mSelectData));
        }
        // Notifies even when both lists are empty, so the adapter drops the rows from the previous
        // load.
        mSingleDownloadAdapter.notifyDataSetChanged();
        return listEmpty;
    }

    /**
     * Same section building as the other overload, but reads the audio, video and subtitle lists
     * straight from a DataBean.
     */
    private boolean getData(OriginDownloadData.DataBean dataBean) {
        List<OriginDownloadData.DataBean.AudiosBean> audios = dataBean.getAudios();
        List<OriginDownloadData.DataBean.VideosBean> videos = dataBean.getVideos();
        boolean listEmpty = true;
        if (audios != null && !audios.isEmpty()) {
            listEmpty = false;
            list.add(new SingleDownloadTitleEntity(SingleDownloadsAdapter.TYPE_SINGLE_DOWNLOAD_TITLE, "Music", R.drawable.ic_format_music, null));
            list.addAll(audios);
        }
        if (videos != null && !videos.isEmpty()) {
            listEmpty = false;
            list.add(new SingleDownloadTitleEntity(SingleDownloadsAdapter.TYPE_SINGLE_DOWNLOAD_TITLE, "Video",
                    R.drawable.ic_format_video, dataBean.getSubtitles() != null ? dataBean.getSubtitles() : null));
            list.addAll(videos);
        }
        if (mSelectData == null) {
            mSelectData = getAudioOrVideo(LinkApplication.getApplication().getDefaultQuality());
            mSingleDownloadAdapter.setSelect(getIndex(mSelectData));
        }
        mSingleDownloadAdapter.notifyDataSetChanged();
        return listEmpty;
    }

    /**
     * Stores the location used on submit and shows it with a "Path:" prefix. resetDownloadPath
     * does the same for a later folder change.
     */
    public void initDownloadPath(String location) {
        downloadLocation = location;
        mTvPath.setText("Path:" + downloadLocation);
    }

    public void resetDownloadPath(String location) {
        downloadLocation = location;
        mTvPath.setText("Path:" + location);
    }

    /**
     * Forwards the retry listener to the loading view that showError and showScriptError display.
     */
    public void setListener(LoadingView.LoadingViewListener listener) {
        mLoading.setListener(listener);
    }


    /**
     * The first two calls only raise retryCount from 0 to 1 to 2. From the third call on, the
     * error tip becomes the help-center link, and the count stays at 2 until dismiss or
     * initRetryCount resets it.
     */
    public void showError() {
        showContent(false);
        mLoading.showFailed();
        if (retryCount >= 2) {
            mLoading.setErrorTip(getSecondFailedStr());
        } else {
            retryCount++;
        }
        show();
    }

    /**
     * Shows a failure with its own tip, retry label and background, and leaves retryCount
     * untouched.
     */
    public void showScriptError() {
        showContent(false);
        mLoading.showFailed();
        mLoading.setErrorTip(context.getResources().getString(R.string.try_script_error));
        mLoading.setRetryText(context.getResources().getString(R.string.fix_it));
        mLoading.showErrorBg(R.drawable.hint_no_search_data);
        show();
    }

    /**
     * Builds the error text with a clickable, underlined tail that opens the help center.
     */
    public SpannableString getSecondFailedStr() {
        final String text = context.getResources().getString(R.string.the_error_occurs);
        ClickableSpan onClickListener = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link colour is read from the theme's colorPrimary attribute through the
                // dialog's context.
                ds.setColor(ColorHelper.getColorHelper().getColorFromAttr(getContext(), R.attr.colorPrimary));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                IntentHelper.toHelpCenter(context, LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url),
                        context.getResources().getString(R.string.me_help_center));

            }
        };
        // Passes the start text.length()-1-8 and end text.length()-1; for a 40-character string
        // these are 31 and 39.
        return StringUtil.getUnderLineSpannable(onClickListener, text, text.length() - 1 - 8, text.length() - 1);
    }

    /**
     * Hides the content and shows the parsing spinner. It calls show only when the dialog is not
     * already showing, so calling it again while visible just switches views.
     */
    public void showLoading() {
        showContent(false);
        mLoading.showLoading();
        mLoading.initRetryText();
        mLoading.showLoadingTip(context.getResources().getString(R.string.parsing_download_links));
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Shows placeholder format data while the adapter is in loading mode, with the title,
     * duration, cover and path taken from the search result, and the download button enabled.
     */
    public void showLoading(SearchResultEntity data, OriginDownloadData jokerData, boolean fack) {
        this.fack = fack;
        this.originDownloadData = jokerData;
        searchResultEntity = data;
        mSelectData = null;
        //重置为 默认视频
        subtitleUrl = "";
        mSingleDownloadAdapter.initSelect();
        mSingleDownloadAdapter.setArrow_down(false);
        mSingleDownloadAdapter.setSubtitleName("");
        mSingleDownloadAdapter.setFack(fack);
        mSingleDownloadAdapter.setLoading(true);
        showContent(true);
        initDownloadPath(data.getDownloadLocation(context));
        list.clear();
        if (getData(jokerData)) {
            //加载错误
            showError();
            return;
        }
        fileName = data.getFileName();
        mTvTitle.setText(fileName);
        if (TextUtils.isEmpty(data.getDuration())) {
            mTvDuration.setVisibility(View.GONE);
        } else {
            mTvDuration.setVisibility(View.VISIBLE);
            mTvDuration.setText(data.getDuration());
        }
        //加载一些用以判定字幕的参数
        mSingleDownloadAdapter.setUrl(data.getUrl());

        PicassoUtils.loadImage(context, data.getThumbnail(), mIvCover,
                R.color.color_f1f1f1, R.color.color_f1f1f1);

        mLlType.setVisibility(StringUtil.isPlatform(data.getUrl(), "instagram")
                || StringUtil.isPlatform(data.getUrl(), "erome") ? View.VISIBLE : View.GONE);
        // Here the button is enabled, unlike showLoadingWithSniffer, which disables it.
        loadDownloadBtn(true);
        loadBanner();
        showDownloadGuard();

        if (!isShowing()) {
            show();
        }
    }

    /**
     * Shows placeholder data with no search result behind it. The path comes from the database's
     * backup location, the title shows "...", and the button stays disabled with a progress bar
     * until a later load enables it.
     */
    public void showLoadingWithSniffer(OriginDownloadData jokerData, boolean fack) {
        this.fack = fack;
        originDownloadData = jokerData;
        searchResultEntity = null;
        mSelectData = null;
        //重置为 默认视频
        subtitleUrl = "";
        mSingleDownloadAdapter.initSelect();
        mSingleDownloadAdapter.setArrow_down(false);
        mSingleDownloadAdapter.setSubtitleName("");
        mSingleDownloadAdapter.setFack(fack);
        mSingleDownloadAdapter.setLoading(true);
        showContent(true);
        initDownloadPath(DataBaseManager.Instance(context).getBackUpLocation());
        list.clear();
        if (getData(jokerData)) {
            //加载错误
            showError();
            return;
        }
        // fileName is empty here, so a rename or a later load has to supply the name sent on
        // submit.
        fileName = "";
        mTvTitle.setText("...");
        mTvDuration.setVisibility(View.GONE);
        loadDownloadBtn(false);
        //加载一些用以判定字幕的参数
        mSingleDownloadAdapter.setUrl(jokerData.getSourceUrl());
        PicassoUtils.loadImage(context, jokerData.getData().getInfo().getThumbnail(), mIvCover,
                R.color.color_f1f1f1, R.color.color_f1f1f1);

        mLlType.setVisibility(StringUtil.isPlatform(jokerData.getSourceUrl(), "instagram")
                || StringUtil.isPlatform(jokerData.getSourceUrl(), "erome") ? View.VISIBLE : View.GONE);
        loadBanner();
        showDownloadGuard();

        if (!isShowing()) {
            show();
        }
    }

    /**
     * The header, list and download button are always visible or hidden together, and the loading
     * view always takes the opposite state.
     */
    private void showContent(boolean show) {
        mLlHead.setVisibility(show ? View.VISIBLE : View.GONE);
        mRv.setVisibility(show ? View.VISIBLE : View.GONE);
        mTvDownload.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoading.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public int getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }

    public void setSelectData(Object selectData) {
        mSelectData = selectData;
    }

    /**
     * Returns the position in the full list, headers included, or -1 for other types or an object
     * not in the list.
     */
    public int getIndex(Object selectData) {
        if (selectData instanceof OriginDownloadData.DataBean.AudiosBean ||
                selectData instanceof OriginDownloadData.DataBean.VideosBean) {
            return list.indexOf(selectData);
        }
        return -1;
    }

    public void initRetryCount() {
        retryCount = 0;
    }

    /**
     * Returns the first row in list order whose format note equals the given quality, ignoring
     * case. Since audios come first, a matching audio wins over a matching video. For "720p" and
     * rows [Music, audio "128k", Video, video "360p", video "720P"], it returns the "720P" video.
     */
    public Object getAudioOrVideo(String default_quality) {
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if (object instanceof OriginDownloadData.DataBean.VideosBean) {
                OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) object;
                if (videosBean.getFormatNote().equalsIgnoreCase(default_quality)) {
                    return videosBean;
                }
            } else if (object instanceof OriginDownloadData.DataBean.AudiosBean) {
                OriginDownloadData.DataBean.AudiosBean audioBean = (OriginDownloadData.DataBean.AudiosBean) object;
                if (audioBean.getFormatNote().equalsIgnoreCase(default_quality)) {
                    return audioBean;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_banner_img:
                // Without a network a toast is shown and nothing is submitted. Without a cached
                // seven banner the picture opens nothing either.
                if (!NetWorkUtils.isNetAvaliable(context)) {
                    CustomToast.showToast(context, context.getResources().getString(R.string.error_please_check_network), Toast.LENGTH_SHORT);
                    return;
                }
                if (onSubmitListener != null && broadcastEntity != null) {
                    onSubmitListener.onSubmit(broadcastEntity);
                }
                break;
            case R.id.iv_close_ad:
                ((BaseLinkActivity) context).showRemoveAdDiaolg("single_download_");
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_download:
                if (!NetWorkUtils.isNetAvaliable(context)) {
                    CustomToast.showToast(context, context.getResources().getString(R.string.error_please_check_network), Toast.LENGTH_SHORT);
                    return;
                }
                // The first download tap stores the guard key, so showDownloadGuard hides the
                // guide from then on.
                if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context, "SEARCH_RESULT_SINGLE_DOWNLOAD_GUARD"))) {
                    SharedPreferencesUtils.setKey(context, "SEARCH_RESULT_SINGLE_DOWNLOAD_GUARD",
                            "SEARCH_RESULT_SINGLE_DOWNLOAD_GUARD");
                }
                if (onSubmitListener != null) {
                    // The arguments are passed in this order: the selection (possibly null), the
                    // path, the data source (originDownloadData, or searchResultEntity when it is
                    // null), fack, subtitleUrl, the parabola view, the download layout, the parent
                    // layout and fileName.
                    onSubmitListener.onSubmit(mSelectData, downloadLocation, originDownloadData == null ? searchResultEntity : originDownloadData,
                            fack, subtitleUrl, mParabola, mRlDownload, mRlParent, fileName);
                }
                break;
            // A tap on the outer area closes the dialog. mLlData is also wired to this listener
            // but has no case, so its taps are consumed and do nothing.
            case R.id.rl_parent:
                dismiss();
                break;
            case R.id.rl_path:
                // Opens folder selection with the flag set to true; this branch does not change
                // the shown path.
                LocalFolderUpgrade.Instance().setlectNewLocation(context, true);
                break;
            case R.id.tv_rename: {
                CommonEditDialog editDialog = new CommonEditDialog(context);
                editDialog.setOnSubmitListener(new OnSubmitListener() {
                    @Override
                    public void onSubmit(Object... objects) {
                        String name = (String) objects[0];
                        // Names longer than 231 by StringUtil.stringLength are refused with a
                        // toast, and the edit dialog stays open.
                        if (StringUtil.stringLength(name) > 231) {
                            CustomToast.showToast(context, context.getResources().getString(R.string.string_too_long), Toast.LENGTH_SHORT);
                            return;
                        }
                        fileName = name;
                        // Also renames the search result, so submits that pass searchResultEntity
                        // carry the new name.
                        if (searchResultEntity != null) {
                            searchResultEntity.setFileName(name);
                        }
                        mTvTitle.setText(fileName);
                        DataTrace.dataTrace(context, "rename_bf_download", null);
                        editDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                editDialog.showDialog(fileName);
            }
            break;
        }
    }

    public void rememberLastDownloadQuality() {
        if (mSelectData != null) {
            if (mSelectData instanceof OriginDownloadData.DataBean.VideosBean) {
                OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) mSelectData;
                videosBean.getFormatNote();
            } else if (mSelectData instanceof OriginDownloadData.DataBean.AudiosBean) {
                OriginDownloadData.DataBean.AudiosBean audioBean = (OriginDownloadData.DataBean.AudiosBean) mSelectData;
                audioBean.getFormatNote();
            }
        }
    }

    /**
     * Resets per-show state so the next show starts clean: the callback id goes back to -1, the
     * retry count to 0, and the parabola animations are removed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        callbackId = -1;
        initRetryCount();
        mParabola.removeAllParabola();
    }

    /**
     * Skips showing while the Activity is finishing, so no window is attached to an Activity that
     * is closing.
     */
    @Override
    public void show() {
        if (context.isFinishing()) {
            return;
        }
        super.show();
    }

    /**
     * Undoes the registration made in init_dialog for non-Pro users.
     */
    public void removeSevenListener() {
        SevenDayLimit.getInstance().removeSevenDayListener(this);
    }

    /**
     * Called on each SevenDayLimit tick. When the time is over it reloads the banner; otherwise it
     * reveals the ad area and countdown on the first tick and refreshes the digits on every tick.
     */
    @Override
    public void onSevenDayCountDown() {
        if (SevenDayLimit.getInstance().TimeOver()) {
            loadBanner();
        } else {
            if (mDownCount.getVisibility() != View.VISIBLE) {
                mRlBannerParent.setVisibility(View.VISIBLE);
                mDownCount.setVisibility(View.VISIBLE);
            }
            showCountDown();
        }
    }

    public BroadcastEntity getBroadcastEntity() {
        return broadcastEntity;
    }

    /**
     * Hides the whole ad area, both the banner and the countdown.
     */
    public void hideBanner() {
        mRlBannerParent.setVisibility(View.GONE);
    }

    /**
     * Reads the remaining days, hours, minutes and seconds separately and writes them without
     * padding, so 5 seconds shows as "5".
     */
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
     * Row taps on the format list go to the caller's listener, which can pass the choice back
     * through selectData.
     */
    public void setOnItemClickLitener(BaseQuickAdapter.OnItemClickListener onItemClickLitener) {
        mSingleDownloadAdapter.setOnItemClickListener(onItemClickLitener);
    }
}
