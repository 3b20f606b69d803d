/*
 * Binds each Q&A reply to a row of the edu_i_answer_info layout. The sender name, date and text go
 * into three TextViews, and the attachments go to a SpaceResCard together with rawWidth. The host
 * should call setRawWidth before the list binds, because the width is read again on every bind.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.RecyclerBaseAdapter;
import com.mireto.parent.entity.PublicReplyEntity;
import com.mireto.parent.view.SpaceResCard;

import java.util.List;

/**
 * 问答的对话: sender, time, text and the message's pictures or video.
 */
public class AnswerInfoAdapter extends RecyclerBaseAdapter<PublicReplyEntity, AnswerInfoAdapter.MyHolder> {
    /**
     * The width handed to each row's SpaceResCard. It stays 0 until setRawWidth is called.
     */
    private int rawWidth;

    public AnswerInfoAdapter(Context context, List<PublicReplyEntity> datas) {
        super(context, datas, R.layout.edu_i_answer_info);
    }

    @Override
    protected MyHolder holder(View itemView) {
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        PublicReplyEntity entity = mDatas.get(position);
        holder.tv_name.setText(entity.getCreateName());
        holder.tv_time.setText(entity.getCreateDate());
        holder.tv_content.setText(entity.getMsgText());
        // Every bind passes the current rawWidth, so a later change only reaches rows bound after
        // it.
        holder.resCard.initDatas(entity, rawWidth);
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
        SpaceResCard resCard;

        public MyHolder(View convertView) {
            super(convertView);
            tv_name = (TextView) convertView.findViewById(R.id.edu_v_tv_name);
            tv_time = (TextView) convertView.findViewById(R.id.edu_i_tv_time);
            tv_content = (TextView) convertView.findViewById(R.id.edu_i_tv_content);
            resCard = (SpaceResCard) convertView.findViewById(R.id.edu_v_space_res_card);
        }
    }

    public void setRawWidth(int rawWidth) {
        this.rawWidth = rawWidth;
    }
}
