package com.belritra.sixbuses.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Image loading through Glide. A target that is not an ImageView gets the image as its
 * background.
 */
public class ImageUtils {

    /** Loads the image scaled to width x height, with the placeholder while loading or on error. */
    public static void loadResizeImage(Context context, String url, View target, int placeholder, int width, int height) {
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder).override(width, height);
        into(Glide.with(context).load(url).apply(options), target);
    }

    /**
     * Loads the image with the placeholder while loading or on error; cacheToDisk keeps it on
     * disk, skipMemoryCache keeps it out of memory.
     */
    public static void loadImage(Context context, String url, boolean cacheToDisk, boolean skipMemoryCache,
                                 View target, int placeholder) {
        into(Glide.with(context).load(url).apply(options(cacheToDisk, skipMemoryCache, placeholder)), target);
    }

    /** A library banner picture, loaded like loadImage. */
    public static void loadLibraryBanner(Context context, String url, boolean cacheToDisk, boolean skipMemoryCache,
                                         ImageView target, int placeholder) {
        Glide.with(context).load(url).apply(options(cacheToDisk, skipMemoryCache, placeholder)).into(target);
    }

    private static RequestOptions options(boolean cacheToDisk, boolean skipMemoryCache, int placeholder) {
        return new RequestOptions().placeholder(placeholder).error(placeholder)
                .diskCacheStrategy(cacheToDisk ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                .skipMemoryCache(skipMemoryCache);
    }

    private static void into(RequestBuilder<Drawable> request, View target) {
        if (target instanceof ImageView) {
            request.into((ImageView) target);
            return;
        }
        request.into(new CustomViewTarget<View, Drawable>(target) {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                view.setBackground(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                view.setBackground(errorDrawable);
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {
                view.setBackground(placeholder);
            }
        });
    }
}
