package com.belritra.sixbuses.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.custom.decoration.RecyclerViewDivider;

/**
 * View helpers shared by lists and pop-ups.
 */
public class UIUtil {

    /**
     * Adds a divider of the given size, side margins, style and colour between the rows of a
     * list laid out in the given orientation.
     */
    public static void setRecyclerViewDivider(RecyclerView recyclerView, float size, float marginLeft, float marginRight,
                                              int style, int colorRes, int orientation) {
        recyclerView.addItemDecoration(new RecyclerViewDivider.Builder(recyclerView.getContext())
                .setOrientation(orientation)
                .setStyle(style)
                .setColorRes(colorRes)
                .setSize(size)
                .setMarginLeft((int) marginLeft)
                .setMarginRight((int) marginRight)
                .build());
    }

    /**
     * Where a pop-up shown with Gravity.TOP | Gravity.END goes so that its right edge lines up
     * with the anchor's: {x offset from the right of the screen, y}. It opens below the anchor,
     * or above it when forced or when it does not fit below.
     */
    public static int[] calculatePopWindowPos(View anchor, View content, boolean above) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int contentHeight = content.getMeasuredHeight();
        int x = Math.max(0, screenWidth - location[0] - anchor.getWidth());
        boolean showAbove = above || location[1] + anchor.getHeight() + contentHeight > screenHeight;
        int y = showAbove ? Math.max(0, location[1] - contentHeight) : location[1] + anchor.getHeight();
        return new int[]{x, y};
    }
}
