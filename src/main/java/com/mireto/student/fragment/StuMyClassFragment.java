/*
 * When the view is set up, it requests the members of the class saved as "DefaultClass". It lists
 * them under a header row made of the saved class name and the member count.
 */
package com.mireto.student.fragment;

import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.teacher.entity.StudentInfo;
import com.mireto.teacher.fragment.TeaListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的班级: 所在班级（DefaultClass）的名称和成员
 */
public class StuMyClassFragment extends TeaListFragment {

    @Override
    protected void initView() {
        tv_title.setText("我的班级");
        // The request is made in initView, so it runs once per view setup.
        request(Urls.URL_GET_Members + "?classId=" + SharedPreferencesUtil.getString(mContext, "DefaultClass"), null);
    }

    @Override
    protected void onLoaded(String json) {
        List<StudentInfo> list = Convert.jsonToList(json, StudentInfo[].class);
        List<String> names = new ArrayList<>();
        // The header comes first: a class "一班" with 32 members shows "一班（32人）", and a failed parse
        // shows 0人.
        names.add(SharedPreferencesUtil.getString(mContext, "MyClassName") + "（" + (list == null ? 0 : list.size()) + "人）");
        // Member rows follow the header, so row i+1 holds member i.
        for (int i = 0; list != null && i < list.size(); i++) {
            names.add(list.get(i).getName());
        }
        show(names, android.R.layout.simple_list_item_1);
    }
}
