package com.mireto.parent.view;

import android.app.Activity;

import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.view.DropDownPop;

import java.util.List;

/**
 * The "发布到" scope picker of a post: a drop-down of the scopes, the chosen one in pressColor.
 */
public class SpaceDropView extends DropDownPop {

    public SpaceDropView(Activity act, List<CheckEntity> list, int pressColor) {
        super(act, list, pressColor);
    }

    /**
     * width in dp.
     */
    public void setWidth(int width) {
        popWind.setWidth(DensityUtil.dip2px(act, width));
    }
}
