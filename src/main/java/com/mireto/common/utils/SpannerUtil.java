/*
 * Turns a question item's HTML content into a Spanned kept on the item, giving each embedded
 * picture a placeholder drawable that Glide fills later.
 */
package com.mireto.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mireto.student.entity.StuQueItem;

/**
 * Turns a question's HTML into styled text for its list row; pictures in it load afterwards and
 * redraw the list.
 */
public class SpannerUtil {

    public static void dealContent(final Context context, StuQueItem item, final BaseAdapter adapter) {
        String content = item.getContent();
        // Empty content leaves the item's styled text as it was.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        item.setSpanContent(Html.fromHtml(content, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // fromHtml needs a drawable for each img tag at once, so an empty
                // LevelListDrawable with zero bounds stands in and takes no room.
                final LevelListDrawable drawable = new LevelListDrawable();
                Glide.with(context).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The span keeps this same object, so adding the bitmap as level 1, sizing
                        // the bounds to it and selecting level 1 change what it draws;
                        // notifyDataSetChanged then rebinds the rows to show it.
                        drawable.addLevel(1, 1, new BitmapDrawable(context.getResources(), bitmap));
                        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        drawable.setLevel(1);
                        adapter.notifyDataSetChanged();
                    }
                });
                return drawable;
            }
        }, null));
    }
}
