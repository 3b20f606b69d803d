// Stand-in for HandyGridView: a GridView whose items, in TOUCH mode, are dragged to new places; the adapter reorders its data through OnItemMovedListener.
package com.huxq17.handygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.huxq17.handygridview.listener.OnItemCapturedListener;
import com.huxq17.handygridview.scrollrunner.OnItemMovedListener;

public class HandyGridView extends GridView {

    public enum MODE {
        NONE, TOUCH
    }

    private MODE mode = MODE.NONE;
    private OnItemCapturedListener capturedListener;
    private int scrollSpeed = 750;
    private int captured = INVALID_POSITION;

    public HandyGridView(Context context) {
        super(context);
    }

    public HandyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public MODE getMode() {
        return mode;
    }

    public boolean isTouchMode() {
        return mode == MODE.TOUCH;
    }

    public boolean isNoneMode() {
        return mode == MODE.NONE;
    }

    /** Items stay where they are dragged; there is no later re-ordering to switch off. */
    public void setAutoOptimize(boolean autoOptimize) {
    }

    /** Pixels a second that the grid scrolls while an item is dragged at its top or bottom edge. */
    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public void setOnItemCapturedListener(OnItemCapturedListener listener) {
        capturedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode != MODE.TOUCH) {
            return super.onTouchEvent(ev);
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (position != INVALID_POSITION && !isFixed(position)) {
                    captured = position;
                    notifyCaptured(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Here the item jumps straight to the cell under the finger and the grid redraws
                // at once; HandyGridView itself draws the item following the finger and animates
                // the others aside.
                if (captured != INVALID_POSITION && position != INVALID_POSITION && position != captured && !isFixed(position)) {
                    notifyCaptured(false);
                    ((OnItemMovedListener) getAdapter()).onItemMoved(captured, position);
                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                    captured = position;
                    notifyCaptured(true);
                }
                if (ev.getY() < getHeight() / 8f) {
                    smoothScrollBy(-scrollSpeed / 10, 100);
                } else if (ev.getY() > getHeight() * 7 / 8f) {
                    smoothScrollBy(scrollSpeed / 10, 100);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (captured != INVALID_POSITION) {
                    notifyCaptured(false);
                    captured = INVALID_POSITION;
                }
                break;
        }
        return true;
    }

    private boolean isFixed(int position) {
        return ((OnItemMovedListener) getAdapter()).isFixed(position);
    }

    private void notifyCaptured(boolean capture) {
        View view = getChildAt(captured - getFirstVisiblePosition());
        if (capturedListener != null && view != null) {
            if (capture) {
                capturedListener.onItemCaptured(view, captured);
            } else {
                capturedListener.onItemReleased(view, captured);
            }
        }
    }
}
