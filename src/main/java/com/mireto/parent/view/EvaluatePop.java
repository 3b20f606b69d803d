/*
 * A bottom popup holding a RatingBar and a confirm button. Confirm turns the rating into whole
 * stars, refuses zero with a toast, and passes the star count to the callback. The popup stays
 * open after confirming; the caller closes it with dismiss().
 */
package com.mireto.parent.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.mireto.R;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.TextCallBackListener;

/**
 * Rating of an answer, 1 to 5 stars. "确定" calls back with the stars (Integer); the caller
 * closes it once the rating is saved.
 */
public class EvaluatePop {

    private Activity act;
    private PopupWindow popWind;
    private RatingBar ratingBar;
    private TextCallBackListener callback;

    public EvaluatePop(Activity act) {
        this.act = act;
        View contentView = LayoutInflater.from(act).inflate(R.layout.edu_v_evaluate_pop, null);
        ratingBar = (RatingBar) contentView.findViewById(R.id.edu_v_evaluate_rating);
        contentView.findViewById(R.id.edu_v_evaluate_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast truncates, so 3.5 gives 3 and 0.5 gives 0, which is refused below.
                int star = (int) ratingBar.getRating();
                if (star < 1) {
                    ToastUtil.showShortToast("请选择评分");
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(star);
                }
            }
        });
        // Focusable, full-width and wrap-height. Together with the background drawable and
        // setOutsideTouchable, a tap outside closes it.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        popWind.setAnimationStyle(R.style.Animation_Bottom_Rising);
    }

    public void showAtLocation(View view) {
        // Showing a window over a finishing activity can throw a BadTokenException, so the call is
        // skipped.
        if (!act.isFinishing()) {
            popWind.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        popWind.dismiss();
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }
}
