/*
 * Builds a focusable action popup with four tappable rows, each wired to its own PopCallBack, and
 * dims the owning activity's window while it shows. The constructor inflates the layout, looks up
 * rows and labels and then wraps the view in the PopupWindow. Callers then set labels, hide rows,
 * register callbacks and show it either below an anchor or at the right edge. Every close path,
 * including outside touch and the back key, ends in dismiss(), which resets the shared lp alpha
 * from 0.7 back to 1.0.
 */
package com.mireto.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.callback.PopCallBack;

public class DrowTopPop {

    private LinearLayout ll_top, ll_bottom, ll_create, ll_scan;
    private TextView tv_fst, tv_scd, tv_thd, tv_scan;
    /**
     * callback answers the top row, callback2 the bottom row, callback3 the create row and
     * callback4 the scan row.
     */
    private PopCallBack callback, callback2, callback3, callback4;
    private LayoutInflater inflater;
    private Activity act;
    private Context mContext;
    private WindowManager.LayoutParams lp;

    private View contentView;
    private int screenWidth;
    private PopupWindow popWind;

    public DrowTopPop(Activity act) {
        this.act = act;
        this.mContext = act.getApplicationContext();
        this.lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_down_top, null); //设置PopWindow的View
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        initViews();
        initPopWindow();
    }

    private void initViews() {
        ll_top = (LinearLayout) contentView.findViewById(R.id.edu_v_pic_pop_sure);
        ll_bottom = (LinearLayout) contentView.findViewById(R.id.edu_v_pic_pop_cancle);
        ll_scan = (LinearLayout) contentView.findViewById(R.id.edu_v_pic_pop_scan);
        ll_create = (LinearLayout) contentView.findViewById(R.id.edu_v_pic_pop_create);

        tv_fst = (TextView) contentView.findViewById(R.id.edu_v_tv_pop_fst);
        tv_scd = (TextView) contentView.findViewById(R.id.edu_v_tv_pop_scd);
        tv_scan = (TextView) contentView.findViewById(R.id.edu_v_tv_pop_scan);
        tv_thd = (TextView) contentView.findViewById(R.id.edu_v_tv_pop_thd);

        // Each row runs its callback, if one is set, before closing the popup.
        ll_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSuccess();
                }
                dismiss();
            }
        });
        ll_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback2 != null) {
                    callback2.onSuccess();
                }
                dismiss();
            }
        });

        ll_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback4 !=null){
                    callback4.onSuccess();
                }
                dismiss();
            }
        });

        ll_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create row only runs callback3 and leaves the popup showing, unlike the
                // other three rows.
                if (callback3 != null) {
                    callback3.onSuccess();
                }
            }
        });
    }

    public void hiddenCreate() {
        if (ll_create != null) {
            ll_create.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the create row as well as the scan row.
     */
    public void hiddenScan(){
        if (ll_create != null) {
            ll_create.setVisibility(View.GONE);
        }
        if(ll_scan !=null){
            ll_scan.setVisibility(View.GONE);
        }
    }

    /**
     * The two-label form always hides the create row first; the three-label form leaves row
     * visibility as it is.
     */
    public void initDatas(String first, String second) {
        hiddenCreate();
        if (tv_fst != null) {
            tv_fst.setText(first);
        }
        if (tv_scd != null) {
            tv_scd.setText(second);
        }
    }

    public void initDatas(String first, String second, String third) {
        if (tv_fst != null) {
            tv_fst.setText(first);
        }
        if (tv_scd != null) {
            tv_scd.setText(second);
        }
        if (tv_thd != null) {
            tv_thd.setText(third);
        }
    }

    private void initPopWindow() {
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable with outside-touchable lets a touch outside close the popup.
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Routes outside-touch and back-key closes through dismiss() so the activity
                // window's alpha returns to 1.0.
                dismiss();
            }
        });
    }

    /**
     * Width is screenWidth times per, truncated to int: 1080 pixels with per 0.5 gives 540.
     */
    public void setWidth(double per) {
        int width = (int) (screenWidth * per);
        popWind.setWidth(width);
    }

    public void showAsDropDown(View view) {
        // Skipped entirely while the activity is finishing, so the window is not dimmed for a
        // popup that never appears.
        if (!act.isFinishing()) {
            lp.alpha = 0.7f;
            act.getWindow().setAttributes(lp);
            // Anchored below the lower-left corner of view.
            popWind.showAsDropDown(view);
        }
    }


    public void showAtLocation(View view) {
        if (!act.isFinishing()) {
            lp.alpha = 0.7f;
            act.getWindow().setAttributes(lp);
            // With Gravity.RIGHT, x is measured from the right edge. Both offsets are dips that
            // DensityUtil.dip2px turns into the pixels the window takes, and the negative y lifts
            // the popup.
            popWind.showAtLocation(view, Gravity.RIGHT, DensityUtil.dip2px(mContext, 15f), DensityUtil.dip2px(mContext, -50f));
        }
    }

    /**
     * Restores full opacity before closing; called by the row handlers and by the dismiss
     * listener.
     */
    public void dismiss() {
        lp.alpha = 1.0f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    /**
     * Closes without touching lp itself; the dismiss listener then runs dismiss(), which restores
     * the alpha.
     */
    public void dismissBlack() {
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }


    public void setCallback(PopCallBack callback) {
        this.callback = callback;
    }

    public void setCallback2(PopCallBack callback2) {
        this.callback2 = callback2;
    }

    public void setCallback3(PopCallBack callback3) {
        this.callback3 = callback3;
    }

    public void setCallback4(PopCallBack callback4) {
        this.callback4 = callback4;
    }
}
