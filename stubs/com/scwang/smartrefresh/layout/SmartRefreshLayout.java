// Stand-in for SmartRefreshLayout 1.0.x: hosts its content; pulling it down past the header height refreshes, pulling it up at the end loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private SimpleMultiPurposeListener multiPurposeListener;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private final int headerHeight = (int) (100 * getResources().getDisplayMetrics().density);
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    public void setOnMultiPurposeListener(SimpleMultiPurposeListener listener) {
        multiPurposeListener = listener;
    }

    /** Starts a refresh as a full pull does; false while one is running. */
    public boolean autoRefresh() {
        // This calls the refresh listener at once, with no header animation, unlike the library,
        // which animates its header open before onRefresh fires.
        if (refreshing) {
            return false;
        }
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }

    private void loadmore() {
        loading = true;
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
    }

    @Override
    public void finishRefresh(int delayed) {
        // Only clears the flag after the delay, unlike the library, which also closes its header
        // then; here the content already snapped back on release.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
            }
        }, delayed);
    }

    @Override
    public void finishLoadmore() {
        loading = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || refreshing || loading || getChildCount() == 0) {
            return false;
        }
        float dy = ev.getY() - downY;
        View content = getChildAt(0);
        return dy > touchSlop && !content.canScrollVertically(-1)
                || dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int offset = (int) (ev.getY() - downY) / 2;
        float percent = offset / (float) headerHeight;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (offset < 0 && !enableLoadmore) {
                    offset = 0;
                }
                getChildAt(0).setTranslationY(offset);
                if (offset > 0 && multiPurposeListener != null) {
                    // The header argument is always null here, as no header view exists, while the
                    // library passes its own header.
                    multiPurposeListener.onHeaderPulling(null, percent, offset, headerHeight, headerHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getChildAt(0).setTranslationY(0);
                if (offset > 0 && multiPurposeListener != null) {
                    multiPurposeListener.onHeaderReleasing(null, 0, 0, headerHeight, headerHeight);
                }
                if (offset >= headerHeight) {
                    autoRefresh();
                } else if (-offset >= headerHeight && enableLoadmore) {
                    loadmore();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
