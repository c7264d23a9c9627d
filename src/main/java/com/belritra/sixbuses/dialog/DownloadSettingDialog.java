/*
 * Download settings dialog with a path row and a quality row. showDownloadSettingDialog fills both
 * labels, from DataBaseManager and the application, before showing. Tapping a row reports
 * DOWNLOAD_PATH_SETTING or DOWNLOAD_QUALITY through onSubmit and closes the dialog, while the
 * close icon dismisses and reports onCancel. Every dismiss also calls
 * DownloadLimit.setEveryDayDownloadLimit.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.business.DownloadLimit;
import com.belritra.sixbuses.custom.radius.RadiusRelativeLayout;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

public class DownloadSettingDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Codes passed to onSubmit so the listener can tell which row was tapped.
     */
    public static final int DOWNLOAD_PATH_SETTING = 2;
    public static final int DOWNLOAD_QUALITY = 3;

    private Activity mContext;

    private ImageView mTvClose;
    private RelativeLayout rlDialogDownloadPath;
    private CustomTextView tvDialogPath;
    private RelativeLayout rlDialogQuality;
    private CustomTextView tvDialogQuality;
    private RadiusRelativeLayout mRlRadius;


    public DownloadSettingDialog(Activity context) {
        super(context, R.style.WaitDialogStyle);
        mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_setting, null);
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        // Not cancelable, so only the close icon or a row closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        mTvClose = view.findViewById(R.id.iv_close);
        mRlRadius = view.findViewById(R.id.rl_radius);

        // These use the dialog's findViewById, which finds them because setContentView ran just
        // above.
        rlDialogDownloadPath = (RelativeLayout) findViewById(R.id.rl_dialog_download_path);
        tvDialogPath = (CustomTextView) findViewById(R.id.tv_dialog_path);

        rlDialogQuality = (RelativeLayout) findViewById(R.id.rl_dialog_quality);
        tvDialogQuality = (CustomTextView) findViewById(R.id.tv_dialog_quality);

        mTvClose.setOnClickListener(this);
        rlDialogDownloadPath.setOnClickListener(this);
        rlDialogQuality.setOnClickListener(this);

    }


    public void showDownloadSettingDialog() {
        // Labels are refilled on every show, so they reflect the current path and quality.
        showDownloadLimit();
        show();
    }

    private void showDownloadLimit() {
        // Turns off the gradient on the rounded container.
        mRlRadius.setNeedGradient(false);
        String backUpLocation = DataBaseManager.Instance(getContext()).getBackUpLocation();
        // A stored location of /sdcard/Music would read Path:/sdcard/Music.
        tvDialogPath.setText("Path:" + backUpLocation);
        tvDialogQuality.setText(LinkApplication.getApplication().getDefaultQuality());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DownloadLimit.getInstance().setEveryDayDownloadLimit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Close dismisses before onCancel, while the rows call onSubmit before dismissing,
                // so for the rows the limit update follows the listener.
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onCancel();
                }
                break;
            case R.id.rl_dialog_download_path:
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(DOWNLOAD_PATH_SETTING);
                }
                dismiss();
                break;
            case R.id.rl_dialog_quality:
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(DOWNLOAD_QUALITY);
                }
                dismiss();
                break;

        }
    }
}
