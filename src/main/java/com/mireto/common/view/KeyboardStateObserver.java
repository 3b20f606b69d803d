/*
 * Hooks a global-layout listener on the first child of the activity's content frame. On each
 * layout pass it compares the window's visible height with the root view's height. Only a change
 * in visible height leads to a callback, and the new height is recorded even when no listener is
 * set yet.
 */
package com.mireto.common.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Watches the visible height of an activity's content and reports the soft keyboard opening
 * (more than a quarter of the root hidden) and closing.
 */
public class KeyboardStateObserver {

    private View content;
    private int lastVisibleHeight;
    private OnKeyboardVisibilityListener listener;

    public interface OnKeyboardVisibilityListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }

    public static KeyboardStateObserver getKeyboardStateObserver(Activity activity) {
        return new KeyboardStateObserver(activity);
    }

    private KeyboardStateObserver(Activity activity) {
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                check();
            }
        });
    }

    private void check() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.bottom - r.top;
        // Layout passes that leave the visible height as it was report nothing. Since
        // lastVisibleHeight starts at 0, the first pass always counts as a change.
        if (visibleHeight == lastVisibleHeight) {
            return;
        }
        lastVisibleHeight = visibleHeight;
        int rootHeight = content.getRootView().getHeight();
        if (listener != null) {
            // For example, with a 1920 px root and 1000 px visible, 920 px is hidden, which is
            // more than 480, so the keyboard counts as shown. With 1800 px visible only 120 px is
            // hidden, so it counts as hidden.
            if (rootHeight - visibleHeight > rootHeight / 4) {
                listener.onKeyboardShow();
            } else {
                listener.onKeyboardHide();
            }
        }
    }

    public void setKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }
}
