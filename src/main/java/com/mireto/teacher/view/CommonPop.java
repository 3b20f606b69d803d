/*
 * Shows a two-button confirmation popup with a title, where callers set the texts and an optional
 * callback for each button. The constructor inflates the layout, wires the buttons and builds the
 * PopupWindow, so every public method works right after construction. Showing the popup by either
 * method dims the host activity window to 0.7 alpha through the shared window attributes. Both
 * dismiss() and the popup's own dismiss listener set alpha back to 1.0. Each button runs its
 * callback, if one is set, and then closes the popup.
 */
package com.mireto.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.callback.PopCallBack;

public class CommonPop {

    private Context mContext;

    private WindowManager.LayoutParams lp;// 设置透明度
    private TextView tv_title;// 标题
    private TextView tv_sure;// 确定
    private TextView tv_cancle;// 取消
    private LayoutInflater inflater;
    private View contentView;
    private PopupWindow popWind;
    private Activity act;
    private int screenWidth;

    private PopCallBack leftCallback, rightCallback;// popwindow中两个按钮的点击时间回调

    public CommonPop(Activity act) {
        this.act = act;
        mContext = act.getApplicationContext();
        // Holds the activity's window attributes; alpha changes made to this object reach the
        // window only when they are passed back through setAttributes.
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_common_pop, null);

        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        initViews();
        initPopWindow();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        tv_title = (TextView) contentView.findViewById(R.id.edu_v_common_pop_title);
        tv_sure = (TextView) contentView.findViewById(R.id.edu_v_common_pop_left);
        tv_cancle = (TextView) contentView.findViewById(R.id.edu_v_common_pop_right);

        setClick();
    }

    /**
     * 点击事件
     */
    private void setClick() {
        // Left button: with no callback set, a click only closes the popup.
        tv_sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (leftCallback != null) {
                    leftCallback.onSuccess();
                }
                dismiss();
            }
        });

        // 右边按钮点击
        tv_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rightCallback != null) {
                    rightCallback.onSuccess();
                }
                dismiss();
            }
        });

    }

    /**
     * 初始化PopWindow
     */
    private void initPopWindow() {
        // Width and height wrap the content until setWidth sets a width. The last argument makes
        // the popup focusable. With the background drawable and outside touch enabled, a tap
        // outside closes it, and that close goes through the dismiss listener below.
        popWind = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        popWind.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full opacity however the popup closes, including outside taps that
                // never pass through dismiss().
                lp.alpha = 1.0f;
                act.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * The text setters can be called before or after showing. The null checks matter only if the
     * layout lacks the matching id.
     */
    public void setTitle(String str) {
        if (tv_title != null) {
            tv_title.setText(str);
        }
    }

    public void setLeft(String str) {
        if (tv_sure != null) {
            tv_sure.setText(str);
        }
    }

    public void setRight(String str) {
        if (tv_cancle != null) {
            tv_cancle.setText(str);
        }
    }

    /**
     * 设置宽度占屏幕的比例
     *
     * @param ratio <1的小数
     */
    public void setWidth(double ratio) {
        // Example: a 1080 px screen with ratio = 0.8 gives 864 px; the cast drops any fraction.
        // The new width applies the next time the popup is shown.
        int width = (int) (screenWidth * ratio);
        popWind.setWidth(width);
    }

    /**
     * 在view下方显示
     */
    public void showAsDropDown(View v) {
        if (!act.isFinishing()) {
            // Dims the activity behind the popup. When the activity is finishing, both the dimming
            // and the popup are skipped.
            lp.alpha = 0.7f;
            act.getWindow().setAttributes(lp);
            popWind.showAsDropDown(v);
        }
    }

    /**
     * 在屏幕中间显示
     */
    public void showAtLocation(View v) {
        if (!act.isFinishing()) {
            lp.alpha = 0.7f;
            act.getWindow().setAttributes(lp);
            popWind.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 隐藏PopWindow
     */
    public void dismiss() {
        // Restores the window opacity before closing; the dismiss listener then writes the same
        // value again.
        lp.alpha = 1.0f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setLeftCallback(PopCallBack leftCallback) {
        this.leftCallback = leftCallback;
    }

    public void setRightCallback(PopCallBack rightCallback) {
        this.rightCallback = rightCallback;
    }
}
