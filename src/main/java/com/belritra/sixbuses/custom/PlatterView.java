package com.belritra.sixbuses.custom;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Record cover that turns like a turntable while music plays.
 */
public class PlatterView extends AppCompatImageView {

    private ObjectAnimator rotation;

    public PlatterView(Context context) {
        super(context);
    }

    public PlatterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Prepares one turn every 12 s, repeated; the turn starts with startAnimation.
     */
    public void initAnimation() {
        if (rotation == null) {
            rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            rotation.setDuration(12000);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.setRepeatCount(ValueAnimator.INFINITE);
        }
    }

    /**
     * Starts turning, or goes on from where pauseAnimation stopped.
     */
    public void startAnimation() {
        initAnimation();
        if (rotation.isPaused()) {
            rotation.resume();
        } else if (!rotation.isStarted()) {
            rotation.start();
        }
    }

    public void pauseAnimation() {
        if (rotation != null && rotation.isRunning()) {
            rotation.pause();
        }
    }

    /**
     * Stops turning and puts the cover upright again.
     */
    public void destory() {
        if (rotation != null) {
            rotation.cancel();
            rotation = null;
        }
        setRotation(0f);
    }
}
