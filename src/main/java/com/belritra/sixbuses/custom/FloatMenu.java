/*
 * Creates one circular TextView button when first shown and attaches it to the activity's content
 * frame at the bottom end. The same view is reused: show adds it only while it is detached, and
 * dismiss removes it only while it is attached, so either may be called repeatedly. Taps go to
 * whatever listener is set at the moment of the tap.
 */
package com.belritra.sixbuses.custom;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belritra.sixbuses.R;

/**
 * Round "batch" button floating over the bottom right of an activity. Tapping it tells the
 * listener.
 */
public class FloatMenu {

    private final Activity activity;
    /**
     * Null until the first show; it is then kept, so its id and click handler survive dismiss and
     * show cycles.
     */
    private TextView ball;
    private OnClickBallListener onClickBallListener;

    public FloatMenu(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (ball == null) {
            ball = new TextView(activity);
            ball.setId(R.id.float_menu_ball);
            ball.setText(R.string.float_menu_batch);
            ball.setTextColor(Color.WHITE);
            ball.setGravity(Gravity.CENTER);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(activity.getResources().getColor(R.color.colorPrimary));
            ball.setBackground(circle);
            ball.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read on each tap, so a listener set after show still works;
                    // with none set, taps do nothing.
                    if (onClickBallListener != null) {
                        onClickBallListener.onClickBall();
                    }
                }
            });
        }
        // Adding a view that already has a parent throws IllegalStateException, so a second show
        // in a row does nothing.
        if (ball.getParent() == null) {
            float density = activity.getResources().getDisplayMetrics().density;
            // At density 2 this gives a 112px circle, 32px from the end edge and 192px above the
            // bottom.
            int size = (int) (56 * density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.BOTTOM);
            lp.setMargins(0, 0, (int) (16 * density), (int) (96 * density));
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ball, lp);
        }
    }

    public void dismiss() {
        // Only detaches the view; it stays in ball for the next show.
        if (ball != null && ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
    }

    public void setOnClickBallListener(OnClickBallListener onClickBallListener) {
        this.onClickBallListener = onClickBallListener;
    }

    public interface OnClickBallListener {
        void onClickBall();
    }
}
