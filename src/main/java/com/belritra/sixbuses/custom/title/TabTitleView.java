/*
 * A CustomTitleView whose getTitleLayout override returns layout_tab_title. Its constructor hides
 * the inherited text title and shows the SlidingTabLayout with id tab, so that layout must contain
 * it. getTab hands the tab view out to callers.
 */
package com.belritra.sixbuses.custom.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belritra.sixbuses.R;
import com.flyco.tablayout.SlidingTabLayout;

public class TabTitleView extends CustomTitleView {

    private SlidingTabLayout mTab;

    public TabTitleView(Context context) {
        this(context,null);
    }

    public TabTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTab = findViewById(R.id.tab);
        tv_title.setVisibility(View.GONE);
        mTab.setVisibility(View.VISIBLE);
    }

    public SlidingTabLayout getTab() {
        return mTab;
    }

    @Override
    protected int getTitleLayout() {
        return R.layout.layout_tab_title;
    }
}
