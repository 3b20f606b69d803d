/*
 * Inflates edu_v_normal_pop once and wraps it in a focusable PopupWindow centred over the host.
 * The host window's own attributes object is kept in lp. showAtLocation sets its alpha to 0.7, and
 * the dismiss listener sets it back to 1.0, so the dimming is undone however the popup closes. The
 * title, button mode and right callback can be set before a show or between shows.
 */
package com.mireto.common.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.callback.PopCallBack;

/**
 * Centred question with "取消" and "确定" (the right callback), or with setSingleText a single
 * button that only closes it. Dims the host window while shown.
 */
public class NormalPopuwindow {

    private Activity act;
    private WindowManager.LayoutParams lp;
    private PopupWindow popWind;
    private TextView tv_title, tv_single;
    private View ll_double, ll_single;
    private PopCallBack rightCallback;

    public NormalPopuwindow(Activity act) {
        this.act = act;
        lp = act.getWindow().getAttributes();
        View contentView = LayoutInflater.from(act).inflate(R.layout.edu_v_normal_pop, null);
        tv_title = (TextView) contentView.findViewById(R.id.edu_v_normal_pop_title);
        tv_single = (TextView) contentView.findViewById(R.id.edu_v_normal_pop_singel);
        ll_double = contentView.findViewById(R.id.edu_v_normal_ll_double);
        ll_single = contentView.findViewById(R.id.edu_v_normal_ll_single);
        // The left button and the single button only close the popup and call nothing.
        contentView.findViewById(R.id.edu_v_normal_pop_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.edu_v_normal_pop_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then calls the callback. Only this button reaches rightCallback.
                dismiss();
                if (rightCallback != null) {
                    rightCallback.onSuccess();
                }
            }
        });
        tv_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Focusable, so it takes key events and the back key closes it. With the empty background
        // and outside touches enabled, a tap outside closes it too.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                NormalPopuwindow.this.act.getWindow().setAttributes(lp);
            }
        });
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setSingleText(String text) {
        // Switches to the single-button row. No call here brings the two-button row back.
        ll_double.setVisibility(View.GONE);
        ll_single.setVisibility(View.VISIBLE);
        tv_single.setText(text);
    }

    public void showAtLocation(View view) {
        // Nothing is dimmed or shown while the activity is finishing.
        if (!act.isFinishing()) {
            lp.alpha = 0.7f;
            act.getWindow().setAttributes(lp);
            popWind.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    public void dismiss() {
        popWind.dismiss();
    }

    public void setRightCallback(PopCallBack rightCallback) {
        this.rightCallback = rightCallback;
    }
}
