/*
 * ConfirmDialog with its own layout; the title is left-aligned after the base showDialog has set
 * the texts and shown the dialog.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.view.Gravity;

import com.belritra.sixbuses.R;

public class ConfirmDeleteDialog extends ConfirmDialog{
    public ConfirmDeleteDialog(Activity context) {
        super(context);
    }

    @Override
    public void showDialog(String title, String cancel, String submit) {
        super.showDialog(title, cancel, submit);
        mTvTitle.setGravity(Gravity.LEFT);
    }

    @Override
    protected int getLayouId() {
        return R.layout.layout_confirm_delete;
    }



}
