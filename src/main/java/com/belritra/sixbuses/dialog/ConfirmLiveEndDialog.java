/*
 * Confirm dialog with a remember tick. Its starting state is read from the LIVE_END preference on
 * every show and toggled by taps. The state stays in memory, and callers read isRemember and an
 * optional file id after the dialog closes.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.view.View;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.share.SharedPreferencesUtils;

public class ConfirmLiveEndDialog extends ConfirmDialog implements View.OnClickListener {
    protected CustomTextView mTvRemember;
    /**
     * Stays -1 until setFileId; the dialog only carries it for the caller.
     */
    private int mFileId = -1;
    protected boolean remember;

    public ConfirmLiveEndDialog(Activity context) {
        super(context);
    }

    @Override
    protected void init_view(View view) {
        super.init_view(view);
        mTvRemember = view.findViewById(R.id.tv_remember);
        mTvRemember.setOnClickListener(this);
    }

    public void showDialog(String title) {
        // Sets the title even when it is empty, unlike the base showDialog.
        mTvTitle.setText(title);
        show();
    }

    @Override
    public void show() {
        // The tick icon and remember both come from the stored LIVE_END key.
        remember = SharedPreferencesUtils.getKey(context, "LIVE_END").equals("LIVE_END");
        if (!remember) {
            mTvRemember.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unselect, 0, 0, 0);
        } else {
            mTvRemember.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_selected, 0, 0, 0);
        }
        super.show();
    }


    public void setFileId(int fileId) {
        mFileId = fileId;
    }

    public int getFileId() {
        return mFileId;
    }

    public boolean isRemember() {
        return remember;
    }

    @Override
    public void onClick(View v) {
        // super.onClick handles cancel and submit. A tap on the tick only flips remember and swaps
        // the icon, and nothing here writes it back to preferences.
        super.onClick(v);
        if (v.getId() == R.id.tv_remember) {
            remember = !remember;
            mTvRemember.setCompoundDrawablesWithIntrinsicBounds(remember ? R.drawable.ic_selected : R.drawable.ic_unselect, 0, 0, 0);
        }
    }

    @Override
    protected int getLayouId() {
        return R.layout.layout_confirm_live_dialog;
    }

}
