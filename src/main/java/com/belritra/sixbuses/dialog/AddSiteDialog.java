/*
 * Reuses the input dialog to ask for a site name or URL: showDialog sets the title and hint and
 * empties the field, and submit hands the trimmed text to the submit listener only when it is not
 * empty.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomToast;

public class AddSiteDialog extends InputDialog {


    public AddSiteDialog(Activity context) {
        super(context);
    }

    /**
     * Empties the field on every call, so text typed in an earlier showing never reappears.
     */
    public  void showDialog(){
        mTvTitle.setText(context.getResources().getString(R.string.add_site_title));
        mEtName.setHint(context.getResources().getString(R.string.hint_site_or_url));
        mEtName.setText("");
        show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                if (onSubmitListener != null)
                    onSubmitListener.onCancel();
                dismiss();
                break;
            case R.id.tv_submit:
                String inputContent=mEtName.getText().toString().trim();
                // Empty or whitespace-only input shows a failure toast and leaves the dialog open;
                // the break skips both the listener and dismiss.
                if(TextUtils.isEmpty(inputContent)){
                    CustomToast.showToast(context,context.getResources().getString(R.string.please_enter_site_or_url),R.drawable.ic_toast_fail);
                    break;
                }
                if (onSubmitListener != null)
                    onSubmitListener.onSubmit(inputContent);
                dismiss();
                break;
            case R.id.iv_delete:
                mEtName.setText("");
                break;
        }
    }
}
