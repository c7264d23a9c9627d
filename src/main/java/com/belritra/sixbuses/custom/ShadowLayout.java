/*
 * Draws one blurred rounded rectangle, inset by the blur radius, in onDraw. Children are drawn
 * after onDraw, so the shadow sits over the background and under the content.
 */
package com.belritra.sixbuses.custom;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that draws a soft shadow of the given colour behind its content.
 */
public class ShadowLayout extends FrameLayout {

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 6 dp in pixels, used as the blur radius, as the inset of the rectangle and as its corner
     * radius.
     */
    private final float shadowRadius;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowRadius = 6 * getResources().getDisplayMetrics().density;
        shadowPaint.setColor(0x59000000);
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
        // The blur needs a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // A ViewGroup skips onDraw unless this is cleared.
        setWillNotDraw(false);
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A larger inset on top and a smaller one at the bottom moves the shadow down. At a radius
        // of 12 px the rectangle runs from (12, 18) to (width - 12, height - 6).
        canvas.drawRoundRect(shadowRadius, shadowRadius * 1.5f, getWidth() - shadowRadius,
                getHeight() - shadowRadius / 2, shadowRadius, shadowRadius, shadowPaint);
    }
}
