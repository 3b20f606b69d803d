/*
 * Lists the sittings of an exam as "第N次" rows, where N is the position plus 1. The row whose
 * position equals index is drawn in the primary colour, and setIndex moves that highlight and
 * redraws.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.student.entity.ExamRecord;

import java.util.List;

/**
 * 考试记录: "第N次" for each sitting of an offline exam; the one at index shows in the primary colour.
 */
public class StuRecordAdapter extends ListBaseAdapter<ExamRecord> {
    /**
     * Defaults to 0, so the first row is highlighted before setIndex is called.
     */
    private int index;

    public StuRecordAdapter(Context context, List<ExamRecord> datas) {
        super(context, datas);
    }

    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to TextView, so the row layout's root must be a
        // TextView.
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.edu_i_tv, parent, false));
        // Position 0 shows "第1次".
        tv.setText("第" + (position + 1) + "次");
        tv.setTextColor(ContextCompat.getColor(mContext, position == index ? R.color.primaryGreen : R.color.fontBlack));
        return tv;
    }
}
