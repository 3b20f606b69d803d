/*
 * Binds StudentInfo records to grid cells that show each student's name and a circular head image.
 * The adapter keeps its own copy of the list; setDatas replaces that copy and redraws every cell.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.StudentInfo;
import com.mireto.teacher.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class StudentHeadAdapter extends RecyclerView.Adapter<StudentHeadAdapter.MyViewHolder> {

    private Context mContext;
    private TextCallBackListener callback;
    private List<StudentInfo> mDatas=new ArrayList<>();

    public StudentHeadAdapter(Context context, List<StudentInfo> datas) {
        this.mContext = context;
        mDatas.addAll(datas);
    }
    /**
     * Replaces the whole list, so an empty list leaves the grid with zero cells.
     */
    public void setDatas(List<StudentInfo> list){
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_grid_student, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final StudentInfo entity=mDatas.get(position);
        holder.tv_name.setText(entity.getName());
        // A non-empty head URL is loaded through the shared GlideLoadUtils instance. A null or
        // empty URL falls back to the default photo, so a recycled cell never keeps another
        // student's picture.
        if (!TextUtils.isEmpty(entity.getHeadUrl())) {
            GlideLoadUtils.getInstance().glideLoad(mContext, entity.getHeadUrl(), holder.imv_photo);
        }else {
            holder.imv_photo.setImageResource(R.mipmap.edu_photo);
        }
    }
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Caches the child views, which are looked up once per inflated cell, so binding avoids
     * repeated findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_add;
        CircleImageView imv_photo;
        TextView tv_name;

        public MyViewHolder(View convertView) {
            super(convertView);
            ll_add = (LinearLayout) convertView.findViewById(R.id.edu_v_grid_add);
            imv_photo = (CircleImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            tv_name = (TextView) convertView.findViewById(R.id.edu_v_tv_name);

        }
    }
}
