package com.belritra.sixbuses.pop;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.belritra.sixbuses.R;

/**
 * Guide above the browser's download button on the YouTube home page: signing in to YouTube
 * gives more downloadable videos. It stays until tapped.
 */
public class CustomMoreTip extends CustomPopTip2 {

    public CustomMoreTip(Context context, View anchor) {
        super(context, anchor);
        setBubbleBgColor(context.getResources().getColor(R.color.color_ffdf25));
        setTipColor(context.getResources().getColor(android.R.color.black));
        setTip(context.getResources().getString(R.string.pop_more_tip));
    }

    @Override
    public CustomMoreTip setListener(PopupWindow.OnDismissListener listener) {
        super.setListener(listener);
        return this;
    }

    public void show() {
        showCustomPopTipWithoutTimer(0);
    }
}
