/*
 * Lists the renewal packages with name and price. A tap marks that package as checked, highlights
 * its row and passes it to the callback. Only one row is highlighted, because the highlight is
 * decided by comparing each row's model with the single checked field.
 */
package com.mireto.common.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.model.EduPayModel;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.List;

/**
 * 续费套餐: one item is picked at a time and handed to the callback.
 */
public class PayAdapter extends RecyclerBaseAdapter<EduPayModel, PayAdapter.MyHolder> {
    private TextCallBackListener callBcak;
    /**
     * Compared by identity (==), so after setDatas with new objects no row is highlighted until
     * the next tap.
     */
    private EduPayModel checked;

    public PayAdapter(Context context, List<EduPayModel> datas) {
        super(context, datas, R.layout.edu_i_pay);
    }

    @Override
    protected MyHolder holder(View itemView) {
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        final EduPayModel model = mDatas.get(position);
        holder.tv_name.setText(model.getName());
        // Prices are in fen; the preferential price wins when it is set, as at payment.
        int fee = model.getRawPriPrice() != 0 ? model.getRawPriPrice() : model.getRawNormalPrice();
        // The price is in fen and divided by 100, e.g. 1990 shows as "¥19.90"; a zero preferential
        // price falls back to the normal price.
        holder.tv_price.setText(String.format("¥%.2f", fee / 100f));
        // The row highlight must be set on every bind, because recycled rows keep the colour they
        // were last given.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,
                model == checked ? R.color.primaryLight : R.color.white));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = model;
                // A full refresh is needed so that the previously checked row loses its highlight
                // too.
                notifyDataSetChanged();
                // The highlight is kept even when no callback is set.
                if (callBcak != null) {
                    callBcak.onSuccess(model);
                }
            }
        });
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_price;

        public MyHolder(View convertView) {
            super(convertView);
            tv_name = (TextView) convertView.findViewById(R.id.edu_v_tv_name);
            tv_price = (TextView) convertView.findViewById(R.id.edu_i_tv_price);
        }
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }
}
