/*
 * Adds a cancel button to the download feedback dialog and carries the failing URL and error code.
 * showFeedback stores both and then calls the parent's showDialog. On submit, the form must pass
 * verifyData() and the network check. The email, URL, error code, exception and detail text then
 * go to onSubmitListener. The dialog does not dismiss itself on submit.
 */
package com.belritra.sixbuses.dialog.library;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.text.GradientTextView;
import com.belritra.sixbuses.dialog.resource.DownloadFeedbackDialog;
import com.kcode.lib.utils.NetWorkUtils;

public class LibraryDownloadFeedbackDialog extends DownloadFeedbackDialog implements View.OnClickListener {

    private GradientTextView mTvCancel;
    private String url;
    private String errorCode;

    public LibraryDownloadFeedbackDialog(Activity context) {
        super(context);
    }

    @Override
    protected void init_dialog(Context context) {
        // The parent is set up first so that view and its fields exist before the cancel button is
        // looked up.
        super.init_dialog(context);
        mTvCancel = (GradientTextView) view.findViewById(R.id.tv_cancel);
        mTvCancel.setOnClickListener(this);
    }

    public void showFeedback(Exception exception, String url, String errorCode) {
        this.url = url;
        this.errorCode = errorCode;
        // Both values are stored before the dialog shows, so a submit always sends the ones from
        // this showFeedback call.
        super.showDialog(exception);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_submit:
                // Submission stops whenever verifyData() returns true.
                if (verifyData()) {
                    return;
                }

                // With no network a toast is shown and the dialog stays open for a retry.
                if (!NetWorkUtils.isNetAvaliable(mContext)) {
                    CustomToast.showToast(mContext, mContext.getResources().getString(R.string.please_check_your_network), R.drawable.ic_toast_success);
                    return;
                }

                if (onSubmitListener != null) {
                    // The dialog stays open after this call; the listener or the user has to close
                    // it.
                    onSubmitListener.onSubmit(mEditEmail.getText().toString(), url, errorCode,exception, mEditDetail.getText().toString());
                }
                break;
        }

    }


    @Override
    protected int getLayouId() {
        return R.layout.layout_library_download_feedback;
    }
}
