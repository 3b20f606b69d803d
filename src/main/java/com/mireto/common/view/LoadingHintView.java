/*
 * Switches one vertical, centred layout between two states. show() leaves only the spinner visible
 * and showHint() leaves only the text, and either one also makes the whole view visible again
 * after cancle(). cancle() hides only the container, so the inner state stays as it was until the
 * next show call.
 */
package com.mireto.common.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.callback.TextCallBackListener;

/**
 * Placeholder over a page: a spinner while loading, "暂无数据" when empty, or a hint that can be
 * tapped. cancle() hides it.
 */
public class LoadingHintView extends LinearLayout {

    private ProgressBar progress;
    private TextView tv_hint;
    private TextCallBackListener hintClick;

    public LoadingHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 24 dp in pixels, for example 48 px at density 2.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        progress = new ProgressBar(context);
        addView(progress);
        tv_hint = new TextView(context);
        tv_hint.setTextColor(ContextCompat.getColor(context, R.color.fontGrey));
        tv_hint.setGravity(Gravity.CENTER);
        addView(tv_hint);
        tv_hint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hintClick != null) {
                    // The listener gets the hint's current text, so one handler can tell which
                    // message was tapped. While the spinner shows, the text view is gone and
                    // cannot be tapped.
                    hintClick.onSuccess(tv_hint.getText().toString());
                }
            }
        });
    }

    public void show() {
        setVisibility(VISIBLE);
        progress.setVisibility(VISIBLE);
        tv_hint.setVisibility(GONE);
    }

    public void showNoData() {
        showHint("暂无数据");
    }

    public void showHint(String hint) {
        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        tv_hint.setVisibility(VISIBLE);
        tv_hint.setText(hint);
    }

    public void cancle() {
        setVisibility(GONE);
    }

    public void setHintClick(TextCallBackListener hintClick) {
        this.hintClick = hintClick;
    }
}
