/*
 * Shows the first registration step, choosing student, parent or teacher, each leading to its own
 * step number. inflateWays builds the choice page shared by other steps: a header whose back arrow
 * goes to a given step, and up to three options that each switch the RegisterActivity to a step.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.activity.RegisterActivity;

/**
 * 注册: 选择身份（学生 2，家长 3，老师 8）
 */
public class RegisterGeneralFragment extends Fragment {

    private RegisterActivity act;
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment works only inside RegisterActivity.
        act = (RegisterActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and reused, so going back to this step keeps the same view.
        if (view == null) {
            // back 0 makes the header close the activity; the three choices lead to steps 2, 3 and
            // 8.
            view = inflateWays(inflater, container, act, "注册", 0,
                    new String[]{"我是学生", "我是家长", "我是老师"}, new int[]{2, 3, 8});
        }
        return view;
    }

    /**
     * 选择页（edu_f_register_way）: 返回到步骤 back（0 为关闭），每个选项进入对应步骤，多余的选项隐藏
     */
    static View inflateWays(LayoutInflater inflater, ViewGroup container, final RegisterActivity act, String title,
                            final int back, String[] ways, int[] steps) {
        View view = inflater.inflate(R.layout.edu_f_register_way, container, false);
        PlainPage.head(view.findViewById(R.id.edu_f_register_general_head), title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 means no earlier step, so the arrow closes the activity.
                if (back == 0) {
                    act.finish();
                } else {
                    act.switchFragment(back);
                }
            }
        });
        // Only three option slots exist, so options past the third are never shown.
        int[] ids = {R.id.edu_f_register_way_1, R.id.edu_f_register_way_2, R.id.edu_f_register_way_3};
        for (int i = 0; i < ids.length; i++) {
            TextView tv_way = (TextView) view.findViewById(ids[i]);
            // Unused slots are hidden; e.g. two ways leave the third slot hidden. steps must be at
            // least as long as ways.
            if (i < ways.length) {
                // Copied to a final local so each listener keeps its own step.
                final int step = steps[i];
                tv_way.setText(ways[i]);
                tv_way.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.switchFragment(step);
                    }
                });
            } else {
                tv_way.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
