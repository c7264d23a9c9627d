package com.belritra.sixbuses.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.belritra.sixbuses.R;

/**
 * How to download from TikTok, shown before the page loads.
 */
public class TiktokGuardView extends SourceGuardView {

    public TiktokGuardView(Context context) {
        this(context, null);
    }

    public TiktokGuardView(Context context, AttributeSet attrs) {
        super(context, attrs, R.string.tiktok_guard_tip);
    }
}
