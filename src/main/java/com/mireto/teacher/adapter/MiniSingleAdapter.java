package com.mireto.teacher.adapter;

import android.content.Context;

import com.mireto.teacher.entity.CheckEntity;

import java.util.List;

/**
 * The score grid of the follow-read result pop-up, as GridSingleAdapter.
 */
public class MiniSingleAdapter extends GridSingleAdapter {
    public MiniSingleAdapter(Context context, List<CheckEntity> datas) {
        super(context, datas);
    }
}
