package com.mireto.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.activity.RegisterActivity;
import com.mireto.common.utils.StatusBarUtil;

/**
 * 注册: 选择身份（学生 2，家长 3，老师 8）
 */
public class RegisterGeneralFragment extends Fragment {

    private RegisterActivity act;
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (RegisterActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_way, container, false);
            LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_register_general_head);
            ((TextView) ll_headview.findViewById(R.id.edu_v_headview_title)).setText("注册");
            StatusBarUtil.setPaddingSmart(getContext(), ll_headview);
            ll_headview.findViewById(R.id.edu_v_headview_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.finish();
                }
            });
            setWay(R.id.edu_f_register_way_1, "我是学生", 2);
            setWay(R.id.edu_f_register_way_2, "我是家长", 3);
            setWay(R.id.edu_f_register_way_3, "我是老师", 8);
        }
        return view;
    }

    private void setWay(int id, String text, final int step) {
        TextView tv = (TextView) view.findViewById(id);
        tv.setText(text);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(step);
            }
        });
    }
}
