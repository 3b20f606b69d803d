package com.mireto.student.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.fragment.PlainPage;

/**
 * 闯关: 所选章节（bookIds）或要继续的挑战（recordId）
 */
public class StuChallengeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_f_plain);
        String recordId = getIntent().getStringExtra("recordId");
        PlainPage.init(findViewById(R.id.edu_f_plain_root), "闯关", PlainPage.finish(this),
                TextUtils.isEmpty(recordId) ? "章节：" + getIntent().getStringExtra("bookIds") : "继续挑战：" + recordId);
    }
}
