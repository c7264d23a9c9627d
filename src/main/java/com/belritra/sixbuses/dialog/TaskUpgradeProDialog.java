/*
 * Shows a full-width upgrade prompt that cannot be cancelled, with a close icon and an upgrade
 * button whose label is set just before it appears. Clicks report to the inherited
 * onSubmitListener when one is set. Every dismissal, whether from either button or from outside
 * code, then calls setEveryDayDownloadLimit on the DownloadLimit singleton. Callers build it with
 * an Activity, may attach a listener, and then call showUpgradeProDialog.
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

public class TaskUpgradeProDialog extends BaseDialog implements View.OnClickListener {

    private Activity mContext;

    private ImageView mTvClose;
    private CustomTextView mTvTitle;
    private GradientTextView mTvUpgrade;

    public TaskUpgradeProDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
        this.mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_task_upgrade_pro, null);
        // The width is the screen width, so the cast needs an Activity as context; any other
        // Context makes it throw ClassCastException.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        // With both flags off, neither the back key nor a tap outside closes the dialog, so the
        // two buttons are the only way out from inside it.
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

    public void showUpgradeProDialog() {
        // The label is written on every show and replaces whatever text the layout gives
        // tv_upgrade.
        mTvUpgrade.setText(mContext.getResources().getString(R.string.upgrade_ad));
        show();
    }

    @Override
    public void dismiss() {
        // Because this lives in dismiss rather than in onClick, the limit update also runs when
        // outside code dismisses the dialog.
        super.dismiss();
        DownloadLimit.getInstance().setEveryDayDownloadLimit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Close dismisses first, so onCancel runs after the limit update; the upgrade
                // branch calls onSubmit first and dismisses afterwards.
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
