/*
 * Adds an edit marker to each tile drawn by StudyGridAdapter. The marker is hidden outside edit
 * mode, shows a clear icon for checked entries and a blue circle otherwise. A tap on it passes
 * that tile's StudyTagEntity to the callback when one is set.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mireto.R;
import com.mireto.parent.entity.StudyTagEntity;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.List;

/**
 * 全部应用: in edit mode each tile shows remove (checked, in my apps) or add; a tap on it hands the
 * StudyTagEntity to the callback.
 */
public class AllGridAdapter extends StudyGridAdapter {
    private boolean isEdit;
    private TextCallBackListener callBack;

    public AllGridAdapter(Context context, List<StudyTagEntity> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base view comes first, so the marker is updated on every reused tile.
        convertView = super.getView(position, convertView, parent);
        final StudyTagEntity entity = mDatas.get(position);
        ImageView imv_edit = (ImageView) convertView.findViewById(R.id.edu_i_imv_edit);
        imv_edit.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        imv_edit.setImageResource(entity.isCheck() ? R.mipmap.edu_clear : R.drawable.edu_circle_bg_blue);
        imv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, a tap does nothing.
                if (callBack != null) {
                    callBack.onSuccess(entity);
                }
            }
        });
        return convertView;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        // Redraws all tiles so the markers appear or disappear at once.
        notifyDataSetChanged();
    }

    public void setCallBack(TextCallBackListener callBack) {
        this.callBack = callBack;
    }
}
