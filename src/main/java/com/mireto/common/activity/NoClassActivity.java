package com.mireto.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mireto.R;
import com.mireto.common.fragment.PlainPage;

/**
 * 未加入班级的学生: 引导进入选择学校、班级
 */
public class NoClassActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_f_plain);
        View root = findViewById(R.id.edu_f_plain_root);
        PlainPage.init(root, "加入班级", PlainPage.finish(this), "你还没有加入班级，请先选择你的学校和班级");
        PlainPage.button(root, "选择学校", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProcessActivity.class);
                intent.putExtra("fragment", "SetCityFragment");
                startActivity(intent);
                finish();
            }
        });
    }
}
