/*
 * Wraps a ViewPager so that paging by touch is off by default. Both touch hooks return false until
 * setScrollable(true), while page changes made from code still go through the parent class.
 */
package com.belritra.sixbuses.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that ignores swipes until setScrollable(true); setCurrentItem always works.
 */
public class NonScrollViewPager extends ViewPager {

    private boolean scrollable = false;

    public NonScrollViewPager(Context context) {
        super(context);
    }

    public NonScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When not scrollable, the parent never sees the event, so no drag starts and the touch
        // goes on to the children.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
