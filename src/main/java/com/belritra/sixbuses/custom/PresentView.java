/*
 * Image view for the gift icon with no behaviour beyond AppCompatImageView; both constructors only
 * pass through to the parent.
 */
package com.belritra.sixbuses.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Gift icon of the title bars.
 */
public class PresentView extends AppCompatImageView {

    public PresentView(Context context) {
        super(context);
    }

    public PresentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
