/*
 * Shows one image at a time from an array of drawable ids, with a page counter at the bottom and a
 * skip text at the top end. current holds the shown index. A tap anywhere on the view advances it,
 * and a tap on the last page or on skip calls the listener's onLastSplash. setRes swaps the array
 * and restarts from the first page.
 */
package com.belritra.sixbuses.custom.slpash;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritra.sixbuses.R;

/**
 * Full-screen guide pages. A tap shows the next page; a tap on the last page tells the listener.
 * Outside the first-use walkthrough a "Skip" button ends the guide at any page.
 */
public class SplashView extends FrameLayout implements View.OnClickListener {

    private final ImageView page;
    private final TextView indicator;
    private final TextView skip;
    /**
     * These default pages are shown until setRes supplies others.
     */
    private int[] res = {R.drawable.guard_download_1, R.drawable.guard_download_2,
            R.drawable.guard_download_3, R.drawable.guard_download_4};
    private int current;
    private SplashListener listener;

    public SplashView(Context context) {
        this(context, null);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        indicator.setPadding(pad, pad, pad, pad);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        skip = new TextView(context);
        skip.setText(R.string.splash_skip);
        skip.setTextColor(Color.WHITE);
        skip.setPadding(pad, pad * 2, pad, pad);
        skip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLastSplash();
                }
            }
        });
        addView(skip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        setBackgroundColor(Color.BLACK);
        // The whole view is the tap target for paging; skip keeps its own listener.
        setOnClickListener(this);
        showPage(0);
    }

    /**
     * New pages, shown from the first.
     */
    public void setRes(int[] res, boolean first) {
        this.res = res;
        // Passing first hides skip, so the guide can then end only by tapping through to the last
        // page.
        setFirst(first);
        showPage(0);
    }

    public void setFirst(boolean first) {
        skip.setVisibility(first ? GONE : VISIBLE);
    }

    public void setListener(SplashListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With 4 pages, taps on indexes 0 to 2 move on; a tap on index 3 calls the listener and
        // the page stays where it is.
        if (current < res.length - 1) {
            showPage(current + 1);
        } else if (listener != null) {
            listener.onLastSplash();
        }
    }

    private void showPage(int index) {
        current = index;
        // Guards against an empty array; the counter is still updated.
        if (res.length > 0) {
            page.setImageResource(res[index]);
        }
        // The counter is one-based, so index 1 of 4 shows 2/4.
        indicator.setText((index + 1) + "/" + res.length);
    }

    public interface SplashListener {
        void onLastSplash();
    }
}
