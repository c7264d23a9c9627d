/*
 * Builds a guide hint entirely in code as a vertical stack: a FrameLayout holding a ring view,
 * above a BubbleRelativeLayout that wraps a black tip text. startAnimation animates only the ring,
 * and hideFr takes the ring's frame out of the layout. setBubbleOrientation moves the bubble's leg
 * and aligns both children to that same side.
 */
package com.belritra.sixbuses.custom;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritra.sixbuses.R;
import com.kcode.lib.utils.PixelUtils;

/**
 * Guide hint: a pulsing ring over a bubble with a tip text.
 */
public class CustomSpreadView extends LinearLayout {

    private final FrameLayout fr;
    private final View ring;
    private final BubbleRelativeLayout bubble;
    private final TextView tip;

    public CustomSpreadView(Context context) {
        this(context, null);
    }

    public CustomSpreadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The ring's width and height are both this size, so the oval drawable comes out as a
        // circle with a 3dp outline.
        int size = PixelUtils.dp2px(context, 36);
        fr = new FrameLayout(context);
        ring = new View(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setStroke(PixelUtils.dp2px(context, 3), getResources().getColor(R.color.color_ffdf25));
        ring.setBackground(circle);
        fr.addView(ring, new FrameLayout.LayoutParams(size, size));
        // The ring sits inside its own frame so hideFr can remove it as one unit.
        addView(fr, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bubble = new BubbleRelativeLayout(context);
        tip = new TextView(context);
        tip.setTextColor(Color.BLACK);
        bubble.addView(tip);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTip(String text) {
        tip.setText(text);
    }

    /**
     * Lets the ring pulse three times.
     */
    public void startAnimation() {
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(ring,
                PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0.3f, 1f));
        // Two repeats give three runs of 800 ms, 2400 ms in all; each run scales from 0.8 up to
        // 1.2 and back to 1 while alpha dips to 0.3.
        pulse.setDuration(800);
        pulse.setRepeatCount(2);
        pulse.start();
    }

    /**
     * Hides the ring; only the bubble stays.
     */
    public void hideFr() {
        // GONE, unlike INVISIBLE, also frees the ring's space, so the bubble moves up.
        fr.setVisibility(GONE);
    }

    public void setBubbleOrientation(BubbleRelativeLayout.BubbleLegOrientation orientation) {
        bubble.setLegOrientation(orientation);
        // END pushes the ring and the bubble to the right edge, matching a right-side leg; START
        // keeps both on the left.
        setGravity(orientation == BubbleRelativeLayout.BubbleLegOrientation.TOP_RIGHT ? Gravity.END : Gravity.START);
    }
}
