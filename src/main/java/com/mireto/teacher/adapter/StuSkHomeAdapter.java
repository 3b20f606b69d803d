/*
 * Keeps its own copy of the menu entries and draws each one with its name, status icon, and a
 * shadow when checked. A tap unchecks every entry, then checks the tapped one and closes the
 * SKMenuPop if it is open. If the entry is "答题", it asks StuSkActivity to show fragment 1. Finally
 * it redraws the whole menu. The pop is created in the constructor and exposed through getPop.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.activity.StuSkActivity;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.view.SKMenuPop;

import java.util.ArrayList;
import java.util.List;

/**
 * The student's lesson menu, as ShouHomeAdapter is the teacher's: one item checked at a time;
 * "答题" opens the homework list.
 */
public class StuSkHomeAdapter extends RecyclerView.Adapter<StuSkHomeAdapter.MyViewHolder> {

    /**
     * Application context, used to inflate rows and read drawables.
     */
    private Context mContext;
    /**
     * The hosting activity, used to switch fragments from a tap.
     */
    private StuSkActivity act;
    /**
     * Its own list: setDatas clears it and copies the new entries, so the lists passed in are
     * never changed.
     */
    private List<CheckEntity> mDatas = new ArrayList<>();
    /**
     * Created with the activity, so it exists before any tap checks isShowing.
     */
    private SKMenuPop pop;

    public StuSkHomeAdapter(StuSkActivity activity, List<CheckEntity> datas) {
        this.act = activity;
        // Inflation uses this application context, not the activity.
        this.mContext = activity.getApplicationContext();
        mDatas.addAll(datas);
        pop = new SKMenuPop(activity);
    }

    public void setDatas(List<CheckEntity> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_shouke_menu, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final CheckEntity entity = mDatas.get(position);
        holder.tv_name.setText(entity.getName());
        holder.imv_photo.setImageResource(entity.getStatus());
        if (entity.isCheck()) {
            holder.ll_add.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_sk_menu_shadow));
        } else {
            // Cleared on purpose, since a reused view may still hold the shadow of a checked row.
            holder.ll_add.setBackground(null);
        }
        holder.ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps at most one entry checked; the previous one may be on any row.
                for (CheckEntity ce : mDatas) {
                    ce.setCheck(false);
                }
                entity.setCheck(true);
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                // Matched by the shown name, so renaming the entry changes this behavior.
                if ("答题".equals(entity.getName())) {
                    act.switchFragment(1);
                }
                // A full refresh, because the row that loses its check can be anywhere in the
                // list.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_add;
        ImageView imv_photo;
        TextView tv_name;

        public MyViewHolder(View convertView) {
            super(convertView);
            ll_add = (LinearLayout) convertView.findViewById(R.id.edu_v_grid_add);
            imv_photo = (ImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            tv_name = (TextView) convertView.findViewById(R.id.edu_v_tv_name);
        }
    }

    public SKMenuPop getPop() {
        return pop;
    }
}
