package com.belritra.sixbuses.pop;

import android.content.Context;
import android.view.View;

/**
 * The bubble tip of CustomPopTip for anchors at the bottom of the screen: the untimed form shows
 * it above the anchor.
 */
public class CustomPopTip2 extends CustomPopTip {

    public CustomPopTip2(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    protected boolean above() {
        return true;
    }
}
