/*
 * Wraps Glide loads of urls or resource ids into image views. Each overload first asks usable
 * whether the context can still take a load and does nothing when it cannot. getInstance hands out
 * one shared instance, which holds no state of its own.
 */
package com.mireto.common.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Glide loads that skip a screen already closing (Glide refuses loads for a destroyed activity).
 */
public class GlideLoadUtils {
    private static GlideLoadUtils instance;

    public static synchronized GlideLoadUtils getInstance() {
        if (instance == null) {
            instance = new GlideLoadUtils();
        }
        return instance;
    }

    public void glideLoad(Context context, String url, ImageView imageView) {
        if (usable(context)) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    public void glideLoad(Context context, String url, ImageView imageView, int placeholder) {
        if (usable(context)) {
            // The same resource serves as the placeholder while loading and as the image shown
            // when the load fails.
            Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
        }
    }

    /** A drawable resource; an animated GIF plays. */
    public void glideLoad(Context context, int resId, ImageView imageView) {
        if (usable(context)) {
            Glide.with(context).load(resId).into(imageView);
        }
    }

    private boolean usable(Context context) {
        // A null context is refused. Non-activity contexts, such as the application's, always
        // pass; an activity passes until it is destroyed.
        return context != null && !(context instanceof Activity && ((Activity) context).isDestroyed());
    }
}
