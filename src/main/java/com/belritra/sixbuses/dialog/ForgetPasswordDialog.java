/*
 * Reuses the input dialog's layout binding to collect an email for a password reset, relabelling
 * the field hint and submit button. On submit it checks that the field is non-empty and passes
 * StringUtil's email check, showing a failure toast otherwise. It then passes the trimmed content
 * to the submit listener without dismissing.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomToast;
import com.kcode.lib.utils.StringUtil;

public class ForgetPasswordDialog extends InputDialog implements View.OnClickListener {


    public ForgetPasswordDialog(Activity context) {
        super(context);
    }

    @Override
    public void showDialog(String title) {
        // Relabelling happens after the parent has set the title, cleared the field and shown the
        // dialog.
        super.showDialog(title);
        mEtName.setHint(context.getResources().getString(R.string.enter_email));
        mTvSubmit.setText(context.getResources().getString(R.string.send_email));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_submit:
                // The empty check runs before the format check, so a blank field gets the
                // enter-email toast rather than the invalid-email one.
                String email = mEtName.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    CustomToast.showToast(context, context.getResources().getString(R.string.please_enter_email), R.drawable.ic_toast_fail);
                    return;
                }

                if(!StringUtil.isEmailValid(email)){
                    CustomToast.showToast(context, context.getResources().getString(R.string.please_enter_valid_email), R.drawable.ic_toast_fail);
                    return;
                }

                // Reads the field again through getContent rather than reusing email.
                String content = StringUtil.trim(mEtName.getContent());
                if (onSubmitListener != null) {
                    // The dialog stays open, so the listener must dismiss it.
                    onSubmitListener.onSubmit(content);
                }
                break;
            case R.id.iv_delete:
                mEtName.setText("");
                break;
        }
    }

    @Override
    protected int getLayouId() {
        return R.layout.forget_password_dialog;
    }
}
