/*
 * Binds each FBChildEntity: the head picture or a default, the creation time, a background set by
 * the check flag, and one resource area. That area comes from the first entry of resList and is
 * chosen by statu. A picture loads its fullPath. A video shows the second entry as its thumbnail
 * and opens the full-screen JZ player when tapped. Any other statu shows a type icon and the
 * original file name. A tap on the row passes the entity to callBcak. "讲评" shows only when there
 * is a first resource and passes its id to assCallBcak.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.mireto.R;
import com.mireto.common.adapter.RecyclerBaseAdapter;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.FBChildEntity;
import com.mireto.teacher.view.CircleImageView;

import java.util.List;

/**
 * 随堂反馈: one uploaded picture (statu 0), video (1, its resources are the video then its thumb)
 * or file (2) a row, with the uploader's head and time. A tap on the row hands the FBChildEntity to
 * the callback; "讲评" hands the row's resource id to the other one.
 */
public class SKFBChildAdapter extends RecyclerBaseAdapter<FBChildEntity, SKFBChildAdapter.MyHolder> {
    /**
     * Receives the FBChildEntity of a tapped row.
     */
    private TextCallBackListener callBcak;
    /**
     * Receives the first resource's id when "讲评" is tapped.
     */
    private TextCallBackListener assCallBcak;

    public SKFBChildAdapter(Context context, List<FBChildEntity> datas) {
        super(context, datas, R.layout.edu_i_sk_feedback);
    }

    @Override
    protected MyHolder holder(View itemView) {
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        final FBChildEntity entity = mDatas.get(position);
        if (!TextUtils.isEmpty(entity.getHeadUrl())) {
            GlideLoadUtils.getInstance().glideLoad(mContext, entity.getHeadUrl(), holder.imv_head);
        } else {
            holder.imv_head.setImageResource(R.mipmap.edu_photo);
        }
        holder.tv_time.setText(entity.getCreateDate());
        // Checked rows get a different background, which marks the selected row.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,
                entity.isCheck() ? R.color.small_line_bg : R.color.white));
        List<EduResource> resList = entity.getResList();
        // Null when resList is missing or empty, so no row reads past the list.
        final EduResource res = resList != null && !resList.isEmpty() ? resList.get(0) : null;
        // Cleared because holders are reused; a file name or a video click from an earlier row
        // would otherwise stay.
        holder.tv_name.setText("");
        holder.imv_res.setOnClickListener(null);
        // With no resource, only the placeholder image shows.
        if (res == null) {
            holder.imv_res.setImageResource(R.mipmap.edu_image_holder);
        } else if (entity.getStatu() == 0) {
            GlideLoadUtils.getInstance().glideLoad(mContext, res.getFullPath(), holder.imv_res, R.mipmap.edu_image_holder);
        } else if (entity.getStatu() == 1) {
            // The thumbnail is the second resource; with just one, an empty string is passed, with
            // edu_play as the placeholder argument.
            String thumb = resList.size() > 1 ? resList.get(1).getFullPath() : "";
            GlideLoadUtils.getInstance().glideLoad(mContext, thumb, holder.imv_res, R.mipmap.edu_play);
            holder.imv_res.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the first resource's fullPath full screen, with an empty title.
                    JZVideoPlayerStandard.startFullscreen(mContext, JZVideoPlayerStandard.class, res.getFullPath(), "");
                }
            });
        } else {
            // Every statu other than 0 and 1 takes this branch, with an icon from
            // Dictionary.getResImage by type.
            holder.imv_res.setImageResource(Dictionary.getResImage(res.getType()));
            holder.tv_name.setText(res.getOrigName());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBcak != null) {
                    callBcak.onSuccess(entity);
                }
            }
        });
        // Hidden when there is no resource, so the listener below can only run when res is not
        // null.
        holder.tv_ass.setVisibility(res != null ? View.VISIBLE : View.GONE);
        holder.tv_ass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assCallBcak != null) {
                    assCallBcak.onSuccess(res.getId());
                }
            }
        });
    }

    class MyHolder extends RecyclerView.ViewHolder {
        CircleImageView imv_head;
        TextView tv_time;
        ImageView imv_res;
        TextView tv_name;
        TextView tv_ass;

        public MyHolder(View convertView) {
            super(convertView);
            imv_head = (CircleImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            tv_time = (TextView) convertView.findViewById(R.id.edu_i_tv_time);
            imv_res = (ImageView) convertView.findViewById(R.id.edu_i_imv_res);
            tv_name = (TextView) convertView.findViewById(R.id.edu_v_tv_name);
            tv_ass = (TextView) convertView.findViewById(R.id.edu_i_tv_ass);
        }
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }

    public void setAssCallBcak(TextCallBackListener assCallBcak) {
        this.assCallBcak = assCallBcak;
    }
}
