/*
 * Shows each grade with its classes listed under it. Every name is coloured by its own check flag
 * and passes its own object to the callback when tapped. The adapter never changes the check flags
 * itself; the callback's owner must update them and refresh the list so the colours follow.
 */
package com.mireto.common.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.TestNjChild;
import com.mireto.teacher.entity.TestNjClass;

import java.util.List;

/**
 * 年级班级: each grade with its classes under it. A tap on a grade hands the TestNjClass to the
 * callback, a tap on a class the TestNjChild; checked ones show in the primary colour.
 */
public class StuNjAdapter extends RecyclerBaseAdapter<TestNjClass, StuNjAdapter.MyHolder> {
    private TextCallBackListener callBcak;

    public StuNjAdapter(Context context, List<TestNjClass> datas) {
        super(context, datas, R.layout.edu_i_stu_nj);
    }

    @Override
    protected MyHolder holder(View itemView) {
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        final TestNjClass grade = mDatas.get(position);
        bind(holder.tv_name, grade.getName(), grade.isCheck(), grade);
        // Recycled holders still hold the previous grade's class views, so they are cleared before
        // refilling.
        holder.ll_class.removeAllViews();
        // A grade with a null class list shows only its own name.
        if (grade.getClasslist() != null) {
            for (TestNjChild child : grade.getClasslist()) {
                // Inflated without attaching to the layout, then added by hand, so each class row
                // uses the parent's layout params.
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.edu_i_tv, holder.ll_class, false);
                bind(tv, child.getName(), child.isCheck(), child);
                holder.ll_class.addView(tv);
            }
        }
    }

    /**
     * target is typed Object, so the callback gets a TestNjClass for a grade and a TestNjChild for
     * a class, and must tell them apart.
     */
    private void bind(TextView tv, String name, boolean check, final Object target) {
        tv.setText(name);
        // Checked names are green, all others black.
        tv.setTextColor(ContextCompat.getColor(mContext, check ? R.color.primaryGreen : R.color.fontBlack));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBcak != null) {
                    callBcak.onSuccess(target);
                }
            }
        });
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        LinearLayout ll_class;

        public MyHolder(View convertView) {
            super(convertView);
            tv_name = (TextView) convertView.findViewById(R.id.edu_v_tv_name);
            ll_class = (LinearLayout) convertView.findViewById(R.id.edu_i_ll_class);
        }
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }
}
