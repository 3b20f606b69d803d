/*
 * Shows the word forms of the JinExchange passed as the "exchange" extra, one form per line, on a
 * plain page titled "单词". A missing extra shows empty text.
 */
package com.mireto.student.activity;

import android.os.Bundle;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.fragment.PlainPage;
import com.mireto.student.entity.JinExchange;

/**
 * 单词详情: 显示传入单词的各种词形
 */
public class WordJinActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_f_plain);
        JinExchange exchange = (JinExchange) getIntent().getSerializableExtra("exchange");
        String text = "";
        if (exchange != null) {
            // String concatenation prints any null form as "null".
            text = "复数：" + exchange.getPl() + "\n过去式：" + exchange.getPast() + "\n过去分词：" + exchange.getDone()
                    + "\n现在分词：" + exchange.getIng() + "\n第三人称单数：" + exchange.getThird()
                    + "\n比较级：" + exchange.getEr() + "\n最高级：" + exchange.getEst();
        }
        PlainPage.init(findViewById(R.id.edu_f_plain_root), "单词", PlainPage.finish(this), text);
    }
}
