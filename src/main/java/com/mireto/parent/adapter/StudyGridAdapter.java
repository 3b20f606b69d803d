/*
 * Renders StudyTagEntity items as grid cells with an icon over the subject name, reusing
 * convertView. The icon comes from the image url through GlideLoadUtils when one is set, else from
 * the entity's icon resource, else from the default subject image. setDatas refills the existing
 * list in place and refreshes the grid.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.parent.entity.StudyTagEntity;

import java.util.List;

/**
 * 学科和应用的格子: an icon (image url, else icon resource) over the name.
 */
public class StudyGridAdapter extends ListBaseAdapter<StudyTagEntity> {
    public StudyGridAdapter(Context context, List<StudyTagEntity> datas) {
        super(context, datas);
    }

    /** Fills the same list object: a GridViewAdapter's list is the caller's own. */
    @Override
    public void setDatas(List<StudyTagEntity> datas) {
        // Replacing the contents instead of the reference keeps the adapter and any other holder
        // of mDatas looking at one list.
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.edu_i_grid_app, parent, false);
        }
        StudyTagEntity entity = mDatas.get(position);
        ImageView imv_icon = (ImageView) convertView.findViewById(R.id.edu_i_imv_photo);
        // TextUtils.isEmpty treats null and "" alike, so both fall through to the resource branch.
        if (!TextUtils.isEmpty(entity.getImageUrl())) {
            GlideLoadUtils.getInstance().glideLoad(mContext, entity.getImageUrl(), imv_icon, R.mipmap.edu_sub_default);
        } else {
            // An icon resource of 0 means none. For example, an entity with no url and iconRes 0
            // shows the default image.
            imv_icon.setImageResource(entity.getIconRes() != 0 ? entity.getIconRes() : R.mipmap.edu_sub_default);
        }
        ((TextView) convertView.findViewById(R.id.edu_v_tv_name)).setText(entity.getSubjectName());
        return convertView;
    }
}
