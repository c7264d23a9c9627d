/*
 * Base confirm dialog with a title, a cancel button and a submit button, which subclasses reshape
 * through getLayouId and init_view. init_dialog inflates the layout, wires both buttons and then
 * calls init_view. showDialog sets the texts and shows the dialog, and a button press dismisses it
 * before notifying onSubmitListener.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {


    protected CustomTextView mTvSubmit;
    protected CustomTextView mTvCancel;
    protected CustomTextView mTvTitle;
    protected Activity context;

    public ConfirmDialog(Activity context) {
        super(context, R.style.custom_dialog_scal);
        this.context = context;

    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(getLayouId(), null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        // Neither back nor an outside touch closes it, so the two buttons are the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);

        mTvTitle = view.findViewById(R.id.tv_title);
        mTvSubmit = view.findViewById(R.id.tv_submit);
        mTvCancel = view.findViewById(R.id.tv_cancel);

        mTvSubmit.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        // Called last so subclasses can look up their extra views in the same inflated layout.
        init_view(view);
    }


    public void showDialog(String title, String cancel, String submit) {
        // Empty or null arguments keep the layout's own text; for example, showDialog(title, "",
        // label) leaves the cancel text as inflated.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(cancel)) {
            mTvCancel.setText(cancel);
        }
        if (!TextUtils.isEmpty(submit)) {
            mTvSubmit.setText(submit);
        }
        show();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // Both buttons dismiss before calling the listener, so the listener may open
                // another dialog; onSubmit gets no arguments.
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }

                break;
            case R.id.tv_submit:
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit();
                }
                break;
        }
    }

    @Override
    protected int getLayouId() {
        return R.layout.confirm_dialog;
    }

}
