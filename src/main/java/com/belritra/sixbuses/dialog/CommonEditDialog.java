/*
 * Single-field input dialog on top of InputDialog that can prefill the text and a hint, empties
 * the field with the delete icon, and passes the entered text to onSubmitListener only when it is
 * not blank.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomToast;

public class CommonEditDialog extends InputDialog implements View.OnClickListener {
    public CommonEditDialog(Activity context) {
        super(context);
    }


    @Override
    public void showDialog(String name) {
        // An empty name leaves whatever text the field already holds; a non-empty one is put in
        // with the cursor at its end.
        if (!TextUtils.isEmpty(name)) {
            mEtName.setText(name);
            mEtName.setSelection(mEtName.getText().toString().length());
        }
        show();
    }

    public void showDialogWithTitle(String name, String hint) {
        if (!TextUtils.isEmpty(hint)) {
            mEtName.setHint(hint);
        }
        // Calls InputDialog's showDialog, not the override above.
        super.showDialog(name);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_delete:
                mEtName.setText("");
                break;
            case R.id.tv_cancel:
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                dismiss();
                break;
            case R.id.tv_submit:
                // Whitespace-only input counts as blank and only raises a toast. Accepted input is
                // passed untrimmed, and the dialog does not dismiss itself on submit.
                if (TextUtils.isEmpty(mEtName.getText().toString().trim())) {
                    CustomToast.showToast(context, context.getResources().getString(R.string.please_enter_name), R.drawable.ic_toast_fail);
                    return;
                }
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(mEtName.getText().toString());
                }
                break;
        }
    }

}
