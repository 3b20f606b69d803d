/*
 * Binds each CheckEntity of a score grid. isWord picks what the cell shows above the score: the
 * entity's status used as a drawable id, or its name. isInit shows "--" in the hint color in place
 * of the score. Both flags are plain setters that do not refresh, so callers set them before
 * notifying.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.RecyclerBaseAdapter;
import com.mireto.common.utils.Dictionary;
import com.mireto.teacher.entity.CheckEntity;

import java.util.List;

/**
 * 评测得分格: for a word each phone's icon (status) over its score, else a score's name over it.
 * Before a result (init) the scores show "--".
 */
public class GridSingleAdapter extends RecyclerBaseAdapter<CheckEntity, GridSingleAdapter.MyHolder> {
    /**
     * While true, the score is hidden, so a zero score from an empty result is not shown as a real
     * 0.
     */
    private boolean isInit;
    /**
     * Chooses the image (status) or the text (name) for every cell at once.
     */
    private boolean isWord;

    public GridSingleAdapter(Context context, List<CheckEntity> datas) {
        super(context, datas, R.layout.edu_i_grid_single);
    }

    @Override
    protected MyHolder holder(View itemView) {
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        CheckEntity entity = mDatas.get(position);
        // Exactly one of the image and the name is visible, so a recycled cell drops the other
        // mode's view.
        holder.imv_phone.setVisibility(isWord ? View.VISIBLE : View.GONE);
        holder.tv_name.setVisibility(isWord ? View.GONE : View.VISIBLE);
        if (isWord) {
            holder.imv_phone.setImageResource(entity.getStatus());
        } else {
            holder.tv_name.setText(entity.getName());
        }
        // The cast drops the fraction: a score of 87.9 shows as "87", and
        // Dictionary.getScoreColor100 is given 87.
        int score = (int) entity.getScore();
        holder.tv_score.setText(isInit ? "--" : String.valueOf(score));
        holder.tv_score.setTextColor(ContextCompat.getColor(mContext,
                isInit ? R.color.fontHind : Dictionary.getScoreColor100(score)));
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView imv_phone;
        TextView tv_name;
        TextView tv_score;

        public MyHolder(View convertView) {
            super(convertView);
            imv_phone = (ImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            tv_name = (TextView) convertView.findViewById(R.id.edu_v_tv_name);
            tv_score = (TextView) convertView.findViewById(R.id.edu_i_tv_score);
        }
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public void setWord(boolean word) {
        isWord = word;
    }
}
