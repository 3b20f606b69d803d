/*
 * Puts the homework and exam list fragments supplied by TeacherMainActivity in one container and
 * switches between them with two tab views. Homework shows first. Each tab tap hides one child,
 * shows the other and dims the inactive tab to half alpha.
 */
package com.mireto.teacher.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mireto.R;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.teacher.activity.TeacherMainActivity;

/**
 * The teacher's 作业 tab: the host's homework and exam lists under two tabs.
 */
public class MixFragment extends Fragment {
    private View view;
    private Fragment homework, exam;
    private View tv_homework, tv_exam;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a later onCreateView returns it without adding the child
        // fragments a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_mix, container, false);
            StatusBarUtil.setPaddingSmart(getContext(), view.findViewById(R.id.tea_f_mix_head));
            TeacherMainActivity act = (TeacherMainActivity) getActivity();
            homework = act.getHomeworkfragment();
            exam = act.getExamfragment();
            // Both children go into the same container, and exam is hidden in that same
            // transaction.
            getChildFragmentManager().beginTransaction().add(R.id.tea_f_mix_content, homework)
                    .add(R.id.tea_f_mix_content, exam).hide(exam).commitAllowingStateLoss();
            tv_homework = view.findViewById(R.id.tea_f_mix_homework);
            tv_exam = view.findViewById(R.id.tea_f_mix_exam);
            View.OnClickListener tab = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One listener serves both tabs; any view other than tv_homework selects exam.
                    boolean isHomework = v == tv_homework;
                    getChildFragmentManager().beginTransaction().hide(isHomework ? exam : homework)
                            .show(isHomework ? homework : exam).commitAllowingStateLoss();
                    tv_homework.setAlpha(isHomework ? 1f : 0.5f);
                    tv_exam.setAlpha(isHomework ? 0.5f : 1f);
                }
            };
            tv_homework.setOnClickListener(tab);
            tv_exam.setOnClickListener(tab);
        }
        return view;
    }
}
