package com.mireto.common.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.StatusBarUtil;

/**
 * 简单页面（edu_f_plain）: 标题、返回和一段文字，供只显示所传内容的页面使用
 */
public class PlainPage {

    /**
     * 填充 root 中的标题、返回（为 null 时隐藏返回）和文字，返回文字控件
     */
    public static TextView init(View root, String title, View.OnClickListener back, CharSequence text) {
        View head = root.findViewById(R.id.edu_f_plain_head);
        ((TextView) head.findViewById(R.id.edu_v_headview_title)).setText(title);
        StatusBarUtil.setPaddingSmart(root.getContext(), head);
        View imv_back = head.findViewById(R.id.edu_v_headview_back);
        if (back == null) {
            imv_back.setVisibility(View.GONE);
        } else {
            imv_back.setOnClickListener(back);
        }
        TextView tv_text = (TextView) root.findViewById(R.id.edu_f_plain_text);
        tv_text.setText(text);
        return tv_text;
    }

    public static View.OnClickListener finish(final Activity act) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        };
    }

    /**
     * 显示按钮并设置点击
     */
    public static void button(View root, String text, View.OnClickListener click) {
        TextView tv_btn = (TextView) root.findViewById(R.id.edu_f_plain_btn);
        tv_btn.setText(text);
        tv_btn.setVisibility(View.VISIBLE);
        tv_btn.setOnClickListener(click);
    }
}
