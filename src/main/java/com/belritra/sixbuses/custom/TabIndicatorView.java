/*
 * Inflates its own layout and keeps the icon, title and badge views. The selected, setColor and
 * setTabIcon methods all end in applyColor, which tints the icon and title with the selected or
 * unselected colour according to tabSelected. The badge text is set separately through
 * setTabUnreadCount.
 */
package com.belritra.sixbuses.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritra.sixbuses.R;

/**
 * Bottom tab: icon and title in the selected or unselected colour, and an unread badge.
 */
public class TabIndicatorView extends RelativeLayout {

    private final ImageView icon;
    private final TextView title;
    private final TextView unread;
    private int unselectColor = Color.GRAY;
    private int selectColor = Color.BLACK;
    /**
     * Mirrors the last call to selected; applyColor reads this field rather than isSelected.
     */
    private boolean tabSelected;

    public TabIndicatorView(Context context) {
        this(context, null);
    }

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Adds the layout's views to this view; the three lookups after it need those ids to exist
        // in that layout.
        inflate(context, R.layout.view_tab_indicator, this);
        icon = findViewById(R.id.iv_tab_indicator_icon);
        title = findViewById(R.id.tv_tab_indicator_title);
        unread = findViewById(R.id.tv_tab_indicator_unread);
    }

    public void setTabIcon(int resId) {
        icon.setImageResource(resId);
        applyColor();
    }

    public void setTabTitle(String text) {
        title.setText(text);
    }

    public void setColor(int unselectColor, int selectColor) {
        this.unselectColor = unselectColor;
        this.selectColor = selectColor;
        applyColor();
    }

    public void setIconSize(int px) {
        ViewGroup.LayoutParams lp = icon.getLayoutParams();
        lp.width = px;
        // Needs the icon to have layout params already, which inflating gives it.
        lp.height = px;
        icon.setLayoutParams(lp);
    }

    public void selected(boolean selected) {
        tabSelected = selected;
        // On a ViewGroup this also passes the selected state to the children, so selector
        // resources in the layout react to it.
        setSelected(selected);
        applyColor();
    }

    /**
     * Hidden at 0 or below; above 99 shows "99+".
     */
    public void setTabUnreadCount(int count) {
        if (count <= 0) {
            unread.setVisibility(GONE);
            return;
        }
        // Example: a count of 5 shows "5", and 150 shows "99+".
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
        unread.setVisibility(VISIBLE);
    }

    private void applyColor() {
        int color = tabSelected ? selectColor : unselectColor;
        icon.setColorFilter(color);
        title.setTextColor(color);
    }
}
