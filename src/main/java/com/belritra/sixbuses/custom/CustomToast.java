/*
 * Builds the toast's own view rather than the default one: white text on a rounded dark
 * background, with the icon drawn at the text's start.
 */
package com.belritra.sixbuses.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short toast showing the given icon before the text.
 */
public class CustomToast {

    public static void showToast(Context context, String text, int iconRes) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Everything scales from one 12dp padding: at density 3 that is 36px on the sides, 18px
        // above and below and 18px between icon and text.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setCompoundDrawablePadding(pad / 2);
        // The relative variant puts the icon at the start, so in right-to-left layouts it appears
        // on the right.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
        GradientDrawable background = new GradientDrawable();
        // The 0xE0 alpha leaves the background mostly opaque.
        background.setColor(0xE0333333);
        background.setCornerRadius(pad);
        view.setBackground(background);
        toast.setView(view);
        toast.show();
    }
}
