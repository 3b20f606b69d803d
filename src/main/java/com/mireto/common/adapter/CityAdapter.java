/*
 * Lists AreaModel rows by name and passes the tapped one to the callback. With an empty list, the
 * base adapter shows one MyEmptyHolder row instead, and setShowLoading makes that row show
 * loading.
 */
package com.mireto.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.manager.entity.AreaModel;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.List;

/**
 * 学校列表: a tap hands the AreaModel to the callback. An empty list shows one empty or loading row.
 */
public class CityAdapter extends RecyclerBaseAdapter<AreaModel, RecyclerView.ViewHolder> {
    /**
     * While null, taps are ignored.
     */
    private TextCallBackListener callBcak;
    private boolean showLoading;

    public CityAdapter(Context context, List<AreaModel> datas) {
        super(context, datas, R.layout.edu_i_city);
        // Turns on the base adapter's single placeholder row for an empty list.
        showEmpty = true;
    }

    @Override
    protected RecyclerView.ViewHolder holder(View itemView) {
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The check is needed because the holder is a MyEmptyHolder when the list is empty.
        if (viewHolder instanceof MyHolder) {
            // Final, so the click listener hands on the row's own model even after the holder is
            // recycled.
            final AreaModel model = mDatas.get(position);
            MyHolder holder = (MyHolder) viewHolder;
            holder.tv_name.setText(model.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBcak != null) {
                        callBcak.onSuccess(model);
                    }
                }
            });
        } else {
            ((MyEmptyHolder) viewHolder).InitLoad(mContext, showLoading);
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public MyHolder(View convertView) {
            super(convertView);
            tv_name = (TextView) convertView.findViewById(R.id.edu_v_tv_name);
        }
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }

    /**
     * notifyDataSetChanged rebinds the placeholder row, which is how the new flag reaches
     * InitLoad.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        notifyDataSetChanged();
    }
}
