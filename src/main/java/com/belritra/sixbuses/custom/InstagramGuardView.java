package com.belritra.sixbuses.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.belritra.sixbuses.R;

/**
 * How to download from Instagram, shown before the page loads.
 */
public class InstagramGuardView extends SourceGuardView {

    public InstagramGuardView(Context context) {
        this(context, null);
    }

    public InstagramGuardView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.instagram_guard_tip);
    }
}
