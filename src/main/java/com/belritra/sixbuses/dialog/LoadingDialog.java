package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belritra.sixbuses.R;
import com.kcode.lib.base.dialog.BaseDialog;

/**
 * A spinner over the screen while something loads; the owner dismisses it.
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Activity context, boolean cancelable) {
        super(context, R.style.WaitDialogStyle);
        setCancelable(cancelable);
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        setContentView(view);
    }

    /**
     * cancelOnTouchOutside: whether a tap outside the spinner closes it.
     */
    public void showDialog(boolean cancelOnTouchOutside) {
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        show();
    }
}
