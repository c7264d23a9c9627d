package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belritra.sixbuses.R;
import com.kcode.lib.base.dialog.BaseDialog;

/**
 * Shows a site's release note (how well it is supported). Its feedback button closes it and
 * reports onSubmit, so the owner can open the add-site form; feedbackClick remembers that, so
 * the owner can bring this dialog back when the form is cancelled.
 */
public class SiteDetailDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTvDetail;
    private boolean feedbackClick;

    public SiteDetailDialog(Activity context) {
        super(context, R.style.custom_dialog_scal);
    }

    @Override
    protected int getLayouId() {
        return R.layout.dialog_site_detail;
    }

    @Override
    protected void init_view(View view) {
        mTvDetail = view.findViewById(R.id.tv_site_detail);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.tv_feedback).setOnClickListener(this);
    }

    public void showDialog(String release) {
        mTvDetail.setText(release);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            case R.id.tv_feedback:
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit();
                }
                break;
            default:
                break;
        }
    }

    public boolean isFeedbackClick() {
        return feedbackClick;
    }

    public void setFeedbackClick(boolean feedbackClick) {
        this.feedbackClick = feedbackClick;
    }

    /**
     * Clears the flag once the owner has handled it.
     */
    public void initFeedbackClick() {
        feedbackClick = false;
    }
}
