/*
 * Shown to a student without a class: a plain page with a message and one button. The button opens
 * ProcessActivity at its city-choosing step and then closes the current activity.
 */
package com.mireto.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mireto.R;
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.fragment.PlainPage;

/**
 * 未加入班级: 引导进入选择学校、班级（ProcessActivity）
 */
public class StuApplyClassFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edu_f_plain, container, false);
        // The back action given to the page finishes the activity.
        PlainPage.init(view, "加入班级", PlainPage.finish(getActivity()), "你还没有加入班级，请先选择你的学校和班级");
        PlainPage.button(view, "选择学校", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProcessActivity.class);
                // The "fragment" extra names the step ProcessActivity opens.
                intent.putExtra("fragment", "SetCityFragment");
                startActivity(intent);
                // Finishing after the start means back from the chooser does not return to this
                // page.
                getActivity().finish();
            }
        });
        return view;
    }

    /**
     * The host calls this on the back key; it closes the activity.
     */
    public void onKeyDown() {
        getActivity().finish();
    }
}
