/*
 * A download-limit dialog that offers either upgrading to pro or watching ads, with its sections
 * shown or hidden from the DownloadLimit singleton's counters. showAdsAndProDialog stores an
 * opaque download payload and recomputes visibility, title and background from limit(),
 * getRestDownloadCount() and getRestAdsCount() before showing. Taps report onCancel,
 * UPGRADE_TO_PRO, or WATCH_ADS with the payload. Every dismiss also calls setEveryDayDownloadLimit
 * on the singleton.
 */
package com.belritra.sixbuses.dialog.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.business.DownloadLimit;
import com.belritra.sixbuses.custom.radius.RadiusRelativeLayout;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.custom.text.GradientTextView;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StringUtil;

public class AdsAndProNeoDialog extends BaseDialog implements View.OnClickListener {
    public static final int UPGRADE_TO_PRO = 0;
    public static final int WATCH_ADS = 1;

    private ImageView mTvClose;
    private GradientTextView mTvUpgrade;
    private GradientTextView mTvWatchAds;
    private CustomTextView mTvTitle;
    private CustomTextView mTvProTip;
    private CustomTextView mLine;
    private LinearLayout mLlAds;
    private LinearLayout mLlUnlimitDownload;
    private RelativeLayout mRlPro;
    private Activity mContext;
    private RadiusRelativeLayout mRlRadius;

    /**
     * An opaque payload that is only handed back to the listener together with WATCH_ADS.
     */
    private Object downloadInfo;
    private boolean batch;
    private String url;

    public AdsAndProNeoDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
        mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_limit, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(PixelUtils
                .getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view, params);
        // Neither back presses nor outside touches close it; only the three buttons dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        mTvClose = (ImageView) view.findViewById(R.id.iv_close);
        mTvTitle = (CustomTextView) view.findViewById(R.id.tv_title);
        mTvProTip = (CustomTextView) view.findViewById(R.id.tv_pro_tip);
        mTvUpgrade = (GradientTextView) view.findViewById(R.id.tv_upgrade);
        mTvWatchAds = (GradientTextView) view.findViewById(R.id.tv_watch_ads);
        mLine = (CustomTextView) view.findViewById(R.id.line);
        mRlPro = (RelativeLayout) view.findViewById(R.id.rl_pro);
        mLlAds = (LinearLayout) view.findViewById(R.id.ll_watch);
        mLlUnlimitDownload = view.findViewById(R.id.tv_unlimit_download);
        mRlRadius = (RadiusRelativeLayout) view.findViewById(R.id.rl_radius);
        mTvClose.setOnClickListener(this);
        mTvWatchAds.setOnClickListener(this);
        mTvUpgrade.setOnClickListener(this);
        mLlUnlimitDownload.setOnClickListener(this);
    }


    /**
     * Use this rather than show() so the sections reflect the current counters.
     */
    public void showAdsAndProDialog(Object downloadInfo) {
        this.downloadInfo = downloadInfo;
        showDownloadLimit();
        show();
    }

    private void showDownloadLimit() {
        boolean limit = DownloadLimit.getInstance().limit();
        // The pro section is hidden only when the limit is off and no downloads remain.
        mRlPro.setVisibility(limit || DownloadLimit.getInstance().getRestDownloadCount()>0 ? View.VISIBLE : View.GONE);
        // The ads row appears only when downloads are exhausted but ad views remain; for example,
        // not limited, 0 downloads left and 2 ads left shows ads, title and no pro section.
        mLlAds.setVisibility((DownloadLimit.getInstance().getRestDownloadCount() <= 0 
                && DownloadLimit.getInstance().getRestAdsCount() > 0) ? View.VISIBLE: View.GONE);
        mTvUpgrade.setVisibility(limit || DownloadLimit.getInstance().getRestDownloadCount()>0 ? View.VISIBLE : View.GONE);
        // When the limit applies, the title is hidden and the tip7 string goes into the pro tip
        // instead.
        mTvTitle.setVisibility(limit ? View.GONE : View.VISIBLE);
        mLine.setVisibility(DownloadLimit.getInstance().getRestDownloadCount()>0 ? View.VISIBLE : View.GONE);
        if (limit) {
            mTvProTip.setText(mContext.getResources().getString(R.string.download_limit_dialog_tip7));
        } else {
            int remainDownloadCount = DownloadLimit.getInstance().getRestDownloadCount();
            String tip = String.format(mContext.getResources().getString(R.string.download_limit_dialog_title_format), remainDownloadCount);
            // Only the final character of the formatted tip is colored: color_ffbc49 while
            // downloads remain, color_ff0000 at zero or below.
            SpannableString spannableString = StringUtil.getColorSpannable(remainDownloadCount>0?mContext.getResources().getColor(R.color.color_ffbc49) :mContext.getResources().getColor(R.color.color_ff0000), tip, tip.length() - 1, tip.length());
            mTvTitle.setText(spannableString);
        }

        // The dark gradient is used in every state except the ads-only one, where no downloads
        // remain but ads do.
        boolean needDarkColor = DownloadLimit.getInstance().getRestDownloadCount() > 0
                || DownloadLimit.getInstance().getRestAdsCount() <= 0;
        mRlRadius.setNeedGradient(needDarkColor);
        if (needDarkColor) {
            int[] ints = {mContext.getResources().getColor(R.color.color_3c342e), mContext.getResources().getColor(R.color.color_0e0d0a)};
            mRlRadius.setGradientColor(ints);
        }
    }

    @Override
    public void dismiss() {
        // The counter update runs on every dismiss path, including the button handlers below.
        super.dismiss();
        DownloadLimit.getInstance().setEveryDayDownloadLimit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // Close dismisses before calling onCancel, so setEveryDayDownloadLimit has already
                // run; the submit cases notify the listener first and dismiss afterwards.
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            // Both the unlimited-download row and the upgrade button send the same UPGRADE_TO_PRO
            // code.
            case R.id.tv_unlimit_download:
            case R.id.tv_upgrade:
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(UPGRADE_TO_PRO);
                }
                dismiss();
                break;
            case R.id.tv_watch_ads:
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(WATCH_ADS, downloadInfo);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The batch and url values are only stored and returned here; the dialog's own logic never
     * reads them.
     */
    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
