/*
 * Shows CheckEntity menu items for ShoukeActivity, each with a name and an icon, and a shadow
 * background on the selected item. A click marks only that item as checked and closes the shared
 * SKMenuPop if it is open. It then routes by the item's name: some names call back into the
 * activity, and one fills the popup with three entries and shows it under the clicked item. The
 * adapter keeps its own copy of the item list, which setDatas replaces before redrawing every row.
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
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.view.SKMenuPop;

import java.util.ArrayList;
import java.util.List;

public class ShouHomeAdapter extends RecyclerView.Adapter<ShouHomeAdapter.MyViewHolder> {

    private Context mContext;
    private ShoukeActivity act;
    /**
     * The adapter holds its own list because the caller's items are copied in, so later edits to
     * the caller's list appear only after setDatas.
     */
    private List<CheckEntity> mDatas = new ArrayList<>();
    private SKMenuPop pop;
    /**
     * Reused buffer for popup entries; it is cleared on every setPopItem call before any refill.
     */
    private List<CheckEntity> data = new ArrayList<>();

    public ShouHomeAdapter(ShoukeActivity activity, List<CheckEntity> datas) {
        this.act = activity;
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
        // getStatus() is used directly as a drawable resource id.
        holder.imv_photo.setImageResource(entity.getStatus());
        // Both branches set the background, so a recycled row never keeps the shadow of an earlier
        // selected item.
        if(entity.isCheck()){
            holder.ll_add.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_sk_menu_shadow));
        }else{
            holder.ll_add.setBackground(null);
        }
        holder.ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every flag before setting the clicked one keeps at most one item
                // checked, and notifyDataSetChanged below redraws all rows so the old shadow
                // disappears.
                for (CheckEntity ce :mDatas){
                    ce.setCheck(false);
                }
                entity.setCheck(true);
                // Closing an open popup first means a click on another item never leaves the
                // previous dropdown on screen.
                if (pop.isShowing()){
                    pop.dismiss();
                }
                setPopItem(entity.getName(),view);
                notifyDataSetChanged();
            }
        });
    }

    private void setPopItem(String name,View view) {
        data.clear();
        // A name that matches no case leaves the popup closed and only changes the selection. A
        // null name would throw NullPointerException in the switch.
        switch (name){
            case "随堂反馈":
                act.switchFragment(1);
                break;
            case "课堂":
                act.setChangeBookDismiss();
                break;
            case "教学辅助":
               data.add(new CheckEntity("随机选人",R.mipmap.edu_random));
                data.add(new CheckEntity("顺计时",R.mipmap.edu_wiseclock));
                data.add(new CheckEntity("倒计时",R.mipmap.edu_lessclock));
                pop.setDatas(data);
                pop.showAsDropDown(view);
                break;
            case "课堂作业":
                act.switchFragment(2);
                break;
        }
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
    public SKMenuPop getPop(){
        return pop;
    }
}
