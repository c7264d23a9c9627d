/*
 * Builds a drop-down menu from PopMenuItems that are collected with chainable setters. The rows
 * are made from those items only when show runs. Each row gets the item's icon and title, and the
 * text colour if one was set. A tap closes the menu, then reports the row index and item to the
 * listener. setPopUpBackground works on the row container that configPop looks up.
 */
package com.belritra.sixbuses.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.pop.bean.PopMenuItem;
import com.belritra.sixbuses.pop.menu.base.BasePoppuWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu under its anchor, one row per added item. Picking a row closes the menu and
 * reports the row's index and item.
 */
public class CustomPopMenu extends BasePoppuWindow {

    private LinearLayout mLlItems;
    /**
     * Items are kept after show, so showing again rebuilds the same rows. An item added after show
     * appears only at the next show.
     */
    private List<PopMenuItem> mItems = new ArrayList<>();
    /**
     * Null means each row keeps the colour from item_pop_menu. The value is boxed so that "unset"
     * differs from every colour value, including 0.
     */
    private Integer mTextColor;

    public CustomPopMenu(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    protected int getLayout() {
        return R.layout.pop_menu;
    }

    @Override
    protected void configPop(View contentView) {
        super.configPop(contentView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        mLlItems = contentView.findViewById(R.id.ll_pop_menu);
    }

    public CustomPopMenu addItem(PopMenuItem item) {
        mItems.add(item);
        return this;
    }

    public CustomPopMenu setPopUpBackground(int resId) {
        mLlItems.setBackgroundResource(resId);
        return this;
    }

    /**
     * Width in pixels.
     */
    public CustomPopMenu setPopUpWidth(int width) {
        setWidth(width);
        return this;
    }

    public CustomPopMenu setPopUpTextColor(int color) {
        mTextColor = color;
        return this;
    }

    public CustomPopMenu setListener(PopItemListener listener) {
        this.mListener = listener;
        return this;
    }

    public void show() {
        // Old rows are cleared first, so repeated shows do not duplicate them.
        mLlItems.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mItems.size(); i++) {
            // Copied into finals for the click listener. position is the index in the order items
            // were added, so the third added item reports 2.
            final int position = i;
            final PopMenuItem item = mItems.get(i);
            View row = inflater.inflate(R.layout.item_pop_menu, mLlItems, false);
            ((ImageView) row.findViewById(R.id.iv_pop_icon)).setImageResource(item.getIcon());
            TextView title = row.findViewById(R.id.tv_pop_title);
            title.setText(item.getTitle());
            if (mTextColor != null) {
                title.setTextColor(mTextColor);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closed before the callback, so a listener that opens another popup or screen
                    // does so with this menu already dismissed.
                    dismiss();
                    if (mListener != null) {
                        mListener.onPopItemSelect(position, item);
                    }
                }
            });
            mLlItems.addView(row);
        }
        showAsDropDown(getParentView());
    }
}
