/*
 * LinearLayout whose background and children are clipped to a rectangle with 10 dp rounded
 * corners.
 */
package com.belritra.sixbuses.custom.radius;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

/**
 * LinearLayout clipped to rounded corners.
 */
public class RadiusLinearLayout extends LinearLayout {

    public RadiusLinearLayout(Context context) {
        this(context, null);
    }

    public RadiusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float radius = 10 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is read from the view's current size, so the rounding follows any
                // resize.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this the outline would only shape the shadow and would not clip the content.
        setClipToOutline(true);
    }
}
