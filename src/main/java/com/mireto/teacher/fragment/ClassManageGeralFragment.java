/*
 * Fetches the classes of the stored userId and lists their names, marking the default one. A tap
 * stores the class id and name on the host as type and typeName and opens screen 4, which reads
 * them. The right button opens screen 2. ChangeClassFragment reuses this list and the classes
 * field.
 */
package com.mireto.teacher.fragment;

import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.entity.ChangeClassEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级管理: the teacher's classes; a class opens its members (4), "默认" the default class (2).
 */
public class ClassManageGeralFragment extends TeaListFragment {
    /**
     * Protected so ChangeClassFragment can read the tapped entry.
     */
    protected List<ChangeClassEntity> classes = new ArrayList<>();

    @Override
    protected void initView() {
        tv_title.setText("班级管理");
        tv_right.setText("默认");
    }

    @Override
    protected void onShow() {
        request(Urls.URL_GET_CLASSES + "?id=" + SharedPreferencesUtil.getString(mContext, "userId"), null);
    }

    @Override
    protected void onLoaded(String json) {
        List<ChangeClassEntity> list = Convert.jsonToList(json, ChangeClassEntity[].class);
        classes.clear();
        List<String> names = new ArrayList<>();
        // A null parse leaves the list empty instead of failing.
        if (list != null) {
            classes.addAll(list);
        }
        for (ChangeClassEntity entity : classes) {
            // For example, a default class named A shows as "A（默认）".
            names.add(entity.getClassName() + (entity.isIfDefault() ? "（默认）" : ""));
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        MeCommonActivity act = (MeCommonActivity) getActivity();
        act.setType(classes.get(position).getClassId());
        act.setTypeName(classes.get(position).getClassName());
        act.switchFragment(4);
    }

    @Override
    protected void onRight() {
        ((MeCommonActivity) getActivity()).switchFragment(2);
    }
}
