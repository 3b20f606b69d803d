/*
 * Inflates edu_v_pic_pop into a full-width PopupWindow that rises from the bottom of the host. It
 * dims the host window through the kept layout params on show. The dismiss listener restores full
 * alpha and then calls the onDismissed hook. Subclasses set the row labels and callbacks in their
 * constructors and can write the protected title and row views directly.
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
 * Bottom sheet with two choices and "取消": a tap closes it and calls the choice's callback
 * (callback for the top row, callback2 for the bottom one). Dims the host window while shown.
 */
public class PicPopuwindow {

    /**
     * Kept for subclasses as well as for the finishing check and the window dimming.
     */
    protected Activity act;
    private WindowManager.LayoutParams lp;
    private PopupWindow popWind;
    protected TextView tv_title, tv_top, tv_bottom;
    private PopCallBack callback, callback2;

    public PicPopuwindow(Activity act) {
        this.act = act;
        lp = act.getWindow().getAttributes();
        View contentView = LayoutInflater.from(act).inflate(R.layout.edu_v_pic_pop, null);
        tv_title = (TextView) contentView.findViewById(R.id.edu_v_pic_pop_title);
        tv_top = (TextView) contentView.findViewById(R.id.edu_v_pic_pop_top);
        tv_bottom = (TextView) contentView.findViewById(R.id.edu_v_pic_pop_bottom);
        tv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rows close the sheet first and only then call their callback. Without a
                // callback, a row just closes the sheet.
                dismiss();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
        tv_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback2 != null) {
                    callback2.onSuccess();
                }
            }
        });
        contentView.findViewById(R.id.edu_v_pic_pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // MATCH_PARENT width together with bottom gravity in showAtLocation makes a full-width
        // sheet. Being focusable, with the empty background, lets the back key and outside taps
        // close it.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        popWind.setAnimationStyle(R.style.Animation_Bottom_Rising);
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                PicPopuwindow.this.act.getWindow().setAttributes(lp);
                // The hook runs after full alpha is restored, so an override sees the host
                // undimmed.
                onDismissed();
            }
        });
    }

    /**
     * Runs after every way of closing.
     */
    protected void onDismissed() {
    }

    public void setTop(String text) {
        tv_top.setText(text);
    }

    public void setBottom(String text) {
        tv_bottom.setText(text);
    }

    public void showAtLocation(View view) {
        // Nothing is dimmed or shown while the activity is finishing.
        if (!act.isFinishing()) {
            lp.alpha = 0.7f;
            act.getWindow().setAttributes(lp);
            popWind.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        popWind.dismiss();
    }

    public void setCallback(PopCallBack callback) {
        this.callback = callback;
    }

    public void setCallback2(PopCallBack callback2) {
        this.callback2 = callback2;
    }
}
