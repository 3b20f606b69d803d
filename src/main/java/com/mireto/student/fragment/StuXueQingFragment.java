/*
 * Reuses ParentStaticsFragment, overriding studentId() to return the "userId" string saved in
 * shared preferences.
 */
package com.mireto.student.fragment;

import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.parent.fragment.ParentStaticsFragment;

/**
 * 学生首页的学情页: 与家长的学情页相同，显示学生自己的数据
 */
public class StuXueQingFragment extends ParentStaticsFragment {

    @Override
    protected String studentId() {
        return SharedPreferencesUtil.getString(getContext(), "userId");
    }
}
