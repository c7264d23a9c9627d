package com.belritra.sixbuses.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritra.sixbuses.R;

import java.util.List;

/**
 * Horizontally scrolling row of tab titles. A tap makes the tab current and reports its index.
 */
public class SlideTabView extends HorizontalScrollView {

    private final LinearLayout tabs;
    private int currIndex;
    private int noCurrColor = Color.GRAY;
    private onTabSelectListener tabSelectListener;

    public SlideTabView(Context context) {
        this(context, null);
    }

    public SlideTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * One tab per item; an item's text is its toString (a String or a Tab).
     */
    public void initTab(List<?> titles) {
        tabs.removeAllViews();
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(String.valueOf(titles.get(i)));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrIndex(index);
                    if (tabSelectListener != null) {
                        tabSelectListener.onTabSelected(index);
                    }
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        if (currIndex >= titles.size()) {
            currIndex = 0;
        }
        refresh();
    }

    /**
     * Background colour given as a colour resource id.
     */
    public void setBackground(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
    }

    /**
     * Text colour of the tabs that are not current, given as a colour resource id.
     */
    public void setNoCurrColor(int colorRes) {
        noCurrColor = getResources().getColor(colorRes);
        refresh();
    }

    public void setCurrIndex(int index) {
        currIndex = index;
        refresh();
    }

    /**
     * Scrolls so that the tab at index sits in the middle where possible.
     */
    public void scrollToChild(int index) {
        View child = tabs.getChildAt(index);
        if (child != null) {
            smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
        }
    }

    public void setOnTabSelectListener(onTabSelectListener listener) {
        this.tabSelectListener = listener;
    }

    private void refresh() {
        int currColor = getResources().getColor(R.color.colorPrimary);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setTextColor(i == currIndex ? currColor : noCurrColor);
            tab.setSelected(i == currIndex);
        }
    }

    public interface onTabSelectListener {
        void onTabSelected(int index);
    }

    /**
     * A tab title.
     */
    public static class Tab {
        private final String title;

        public Tab(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
