/*
 * Shows two radio rows whose mark comes from the stored IS_MULTITHREADING flag, read once when the
 * view is set up. A tap on a row writes the flag where allowed, closes the dialog and reports the
 * outcome through report. The several-downloads row checks pro status at tap time. Without pro it
 * stores nothing and reports needPro instead. Outer and panel taps are handled as in the other
 * bottom sheets: rl_parent closes silently and ll_data absorbs taps.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.kcode.lib.base.dialog.BaseDialog;

/**
 * Chooses how many downloads run at once: one, or several (multithreading, a pro feature). The
 * choice is stored as IS_MULTITHREADING "0"/"1". A non-pro user who picks several keeps one and
 * is reported as needing pro.
 */
public class SelectDownloadTaskDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTvSingle;
    private TextView mTvMulti;
    private OnDownloadTaskListener mListener;

    public SelectDownloadTaskDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
    }

    @Override
    protected int getLayouId() {
        return R.layout.dialog_select_download_task;
    }

    @Override
    protected void init_view(View view) {
        setCanceledOnTouchOutside(true);
        mTvSingle = view.findViewById(R.id.tv_task_single);
        mTvMulti = view.findViewById(R.id.tv_task_multi);
        view.findViewById(R.id.rl_parent).setOnClickListener(this);
        view.findViewById(R.id.ll_data).setOnClickListener(this);
        mTvSingle.setOnClickListener(this);
        mTvMulti.setOnClickListener(this);
        // Only the exact string "1" counts as several; a missing or any other stored value marks
        // the single row.
        boolean multi = "1".equals(SharedPreferencesUtils.getKey(getContext(), "IS_MULTITHREADING"));
        // The radio image sits at the end side of each row, and exactly one of the two rows gets
        // the selected image.
        mTvSingle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, multi ? R.drawable.ic_radio_no_select : R.drawable.ic_radio_select, 0);
        mTvMulti.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, multi ? R.drawable.ic_radio_select : R.drawable.ic_radio_no_select, 0);
    }

    public void setOnDownloadTaskListener(OnDownloadTaskListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_task_single:
                SharedPreferencesUtils.setKey(getContext(), "IS_MULTITHREADING", "0");
                report(false, false);
                break;
            case R.id.tv_task_multi:
                // For a non-pro user the flag is not written, so whatever was stored before stays.
                if (LinkApplication.getApplication().isPro()) {
                    SharedPreferencesUtils.setKey(getContext(), "IS_MULTITHREADING", "1");
                    report(true, false);
                } else {
                    // The report here is (false, true): several downloads were refused and pro is
                    // needed.
                    report(false, true);
                }
                break;
            // A tap outside the panel closes the dialog without calling the listener.
            case R.id.rl_parent:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Every row choice funnels through here, so the dialog is always closed before the listener is
     * called.
     */
    private void report(boolean isMultithreading, boolean needPro) {
        dismiss();
        if (mListener != null) {
            mListener.onDownloadTask(isMultithreading, needPro);
        }
    }

    /**
     * isMultithreading: several downloads now run at once. needPro: several were asked for by a
     * user who is not pro, so nothing changed.
     */
    public interface OnDownloadTaskListener {
        void onDownloadTask(boolean isMultithreading, boolean needPro);
    }
}
