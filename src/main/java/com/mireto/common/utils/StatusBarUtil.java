package com.mireto.common.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/**
 * BaseActivity draws the content under a transparent status bar; a header given here grows by the
 * bar's height so that its own content stays below the bar.
 */
public class StatusBarUtil {

    public static void setPaddingSmart(Context context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int barHeight = 0;
            int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                barHeight = context.getResources().getDimensionPixelSize(id);
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null && lp.height > 0) {
                lp.height += barHeight;
            }
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + barHeight,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
