package com.belritra.sixbuses.custom.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text carrying a flag that marks the next text change as set from code (read by
 * CustomTextWatcher).
 */
public class CustomEditText extends AppCompatEditText {

    private boolean setText;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void isSetText(boolean setText) {
        this.setText = setText;
    }

    public boolean isSetText() {
        return setText;
    }

    public String getContent() {
        return getText() == null ? "" : getText().toString();
    }
}
