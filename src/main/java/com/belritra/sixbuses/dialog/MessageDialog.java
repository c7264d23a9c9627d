package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritra.sixbuses.R;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

/**
 * Base of the title-and-message dialogs. Subclasses give the layout (with tv_title, tv_message
 * and iv_close) and bind their own buttons after super.init_dialog.
 */
public abstract class MessageDialog extends BaseDialog implements View.OnClickListener {

    protected View view;
    protected TextView mTvTitle;
    protected TextView mTvMessage;

    public MessageDialog(Activity context) {
        super(context, R.style.custom_dialog_scal);
    }

    @Override
    protected void init_dialog(Context context) {
        view = LayoutInflater.from(context).inflate(getLayouId(), null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth(context), PixelUtils.getScreenHeight(context)));
        // A dialog that cannot be closed goes away only through its own buttons.
        setCancelable(closeAble());
        setCanceledOnTouchOutside(false);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvMessage = view.findViewById(R.id.tv_message);
        View close = view.findViewById(R.id.iv_close);
        close.setVisibility(closeAble() ? View.VISIBLE : View.GONE);
        close.setOnClickListener(this);
    }

    @Override
    protected abstract int getLayouId();

    /**
     * False hides the close button and ignores the back key.
     */
    protected boolean closeAble() {
        return true;
    }

    public void showDialog(String title, CharSequence message) {
        mTvTitle.setText(title);
        mTvMessage.setText(message);
        show();
    }

    /**
     * Close dismisses, then reports onCancel.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
            if (onSubmitListener != null) {
                onSubmitListener.onCancel();
            }
        }
    }
}
