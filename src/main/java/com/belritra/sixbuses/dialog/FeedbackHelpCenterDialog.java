/*
 * Shows a full-screen dialog offering a feedback choice and a help-center choice, plus a close
 * icon. Back press and outside taps are disabled, so only its own controls can close it. Each
 * choice dismisses the dialog first and then reports to the shared submit listener. The close icon
 * dismisses without any callback.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

public class FeedbackHelpCenterDialog extends BaseDialog implements View.OnClickListener {
    private ImageView ivClose;
    protected CustomTextView mTvTitle;
    protected CustomTextView mTvHelpCenter;
    protected CustomTextView mTvFeedback;

    /**
     * Stored as an Activity because the layout sizing casts the context to Activity.
     */
    protected Activity context ;

    public FeedbackHelpCenterDialog(Activity context) {
        super(context, R.style.custom_dialog_scal);
        this.context = context;
    }



    @Override
    protected void init_dialog(Context context) {
        // The layout comes from getLayouId, so a subclass can supply another layout that has the
        // same view ids.
        View view = LayoutInflater.from(context).inflate(getLayouId(), null);
        this.setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        mTvTitle = (CustomTextView) view.findViewById(R.id.tv_title);
        mTvHelpCenter = (CustomTextView) view.findViewById(R.id.tv_dialog_helpcenter);
        mTvFeedback = (CustomTextView) view.findViewById(R.id.tv_dialog_feedback);
        ivClose.setOnClickListener(this);
        mTvHelpCenter.setOnClickListener(this);
        mTvFeedback.setOnClickListener(this);
        // The subclass hook runs after the shared views are bound, so it can use them.
        init_view(view);
        // Underlines the help-center text with antialiasing; setFlags replaces any paint flags
        // already set rather than adding to them.
        mTvHelpCenter.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvHelpCenter.getPaint().setAntiAlias(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Close reports nothing to the listener.
                dismiss();
                break;
            // tv_dialog_feedback, held in mTvFeedback, reports onSubmit. tv_dialog_helpcenter, held
            // in mTvHelpCenter, reports onCancel.
            case R.id.tv_dialog_feedback:
                // In both choices the dialog is dismissed before the listener is called.
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit();
                }
                break;
            case R.id.tv_dialog_helpcenter:
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected int getLayouId() {
        return R.layout.dialog_feedback_helpcenter;
    }
}
