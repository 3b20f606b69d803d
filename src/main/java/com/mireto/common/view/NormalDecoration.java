/*
 * Reserves a strip of the given height below each row through item offsets, then paints that strip
 * in onDraw between the row's own left and right edges.
 */
package com.mireto.common.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider of the given colour and height (px) under every row of a vertical list.
 */
public class NormalDecoration extends RecyclerView.ItemDecoration {

    private Paint paint = new Paint();
    private int height;

    public NormalDecoration(int color, int height) {
        paint.setColor(color);
        this.height = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom gets space, so the last row also has a divider below it.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // onDraw runs before the item views are drawn, so the strip is painted under them,
            // from each child's bottom edge down by height px.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
        }
    }
}
