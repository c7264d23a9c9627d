/*
 * Base for full-screen source guides. The constructor builds a centred vertical column holding a
 * tip text chosen by the subclass and a start button. The button calls startDownload on the
 * listener once one is set. The subclass only supplies the tip's string resource.
 */
package com.belritra.sixbuses.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.callback.onSourceGuardListener;

/**
 * Guide page shown before a site's download: a tip and a "Start download" button that tells the
 * listener.
 */
abstract class SourceGuardView extends LinearLayout {

    private onSourceGuardListener listener;

    /**
     * Package-private, so only code in this package, such as subclasses, constructs it; tipRes
     * must be a string resource id.
     */
    SourceGuardView(Context context, AttributeSet attrs, int tipRes) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xF2222222);
        // Swallows taps so the page below is not used while the guide shows.
        setClickable(true);
        // 24 dp of padding. At density 2 that is 48 px around the column, 16 px above and below
        // the button text, and a 48 px gap above the button.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        TextView tip = new TextView(context);
        tip.setText(tipRes);
        tip.setTextColor(Color.WHITE);
        tip.setGravity(Gravity.CENTER);
        addView(tip);
        TextView start = new TextView(context);
        start.setText(R.string.source_guard_start);
        start.setTextColor(Color.WHITE);
        start.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        start.setPadding(pad, pad / 3, pad, pad / 3);
        start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setListener are ignored.
                if (listener != null) {
                    listener.startDownload();
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        addView(start, lp);
    }

    public void setListener(onSourceGuardListener listener) {
        this.listener = listener;
    }
}
