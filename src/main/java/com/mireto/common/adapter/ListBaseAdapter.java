package com.mireto.common.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its own copy of the caller's items: the constructor copies them, setDatas
 * replaces the copy with a new one.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
    protected List<T> mDatas = new ArrayList<>();
    protected Context mContext;

    public ListBaseAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas.addAll(datas);
    }

    public void setDatas(List<T> datas) {
        mDatas = new ArrayList<>(datas);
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
}
