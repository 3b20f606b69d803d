package com.mireto.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager with a page transition effect.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        CubeOut
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        if (effect == TransitionEffect.CubeOut) {
            // Pages turn on their outer edge like the faces of a cube seen from outside.
            setPageTransformer(false, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    page.setPivotX(position < 0 ? page.getWidth() : 0);
                    page.setPivotY(page.getHeight() * 0.5f);
                    page.setRotationY(90f * position);
                }
            });
        }
    }
}
