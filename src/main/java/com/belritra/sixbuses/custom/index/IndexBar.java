/*
 * Draws a list of index strings in equal vertical slots and maps each touch to the slot under the
 * finger. The chosen letter and the touching flag are shared state: IndexLayout reads them through
 * getLetter and isTouching to draw its circle. setLetterStr changes the letter silently, while
 * onTouchEvent changes it and calls the listener.
 */
package com.belritra.sixbuses.custom.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical strip of index letters. Touching or sliding over it selects the letter under the
 * finger and reports each newly touched letter.
 */
public class IndexBar extends View {

    private final List<String> indexs = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String letter;
    private boolean touching;
    private int normalColor = Color.GRAY;
    private int selectColor = Color.BLACK;
    private IndexChangeListener indexChangeListener;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexsList(List<String> list) {
        indexs.clear();
        indexs.addAll(list);
        invalidate();
    }

    public void setIndexTextSize(int px) {
        paint.setTextSize(px);
        invalidate();
    }

    /**
     * Marks a letter as the current one without reporting it.
     */
    public void setLetterStr(String letter) {
        this.letter = letter;
        invalidate();
    }

    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    void setTextColor(int normalColor, int selectColor) {
        this.normalColor = normalColor;
        this.selectColor = selectColor;
        invalidate();
    }

    boolean isTouching() {
        return touching;
    }

    String getLetter() {
        return letter;
    }

    private float itemHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexs.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexs.isEmpty()) {
            return;
        }
        float itemHeight = itemHeight();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float x = getWidth() / 2f;
        for (int i = 0; i < indexs.size(); i++) {
            String index = indexs.get(i);
            paint.setColor(index.equalsIgnoreCase(letter) ? selectColor : normalColor);
            // Centres each string in its slot. For example, 260 px high with no padding and 26
            // strings gives 10 px slots, so index 2 is centred at 25 px; subtracting half of
            // ascent plus descent puts the glyphs' middle on that line.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2 - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(index, x, y, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexs.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Maps touch y to a slot. With 10 px slots, y = -5 gives 0 and y = 300 gives 30,
                // which the next line clamps to 25, the last of 26 slots, so sliding past either
                // end holds the first or last letter.
                int position = (int) ((event.getY() - getPaddingTop()) / itemHeight());
                position = Math.max(0, Math.min(indexs.size() - 1, position));
                String touched = indexs.get(position);
                // A down always reports, even for the same letter; a move reports only when the
                // letter differs, so sliding within one slot calls the listener once.
                boolean changed = event.getActionMasked() == MotionEvent.ACTION_DOWN || !touched.equals(letter);
                touching = true;
                letter = touched;
                if (changed && indexChangeListener != null) {
                    indexChangeListener.indexChanged(touched);
                }
                break;
            default:
                // Up, cancel and any other action end the touch, which hides IndexLayout's circle.
                touching = false;
                break;
        }
        invalidate();
        // The parent is redrawn too because IndexLayout paints the circle in its own dispatchDraw.
        if (getParent() instanceof View) {
            ((View) getParent()).invalidate();
        }
        // Consuming the down event keeps the following move and up events coming to this view.
        return true;
    }

    public interface IndexChangeListener {
        void indexChanged(String index);
    }
}
