/*
 * Draws a speech-bubble shape behind its children in the color_ffdf25 color. The constructor
 * scales the leg and corner sizes by screen density and pads the top so children clear the leg.
 * onDraw rebuilds one path each frame from a rounded box plus a triangle, placing the triangle by
 * the current leg orientation.
 */
package com.belritra.sixbuses.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belritra.sixbuses.R;

/**
 * Speech-bubble background: a rounded box with a small leg on its top edge.
 */
public class BubbleRelativeLayout extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float legSize;
    private final float radius;
    private BubbleLegOrientation legOrientation = BubbleLegOrientation.TOP_LEFT;

    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        legSize = 8 * density;
        radius = 6 * density;
        int pad = (int) (10 * density);
        // The triangle fills the band from y 0 to legSize, so the top padding adds legSize to keep
        // content inside the box.
        setPadding(pad, pad + (int) legSize, pad, pad);
        paint.setColor(getResources().getColor(R.color.color_ffdf25));
        // A ViewGroup skips onDraw by default; without this the bubble would never be painted.
        setWillNotDraw(false);
    }

    public void setLegOrientation(BubbleLegOrientation legOrientation) {
        this.legOrientation = legOrientation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        // The leg's tip sits three leg sizes in from the chosen edge: at density 2, legSize is 16,
        // so the tip is at x 48 (or width minus 48) and the base spans 32 to 64.
        float legX = legOrientation == BubbleLegOrientation.TOP_RIGHT ? width - 3 * legSize : 3 * legSize;
        path.reset();
        // The box starts at y legSize, so the triangle's tip at y 0 sticks out above it.
        path.addRoundRect(new RectF(0, legSize, width, getHeight()), radius, radius, Path.Direction.CW);
        path.moveTo(legX - legSize, legSize);
        path.lineTo(legX, 0);
        path.lineTo(legX + legSize, legSize);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    /**
     * Where the leg sits on the top edge.
     */
    public enum BubbleLegOrientation {
        TOP_LEFT, TOP_RIGHT
    }
}
