/*
 * Full-width dialog with a close icon and an upgrade button, each reporting the choice through
 * onSubmitListener. Every dismiss, whichever button or caller triggers it, also calls
 * DownloadLimit.setEveryDayDownloadLimit.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.business.DownloadLimit;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.custom.text.GradientTextView;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

/**
 * @description: 下载超限制，升级dialog
 **/
public class DownloadLimitProDialog extends BaseDialog implements View.OnClickListener {
    private Activity mContext;
    private CustomTextView mTvTitle;
    private ImageView mTvClose;
    private GradientTextView mTvUpgrade;

    public DownloadLimitProDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
        mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_limit_pro, null);
        // Width is the screen width, and height fills the parent.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        // Back presses and outside touches cannot close it, so only the two buttons do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        mTvClose = view.findViewById(R.id.iv_close);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvUpgrade = view.findViewById(R.id.tv_upgrade);
        mTvClose.setOnClickListener(this);
        mTvUpgrade.setOnClickListener(this);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window is dismissed.
        DownloadLimit.getInstance().setEveryDayDownloadLimit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Close dismisses first and then calls onCancel. Upgrade calls onSubmit first, so
                // there the limit update runs after the listener.
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            case R.id.tv_upgrade:
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit();
                }
                dismiss();
                break;

        }
    }
}
