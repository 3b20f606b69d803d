/*
 * Shows the class-application fragment full screen, for students who have not joined a class.
 */
package com.mireto.common.activity;

import android.os.Bundle;

import com.mireto.R;
import com.mireto.student.fragment.StuApplyClassFragment;

/**
 * 未加入班级的学生: 引导进入选择学校、班级
 */
public class NoClassActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        // A replace with no tag or back stack entry, so back closes the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.edu_content, new StuApplyClassFragment()).commitAllowingStateLoss();
    }
}
