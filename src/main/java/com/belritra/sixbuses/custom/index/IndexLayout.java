/*
 * Frame layout that creates its own IndexBar, sizes it by a height ratio at each measure, and
 * draws a circle over its children holding the bar's letter while the bar is touched. The bar
 * repaints this layout on every touch event it handles, so the circle follows the finger and
 * disappears on release.
 */
package com.belritra.sixbuses.custom.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Holds an IndexBar at its right edge and, while the bar is touched, shows the touched letter in
 * a circle in its middle.
 */
public class IndexLayout extends FrameLayout {

    private final IndexBar indexBar;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float heightRatio = 1f;
    private int circleRadius;

    public IndexLayout(Context context) {
        this(context, null);
    }

    public IndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        circleRadius = (int) (40 * density);
        circlePaint.setColor(0x99000000);
        circleTextPaint.setColor(Color.WHITE);
        circleTextPaint.setTextAlign(Paint.Align.CENTER);
        circleTextPaint.setTextSize(32 * density);
        indexBar = new IndexBar(context);
        // The bar starts 25 dp wide and full height at the end edge, centred vertically, which
        // also centres a shorter bar set by the height ratio.
        addView(indexBar, new LayoutParams((int) (25 * density), LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        setWillNotDraw(false);
    }

    public IndexBar getIndexBar() {
        return indexBar;
    }

    /**
     * Bar height as a share of this layout's height.
     */
    public void setIndexBarHeightRatio(float ratio) {
        heightRatio = ratio;
        requestLayout();
    }

    public void setIndexBarWidth(int px) {
        // Relies on the bar having received its layout params in the constructor's addView.
        indexBar.getLayoutParams().width = px;
        indexBar.requestLayout();
    }

    public void setIndexBarTextColor(int normalColor, int selectColor) {
        indexBar.setTextColor(normalColor, selectColor);
    }

    /**
     * The circle setters do not invalidate; a change shows at the next redraw.
     */
    public void setCircleRadius(int px) {
        circleRadius = px;
    }

    public void setCirCleTextSize(int px) {
        circleTextPaint.setTextSize(px);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
    }

    public void setCircleTextColor(int color) {
        circleTextPaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is set before super.onMeasure so the bar is measured with it. A ratio of 0.6
        // on a 1000 px height gives 600 px; a ratio of 1 or more fills the height.
        indexBar.getLayoutParams().height = heightRatio >= 1f ? LayoutParams.MATCH_PARENT
                : (int) (MeasureSpec.getSize(heightMeasureSpec) * heightRatio);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the circle on top of them, centred in this layout.
        super.dispatchDraw(canvas);
        String letter = indexBar.getLetter();
        if (indexBar.isTouching() && letter != null) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            canvas.drawCircle(cx, cy, circleRadius, circlePaint);
            Paint.FontMetrics metrics = circleTextPaint.getFontMetrics();
            canvas.drawText(letter, cx, cy - (metrics.ascent + metrics.descent) / 2, circleTextPaint);
        }
    }
}
