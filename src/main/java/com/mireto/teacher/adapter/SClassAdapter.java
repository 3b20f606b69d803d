/*
 * Shows the teacher's classes and expects the last entry to be a placeholder without a class id.
 * That entry becomes the add row. Outside edit mode the count leaves that entry out. In edit mode
 * it is shown, and each class shows a delete icon. Taps go to the add callback or pass the
 * TeaClassInfo to the delete callback. setEdit does not refresh, so the caller must notify the
 * adapter.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.RecyclerBaseAdapter;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.TeaClassInfo;

import java.util.List;

/**
 * 带课班级: the classes, then the row without a class id, "添加班级". In edit mode each class shows
 * its delete icon (hands the TeaClassInfo back) and the add row shows.
 */
public class SClassAdapter extends RecyclerBaseAdapter<TeaClassInfo, SClassAdapter.MyHolder> {
    /**
     * Read by the count and by the delete icon's visibility.
     */
    private boolean isEdit;
    /**
     * Called with no arguments when the add row is tapped.
     */
    private PopCallBack addCallBack;
    /**
     * Receives the TeaClassInfo of the class whose delete icon was tapped.
     */
    private TextCallBackListener delCallBack;

    public SClassAdapter(Context context, List<TeaClassInfo> datas) {
        super(context, datas, R.layout.edu_i_school_class);
    }

    /**
     * For example, three classes plus the placeholder give a size of 4: 4 rows in edit mode, 3
     * outside it.
     */
    @Override
    public int getItemCount() {
        // The add row is last; it is left out outside edit mode.
        return isEdit ? mDatas.size() : mDatas.size() - 1;
    }

    @Override
    protected MyHolder holder(View itemView) {
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        final TeaClassInfo info = mDatas.get(position);
        // The add row is chosen by its empty class id, not by its position.
        if (TextUtils.isEmpty(info.getClassId())) {
            holder.tv_name.setText("+ 添加班级");
            holder.imv_del.setVisibility(View.GONE);
            // The whole add row is clickable, not just its text.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addCallBack != null) {
                        addCallBack.onSuccess();
                    }
                }
            });
        } else {
            holder.tv_name.setText(info.getClassName());
            holder.imv_del.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            // A holder reused from the add row would otherwise keep that row's add listener.
            holder.itemView.setOnClickListener(null);
            // info is final, so the icon deletes the class bound to this row.
            holder.imv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delCallBack != null) {
                        delCallBack.onSuccess(info);
                    }
                }
            });
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        ImageView imv_del;

        public MyHolder(View convertView) {
            super(convertView);
            tv_name = (TextView) convertView.findViewById(R.id.edu_v_tv_name);
            imv_del = (ImageView) convertView.findViewById(R.id.edu_i_imv_del);
        }
    }

    /**
     * The item count changes with this flag, so a notify must follow.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void setAddCallBack(PopCallBack addCallBack) {
        this.addCallBack = addCallBack;
    }

    public void setDelCallBack(TextCallBackListener delCallBack) {
        this.delCallBack = delCallBack;
    }
}
