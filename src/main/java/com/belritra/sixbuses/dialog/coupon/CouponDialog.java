/*
 * Shows a full-screen coupon dialog that cannot be cancelled. setCouponMessage stores the coupon
 * code, the percent and a copy event. showCouponDialog falls back to defaults for empty values,
 * fills the text views found in init_dialog and shows the dialog. The close icon only dismisses
 * it. The copy button passes the coupon and the copy event to the inherited onSubmitListener and
 * then dismisses.
 */
package com.belritra.sixbuses.dialog.coupon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

public class CouponDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Kept so showCouponDialog can look up string resources.
     */
    private Context mContext;
    private CustomTextView mTvCouponPercent, mTvCouponPercentTip, mTvCoupon, mTvCopy, mtvTips, mTvThankSharing, mTvCouponSave;
    private ImageView mIvClose;
    /**
     * Defaults used when no coupon or percent is given, and restored in showCouponDialog if either
     * is later set to null or empty.
     */
    private String coupon = "SHARING";
    private String couponPercent = "20%";
    /**
     * Has no default, so it reaches the listener as null unless setCouponMessage supplied one.
     */
    private String copyEvent;

    public CouponDialog(Activity context) {
        super(context, R.style.custom_dialog_scal);
    }

    @Override
    protected void init_dialog(Context context) {
        super.init_dialog(context);
        this.mContext = context;
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_coupon, null);
        // The context is cast to Activity for the screen size, so this dialog needs an Activity
        // context; the content fills the whole screen.
        setContentView(v, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context),
                PixelUtils.getScreenHeight((Activity) context)));
        // The back key and outside touches do nothing, so only the close icon or the copy button
        // closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        mTvCouponPercent = (CustomTextView) v.findViewById(R.id.tv_coupon_percent);
        mTvCouponPercentTip = (CustomTextView) v.findViewById(R.id.tv_coupon_tip);
        mTvCoupon = (CustomTextView) v.findViewById(R.id.tv_coupon);
        mTvCopy = (CustomTextView) v.findViewById(R.id.tv_copy);
        mIvClose = (ImageView) v.findViewById(R.id.iv_close);
        mtvTips = (CustomTextView) v.findViewById(R.id.tv_tips);
        mTvThankSharing = (CustomTextView) v.findViewById(R.id.tv_thank_sharing);
        mTvCouponSave = (CustomTextView) v.findViewById(R.id.tv_coupon_save);
        mIvClose.setOnClickListener(this);
        mTvCopy.setOnClickListener(this);
    }

    public void showCouponDialog() {
        // TextUtils.isEmpty treats null and "" alike; for example, setCouponMessage(null, "", e)
        // shows SHARING and 20%.
        if (TextUtils.isEmpty(coupon)) {
            coupon = "SHARING";
        }
        if (TextUtils.isEmpty(couponPercent)) {
            couponPercent = "20%";
        }
        mTvCoupon.setText(coupon);
        mTvCouponPercent.setText(couponPercent);
        // The percent is inserted into the coupon_tip format string, so that string must hold one
        // placeholder.
        mTvCouponPercentTip.setText(String.format(mContext.getString(R.string.coupon_tip), couponPercent));


        mtvTips.setText(mContext.getString(R.string.coupon_tip2));
        mTvCopy.setText(mContext.getString(R.string.copy_and_buy));
        mTvThankSharing.setText(mContext.getString(R.string.thank_4_sharing));
        mTvCouponSave.setText(mContext.getString(R.string.save));
        show();

    }

    /**
     * Only stores the values; the views show them after the next showCouponDialog call.
     */
    public void setCouponMessage(String coupon, String couponPercent, String copyEvent) {
        this.coupon = coupon;
        this.couponPercent = couponPercent;
        this.copyEvent = copyEvent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_copy:
                if (onSubmitListener != null) {
                    // Sends the coupon after any defaulting done in showCouponDialog.
                    onSubmitListener.onSubmit(coupon, copyEvent);
                }
                dismiss();
                break;

        }
    }
}
