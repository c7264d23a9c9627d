/*
 * Shows a full-screen-width prompt with a close icon and an upgrade button and reports the choice
 * through the submit listener. Back press and outside touches do not close it, so the user leaves
 * through one of the two buttons. Both buttons go through dismiss, which also calls
 * setEveryDayDownloadLimit on the download limit singleton.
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

public class AdultCheckDialog extends BaseDialog implements View.OnClickListener {

    private CustomTextView mTvTitle;
    private GradientTextView mTvUpgrade;
    private ImageView mTvClose;
    private Activity mContext;

    public AdultCheckDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
        mContext=context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_adult_check, null);
        // The width is the activity's screen width, so the context passed in must be an Activity
        // or the cast fails.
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

    public void showUpgradeProDialog() {
        show();
    }



    /**
     * Calls setEveryDayDownloadLimit on every dismissal, whichever button or other code closes the
     * dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        DownloadLimit.getInstance().setEveryDayDownloadLimit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Closing dismisses first, so the limit call runs before onCancel; the upgrade path
            // below calls onSubmit first and dismisses afterwards.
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
