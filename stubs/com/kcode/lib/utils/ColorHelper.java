/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * reads colours from theme attributes.
 */
package com.kcode.lib.utils;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public class ColorHelper {

    private static final ColorHelper INSTANCE = new ColorHelper();

    public static ColorHelper getColorHelper() {
        return INSTANCE;
    }

    /** The colour a theme attribute (e.g. R.attr.colorPrimary) resolves to in the context's theme. */
    public int getColorFromAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // e.g. a colour state list
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }
}
