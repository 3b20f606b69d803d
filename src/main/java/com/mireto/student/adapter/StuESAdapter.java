/*
 * Shows exam questions numbered from 1. Each row prefers the question's styled text, then its raw
 * content, then an empty string. getView rebinds the click listener on every bind, so a recycled
 * row reports the position it now shows. The listener receives that 0-based position.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.student.entity.StuQueItem;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.List;

/**
 * 考试题目: numbered questions; a tap hands the question's position (Integer) to the callback.
 */
public class StuESAdapter extends ListBaseAdapter<StuQueItem> {
    private int status;
    private TextCallBackListener callback;

    public StuESAdapter(Context context, List<StuQueItem> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.edu_i_stu_es, parent, false);
        }
        StuQueItem item = mDatas.get(position);
        // The fallback chain (styled text, then content, then "") means setText is never handed
        // null.
        CharSequence content = item.getSpanContent() != null ? item.getSpanContent()
                : item.getContent() != null ? item.getContent() : "";
        ((TextView) convertView.findViewById(R.id.edu_i_tv_no)).setText((position + 1) + ".");
        ((TextView) convertView.findViewById(R.id.edu_i_tv_content)).setText(content);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Passes the 0-based index boxed as an Integer, so the row labelled "3."
                    // reports 2.
                    callback.onSuccess(position);
                }
            }
        });
        return convertView;
    }

    /** The screen's mode (3: a finished exam looked at by the parent). */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }
}
