package com.belritra.sixbuses.pop;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.belritra.sixbuses.R;

/**
 * First-visit guide above the browser's download button, saying that it downloads the media of
 * the open page. It stays until tapped.
 */
public class CustomDownloadTip extends CustomPopTip2 {

    public CustomDownloadTip(Context context, View anchor) {
        super(context, anchor);
        setBubbleBgColor(context.getResources().getColor(R.color.color_ffdf25));
        setTipColor(context.getResources().getColor(android.R.color.black));
        setTip(context.getResources().getString(R.string.pop_download_tip));
    }

    @Override
    public CustomDownloadTip setListener(PopupWindow.OnDismissListener listener) {
        super.setListener(listener);
        return this;
    }

    public void show() {
        showCustomPopTipWithoutTimer(0);
    }
}
