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
 * 家长注册: 孩子已有账号时先确认孩子账号（4），否则先注册学生账号（2）
 */
public class RegisterPGWayFragment extends Fragment {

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
            ((TextView) ll_headview.findViewById(R.id.edu_v_headview_title)).setText("家长注册");
            StatusBarUtil.setPaddingSmart(getContext(), ll_headview);
            ll_headview.findViewById(R.id.edu_v_headview_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.switchFragment(1);
                }
            });
            setWay(R.id.edu_f_register_way_1, "孩子已有账号", 4);
            setWay(R.id.edu_f_register_way_2, "孩子还没有账号，先注册学生账号", 2);
            view.findViewById(R.id.edu_f_register_way_3).setVisibility(View.GONE);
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
