/*
 * Loads the grades of the host's target school together with their classes and turns them into one
 * multi-choice row per class. Classes the host already lists are pre-ticked. 确定 gathers the ticked
 * classes into an SCManageEvent and returns to screen 1.
 */
package com.mireto.teacher.fragment;

import android.text.TextUtils;
import android.widget.ListView;

import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.parent.entity.SCManageEvent;
import com.mireto.teacher.activity.SchoolExActivity;
import com.mireto.teacher.entity.TeaClassInfo;
import com.mireto.teacher.entity.TestNjChild;
import com.mireto.teacher.entity.TestNjClass;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校管理 screen 3: the grades and classes of the chosen school; "确定" hands the ticked classes
 * to SchoolGenralFragment.
 */
public class SchoolClassFragment extends TeaListFragment {
    /**
     * The classes in row order, rebuilt on each load.
     */
    private List<TestNjChild> classes = new ArrayList<>();

    @Override
    protected void initView() {
        tv_title.setText("添加班级");
        tv_right.setText("确定");
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    protected void onShow() {
        SchoolExActivity act = (SchoolExActivity) getActivity();
        // With no target school, no request is sent.
        if (act.getTarget() != null) {
            request(Urls.URL_GET_NJBySchoolId + "?schoolId=" + act.getTarget().getId() + "&withClass=y", null);
        }
    }

    @Override
    protected void onLoaded(String json) {
        List<TestNjClass> grades = Convert.jsonToList(json, TestNjClass[].class);
        classes.clear();
        List<String> names = new ArrayList<>();
        if (grades != null) {
            for (TestNjClass grade : grades) {
                // A grade with a null classlist adds no rows.
                if (grade.getClasslist() != null) {
                    for (TestNjChild child : grade.getClasslist()) {
                        classes.add(child);
                        // For example, grade G1 with classes C1 and C2 gives the rows "G1 C1" and
                        // "G1 C2".
                        names.add(grade.getName() + " " + child.getName());
                    }
                }
            }
        }
        show(names, android.R.layout.simple_list_item_multiple_choice);
        // Each row's class id is compared with every entry in the host's getClassList, and a match
        // ticks that row.
        for (int i = 0; i < classes.size(); i++) {
            for (TeaClassInfo info : ((SchoolExActivity) getActivity()).getClassList()) {
                if (TextUtils.equals(info.getClassId(), classes.get(i).getId())) {
                    lv.setItemChecked(i, true);
                }
            }
        }
    }

    @Override
    protected void onRight() {
        List<TestNjChild> checked = new ArrayList<>();
        for (int i = 0; i < classes.size(); i++) {
            // isItemChecked reads the list's current checked state, so only rows still ticked when
            // 确定 is pressed are sent.
            if (lv.isItemChecked(i)) {
                checked.add(classes.get(i));
            }
        }
        EventBus.getDefault().post(new SCManageEvent(checked));
        onBack();
    }

    @Override
    protected void onBack() {
        ((SchoolExActivity) getActivity()).switchFragment(1);
    }
}
