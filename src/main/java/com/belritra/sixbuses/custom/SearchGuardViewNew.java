/*
 * Builds a full overlay in code: a translucent background that swallows taps, an empty top strip
 * of fixed height, and below it a centred tip with a button. Tapping the button calls the
 * listener's onGotIt. showGuard only makes the overlay visible, and nothing here hides it again.
 */
package com.belritra.sixbuses.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritra.sixbuses.R;

/**
 * Dimmed guide over the search results explaining how to download; "Got it" tells the listener.
 */
public class SearchGuardViewNew extends RelativeLayout {

    private final RelativeLayout title;
    /**
     * Set after construction; until then the button does nothing.
     */
    private SearchGuardView.onSearchGuardListener listener;

    public SearchGuardViewNew(Context context) {
        this(context, null);
    }

    public SearchGuardViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xB3000000);
        // Swallows taps so the list below is not used while the guide shows.
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        title = new RelativeLayout(context);
        // The generated id is needed by the BELOW rule at the end of the constructor, which places
        // the content under this strip.
        title.setId(View.generateViewId());
        // 56 dp tall; at density 3 that is 168 px.
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (56 * density)));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // 24 dp. It is used for the content padding, the button's horizontal padding and the gap
        // above the button, and a third of it for the button's vertical padding.
        int pad = (int) (24 * density);
        content.setPadding(pad, pad, pad, pad);
        TextView tip = new TextView(context);
        tip.setText(R.string.search_guard_tip);
        tip.setTextColor(Color.WHITE);
        tip.setGravity(Gravity.CENTER);
        content.addView(tip);
        TextView gotIt = new TextView(context);
        gotIt.setText(R.string.search_guard_got_it);
        gotIt.setTextColor(Color.BLACK);
        gotIt.setBackgroundColor(getResources().getColor(R.color.color_ffdf25));
        gotIt.setPadding(pad, pad / 3, pad, pad / 3);
        gotIt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGotIt();
                }
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = pad;
        content.addView(gotIt, buttonParams);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The content starts below the strip rather than at the top of the overlay.
        contentParams.addRule(BELOW, title.getId());
        addView(content, contentParams);
    }

    /**
     * Top strip of the guide, padded under the status bar by the screen.
     */
    public RelativeLayout getTitle() {
        return title;
    }

    public void setListener(SearchGuardView.onSearchGuardListener listener) {
        this.listener = listener;
    }

    public void showGuard() {
        setVisibility(VISIBLE);
    }
}
