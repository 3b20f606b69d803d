/*
 * Shows an image-only popup near the top-left of the screen without dimming the activity. It is
 * built once in the constructor. Because it is neither focusable nor closed by outside taps, it
 * stays up until dismiss() is called. Its size comes either from setWidth, as a fraction of the
 * screen width, or from one of the fixed dp presets, and whichever size call runs last before
 * showing wins.
 */
package com.mireto.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;

/**
 * 显示Logo的PopWindow
 *
 */
public class LogoPop {

    private Context mContext;

    private ImageView image;

    private LayoutInflater inflater;
    private View contentView;
    private PopupWindow popWind;
    private Activity act;
    private int screenWidth;

    private WindowManager.LayoutParams lp;

    public LogoPop(Activity act) {
        this.act = act;
        mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_logo_pop, null);

        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        initViews();
        initPopWindow();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        image = (ImageView) contentView.findViewById(R.id.edu_v_logo_image);
    }


    /**
     * 初始化PopWindow
     */
    private void initPopWindow() {
        popWind = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        // Overrides the focusable flag passed to the constructor. With outside touch also off, the
        // popup does not close itself on taps.
        popWind.setFocusable(false);
        popWind.setOutsideTouchable(false);
        popWind.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }


    /**
     * 设置宽度占屏幕的比例
     *
     * @param ratio <1的小数
     */
    public void setWidth(double ratio) {
        // Example: a 720 px screen with ratio = 0.5 gives 360 px. Any later setLarger, setLargest,
        // setSmaller or setSmallest call replaces this width.
        int width = (int) (screenWidth * ratio);
        popWind.setWidth(width);
    }

    /**
     * 在view下方显示
     */
    public void showAsDropDown(View v) {
        if (!act.isFinishing()) {
            popWind.showAsDropDown(v);
        }
    }

    /**
     * 在左上角显示
     */
    public void showAtLocation(View v) {
        if (!act.isFinishing()) {
            // Anchored to the top-left corner, offset 10 dp right and 70 dp down; both offsets are
            // passed through DensityUtil.dip2px before use.
            popWind.showAtLocation(v, Gravity.LEFT | Gravity.TOP, DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 70));
        }
    }

    /**
     * 横屏时在左上角显示
     */
    public void showAtLocationLand(View v) {
        if (!act.isFinishing()) {
            // Landscape placement: flush with the left edge, with a negative y offset of 5 dp that
            // shifts it above the top-left anchor point.
            popWind.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 0, -DensityUtil.dip2px(mContext, 5));
        }
    }

    /**
     * 隐藏PopWindow
     */
    public void dismiss() {
        // This is the only way the popup closes, since outside taps are ignored.
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    /**
     * Preset sizes in dp, width by height: this one 150 by 50, setLargest 70 by 20, setSmaller 80
     * by 24, setSmallest 30 by 15. Each preset replaces any earlier setWidth value and sets a
     * fixed height.
     */
    public void setLarger() {
        popWind.setWidth(DensityUtil.dip2px(mContext, 150));
        popWind.setHeight(DensityUtil.dip2px(mContext, 50));
    }

    public void setLargest() {
        popWind.setWidth(DensityUtil.dip2px(mContext, 70));
        popWind.setHeight(DensityUtil.dip2px(mContext, 20));
    }

    public void setSmaller() {
        popWind.setWidth(DensityUtil.dip2px(mContext, 80));
        popWind.setHeight(DensityUtil.dip2px(mContext, 24));
    }

    public void setSmallest() {
        popWind.setWidth(DensityUtil.dip2px(mContext, 30));
        popWind.setHeight(DensityUtil.dip2px(mContext, 15));
    }

}
