/*
 * A focusable PopupWindow wrapping a scrollable vertical list of CheckEntity rows. setDatas copies
 * the given list into datas and rebuilds one TextView per entry. Checked entries are coloured
 * checkColor, and entries may carry a left icon from their status. A row tap unchecks every entry,
 * checks the tapped one, dismisses, rebuilds the rows so the colours show the new choice, then
 * calls the callback. Subclasses may set showIcon and install their own callback.
 */
package com.mireto.teacher.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of CheckEntity names. A tap checks that entry alone, closes the list and calls
 * back with it; the checked entry shows in checkColor.
 */
public class DropDownPop {

    protected Activity act;
    protected PopupWindow popWind;
    /**
     * The list the popup owns: callers' lists are copied into it, so later changes to a caller's
     * list are not seen until setDatas is called again.
     */
    protected List<CheckEntity> datas = new ArrayList<>();
    protected boolean showIcon;
    private LinearLayout container;
    private int checkColor;
    private PopCallBackListener callback;

    public DropDownPop(Activity act, List<CheckEntity> list) {
        // The public constructor uses primaryGreen as the check colour.
        this(act, list, ContextCompat.getColor(act, R.color.primaryGreen));
    }

    protected DropDownPop(Activity act, List<CheckEntity> list, int checkColor) {
        this.act = act;
        this.checkColor = checkColor;
        container = new LinearLayout(act);
        container.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(act);
        scrollView.setBackgroundColor(ContextCompat.getColor(act, R.color.white));
        scrollView.addView(container);
        popWind = new PopupWindow(scrollView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        // Rows built here use showIcon as it is now. A subclass that turns showIcon on after
        // super() gets icons only from its next setDatas call.
        setDatas(list);
    }

    public void setDatas(List<CheckEntity> list) {
        // The identity check lets the tap handler pass datas back in. Clearing datas and then
        // adding it to itself would empty it.
        if (list != datas) {
            datas.clear();
            datas.addAll(list);
        }
        container.removeAllViews();
        int pad = DensityUtil.dip2px(act, 12);
        for (final CheckEntity entity : datas) {
            TextView row = new TextView(act);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setText(entity.getName());
            row.setTextColor(entity.isCheck() ? checkColor : ContextCompat.getColor(act, R.color.fontBlack));
            // status is used as a drawable resource id, and 0 means no icon.
            if (showIcon && entity.getStatus() != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(entity.getStatus(), 0, 0, 0);
                row.setCompoundDrawablePadding(pad);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (CheckEntity ce : datas) {
                        ce.setCheck(false);
                    }
                    entity.setCheck(true);
                    dismiss();
                    // Passing datas itself skips the copy and only redraws the rows with the new
                    // check colours.
                    setDatas(datas);
                    if (callback != null) {
                        callback.onSuccess(entity);
                    }
                }
            });
            container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * ratio is a fraction of the screen width.
     */
    public void setWidth(double ratio) {
        // Example: a ratio of 0.5 on a 1080-pixel-wide screen gives a width of 540 pixels.
        popWind.setWidth((int) (act.getResources().getDisplayMetrics().widthPixels * ratio));
    }

    public void showAsDropDown(View v) {
        // Not shown while the activity is finishing, so no popup is attached to a window that is
        // going away.
        if (!act.isFinishing()) {
            popWind.showAsDropDown(v);
        }
    }

    public void dismiss() {
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setCallback(PopCallBackListener callback) {
        this.callback = callback;
    }
}
