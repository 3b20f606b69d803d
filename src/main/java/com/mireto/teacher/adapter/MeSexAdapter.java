/*
 * Shows each choice as a row with its name and a tick that is visible only when the entity's check
 * flag is set. The flag is read at bind time, so callers change it and then refresh the list.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.teacher.entity.CheckEntity;

import java.util.List;

/**
 * 性别: each choice with a tick on the checked one.
 */
public class MeSexAdapter extends ListBaseAdapter<CheckEntity> {

    public MeSexAdapter(Context context, List<CheckEntity> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only once and then reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.edu_i_check_row, parent, false);
        }
        CheckEntity entity = mDatas.get(position);
        ((TextView) convertView.findViewById(R.id.edu_v_tv_name)).setText(entity.getName());
        // INVISIBLE keeps the tick's space, so names line up whether or not a row is ticked.
        convertView.findViewById(R.id.edu_i_imv_check).setVisibility(entity.isCheck() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
