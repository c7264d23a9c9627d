/*
 * A welcome dialog built on MessageDialog that adds a start button to the inherited layout. Start
 * reports onSubmit and close reports onCancel, each after dismissing the dialog.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;

public class GetStartDialog extends MessageDialog {
    private String title;
    protected CustomTextView mTvStart;

    public GetStartDialog(Activity context) {
        super(context);
    }

    @Override
    protected void init_dialog(Context context) {
        super.init_dialog(context);
        // Relies on super.init_dialog having already inflated view and bound mTvTitle.
        mTvStart = (CustomTextView) view.findViewById(R.id.tv_start);
        mTvStart.setOnClickListener(this);
        // Fills the welcome string's format argument with the app name.
        title = String.format(context.getResources().getString(R.string.welcome_to_app), context.getResources().getString(R.string.app_name));
        mTvTitle.setText(title);
        mTvStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                dismiss();
                if(onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            case R.id.tv_start:
                // Dismissal comes before the callback in both branches.
                dismiss();
                if(onSubmitListener != null) {
                    onSubmitListener.onSubmit();
                }
                break;
        }
    }

    @Override
    protected int getLayouId() {
        return R.layout.get_start_dialog;
    }
}
