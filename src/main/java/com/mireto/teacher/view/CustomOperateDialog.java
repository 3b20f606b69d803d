/*
 * A title-less dialog whose content is a white vertical LinearLayout of text rows. setDatas
 * rebuilds the rows, and setClickedView pins the window to the screen top just below a given view.
 * A row tap dismisses the dialog before passing the row's text to the callback. The callback field
 * is read only at tap time, so setCallback may be called before or after setDatas.
 */
package com.mireto.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.List;

/**
 * Small dialog under the tapped view listing choices; a tap closes it and calls back with the
 * chosen string.
 */
public class CustomOperateDialog extends Dialog {

    private LinearLayout container;
    private TextCallBackListener callback;

    public CustomOperateDialog(Context context) {
        super(context);
        // Must run before setContentView; Android rejects feature requests once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        setContentView(container);
    }

    /**
     * Places the dialog just below the view.
     */
    public Dialog setClickedView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        // With Gravity.TOP, y counts down from the top. A view at screen y 200 with height 48 puts
        // the dialog at y 248.
        lp.y = location[1] + view.getHeight();
        getWindow().setAttributes(lp);
        return this;
    }

    public void setDatas(List<String> list) {
        // Clearing first makes a repeated call replace the rows instead of appending to them.
        container.removeAllViews();
        // Rows get 12dp vertical and 24dp horizontal padding.
        int pad = DensityUtil.dip2px(getContext(), 12);
        for (final String name : list) {
            TextView row = new TextView(getContext());
            row.setPadding(pad * 2, pad, pad * 2, pad);
            row.setTextColor(ContextCompat.getColor(getContext(), R.color.fontBlack));
            row.setText(name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback runs, so the callback sees it
                    // already closed.
                    dismiss();
                    if (callback != null) {
                        callback.onSuccess(name);
                    }
                }
            });
            container.addView(row);
        }
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }
}
