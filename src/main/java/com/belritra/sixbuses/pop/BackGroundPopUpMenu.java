/*
 * Shows a transparent popup that fills the window of its parent view and hands each tap on it to
 * one listener. That lets a paired popup shown above it close when the user taps beside it.
 */
package com.belritra.sixbuses.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.pop.menu.base.BasePoppuWindow;

/**
 * A dimmed full-window layer shown under a filter popup. A tap on it is reported to the listener,
 * which closes the pair.
 */
public class BackGroundPopUpMenu extends BasePoppuWindow {

    private OnBackGroundClickLisntener mBackGroundListener;

    public BackGroundPopUpMenu(Context context, View parent) {
        super(context, parent);
    }

    @Override
    protected int getLayout() {
        return R.layout.pop_background;
    }

    /**
     * Neither focusable nor outside-touchable, so this layer does not close itself on a tap. The
     * tap reaches the content view's click listener, and closing is left to whoever listens.
     */
    @Override
    protected void configPop(View contentView) {
        super.configPop(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        setFocusable(false);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing and the layer stays open.
                if (mBackGroundListener != null) {
                    mBackGroundListener.onBackGroundClick(v);
                }
            }
        });
    }

    public void setListener(OnBackGroundClickLisntener listener) {
        this.mBackGroundListener = listener;
    }

    /**
     * Covers the whole window; a popup shown afterwards sits above it.
     */
    public void show() {
        // A second show while the layer is open is skipped, so no second layer is stacked.
        if (isShowing()) {
            return;
        }
        // Placed at 0,0 with no gravity, so it covers the window from its top-left corner.
        showAtLocation(getParentView(), Gravity.NO_GRAVITY, 0, 0);
    }

    public interface OnBackGroundClickLisntener {
        void onBackGroundClick(View v);
    }
}
