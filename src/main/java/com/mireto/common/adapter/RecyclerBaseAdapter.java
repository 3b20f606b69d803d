package com.mireto.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mireto.R;
import com.mireto.common.view.MyEmptyHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over its own copy of the caller's items, one row layout each: the
 * constructor copies them, setDatas refills the copy. With showEmpty set, an empty list shows one
 * MyEmptyHolder row (edu_v_space_empty) instead.
 */
public abstract class RecyclerBaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final int VIEW_TYPE_EMPTY = -1;
    protected List<T> mDatas = new ArrayList<>();
    protected Context mContext;
    private final int layout;
    protected boolean showEmpty;

    public RecyclerBaseAdapter(Context context, List<T> datas, int layout) {
        mContext = context;
        mDatas.addAll(datas);
        this.layout = layout;
    }

    public void setDatas(List<T> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.isEmpty() && showEmpty ? 1 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.isEmpty() ? VIEW_TYPE_EMPTY : super.getItemViewType(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == VIEW_TYPE_EMPTY) {
            return (VH) new MyEmptyHolder(inflater.inflate(R.layout.edu_v_space_empty, parent, false));
        }
        return holder(inflater.inflate(layout, parent, false));
    }

    /** The holder of one item's row. */
    protected abstract VH holder(View itemView);
}
