package com.mireto.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.student.entity.ExamRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试记录: "第N次" for each sitting of an offline exam; the one at index shows in the primary colour.
 */
public class StuRecordAdapter extends BaseAdapter {
    private List<ExamRecord> mDatas = new ArrayList<>();
    private Context mContext;
    private int index;

    public StuRecordAdapter(Context context, List<ExamRecord> datas) {
        mContext = context;
        mDatas.addAll(datas);
    }

    public void setDatas(List<ExamRecord> datas) {
        mDatas = new ArrayList<>(datas);
        notifyDataSetChanged();
    }

    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.edu_i_tv, parent, false));
        tv.setText("第" + (position + 1) + "次");
        tv.setTextColor(ContextCompat.getColor(mContext, position == index ? R.color.primaryGreen : R.color.fontBlack));
        return tv;
    }
}
