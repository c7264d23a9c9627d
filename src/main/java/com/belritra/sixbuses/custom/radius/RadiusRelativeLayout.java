/*
 * Clips a RelativeLayout to 10 dp rounded corners and switches its background between a diagonal
 * gradient and the background it was inflated with. Both setters store their value and call
 * applyBackground, which picks the gradient only when it is wanted and colours exist.
 */
package com.belritra.sixbuses.custom.radius;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

/**
 * RelativeLayout clipped to rounded corners. Gradient colours, when set and wanted, replace the
 * background from the layout; setNeedGradient(false) brings that background back.
 */
public class RadiusRelativeLayout extends RelativeLayout {

    private final float radius;
    private final Drawable layoutBackground;
    private boolean needGradient = true;
    private int[] gradientColor;

    public RadiusRelativeLayout(Context context) {
        this(context, null);
    }

    public RadiusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
        // Read after super has applied the XML attributes, so this keeps the inflated background,
        // possibly null, for restoring later.
        layoutBackground = getBackground();
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    public void setNeedGradient(boolean needGradient) {
        this.needGradient = needGradient;
        applyBackground();
    }

    public void setGradientColor(int[] colors) {
        this.gradientColor = colors;
        applyBackground();
    }

    private void applyBackground() {
        if (needGradient && gradientColor != null) {
            // The gradient runs from top-left to bottom-right, and its corner radius matches the
            // clip outline.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, gradientColor);
            drawable.setCornerRadius(radius);
            setBackground(drawable);
        } else {
            // Also reached when the gradient is wanted but no colours have been set yet.
            setBackground(layoutBackground);
        }
    }
}
