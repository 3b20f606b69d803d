/*
 * Opens or closes a panel by animating its height over 300 ms, while rotating an arrow view to
 * 180° when open and 0° when closed. The panel's current visibility decides the direction, so the
 * helper keeps no open or closed flag. The pixel height is computed once from the dp value given
 * at creation.
 */
package com.mireto.parent.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens or closes a panel by animating its height, turning the arrow that toggles it.
 */
public class HiddenAnimUtils {
    private final View hideView;
    private final View downView;
    private final int height;

    public static HiddenAnimUtils newInstance(Context context, View hideView, View downView, int heightDp) {
        return new HiddenAnimUtils(context, hideView, downView, heightDp);
    }

    private HiddenAnimUtils(Context context, View hideView, View downView, int heightDp) {
        this.hideView = hideView;
        this.downView = downView;
        // Converts dp to pixels, rounding to nearest: 50 dp at density 1.5 is 75 + 0.5 = 75.5,
        // which becomes 75.
        this.height = (int) (heightDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void toggle() {
        // Any state other than VISIBLE, such as GONE or INVISIBLE, counts as closed, so the toggle
        // opens.
        final boolean open = hideView.getVisibility() != View.VISIBLE;
        if (open) {
            // Must be visible before growing from 0, or the height changes would not be seen.
            hideView.setVisibility(View.VISIBLE);
        }
        downView.animate().rotation(open ? 180 : 0).setDuration(300).start();
        ValueAnimator animator = ValueAnimator.ofInt(open ? 0 : height, open ? height : 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = hideView.getLayoutParams();
                lp.height = value;
                hideView.setLayoutParams(lp);
                // Hidden only when closing reaches 0, so the collapsed panel takes no layout
                // space.
                if (!open && value == 0) {
                    hideView.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }
}
