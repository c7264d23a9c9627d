/*
 * Radio button adding nothing to AppCompatRadioButton; both constructors pass straight to the
 * parent, the second allowing inflation from XML.
 */
package com.belritra.sixbuses.custom.radio;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Radio button of the search filter popup.
 */
public class CustomRadioButton extends AppCompatRadioButton {

    public CustomRadioButton(Context context) {
        super(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
