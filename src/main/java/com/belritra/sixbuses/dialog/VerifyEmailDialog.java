/*
 * Adds a verify button to MessageDialog using the verify_dialog layout. The parent's setup and
 * click handling run first, and then tv_verify reports onSubmit.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;

public class VerifyEmailDialog extends MessageDialog {

    protected CustomTextView mTvVerify;

    public VerifyEmailDialog(Activity context) {
        super(context);
    }

    @Override
    protected void init_dialog(Context context) {
        super.init_dialog(context);

        // view is the parent's inflated root, so this must follow super.init_dialog. A layout
        // without tv_verify yields null here, and the next line throws.
        mTvVerify = view.findViewById(R.id.tv_verify);
        mTvVerify.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Each click reaches the parent first. For tv_verify this override only calls onSubmit and
        // does not dismiss.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_verify:
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit();
                }
                break;

        }
    }


    @Override
    protected int getLayouId() {
        return R.layout.verify_dialog;
    }


}
