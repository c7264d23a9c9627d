package com.belritra.sixbuses.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.pop.menu.base.BasePoppuWindow;
import com.kcode.lib.utils.PixelUtils;

/**
 * A one-line bubble tip pointing at its anchor. A tap on the bubble goes to the item listener
 * (or, without one, closes the bubble); a tap outside closes it. The timed forms close it
 * after SHOW_TIME.
 */
public class CustomPopTip extends BasePoppuWindow {

    private static final long SHOW_TIME = 3000;

    private TextView mTvTip;
    private View mLegTop;
    private View mLegBottom;

    public CustomPopTip(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    protected int getLayout() {
        return R.layout.pop_tip;
    }

    @Override
    protected void configPop(View contentView) {
        super.configPop(contentView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTvTip = contentView.findViewById(R.id.tv_pop_tip);
        mLegTop = contentView.findViewById(R.id.v_leg_top);
        mLegBottom = contentView.findViewById(R.id.v_leg_bottom);
        mTvTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPopItemSelect(0, mTvTip.getText().toString());
                } else {
                    dismiss();
                }
            }
        });
    }

    public CustomPopTip setBubbleBgColor(int color) {
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(color);
        bubble.setCornerRadius(PixelUtils.dp2px(getContext(), 6));
        mTvTip.setBackground(bubble);
        mLegTop.setBackgroundColor(color);
        mLegBottom.setBackgroundColor(color);
        return this;
    }

    public CustomPopTip setTip(String tip) {
        mTvTip.setText(tip);
        return this;
    }

    public CustomPopTip setTipColor(int color) {
        mTvTip.setTextColor(color);
        return this;
    }

    public CustomPopTip setListener(PopupWindow.OnDismissListener listener) {
        setOnDismissListener(listener);
        return this;
    }

    public CustomPopTip setListener(PopItemListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Under the anchor, closed after SHOW_TIME.
     */
    public void showCustomPopTip() {
        showAt(false, 0);
        dismissLater();
    }

    /**
     * Above the anchor, closed after SHOW_TIME.
     */
    public void showCustomPopTip2() {
        showAt(true, 0);
        dismissLater();
    }

    /**
     * Stays until tapped; offset (pixels) is the gap to the anchor.
     */
    public void showCustomPopTipWithoutTimer(float offset) {
        showAt(above(), (int) offset);
    }

    /**
     * Where the untimed form shows the bubble: false under the anchor, true above it.
     */
    protected boolean above() {
        return false;
    }

    private void showAt(boolean above, int offset) {
        View anchor = getParentView();
        mLegTop.setVisibility(above ? View.GONE : View.VISIBLE);
        mLegBottom.setVisibility(above ? View.VISIBLE : View.GONE);
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centred on the anchor horizontally.
        int x = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        int y = above ? -(anchor.getHeight() + content.getMeasuredHeight() + offset) : offset;
        showAsDropDown(anchor, x, y);
    }

    private void dismissLater() {
        getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, SHOW_TIME);
    }
}
