/*
 * Shows the host's chosen student as two fixed rows: the name, and a row that opens the parents
 * screen (6). Back returns to the class members (4).
 */
package com.mireto.teacher.fragment;

import com.mireto.teacher.activity.MeCommonActivity;

import java.util.Arrays;

/**
 * A student of the class: the name, and a row to the student's parents (6).
 */
public class MemberInfoFragment extends TeaListFragment {

    @Override
    protected void initView() {
        tv_title.setText("成员信息");
    }

    @Override
    protected void onShow() {
        String name = ((MeCommonActivity) getActivity()).getInfo().getName();
        show(Arrays.asList("姓名：" + name, "家长信息"), android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        // Row 0 only shows the name, so a tap on it does nothing.
        if (position == 1) {
            ((MeCommonActivity) getActivity()).switchFragment(6);
        }
    }

    @Override
    protected void onBack() {
        ((MeCommonActivity) getActivity()).switchFragment(4);
    }
}
