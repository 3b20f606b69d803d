/*
 * Shows selected image paths in a grid, each loaded through GlideLoadUtils with a placeholder.
 * When a delete icon is tapped, delCallBack receives that cell's path. rawWidth makes the cells
 * square when it is nonzero.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.List;

/**
 * 选中的图片: local files of rawWidth each; the delete icon hands the file's path to the callback.
 */
public class PictureGridAdapter extends ListBaseAdapter<String> {
    private int rawWidth;
    private TextCallBackListener delCallBack;

    public PictureGridAdapter(Context context, List<String> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.edu_i_pic_grid, parent, false);
        }
        // The path is captured as final, and the listener is replaced on every call. A reused view
        // therefore reports the path it now shows.
        final String path = mDatas.get(position);
        ImageView imv_pic = (ImageView) convertView.findViewById(R.id.edu_i_imv_pic);
        // A rawWidth of 0 keeps the layout's size.
        if (rawWidth != 0) {
            imv_pic.getLayoutParams().width = rawWidth;
            imv_pic.getLayoutParams().height = rawWidth;
        }
        GlideLoadUtils.getInstance().glideLoad(mContext, path, imv_pic, R.mipmap.edu_image_holder);
        convertView.findViewById(R.id.edu_i_imv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delCallBack != null) {
                    delCallBack.onSuccess(path);
                }
            }
        });
        return convertView;
    }

    public void setRawWidth(int rawWidth) {
        this.rawWidth = rawWidth;
    }

    public void setDelCallBack(TextCallBackListener delCallBack) {
        this.delCallBack = delCallBack;
    }
}
