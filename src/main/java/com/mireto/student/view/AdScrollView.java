package com.mireto.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of a post's page, scrolled by code to bring a comment above the input.
 */
public class AdScrollView extends ScrollView {

    public AdScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
