/*
 * Shows a tip as styled text in a full-width cancelable dialog. Taps on the got-it button or on
 * the outer rl_parent layout dismiss it. Taps on the inner ll_data area are caught and do nothing,
 * so the content acts as a card floating over a tap-to-close backdrop.
 */
package com.belritra.sixbuses.dialog.discover;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

public class DiscoverDownloadDialog extends BaseDialog implements View.OnClickListener {

    protected CustomTextView mTvGotIt, mTvTip;
    protected LinearLayout mLlData;
    protected RelativeLayout mRlParent;
    private Activity context;

    public DiscoverDownloadDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
        this.context = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(getLayouId(), null);
        // The height matches the parent, so rl_parent covers the window and picks up taps outside
        // the content.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);

        mTvGotIt = (CustomTextView) view.findViewById(R.id.tv_get_it);
        mTvTip = (CustomTextView) view.findViewById(R.id.tv_tip);
        // The dialog's findViewById works here because setContentView has already run.
        mRlParent = (RelativeLayout) findViewById(R.id.rl_parent);
        mLlData = (LinearLayout) findViewById(R.id.ll_data);

        mTvGotIt.setOnClickListener(this);
        mRlParent.setOnClickListener(this);
        // A listener makes ll_data clickable, so taps inside the content are consumed there and do
        // not reach rl_parent, which would dismiss.
        mLlData.setOnClickListener(this);
    }

    public void showTip(SpannableString spannableString) {
        // Taking a SpannableString keeps styling such as colored or bold parts of the tip.
        mTvTip.setText(spannableString);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Falls through to the rl_parent case, so both taps dismiss the dialog.
            case R.id.tv_get_it:
                // 点击 取消时
            case R.id.rl_parent:
                // 点击 空白处时
                this.dismiss();
                break;
            case R.id.ll_data:
                // 点击 dialog 空白处 时
                break;
        }
    }



    @Override
    protected int getLayouId() {
        return R.layout.layout_discover_download_dialog;
    }

}
