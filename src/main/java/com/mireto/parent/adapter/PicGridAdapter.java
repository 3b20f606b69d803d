/*
 * Supplies the views of a grid of PictureModel tiles for a publish screen. Each tile is either the
 * add tile, whose tap hands its model to callback, or a bitmap thumbnail, whose delete icon hands
 * its model to delCallBack. The mode, fixed at construction, decides whether the delete icon
 * shows. rawWidth, if set, makes every tile square.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.parent.entity.PictureModel;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.List;

/**
 * 发布的图片或视频: thumbnails and the "add" tile. The add tile calls back the picker; in picture
 * mode (0) each thumbnail's delete icon hands its PictureModel back, a video (mode 1) has none.
 */
public class PicGridAdapter extends ListBaseAdapter<PictureModel> {
    private int mode;
    private int rawWidth;
    private TextCallBackListener callback;
    private TextCallBackListener delCallBack;

    public PicGridAdapter(Context context, List<PictureModel> datas, int mode) {
        super(context, datas);
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are reused by the list, so each branch below resets the image, the delete icon's
        // visibility and the listeners that branch depends on.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.edu_i_pic_grid, parent, false);
        }
        final PictureModel model = mDatas.get(position);
        ImageView imv_pic = (ImageView) convertView.findViewById(R.id.edu_i_imv_pic);
        View imv_del = convertView.findViewById(R.id.edu_i_imv_del);
        // A rawWidth of 0 means unset, and the layout's size stays.
        if (rawWidth != 0) {
            imv_pic.getLayoutParams().width = rawWidth;
            imv_pic.getLayoutParams().height = rawWidth;
        }
        if (model.isAdd()) {
            imv_pic.setImageResource(R.mipmap.edu_add);
            imv_del.setVisibility(View.GONE);
            imv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onSuccess(model);
                    }
                }
            });
        } else {
            imv_pic.setImageBitmap(model.getBitmap());
            // Clears any add-tile listener left on a reused view, so tapping a thumbnail does
            // nothing.
            imv_pic.setOnClickListener(null);
            // The listener below is set in both modes, but in mode 1 the icon is GONE and cannot
            // be tapped.
            imv_del.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
            imv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delCallBack != null) {
                        delCallBack.onSuccess(model);
                    }
                }
            });
        }
        return convertView;
    }

    public void setRawWidth(int rawWidth) {
        this.rawWidth = rawWidth;
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }

    public void setDelCallBack(TextCallBackListener delCallBack) {
        this.delCallBack = delCallBack;
    }
}
