/*
 * Dropdown popup for page navigation. setDatas stores the total and shows "current/total". The
 * previous and next buttons fire PopCallBack hooks without closing the popup. The jump button
 * checks the typed page against 1..total before dismissing and sending it. Call setDatas before
 * showing: total starts at 0, so until then every jump is rejected.
 */
package com.mireto.student.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;

/**
 * Page picker: "上一页" / "下一页" (it stays open), the current page "n/N", and a page number to
 * jump to (1-based Integer, then it closes).
 */
public class OnPageView {

    private Activity act;
    private PopupWindow popWind;
    private TextView tv_current;
    private EditText et_page;
    private int total;
    private PopCallBack lastCallBack, nextCallBack;
    private TextCallBackListener callBackListener;

    public OnPageView(Activity act) {
        this.act = act;
        View contentView = LayoutInflater.from(act).inflate(R.layout.edu_v_on_page, null);
        tv_current = (TextView) contentView.findViewById(R.id.edu_v_page_current);
        et_page = (EditText) contentView.findViewById(R.id.edu_v_page_input);
        contentView.findViewById(R.id.edu_v_page_last).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastCallBack != null) {
                    lastCallBack.onSuccess();
                }
            }
        });
        contentView.findViewById(R.id.edu_v_page_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextCallBack != null) {
                    nextCallBack.onSuccess();
                }
            }
        });
        contentView.findViewById(R.id.edu_v_page_jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field maps to 0, so it falls into the range error; for example, " 7 "
                // trims to 7 and is accepted when total is at least 7.
                String text = et_page.getText().toString().trim();
                int page = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
                if (page < 1 || page > total) {
                    // The toast shows the valid range, for example 请输入1-12的页码 for a total of 12,
                    // and the popup stays open.
                    ToastUtil.showShortToast("请输入1-" + total + "的页码");
                    return;
                }
                // Closes before calling back; with a null listener the popup still closes.
                popWind.dismiss();
                if (callBackListener != null) {
                    callBackListener.onSuccess(page);
                }
            }
        });
        // Wraps its content. It is focusable so the page EditText can take keyboard input, and it
        // closes on outside taps.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
    }

    public void setDatas(int current, int total) {
        this.total = total;
        tv_current.setText(current + "/" + total);
    }

    public void showAsDropDown(View v) {
        if (!act.isFinishing()) {
            // Clears the last typed page on each show, so an old number is not carried into the
            // next jump.
            et_page.setText("");
            popWind.showAsDropDown(v);
        }
    }

    public void setLastCallBack(PopCallBack lastCallBack) {
        this.lastCallBack = lastCallBack;
    }

    public void setNextCallBack(PopCallBack nextCallBack) {
        this.nextCallBack = nextCallBack;
    }

    public void setCallBackListener(TextCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }
}
