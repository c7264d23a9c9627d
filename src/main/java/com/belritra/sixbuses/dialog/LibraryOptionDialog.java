/*
 * Turns a tap on one of three option rows into a numeric code for the shared onSubmitListener,
 * closing the sheet first. init_view gives every tappable area of the layout the same onClick,
 * which maps the tapped view's id to a code. A tap on the outer rl_parent closes the sheet without
 * a report. A tap on the ll_data panel is swallowed, so it never reaches rl_parent.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.view.View;

import com.belritra.sixbuses.R;
import com.kcode.lib.base.dialog.BaseDialog;

/**
 * The library's options sheet. A picked option closes the sheet and is reported as
 * onSubmit(code): OPTION_LOCATION, OPTION_QUALITY or OPTION_TASK.
 */
public class LibraryOptionDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These values, not the row view ids, reach onSubmit, so a listener compares its argument with
     * these constants.
     */
    public static final int OPTION_LOCATION = 5;
    public static final int OPTION_QUALITY = 6;
    public static final int OPTION_TASK = 7;

    public LibraryOptionDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
    }

    @Override
    protected int getLayouId() {
        return R.layout.dialog_library_option;
    }

    @Override
    protected void init_view(View view) {
        setCanceledOnTouchOutside(true);
        view.findViewById(R.id.rl_parent).setOnClickListener(this);
        // A listener on ll_data makes the panel consume its own taps; without it, a tap between
        // rows would reach rl_parent and close the sheet.
        view.findViewById(R.id.ll_data).setOnClickListener(this);
        view.findViewById(R.id.tv_option_location).setOnClickListener(this);
        view.findViewById(R.id.tv_option_quality).setOnClickListener(this);
        view.findViewById(R.id.tv_option_task).setOnClickListener(this);
    }

    public void showDialog() {
        show();
    }

    @Override
    public void onClick(View v) {
        int option;
        switch (v.getId()) {
            case R.id.tv_option_location:
                option = OPTION_LOCATION;
                break;
            case R.id.tv_option_quality:
                option = OPTION_QUALITY;
                break;
            case R.id.tv_option_task:
                option = OPTION_TASK;
                break;
            case R.id.rl_parent:
                dismiss();
                return;
            default:
                // Taps on the sheet itself stay inside it.
                return;
        }
        // The sheet is already dismissed when the listener runs.
        dismiss();
        if (onSubmitListener != null) {
            onSubmitListener.onSubmit(option);
        }
    }
}
