package com.mireto.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * With content drawn under the status bar (沉浸式) the window does not resize for the keyboard;
 * this shrinks the content to the visible area so the focused input stays above the keyboard.
 */
public class ChenJingET {
    private final View content;
    private final FrameLayout.LayoutParams params;
    private int lastHeight;

    public static void assistActivity(Activity activity) {
        new ChenJingET(activity);
    }

    private ChenJingET(Activity activity) {
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        params = (FrameLayout.LayoutParams) content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int visible = r.bottom;
        if (visible != lastHeight) {
            int full = content.getRootView().getHeight();
            // More than a quarter hidden means the keyboard is up.
            params.height = full - visible > full / 4 ? visible : FrameLayout.LayoutParams.MATCH_PARENT;
            content.requestLayout();
            lastHeight = visible;
        }
    }
}
