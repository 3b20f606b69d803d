/*
 * Bottom popup that reports reading settings through four optional TextCallBackListener hooks:
 * size, day/night mode, play mode and the play toggle. Each tap first updates the popup's own
 * widgets (the size label, the green/black highlight through mark, the play label) and then calls
 * send, which skips a null listener. The share button closes the popup and starts
 * SpaceCommonActivity with the stored target. Callers set the listeners and flags before
 * showAtLocation; restoring the window alpha is left to the listener passed to
 * setOnDismissListener.
 */
package com.mireto.student.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.teacher.callback.TextCallBackListener;

/**
 * Reading settings sheet: font size (A- / A+, Integer), background (日间 2 / 夜间 1), and, unless
 * the text is pure, play / pause (Boolean) and play mode (连续播放 0 / 单段循环 1); with a target,
 * "分享到空间". Dims the host window while shown.
 */
public class FontSettingView {

    private Activity act;
    private PopupWindow popWind;
    private TextView tv_size, tv_day, tv_night, tv_play, tv_all, tv_one, tv_share;
    private View ll_play;
    private int size;
    private boolean allow;
    private ShareEntity target;
    private TextCallBackListener callback, callbackMode, playModeCallback, playAllowCallback;

    public FontSettingView(Activity act, int defaultSize) {
        this.act = act;
        this.size = defaultSize;
        View contentView = LayoutInflater.from(act).inflate(R.layout.edu_v_font_set, null);
        tv_size = (TextView) contentView.findViewById(R.id.edu_v_font_size);
        tv_day = (TextView) contentView.findViewById(R.id.edu_v_font_day);
        tv_night = (TextView) contentView.findViewById(R.id.edu_v_font_night);
        tv_play = (TextView) contentView.findViewById(R.id.edu_v_font_play);
        tv_all = (TextView) contentView.findViewById(R.id.edu_v_font_mode_all);
        tv_one = (TextView) contentView.findViewById(R.id.edu_v_font_mode_one);
        tv_share = (TextView) contentView.findViewById(R.id.edu_v_font_share);
        ll_play = contentView.findViewById(R.id.edu_v_font_ll_play);
        // Initial state: the given size, day and continuous play highlighted, and the play label
        // set to 播放 with allow false; none of this notifies any listener.
        tv_size.setText(String.valueOf(size));
        mark(tv_day, tv_night);
        mark(tv_all, tv_one);
        setPlayAllow(false);
        contentView.findViewById(R.id.edu_v_font_small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSize(-2);
            }
        });
        contentView.findViewById(R.id.edu_v_font_big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSize(2);
            }
        });
        tv_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mark(tv_day, tv_night);
                send(callbackMode, 2);
            }
        });
        tv_night.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mark(tv_night, tv_day);
                send(callbackMode, 1);
            }
        });
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mark(tv_all, tv_one);
                send(playModeCallback, 0);
            }
        });
        tv_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mark(tv_one, tv_all);
                send(playModeCallback, 1);
            }
        });
        tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag first, so the listener receives the new state: false becomes
                // true, 暂停 is shown, and true is sent.
                setPlayAllow(!allow);
                send(playAllowCallback, allow);
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before starting the share screen. The target is whatever setTarget
                // last stored, and setTarget is what makes this button visible.
                popWind.dismiss();
                Intent intent = new Intent(FontSettingView.this.act, SpaceCommonActivity.class);
                intent.putExtra("fragment", "ShareFragment");
                intent.putExtra("target", target);
                FontSettingView.this.act.startActivity(intent);
            }
        });
        // Focusable popup spanning the screen width; the empty ColorDrawable background together
        // with outside-touchable lets outside taps dismiss it.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        popWind.setAnimationStyle(R.style.Animation_Bottom_Rising);
    }

    /**
     * Font size in steps of 2, from 14 to 40.
     */
    private void changeSize(int step) {
        // Out-of-range steps are ignored silently: at 40, +2 gives 42, which fails the check, so
        // the size, the label and the listener stay unchanged; 16 - 2 gives 14, which is still
        // accepted.
        int newSize = size + step;
        if (newSize >= 14 && newSize <= 40) {
            size = newSize;
            tv_size.setText(String.valueOf(size));
            send(callback, size);
        }
    }

    /**
     * Highlights the chosen option in primaryGreen and resets its partner to fontBlack; it works
     * on a pair, matching the two-option groups here.
     */
    private void mark(TextView on, TextView off) {
        on.setTextColor(ContextCompat.getColor(act, R.color.primaryGreen));
        off.setTextColor(ContextCompat.getColor(act, R.color.fontBlack));
    }

    /**
     * Central null check, so any listener may be left unset; callers pass the value as a boxed
     * Integer or Boolean.
     */
    private void send(TextCallBackListener listener, Object value) {
        if (listener != null) {
            listener.onSuccess(value);
        }
    }

    public void setTarget(ShareEntity target) {
        this.target = target;
        tv_share.setVisibility(View.VISIBLE);
    }

    /**
     * Updates only the flag and the label, without calling playAllowCallback, so calling it from
     * outside does not echo back to the listener.
     */
    public void setPlayAllow(boolean allow) {
        this.allow = allow;
        tv_play.setText(allow ? "暂停" : "播放");
    }

    /**
     * A pure text has nothing to play, so the play row is hidden.
     */
    public void setPure(boolean pure) {
        ll_play.setVisibility(pure ? View.GONE : View.VISIBLE);
    }

    public void showAtLocation(View view) {
        // Skipped when the activity is finishing. The window stays at alpha 0.7 after dismissal
        // unless the listener passed to setOnDismissListener resets it.
        if (!act.isFinishing()) {
            WindowManager.LayoutParams lp = act.getWindow().getAttributes();
            lp.alpha = 0.7f;
            act.getWindow().setAttributes(lp);
            popWind.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popWind.setOnDismissListener(listener);
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }

    public void setCallbackMode(TextCallBackListener callbackMode) {
        this.callbackMode = callbackMode;
    }

    public void setPlayModeCallback(TextCallBackListener playModeCallback) {
        this.playModeCallback = playModeCallback;
    }

    public void setPlayAllowCallback(TextCallBackListener playAllowCallback) {
        this.playAllowCallback = playAllowCallback;
    }
}
