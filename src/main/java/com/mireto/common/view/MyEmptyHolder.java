/*
 * Binds the three views of the empty-list row once in the constructor. InitLoad then shows either
 * the loading block or the hint block, never both.
 */
package com.mireto.common.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;

/**
 * Holder of the row (edu_v_space_empty) that an empty list shows: loading, or a hint.
 */
public class MyEmptyHolder extends RecyclerView.ViewHolder {

    public LinearLayout ll_empty;
    private LinearLayout ll_loading;
    private TextView tv_empty;

    public MyEmptyHolder(View itemView) {
        super(itemView);
        ll_empty = (LinearLayout) itemView.findViewById(R.id.edu_f_ll_hint);
        ll_loading = (LinearLayout) itemView.findViewById(R.id.edu_f_teach_loading);
        tv_empty = (TextView) itemView.findViewById(R.id.edu_v_space_tv_empty);
    }

    public void InitLoad(Context context, boolean showLoading) {
        InitLoad(context, showLoading, "暂无数据");
    }

    /**
     * Null or empty text falls back to "暂无数据", so the hint never shows blank. The overload without
     * text passes that same default.
     */
    public void InitLoad(Context context, boolean showLoading, String emptyText) {
        ll_loading.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        ll_empty.setVisibility(showLoading ? View.GONE : View.VISIBLE);
        tv_empty.setText(TextUtils.isEmpty(emptyText) ? "暂无数据" : emptyText);
    }
}
