/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * tints a drawable resource with a colour.
 */
package com.kcode.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/** DrawableHelper.withContext(c).withColor(color).withDrawable(res).tint() then applyTo or getResizeDrawable. */
public class DrawableHelper {

    private final Context context;
    private int color;
    private Drawable drawable;

    private DrawableHelper(Context context) {
        this.context = context;
    }

    public static DrawableHelper withContext(Context context) {
        return new DrawableHelper(context);
    }

    public DrawableHelper withColor(int color) {
        this.color = color;
        return this;
    }

    public DrawableHelper withDrawable(int drawableRes) {
        drawable = ContextCompat.getDrawable(context, drawableRes);
        return this;
    }

    /** Tints a private copy of the drawable with the colour. */
    public DrawableHelper tint() {
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        return this;
    }

    public void applyTo(ImageView view) {
        view.setImageDrawable(drawable);
    }

    /** The drawable drawn at width x height, with those bounds set. */
    public Drawable getResizeDrawable(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        BitmapDrawable resized = new BitmapDrawable(context.getResources(), bitmap);
        resized.setBounds(0, 0, width, height);
        return resized;
    }
}
