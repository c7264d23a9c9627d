/*
 * Shows a full-screen-width upgrade prompt that back press and outside touches cannot close.
 * showUpgradeProDialog sets the upgrade button's text from a string resource and then shows the
 * dialog. Both buttons report through the submit listener and leave through dismiss, which also
 * calls setEveryDayDownloadLimit on the download limit singleton.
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

public class BatchProDialog extends BaseDialog implements View.OnClickListener {

    private CustomTextView mTvTitle;
    private GradientTextView mTvUpgrade;
    private ImageView mTvClose;
    private Activity mContext;

    public BatchProDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
        mContext=context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_batch_pro, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        mTvClose=(ImageView)view.findViewById(R.id.iv_close);
        mTvTitle = (CustomTextView) view.findViewById(R.id.tv_title);
        mTvUpgrade = (GradientTextView) view.findViewById(R.id.tv_upgrade);

        mTvClose.setOnClickListener(this);
        mTvUpgrade.setOnClickListener(this);
    }

    /**
     * The button text is set on every showing, so it replaces whatever text the layout gave the
     * button.
     */
    public void showUpgradeProDialog() {
        showDownloadLimit();
        show();
    }
    private void showDownloadLimit(){
        mTvUpgrade.setText(mContext.getResources().getString(R.string.upgrade_ad));
    }


    /**
     * Any dismissal, by either button or by other code, calls setEveryDayDownloadLimit.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        DownloadLimit.getInstance().setEveryDayDownloadLimit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The close path dismisses before onCancel, so the limit call runs before the
            // listener; the upgrade path calls onSubmit first and dismisses afterwards.
            case R.id.iv_close:
                dismiss();
                if (onSubmitListener != null)
                    onSubmitListener.onCancel();

                break;
            case R.id.tv_upgrade:
                if (onSubmitListener != null)
                    onSubmitListener.onSubmit();
                dismiss();
                break;
        }
    }
}
