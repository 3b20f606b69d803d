/*
 * Shows the members of the class the host holds as type, under its typeName as the title. A tap
 * stores the student on the host with setInfo and opens screen 5. The right button opens the join
 * requests (9), and back returns to the class list (8).
 */
package com.mireto.teacher.fragment;

import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.entity.StudentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The students of the class chosen in 班级管理; a student opens its info (5), "审核" the
 * applications to join (9).
 */
public class ClassManagerFragment extends TeaListFragment {
    /**
     * Kept in row order so a tapped position picks out the same student.
     */
    private List<StudentInfo> students = new ArrayList<>();

    @Override
    protected void initView() {
        tv_right.setText("审核");
    }

    @Override
    protected void onShow() {
        MeCommonActivity act = (MeCommonActivity) getActivity();
        // Set on each show rather than in initView, because the chosen class can differ between
        // visits.
        tv_title.setText(act.getTypeName());
        request(Urls.URL_GET_Members + "?classId=" + act.getType(), null);
    }

    @Override
    protected void onLoaded(String json) {
        List<StudentInfo> list = Convert.jsonToList(json, StudentInfo[].class);
        students.clear();
        List<String> names = new ArrayList<>();
        if (list != null) {
            students.addAll(list);
        }
        for (StudentInfo info : students) {
            names.add(info.getName());
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        MeCommonActivity act = (MeCommonActivity) getActivity();
        act.setInfo(students.get(position));
        act.switchFragment(5);
    }

    @Override
    protected void onRight() {
        ((MeCommonActivity) getActivity()).switchFragment(9);
    }

    @Override
    protected void onBack() {
        ((MeCommonActivity) getActivity()).switchFragment(8);
    }
}
