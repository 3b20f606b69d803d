/*
 * Helpers for the plain page layout and its header. init fills the title, back arrow and body text
 * and returns the text view for later updates. head is also used for the header of other layouts.
 * finish and button supply a close listener and an optional action button.
 */
package com.mireto.common.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.StatusBarUtil;

/**
 * 简单页面（edu_f_plain）: 标题、返回和一段文字，供只显示所传内容的页面使用；head 也用于其他页面的头部
 */
public class PlainPage {

    /**
     * 填充 root 中的标题、返回（为 null 时隐藏返回）和文字，返回文字控件
     */
    public static TextView init(View root, String title, View.OnClickListener back, CharSequence text) {
        // The plain layout's header is set up through head, so it follows the same back-arrow
        // rule.
        head(root.findViewById(R.id.edu_f_plain_head), title, back);
        TextView tv_text = (TextView) root.findViewById(R.id.edu_f_plain_text);
        tv_text.setText(text);
        return tv_text;
    }

    /**
     * 设置头部（edu_v_headview）的标题和返回（为 null 时隐藏返回）
     */
    public static void head(View head, String title, View.OnClickListener back) {
        ((TextView) head.findViewById(R.id.edu_v_headview_title)).setText(title);
        // Pads the header for the status bar.
        StatusBarUtil.setPaddingSmart(head.getContext(), head);
        View imv_back = head.findViewById(R.id.edu_v_headview_back);
        // A null listener hides the back arrow, leaving no way back from the header.
        if (back == null) {
            imv_back.setVisibility(View.GONE);
        } else {
            imv_back.setOnClickListener(back);
        }
    }

    /**
     * Gives screens that pass a back listener a way to close their activity.
     */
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
        // The button is shown only once this is called.
        tv_btn.setVisibility(View.VISIBLE);
        tv_btn.setOnClickListener(click);
    }
}
