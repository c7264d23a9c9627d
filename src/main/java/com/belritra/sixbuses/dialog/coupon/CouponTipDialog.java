/*
 * Extends MessageDialog with its own layout and a title made of the app name inserted into the
 * like_what string. Tapping the start button dismisses the dialog and then calls the inherited
 * onSubmitListener with no arguments. closeAble() is overridden to return false.
 */
package com.belritra.sixbuses.dialog.coupon;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.dialog.MessageDialog;

public class CouponTipDialog extends MessageDialog {

    protected CustomTextView mTvStart;
    private String title;

    public CouponTipDialog(Activity context) {
        super(context);
    }

    @Override
    protected void init_dialog(Context context) {
        // The parent runs first, so the inherited view and mTvTitle exist before they are used
        // below.
        super.init_dialog(context);
        mTvStart = (CustomTextView) view.findViewById(R.id.tv_start);
        mTvStart.setOnClickListener(this);
        title = String.format(context.getResources().getString(R.string.like_what),
                context.getResources().getString(R.string.app_name));
        mTvTitle.setText(title);
        mTvStart.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start:
                // The dialog is dismissed before the listener runs, so the callback can open
                // another dialog without this one still showing.
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit();
                }
                break;
        }
    }

    @Override
    protected boolean closeAble() {
        return false;
    }

    @Override
    protected int getLayouId() {
        return R.layout.coupon_tip_dialog;
    }

}
