/*
 * Builds a one-shot popup for a single ReadInfoWord. The constructor maps the word's type to a
 * Chinese label and fills in its text. showAsDropDown opens the popup under a view and then
 * notifies the listener with true.
 */
package com.mireto.student.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.student.entity.ReadInfoWord;
import com.mireto.teacher.callback.TextCallBackListener;

/**
 * Drop-down with a marked word of the text: its kind and its text. Showing it calls back true
 * (the reading stops meanwhile).
 */
public class WordDescView {

    private Activity act;
    private PopupWindow popWind;
    private TextCallBackListener callBackListener;

    public WordDescView(Activity act, ReadInfoWord word) {
        this.act = act;
        View contentView = LayoutInflater.from(act).inflate(R.layout.edu_v_word_desc, null);
        String type = word.getType();
        // Default label for any type not matched below, including null, since each comparison
        // calls equals on the constant.
        String kind = "重点词语";
        if ("idea".equals(type)) {
            kind = "中心词汇";
        } else if ("brief".equals(type)) {
            kind = "概述词汇";
        } else if ("translation".equals(type)) {
            kind = "句子翻译";
        }
        ((TextView) contentView.findViewById(R.id.edu_v_word_type)).setText(kind);
        ((TextView) contentView.findViewById(R.id.edu_v_word_text)).setText(word.getText());
        // Full-width, focusable popup that closes on outside taps; nothing here reports the
        // dismissal back to the listener.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
    }

    public void showAsDropDown(View view) {
        if (!act.isFinishing()) {
            popWind.showAsDropDown(view);
            // Called only after the popup was actually shown, so a finishing activity sends
            // nothing.
            if (callBackListener != null) {
                callBackListener.onSuccess(true);
            }
        }
    }

    public void setCallBackListener(TextCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }
}
