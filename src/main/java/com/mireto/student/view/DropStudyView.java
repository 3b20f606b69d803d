package com.mireto.student.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.view.DropDownPop;

import java.util.List;

/**
 * The textbook switcher: a drop-down of the books, the current one in the head colour, opened
 * under the right edge of its button.
 */
public class DropStudyView extends DropDownPop {

    public DropStudyView(Activity act, List<CheckEntity> list, int headColor) {
        super(act, list, headColor);
    }

    /**
     * width in dp.
     */
    public void setWidth(int width) {
        popWind.setWidth(DensityUtil.dip2px(act, width));
    }

    public void showAsDropRight(View v) {
        if (!act.isFinishing()) {
            popWind.showAsDropDown(v, 0, 0, Gravity.END);
        }
    }
}
