/*
 * Shows a list of image urls as cells loaded through GlideLoadUtils with a placeholder, and
 * reports taps by cell position. rawWidth, when set, makes each cell square. The callback receives
 * the position boxed as an Integer through TextCallBackListener.onSuccess.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mireto.R;
import com.mireto.common.adapter.RecyclerBaseAdapter;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.List;

/**
 * 图片九宫格: square cells of rawWidth; a tap hands the cell's position (Integer) to the callback.
 */
public class GridRecyclerAdapter extends RecyclerBaseAdapter<String, GridRecyclerAdapter.MyHolder> {
    private int rawWidth;
    private TextCallBackListener callback;

    public GridRecyclerAdapter(Context context, List<String> urls) {
        super(context, urls, R.layout.edu_i_grid_image);
    }

    @Override
    protected MyHolder holder(View itemView) {
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        // With rawWidth 0 the layout's own size is kept. Otherwise width and height both become
        // rawWidth, e.g. 240 gives a 240x240 cell.
        if (rawWidth != 0) {
            holder.imageView.getLayoutParams().width = rawWidth;
            holder.imageView.getLayoutParams().height = rawWidth;
        }
        GlideLoadUtils.getInstance().glideLoad(mContext, mDatas.get(position), holder.imageView, R.mipmap.edu_image_holder);
        // A new listener is set on each bind, so a recycled view reports its new position and not
        // the one it was first bound to.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setCallback is called are ignored.
                if (callback != null) {
                    callback.onSuccess(position);
                }
            }
        });
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public MyHolder(View convertView) {
            super(convertView);
            imageView = (ImageView) convertView.findViewById(R.id.edu_i_imv_pic);
        }
    }

    public void setRawWidth(int rawWidth) {
        this.rawWidth = rawWidth;
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }
}
