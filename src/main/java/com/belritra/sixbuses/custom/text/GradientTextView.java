/*
 * A CustomTextView that paints its own background as a GradientDrawable. The drawable can hold a
 * solid colour or a two-colour gradient, a gradient type and orientation, a corner radius and an
 * optional stroke. The settings are read in attrsLoad, which runs during the super constructor.
 * onDraw builds a new drawable from the current fields on every pass and sets it as the
 * background.
 */
package com.belritra.sixbuses.custom.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belritra.sixbuses.R;

public class GradientTextView extends CustomTextView {

    /**
     * The order maps the orientation attribute's integer to an orientation: 0 is TOP_BOTTOM, 2 is
     * RIGHT_LEFT, 6 is LEFT_RIGHT. A value above 7 throws ArrayIndexOutOfBoundsException.
     */
    private static final GradientDrawable.Orientation[] orientationArray = {GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.TR_BL, GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.BR_TL, GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.BL_TR, GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.TL_BR};
    /**
     * Attribute value 0 selects linear, 1 radial and 2 sweep; any other value is out of range.
     */
    private static final int[] gradientTypeArray = {GradientDrawable.LINEAR_GRADIENT, GradientDrawable.RADIAL_GRADIENT, GradientDrawable.SWEEP_GRADIENT};
    /**
     * Fill colour, type and orientation are applied only when this is true.
     */
    private boolean needColor;
    private int gradientColor;
    private float cornerRadius;
    /**
     * -1 marks an endpoint as unset; both endpoints must be set for a two-colour gradient.
     */
    private int gradientStart;
    private int gradientEnd;
    private int gradientType;
    private GradientDrawable.Orientation gradientOrientation;
    private boolean needStroke;
    private int stroke;
    private int strokeColor;

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Nothing more to do, because attrsLoad has already filled every field through the super
        // constructor.
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void attrsLoad(TypedArray typedArray) {
        super.attrsLoad(typedArray);
        // Falls back to the app's primary colour when the attribute is missing.
        gradientColor = typedArray.getColor(R.styleable.CustomTextView_ctv_gradientColor, getResources().getColor(R.color.colorPrimary));
        gradientStart = typedArray.getColor(R.styleable.CustomTextView_ctv_gradientStart, -1);
        gradientEnd = typedArray.getColor(R.styleable.CustomTextView_ctv_gradientEnd, -1);

        // The integer indexes gradientTypeArray directly, with linear as the default.
        int typeIndex = typedArray.getInt(R.styleable.CustomTextView_ctv_gradientType, 0);
        gradientType = gradientTypeArray[typeIndex];
        int orientationIndex = typedArray.getInt(R.styleable.CustomTextView_ctv_gradientOrientation, 0);
        gradientOrientation = orientationArray[orientationIndex];
        cornerRadius = typedArray.getDimension(R.styleable.CustomTextView_ctv_cornerRadius, 0);
        needColor = typedArray.getBoolean(R.styleable.CustomTextView_ctv_gradient, false);
        needStroke = typedArray.getBoolean(R.styleable.CustomTextView_ctv_needStroke, false);
        // Unlike cornerRadius, the stroke width is truncated to whole pixels.
        stroke = typedArray.getDimensionPixelOffset(R.styleable.CustomTextView_ctv_gradientStroke, 0);
        strokeColor = typedArray.getColor(R.styleable.CustomTextView_ctv_strokeColor, getResources().getColor(R.color.colorPrimary));
    }

    /**
     * No invalidate here, so the new value shows only on the next redraw.
     */
    public void setGradientStart(int gradientStart) {
        this.gradientStart = gradientStart;
    }

    public void setGradientEnd(int gradientEnd) {
        this.gradientEnd = gradientEnd;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (needColor) {
            // With start red and end blue, the drawable gets colours {red, blue}. If either
            // endpoint is -1, only the solid gradientColor is used.
            if (gradientStart != -1 && gradientEnd != -1) {
                gradientDrawable.setColors(new int[]{gradientStart, gradientEnd});
            } else {
                gradientDrawable.setColor(gradientColor);
            }
            gradientDrawable.setGradientType(gradientType);
            gradientDrawable.setOrientation(gradientOrientation);
        }
        if (needStroke) {
            gradientDrawable.setStroke(stroke, strokeColor);
        }
        // Corners are rounded even when there is no fill and no stroke.
        gradientDrawable.setCornerRadius(cornerRadius);
        setBackground(gradientDrawable);
    }

    public void setGradientColor(int gradientColor) {
        this.gradientColor = gradientColor;
        invalidate();
    }

    /**
     * Like the gradient endpoint setters, this waits for the next redraw.
     */
    public void setStroke(int stroke) {
        this.stroke = stroke;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

}
