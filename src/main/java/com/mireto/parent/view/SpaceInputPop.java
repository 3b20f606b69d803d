/*
 * A bottom input popup for comments and replies that opens with the keyboard. Send passes the
 * trimmed text to the reply callback, after clearing the field and closing. Every dismissal hides
 * the keyboard through the dismiss listener. About 300 ms after showing, the second callback
 * receives the input's top position on screen.
 */
package com.mireto.parent.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.mireto.R;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.teacher.callback.TextCallBackListener;

/**
 * Comment input at the bottom, over the keyboard. "发送" hands the text to the reply callback and
 * closes; once shown, the callback gets the input's top on screen (Integer) so the page can
 * scroll the comment above it.
 */
public class SpaceInputPop {

    private Activity act;
    private PopupWindow popWind;
    private View contentView;
    private EditText et_input;
    /**
     * replyCallBack receives the sent text; callBack receives the input's screen y position after
     * it is shown.
     */
    private TextCallBackListener replyCallBack, callBack;

    public SpaceInputPop(Activity act) {
        this.act = act;
        contentView = LayoutInflater.from(act).inflate(R.layout.edu_v_space_input, null);
        et_input = (EditText) contentView.findViewById(R.id.edu_v_space_input_text);
        contentView.findViewById(R.id.edu_v_space_input_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is ignored, and the popup stays open.
                String text = et_input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // The field is cleared before closing, so the next showing starts empty. The
                // callback runs after the dismissal.
                et_input.setText("");
                popWind.dismiss();
                if (replyCallBack != null) {
                    replyCallBack.onSuccess(text);
                }
            }
        });
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        // The adjust-resize mode lets the popup sit above the keyboard instead of being covered by
        // it.
        popWind.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including taps outside, so the keyboard never stays up
                // alone.
                SoftInputUtil.hideSoftInput(SpaceInputPop.this.act, et_input);
            }
        });
    }

    /**
     * "Raw" is a new comment on the post; anything else is the name answered.
     */
    public void setTarget(String target) {
        // For example, target "A" gives the hint "回复 A".
        et_input.setHint(TextUtils.equals(target, "Raw") ? "说点什么吧..." : "回复 " + target);
    }

    public void showAtLocation(View view) {
        if (act.isFinishing()) {
            return;
        }
        popWind.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        SoftInputUtil.showSoftInputFromWindow(act, et_input);
        // Read once the keyboard has pushed the input up.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped if the popup was closed within the 300 ms. location[1] is the top edge
                // in screen pixels.
                if (callBack != null && popWind.isShowing()) {
                    int[] location = new int[2];
                    contentView.getLocationOnScreen(location);
                    callBack.onSuccess(location[1]);
                }
            }
        }, 300);
    }

    public void setReplyCallBack(TextCallBackListener replyCallBack) {
        this.replyCallBack = replyCallBack;
    }

    public void setCallBack(TextCallBackListener callBack) {
        this.callBack = callBack;
    }
}
