package com.belritra.sixbuses.picasso;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Image loading through Picasso (whose disk cache LinkApplication sets up).
 */
public class PicassoUtils {

    /** The placeholder shows while loading and stays when the address is empty or fails. */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
            return;
        }
        Picasso.with(context).load(url).placeholder(placeholder).error(error).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        loadImage(context, url, imageView, placeholder, placeholder);
    }

    public static void loadResImage(Context context, int resId, ImageView imageView) {
        Picasso.with(context).load(resId).into(imageView);
    }
}
