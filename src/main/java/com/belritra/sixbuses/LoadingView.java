/*
 * A RelativeLayout that inflates a loading screen into itself and switches between a loading
 * panel, a retry panel and a no-data panel. It also has extra link buttons and an ad area. Callers
 * drive it through the show, hide and set methods, which only change visibility, text and images.
 * Taps on the retry, no-data and search buttons reach the LoadingViewListener given to
 * setListener, while the help, download-guide, feedback and ad-close buttons open screens or
 * dialogs themselves. For users who are not pro when the view is built, a banner is loaded, and
 * the ad area's visibility follows whether it loads.
 */
package com.belritra.sixbuses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.custom.radius.RadiusLinearLayout;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.custom.text.GradientTextView;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.belritra.sixbuses.view.library.LibraryActivity;
import com.belritra.sixbuses.view.user.ContactFeedbackActivity;
import com.kcode.lib.log.L;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.youth.banner.Banner;

public class LoadingView extends RelativeLayout {
    protected RelativeLayout mRelativeLayoutLoading;
    protected ProgressBar mProgress;
    protected ProgressBar mProgressHorizental;
    protected LinearLayout mLlRetry;
    protected LinearLayout mLlNoData;
    protected CustomTextView mTvFirstTip;
    protected CustomTextView mTvSecondTip;
    /**
     * Null until setListener is called. Every forwarding click handler checks it, so taps before
     * then do nothing.
     */
    protected LoadingViewListener mListener;
    protected CustomTextView mTvRetry;
    protected RadiusLinearLayout mLlRetryBtn;
    protected ImageView mIvRetry;
    protected ImageView mIvNoData;
    protected ImageView mIvError;
    protected CustomTextView mTvLoadingTip;
    protected CustomTextView mTvErrorTip;
    protected CustomTextView mTvErrorTip2;
    protected CustomTextView mTvNoDataTip3;
    protected GradientTextView mBtnNoData;
    protected TextView tvHowDownload;
    protected TextView tvDownloadFeedback;
    private TextView tvSearchRetry;
    private TextView tvSearchFeedback;
    private TextView tvSearchHelp;
    private RelativeLayout rlLoadingParentAd;
    private RelativeLayout rlLoadingAd;
    private Banner bannerLoading;
    private ImageView ivLoadingAdClose;

    /**
     * Chooses between the round spinner and the horizontal bar. It is false by default, so
     * setProgressHorizental(true) must come before showLoading or showProgress for the bar to
     * appear.
     */
    protected boolean progressHorizental;

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setListener(LoadingViewListener listener) {
        mListener = listener;
    }

    /**
     * Protected so a subclass can supply its own layouts. Whatever it returns must contain every
     * id looked up in initView, because click listeners are set there without null checks.
     */
    protected int getLayout(Context context) {
        int screenOrientation = context.getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return R.layout.view_loading_landscape;
        } else {
            return R.layout.view_loading;
        }
    }

    private void initView(Context context) {
        View rootView;
        int screenOrientation = context.getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Both branches make the same call because getLayout already picks the layout by
            // orientation. Passing this as root attaches the inflated views and returns this view.
            rootView = LayoutInflater.from(context).inflate(getLayout(context), this);
        } else {
            rootView = LayoutInflater.from(context).inflate(getLayout(context), this);
        }

        mRelativeLayoutLoading = rootView.findViewById(R.id.rl_progress_bar);
        mProgressHorizental = rootView.findViewById(R.id.progress_bar_horizental);
        mProgress = rootView.findViewById(R.id.progress_bar);
        mLlRetry = rootView.findViewById(R.id.ll_retry);
        mLlNoData = rootView.findViewById(R.id.ll_no_data);
        mLlRetryBtn = rootView.findViewById(R.id.ll_retry_btn);
        mTvFirstTip = rootView.findViewById(R.id.tv_first_tip);
        mTvSecondTip = rootView.findViewById(R.id.tv_second_tip);
        mTvLoadingTip = rootView.findViewById(R.id.tv_loading_text);
        mTvErrorTip = rootView.findViewById(R.id.tv_tip);
        mTvErrorTip2 = rootView.findViewById(R.id.tv_tip2);
        mTvRetry = rootView.findViewById(R.id.tv_retry);
        mIvRetry = rootView.findViewById(R.id.iv_retry);
        mIvNoData = rootView.findViewById(R.id.iv_no_data_bg);
        mIvError = rootView.findViewById(R.id.iv_error);
        mTvNoDataTip3 = rootView.findViewById(R.id.tv_third_tip);
        mBtnNoData = rootView.findViewById(R.id.btnNoData);
        tvHowDownload = rootView.findViewById(R.id.tv_how_download);
        tvDownloadFeedback = rootView.findViewById(R.id.tv_download_feedback);
        tvSearchRetry = rootView.findViewById(R.id.tv_search_retry);
        tvSearchFeedback = rootView.findViewById(R.id.tv_search_feedback);
        tvSearchHelp = rootView.findViewById(R.id.tv_search_help);
        rlLoadingParentAd = rootView.findViewById(R.id.rl_loading_parent_ad);
        rlLoadingAd = rootView.findViewById(R.id.rl_loading_ad);
        bannerLoading = rootView.findViewById(R.id.banner_loading);
        ivLoadingAdClose = rootView.findViewById(R.id.iv_loading_ad_close);
        // The retry, no-data, search-retry and search-feedback buttons only forward to the
        // listener.
        mLlRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) mListener.onFailedClickListener();
            }
        });

        mBtnNoData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onNoDataClick();
            }
        });

        tvSearchRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onSearchRetryClick();
            }
        });

        tvSearchFeedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onSearchFeedBackClick();
            }
        });

        tvSearchHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help center with a URL built from the no-result help format string and
                // the home and version strings. The page title is the help-center string.
                IntentHelper.toHelpCenter(context, LinkApplication.getApplication().
                        makeEntireUrl(R.string.me_help_open_noresult), getResources().getString(R.string.me_help_center));
            }
        });

        tvHowDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap, while the show-download preference is true, clears it and opens
                // the how-to-download guide with 0. Later taps go to the main screen from
                // LibraryActivity, and elsewhere call toDiscover on the MainActivity instance.
                DataTrace.dataTrace(context, "library_no_files_how_to_dl",null);
                if (SharedPreferencesUtils.getIsShowDownload(getContext())) {
                    SharedPreferencesUtils.setIsShowDownload(getContext(), false);
                    IntentHelper.toHowDownload(context, 0);
                } else {
                    if (context instanceof LibraryActivity) {
                        IntentHelper.toMain(context);
                    } else {
                        MainActivity.Instance().toDiscover();
                    }
                }
            }
        });

        tvDownloadFeedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DataTrace.dataTrace(context, "library_no_files_feedback",null);
                Intent toContactFeedbackIntent = new Intent(context, ContactFeedbackActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the context is not an
                // Activity.
                toContactFeedbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(toContactFeedbackIntent);
            }
        });

        // Assumes the hosting context is a BaseLinkActivity. In any other host the cast throws.
        ivLoadingAdClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseLinkActivity) getContext()).showRemoveAdDiaolg("library_");
            }
        });

        // Pro status is checked only here, at construction, to decide whether a banner is
        // requested.
        if (!LinkApplication.getApplication().isPro()) {
            initBanner(context);
        }
    }

    private void initBanner(Context context) {
        // No banner is created without an Activity context, so the ad container keeps the state
        // its layout gives it.
        if (context instanceof Activity) {
            // The size comes from two dimension resources converted to pixels, with fractions
            // dropped by the int cast.
            BannerView bottomBanner = new BannerView((Activity) context, "banner_search", new UnityBannerSize((int) getResources().getDimension(R.dimen.dp320), (int) getResources().getDimension(R.dimen.dp75)));
            bottomBanner.setListener(bannerListener);
            bottomBanner.load();
            rlLoadingAd.addView(bottomBanner);
        }
    }

    /**
     * Field initialisers run after super and before the constructor body calls initView, so this
     * listener already exists when initBanner attaches it.
     */
    private BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            // The ad container and its close button become visible only after a banner loads, and
            // are hidden again if loading fails.
            rlLoadingAd.setVisibility(View.VISIBLE);
            ivLoadingAdClose.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {

        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            rlLoadingAd.setVisibility(View.GONE);
            ivLoadingAdClose.setVisibility(View.GONE);
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {

        }


    };

    public void showLoading() {
        mRelativeLayoutLoading.setVisibility(View.VISIBLE);

        // The other panels are made INVISIBLE here, which keeps their layout space.
        // showContentView uses GONE instead.
        mLlNoData.setVisibility(View.INVISIBLE);
        mLlRetry.setVisibility(View.INVISIBLE);

        if (!progressHorizental) {
            mProgress.setVisibility(View.VISIBLE);
            mProgressHorizental.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.GONE);
            mProgressHorizental.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless horizontal mode is on. In that mode it also reveals the loading panel,
     * so it works without a prior showLoading.
     */
    public void showProgress(int progress) {
        if (progressHorizental) {
            mRelativeLayoutLoading.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            mProgressHorizental.setVisibility(View.VISIBLE);
            mProgressHorizental.setProgress(progress);
        }
    }


    public void setLoadingBg(int color) {
        mRelativeLayoutLoading.setBackgroundColor(color);
    }

    public void showContentView() {
        mRelativeLayoutLoading.setVisibility(View.GONE);

        mLlNoData.setVisibility(View.GONE);
        mLlRetry.setVisibility(View.GONE);
    }

    /**
     * Leaves the no-data panel's visibility unchanged.
     */
    public void showFailed() {
        mRelativeLayoutLoading.setVisibility(View.INVISIBLE);
        mLlRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading and retry panels before revealing the no-data panel.
     */
    public void showNoData() {
        mRelativeLayoutLoading.setVisibility(View.INVISIBLE);
        mLlRetry.setVisibility(View.INVISIBLE);
        mLlNoData.setVisibility(View.VISIBLE);
    }

    /**
     * The three search methods set one of three states: retry with help, feedback with help, or
     * none of the three.
     */
    public void showSearchRetry() {
        tvSearchRetry.setVisibility(VISIBLE);
        tvSearchFeedback.setVisibility(GONE);
        tvSearchHelp.setVisibility(VISIBLE);
    }

    public void showSearchFeedBack() {
        tvSearchRetry.setVisibility(GONE);
        tvSearchFeedback.setVisibility(VISIBLE);
        tvSearchHelp.setVisibility(VISIBLE);
    }

    public void channelSearchClose() {
        tvSearchRetry.setVisibility(GONE);
        tvSearchFeedback.setVisibility(GONE);
        tvSearchHelp.setVisibility(GONE);
    }

    /**
     * LinkMovementMethod makes clickable spans in the tip respond to taps.
     */
    public void setErrorTip(CharSequence errorTip) {
        mTvErrorTip.setText(errorTip);
        mTvErrorTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Hides the retry icon. initRetryText brings it back together with the default text, the
     * second error tip and the network-error image.
     */
    public void setRetryText(CharSequence errorTip) {
        mIvRetry.setVisibility(GONE);
        mTvRetry.setText(errorTip);
    }

    public void setRetryBackgroundColor(int color) {
        mLlRetry.setBackgroundColor(color);
    }

    public void initRetryText() {
        mIvRetry.setVisibility(VISIBLE);
        mTvRetry.setText(getResources().getString(R.string.retry));
        mTvErrorTip2.setVisibility(VISIBLE);
        mIvError.setImageResource(R.drawable.hint_network_error);
    }

    public void setProgressHorizental(boolean progressHorizental) {
        this.progressHorizental = progressHorizental;
    }

    /**
     * size is a dimension resource id, not a pixel count, and both width and height get the same
     * value. The cast requires the spinner's layout params to be MarginLayoutParams.
     */
    public void setProgressSize(int size) {
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) mProgress.getLayoutParams();
        params.width = (int) getResources().getDimension(size);
        params.height = (int) getResources().getDimension(size);
        L.e("setProgressSize", params.width + "," + params.height);
        mProgress.setLayoutParams(params);
    }

    public void showFirstTip(CharSequence tip) {
        mTvFirstTip.setText(tip);
    }

    public void showSecondTip(CharSequence tip) {
        mTvSecondTip.setText(tip);
    }

    /**
     * Overload resolution picks this method for SpannableString arguments. It has the same effect
     * as the CharSequence version.
     */
    public void showSecondTip(SpannableString tip) {
        mTvSecondTip.setText(tip);
    }

    public void showThirdTip(CharSequence tip) {
        mTvNoDataTip3.setVisibility(VISIBLE);
        mTvNoDataTip3.setText(tip);
    }

    /**
     * Showing the download buttons hides the whole ad area.
     */
    public void showDownloadBtn() {
        tvHowDownload.setVisibility(VISIBLE);
        tvDownloadFeedback.setVisibility(VISIBLE);
        rlLoadingParentAd.setVisibility(GONE);
    }

    public void goneDownloadBtn() {
        tvHowDownload.setVisibility(GONE);
        tvDownloadFeedback.setVisibility(GONE);
        // Pro status is read at call time, so the ad area reappears only for users who are not pro
        // when this runs.
        if (!LinkApplication.getApplication().isPro()) {
            rlLoadingParentAd.setVisibility(VISIBLE);
        } else {
            rlLoadingParentAd.setVisibility(GONE);
        }
    }

    public void showBtnNoDataTip(CharSequence tip) {
        mBtnNoData.setVisibility(VISIBLE);
        mBtnNoData.setText(tip);
    }

    public void hideSecondErrorTip() {
        mTvErrorTip2.setVisibility(GONE);
    }

    public void showLoadingTip(CharSequence tip) {
        mTvLoadingTip.setVisibility(VISIBLE);
        mTvLoadingTip.setText(tip);
    }

    public void hideLoadingTip() {
        mTvLoadingTip.setVisibility(GONE);
    }

    public void showNoDataBg(int bg) {
        mIvNoData.setImageResource(bg);
    }

    public void showErrorBg(int bg) {
        mIvError.setImageResource(bg);
    }

    /**
     * Applies only to the second tip, so clickable spans there respond to taps.
     */
    public void setMovementMethod() {
        mTvSecondTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each callback is invoked from a click handler in initView, and only when a listener has been
     * set.
     */
    public interface LoadingViewListener {
        void onFailedClickListener();

        void onNoDataClick();

        void onFeedBackClick();

        void onSearchRetryClick();

        void onSearchFeedBackClick();
    }

    /**
     * 修改ProgressBar颜色
     *
     * @param color
     */
    public void setProgressBarColor(int color) {
        // Tints only the round spinner; the horizontal bar keeps its colour.
        // setIndeterminateTintList needs API level 21 or higher.
        mProgress.setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
