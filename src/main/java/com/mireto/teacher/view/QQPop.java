package com.mireto.teacher.view;

import android.app.Activity;

import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;

/**
 * The "…" menu of a post: a drop-down of the entries given by setDatas.
 */
public class QQPop extends DropDownPop {

    public QQPop(Activity act) {
        super(act, new ArrayList<CheckEntity>());
    }
}
