/*
 * Lists chapters as rows indented by level, each showing the chapter name and a tick image when
 * the chapter is checked. getView rebinds each row's click listener to the BookContent now shown,
 * so a recycled view reports its current chapter to the listener set through setCallBack.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.BookContent;

import java.util.List;

/**
 * 章节目录: chapters indented by level with their tick; a tap hands the BookContent to the callback.
 */
public class StuCBookAdapter extends ListBaseAdapter<BookContent> {
    /**
     * May be null; clicks are ignored until it is set.
     */
    private TextCallBackListener callBack;

    public StuCBookAdapter(Context context, List<BookContent> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.edu_i_check_row, parent, false);
        }
        final BookContent book = mDatas.get(position);
        // The indent is 15dp per level, with levels below 1 treated as 1: level 3 gives 45dp of
        // left padding and level 0 gives 15dp.
        convertView.setPadding(DensityUtil.dip2px(mContext, 15 * Math.max(book.getLevel(), 1)), 0, 0, 0);
        ((TextView) convertView.findViewById(R.id.edu_v_tv_name)).setText(book.getName());
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the tick
        // shows.
        convertView.findViewById(R.id.edu_i_imv_check).setVisibility(book.isCheck() ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onSuccess(book);
                }
            }
        });
        return convertView;
    }

    public void setCallBack(TextCallBackListener callBack) {
        this.callBack = callBack;
    }
}
