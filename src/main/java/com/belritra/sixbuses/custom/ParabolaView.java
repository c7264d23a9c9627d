/*
 * Animates a copy of an image along a curve from the centre of this view to the centre of a target
 * view. The image is drawn as a drawable in the ViewGroupOverlay of a container the caller passes
 * in. Both startParabola overloads and startParabola2 choose the image and hand off to fly. fly
 * converts window coordinates into the container's space, runs a linear 0-to-1 ValueAnimator and
 * moves the drawable on each frame. Running animators are kept in flights so that
 * removeAllParabola can cancel them. When a flight ends, its overlay drawable is removed, along
 * with any layer made by createAnimLayout.
 */
package com.belritra.sixbuses.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.belritra.sixbuses.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Small image that flies on a parabola from the centre of this view to a target view (the
 * "added to downloads" effect). The flight is drawn in the overlay of a container; an Activity implementing
 * ParabolaStateListener hears when a flight lands.
 */
public class ParabolaView extends AppCompatImageView {

    /**
     * Flights still running. fly adds each one before starting it, and its end callback removes
     * it, also on cancel.
     */
    private final List<ValueAnimator> flights = new ArrayList<>();

    public ParabolaView(Context context) {
        super(context);
    }

    public ParabolaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A full-window layer on top of the activity for one flight; it is removed when the flight
     * ends.
     */
    public ViewGroup createAnimLayout(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        AnimLayout layout = new AnimLayout(activity);
        // Filling the decor view lets the layer cover the whole window, so a flight can cross
        // toolbars and other views; the result is meant to be passed as the container.
        decor.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void startParabola(Activity activity, ViewGroup container, View target) {
        startParabola(activity, container, target, 600);
    }

    public void startParabola(Activity activity, ViewGroup container, View target, long duration) {
        // Flies a separate instance made from the view's own drawable state, so moving its bounds
        // leaves the shown image alone. With no drawable or no constant state it passes null, and
        // fly then uses the default image.
        Drawable drawable = getDrawable() != null && getDrawable().getConstantState() != null
                ? getDrawable().getConstantState().newDrawable().mutate() : null;
        fly(activity, container, target, duration, drawable);
    }

    /**
     * Same flight with the given image.
     */
    public void startParabola2(Activity activity, ViewGroup container, View target, long duration, int resId) {
        fly(activity, container, target, duration, ContextCompat.getDrawable(getContext(), resId));
    }

    /**
     * Ends every flight at once, without telling the listener.
     */
    public void removeAllParabola() {
        // Iterates a copy because cancel runs onAnimationEnd at once, and that removes the flight
        // from flights; looping over the list itself would change it mid-loop.
        for (ValueAnimator flight : new ArrayList<>(flights)) {
            flight.cancel();
        }
        flights.clear();
    }

    private void fly(final Activity activity, final ViewGroup container, View target, long duration, Drawable image) {
        final Drawable drawable = image != null ? image : ContextCompat.getDrawable(getContext(), R.drawable.parabola);
        // A fixed 24 dp square whatever the image is: at density 2 that is 48 px.
        final int size = (int) (24 * getResources().getDisplayMetrics().density);
        int[] base = new int[2];
        int[] from = new int[2];
        int[] to = new int[2];
        // Positions are read in window coordinates and the container's origin is subtracted,
        // because overlay drawables are placed in the container's own space. Example: container at
        // (0,100), this view at (40,300) sized 48x48, target at (200,1000) sized 96x96, and size
        // 48. That gives a start of (40,200) and an end of (224,924).
        container.getLocationInWindow(base);
        getLocationInWindow(from);
        target.getLocationInWindow(to);
        // From the centre of this view to the centre of the target.
        final int startX = from[0] - base[0] + (getWidth() - size) / 2;
        final int startY = from[1] - base[1] + (getHeight() - size) / 2;
        final int endX = to[0] - base[0] + (target.getWidth() - size) / 2;
        final int endY = to[1] - base[1] + (target.getHeight() - size) / 2;
        container.getOverlay().add(drawable);
        final ValueAnimator flight = ValueAnimator.ofFloat(0f, 1f);
        flight.setDuration(duration);
        flight.setInterpolator(new LinearInterpolator());
        flight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                // x moves evenly, y with t squared: a parabola.
                int x = (int) (startX + (endX - startX) * t);
                int y = (int) (startY + (endY - startY) * t * t);
                // With the example above, at t = 0.5 the image is at x = 40 + 184 * 0.5 = 132 and
                // y = 200 + 724 * 0.25 = 381, only a quarter of the way down.
                drawable.setBounds(x, y, x + size, y + size);
                // The overlay does not redraw by itself, so the container must be invalidated on
                // each frame for the new bounds to show.
                container.invalidate();
            }
        });
        flight.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // cancel is followed by onAnimationEnd, which reads this flag to skip the
                // listener.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                flights.remove(flight);
                container.getOverlay().remove(drawable);
                // Removes the layer only when it is an AnimLayout, so a container the caller
                // supplied stays in place.
                if (container instanceof AnimLayout && container.getParent() instanceof ViewGroup) {
                    ((ViewGroup) container.getParent()).removeView(container);
                }
                if (!cancelled && activity instanceof ParabolaStateListener) {
                    ((ParabolaStateListener) activity).onParabolaEnd();
                }
            }
        });
        flights.add(flight);
        flight.start();
    }

    /**
     * Layer made by createAnimLayout.
     */
    private static class AnimLayout extends FrameLayout {
        AnimLayout(Context context) {
            super(context);
        }
    }

    public interface ParabolaStateListener {
        void onParabolaEnd();
    }
}
