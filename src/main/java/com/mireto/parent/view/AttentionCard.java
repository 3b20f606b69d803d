/*
 * A white, vertical card built in code: a title, a container of rows and a "more" line. Rows do
 * not come from a ListView. fillRows asks AddAttentionAdapter for a view per item and adds each to
 * the container. Because an observer calls fillRows on every adapter change, a row that changes
 * its own data is redrawn. The adapter is created on the first initDatas and reused with new data
 * after that.
 */
package com.mireto.parent.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.parent.adapter.AddAttentionAdapter;
import com.mireto.parent.entity.AttentionEntity;
import com.mireto.teacher.callback.PopCallBack;

import java.util.List;

/**
 * A group of search results: its title, the people or spaces (rows of AddAttentionAdapter, where
 * following happens) and a "more" line that calls back.
 */
public class AttentionCard extends LinearLayout {

    private TextView tv_title, tv_more;
    private LinearLayout ll_list;
    private AddAttentionAdapter adapter;
    private PopCallBack callBack;

    /**
     * The two-argument constructor is the one layout inflation calls, so the card can be placed in
     * XML.
     */
    public AttentionCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        int pad = DensityUtil.dip2px(context, 12);
        tv_title = new TextView(context);
        tv_title.setPadding(pad, pad, pad, pad);
        tv_title.setTextColor(ContextCompat.getColor(context, R.color.fontGrey));
        addView(tv_title);
        ll_list = new LinearLayout(context);
        ll_list.setOrientation(VERTICAL);
        addView(ll_list);
        tv_more = new TextView(context);
        tv_more.setPadding(pad, pad, pad, pad);
        tv_more.setGravity(Gravity.CENTER);
        tv_more.setTextColor(ContextCompat.getColor(context, R.color.primaryGreen));
        addView(tv_more);
        tv_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on "more" do nothing until setCallBack has been called.
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
    }

    public void initDatas(String title, List<AttentionEntity> datas, String moreText) {
        tv_title.setText(title);
        tv_more.setText(moreText);
        // The observer is registered only when the adapter is created, so repeated initDatas calls
        // never stack observers.
        if (adapter == null) {
            adapter = new AddAttentionAdapter(getContext(), datas);
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    fillRows();
                }
            });
        } else {
            adapter.setDatas(datas);
        }
        // Rebuilds directly as well, which covers the first call, where no change has been
        // notified yet.
        fillRows();
    }

    private void fillRows() {
        // Old rows are removed first; otherwise every rebuild would append a second copy.
        ll_list.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for every item, and all
            // items are added at once.
            ll_list.addView(adapter.getView(i, null, ll_list));
        }
    }

    public void setCallBack(PopCallBack callBack) {
        this.callBack = callBack;
    }
}
