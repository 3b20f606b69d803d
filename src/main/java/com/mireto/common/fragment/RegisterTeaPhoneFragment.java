/*
 * Runs the phone step of teacher registration. A typed number is format-checked and then posted to
 * the server for an availability check. Only a number that passes becomes sendPhone, the number a
 * verification code is sent to and checked against. The flags phoneCheck and codeCheck are shared
 * by every listener and callback, and applyCode turns them into the next button's state. Sending a
 * code starts OffThread, which counts down on a background thread and posts each tick to
 * handlerText, while the working flag starts and stops that loop.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.RegisterActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.ErrorModel;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.Validator;
import com.mireto.common.view.EloadingDialog;
import com.mireto.teacher.callback.EduCallback;

import java.lang.ref.WeakReference;

/**
 * <p>
 * 功能：老师注册-手机号
 */
public class RegisterTeaPhoneFragment extends Fragment {

    /**
     * Set in onAttach, before any view exists; every toast, color and drawable lookup below uses
     * it.
     */
    private Context mContext;
    /**
     * Host activity, cast in onAttach; attaching to any other activity type throws
     * ClassCastException there. It receives the fragment switches and, on next, the checked phone.
     */
    private RegisterActivity act;
    /**
     * Inflated once in onCreateView and kept, so later calls return the same tree and the
     * listeners in setClick are attached only once.
     */
    private View view;
    private ImageView imv_back;
    private EditText et_phone;
    private EditText et_code;
    private ImageView iv_userName;
    private TextView tv_get;
    private TextView tv_next;
    /**
     * Set only by a successful availability check in checkPhone; the code-sending, verification
     * and next-step paths all use this value, which matches et_phone while phoneCheck is true.
     */
    private String sendPhone;
    /**
     * True only after checkPhone succeeded for sendPhone; cleared whenever the phone text changes
     * or the field loses focus, before the new check answers.
     */
    private boolean phoneCheck;
    /**
     * True only after the server accepted the typed code for sendPhone; cleared when a fresh
     * 4-character code is typed, when a new code is requested, and by checkPhone when the number
     * differs.
     */
    private boolean codeCheck;
    /**
     * Set on the first code request and never cleared, so typed codes are sent for checking only
     * once a code has been requested in this fragment.
     */
    private boolean isSendCode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (RegisterActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding the fragment also hides the keyboard, so it is not left open while this
            // fragment is out of view.
            SoftInputUtil.hideSoftInput(mContext, et_phone);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call; a later call returns the same inflated tree,
        // with its input and listeners intact.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_teacher, container, false);
            initView();
        }
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_register_general_head);
        TextView tv_headview_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_headview_title.setText("老师注册");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        et_phone = (EditText) view.findViewById(R.id.edu_f_register_parent_username);
        et_code = (EditText) view.findViewById(R.id.edu_f_register_identify_code);
        iv_userName = (ImageView) view.findViewById(R.id.edu_f_register_parent_iv_username);
        tv_get = (TextView) view.findViewById(R.id.edu_f_register_get_code);
        tv_next = (TextView) view.findViewById(R.id.edu_f_register_parent_login);
        setClick();
        // Next starts disabled and stays so until both checks pass and applyCode turns it on.
        tv_next.setClickable(false);
    }

    /**
     * 设置点击事件
     */
    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only asks the activity to switch fragments; no field here is reset, so
                // returning finds the same input and flags.
                act.switchFragment(1);
            }
        });
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reacts only to an empty field or exactly four trimmed characters; one to three
                // or more than four characters leave next as it was. Example: typing "123" changes
                // nothing, while "1234" clears codeCheck and sends the code for checking once one
                // has been requested for a checked number.
                if (!TextUtils.isEmpty(et_code.getText().toString().trim())) {
                    if (et_code.getText().toString().trim().length() == 4) {
                        // codeCheck is cleared without calling applyCode, so next keeps its look
                        // until the answer arrives; a rejected code disables it in checkVerfiCode.
                        codeCheck = false;
                        // Without a requested code or a checked number there is nothing to verify
                        // against, so a four-character entry is just held.
                        if (isSendCode && !TextUtils.isEmpty(sendPhone)) {
                            checkVerfiCode();
                        }
                    }
                } else {
                    // An emptied code field disables next whatever the flags say; the flags
                    // themselves are left as they are.
                    tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    tv_next.setClickable(false);
                }
            }
        });
        //获取验证码
        tv_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果手机号通过了验证，则不再检测手机号，直接发送验证码
                if (phoneCheck) {
                    isSendCode = true;  //已经发过验证码了
                    // A new code voids any earlier verification, so next goes off until the new
                    // code is checked.
                    codeCheck = false;
                    tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    tv_next.setClickable(false);
                    tv_get.setClickable(false);
                    // working must be true before the thread starts, because its loop runs only
                    // while the flag holds; tv_get stays off until handlerText receives the
                    // countdown's "00".
                    working = true;
                    new Thread(new OffThread(act)).start();
                    tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
                    //发送验证码
                    sendVerfiCode();
                    return;
                }
                // Without a passed check the tap re-runs the availability check instead of
                // sending; an empty field does nothing and a malformed one only shows a toast.
                phoneCheck = false;
                if (!TextUtils.isEmpty(et_phone.getText())) {
                    String phone = et_phone.getText().toString().trim();
                    if (Validator.isMobile(phone)) {
                        checkPhone(phone);
                    } else {
                        BetterToastUtil.showToast(mContext, "手机号输入不正确");
                    }
                }
            }
        });
        //删除内容
        iv_userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires the text watcher below, which drops phoneCheck and
                // disables next.
                et_phone.setText("");
            }
        });
        //手机号改动后需重新检查
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An edited number must pass the check again before next or a code send uses it.
                phoneCheck = false;
                // With phoneCheck now false, applyCode disables next at once.
                applyCode();
            }
        });
        //手机号失去焦点检查是否可用
        et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // A blur rechecks the number even when it did not change, and next stays off
                    // until the server answers.
                    phoneCheck = false;
                    applyCode();
                    if (!TextUtils.isEmpty(et_phone.getText())) {
                        String phone = et_phone.getText().toString().trim();
                        if (Validator.isMobile(phone)) {
                            checkPhone(phone);
                        } else {
                            BetterToastUtil.showToast(mContext, "手机号输入不正确");
                        }
                    }
                }
            }
        });
        //下一步
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next is clickable only while the typed phone is the one that passed the check.
                act.setPhone(sendPhone);
                act.switchFragment(9);
            }
        });
        //让非输入区域获取焦点
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                RegisterTeaPhoneFragment.this.view.setFocusable(true);
                RegisterTeaPhoneFragment.this.view.setFocusableInTouchMode(true);
                // Making the root focusable and taking focus pulls focus out of et_phone, which
                // fires its focus listener and so the availability check.
                RegisterTeaPhoneFragment.this.view.requestFocus();
                SoftInputUtil.hideSoftInput(mContext, et_phone);
                // Returning false leaves the touch unconsumed, so the root's own touch handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * 验证手机号是否可用
     *
     * @param phone
     */
    private void checkPhone(final String phone) {
        // Posts the number as userName, and the reply decides the outcome: an error body shows its
        // message and turns tv_get off, a status 200 marks the number as checked, and a failed
        // request is shown as the number being taken. A missing model or any other status changes
        // nothing.
        HttpParams params = new HttpParams();
        params.put("userName", phone);
        OkGo.<String>post(Urls.URL_PUT_HadRegistered)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        // ConnectUtil.checkError judges from the body whether the reply is an
                        // error; the parsed ErrorModel then supplies the toast text.
                        boolean isError = ConnectUtil.checkError(mContext, body, "");
                        if (isError) {  //请求失败
                            ErrorModel errorModel = Convert.fromJson(body, ErrorModel.class);
                            BetterToastUtil.showToast(mContext, errorModel.getMessage());
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
                            tv_get.setClickable(false);
                        } else {    //请求成功
                            CommonResult model = Convert.fromJson(body, CommonResult.class);
                            // An unparsable body returns here with flags and buttons unchanged, so
                            // phoneCheck stays false from the edit, blur or tap that started this
                            // check.
                            if (model == null) return;
                            if (model.getStatus() == 200) {
                                BetterToastUtil.showToast(mContext, "此手机号可以使用");
                                // A running countdown keeps tv_get off until it ends.
                                if (!working) {
                                    tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
                                    tv_get.setClickable(true);
                                }
                                // A code verified for another number no longer counts.
                                codeCheck = codeCheck && phone.equals(sendPhone);
                                sendPhone = phone;
                                // sendPhone and phoneCheck are set together here, which keeps
                                // sendPhone equal to the checked field text while the flag is
                                // true.
                                phoneCheck = true;
                                applyCode();
                                et_code.setFocusable(true);
                                et_code.setFocusableInTouchMode(true);
                                // If et_phone still holds focus, as after a tap on tv_get, this
                                // fires its blur listener, which clears phoneCheck and checks the
                                // number once more.
                                et_code.requestFocus();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // super.onError runs the shared callback's handling first; any failed
                        // request is then shown here as the number already being in use.
                        super.onError(response);
                        BetterToastUtil.showToast(mContext, "此手机号已被占用");
                        tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
                        tv_get.setClickable(false);
                    }
                });
    }

    /**
     * 验证验证码是否输入正确
     */
    private void checkVerfiCode() {
        // Checks the typed code against sendPhone, not the field's current text. Only a status 200
        // sets codeCheck; an error body disables next, and with no onError here a failed request
        // leaves codeCheck false as cleared when the fourth character was typed.
        HttpParams params = new HttpParams();
        params.put("userName", sendPhone);
        params.put("code", et_code.getText().toString().trim());
        OkGo.<String>post(Urls.URL_PUT_ComfirmVerificationCode)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean isError = ConnectUtil.checkError(mContext, body, false);
                        if (isError) {  //请求失败
                            BetterToastUtil.showToast(mContext, "验证码错误");
                            tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                            tv_next.setClickable(false);
                        } else {    //请求成功
                            CommonResult model = Convert.fromJson(body, CommonResult.class);
                            if (model == null) return;
                            if (model.getStatus() == 200) {
                                Log.i("checkVerfiCode", "验证成功");
                                codeCheck = true;
                                // Next turns on only if phoneCheck still holds; an edit to the
                                // number since the request keeps it off.
                                applyCode();
                            }
                        }
                    }
                });
    }

    /**
     * 发送验证码
     */
    private void sendVerfiCode() {
        // Asks the server to send a code to sendPhone with needChecked set to 0. Success only
        // logs, while a status 500 or a failed request shows a toast; neither stops the countdown
        // already started, so tv_get stays off until it ends.
        HttpParams params = new HttpParams();
        params.put("userName", sendPhone);
        params.put("needChecked", 0);
        OkGo.<String>post(Urls.URL_PUT_SendVerificationCode)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean isError = ConnectUtil.checkError(mContext, body, "请求失败");
                        if (isError) {  //请求失败
                        } else {    //请求成功
                            CommonResult model = Convert.fromJson(body, CommonResult.class);
                            if (model == null) return;
                            if (model.getStatus() == 200) {
                                Log.i("checkVerfiCode", "发送成功");
                            } else if (model.getStatus() == 500) {
                                ToastUtil.showShortToast("验证码发送失败，请稍后重试！");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("验证码发送失败，请稍后重试！");
                    }
                });
    }

    /**
     * 判断验证码和手机号是否都通过了验证，通过了则下一步可以点击
     */
    private void applyCode() {
        // Maps both flags to next's look and clickability; callers set the flags first and then
        // call it. Example: phoneCheck true with codeCheck false gives the light fill and an
        // unclickable button.
        if (phoneCheck && codeCheck) {
            tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
            tv_next.setClickable(true);
        } else {
            tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
            tv_next.setClickable(false);
        }
    }

    /**
     * 倒计时更新时间
     */
    private Handler handlerText = new Handler() {
        // Built with the no-argument Handler constructor, so messages run on the looper of the
        // thread that created the fragment. What 1 carries countdown text: "00" resets tv_get to a
        // green, clickable resend button, and any other value shows, for example, "42s 后重新发送"; a
        // null obj is ignored. What 2 enables next without consulting the flags.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        if (TextUtils.equals(msg.obj.toString(), "00")) {
                            tv_get.setText("重新发送");
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
                            tv_get.setClickable(true);
                        } else {
                            tv_get.setText(msg.obj.toString() + "s 后重新发送");
                        }
                    }
                    break;
                case 2:
                    tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                    tv_next.setClickable(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by the UI thread and OffThread, and true while a countdown runs. It is cleared by the
     * thread after its last tick and by onStop and onDestroy, which ends the loop at its next
     * check; checkPhone reads it to leave tv_get off during a countdown.
     */
    private boolean working = false;

    @Override
    public void onStop() {
        super.onStop();
        // A countdown cut short here leaves the button ready to send again, as when it runs out.
        if (working) {
            // handleMessage is called directly rather than posted, so tv_get is reset at once,
            // before the pending messages are removed below.
            handlerText.handleMessage(handlerText.obtainMessage(1, "00"));
        }
        working = false;
        // Removing queued ticks keeps countdown text from landing after the reset; the cleared
        // flag ends OffThread's loop after its current sleep.
        handlerText.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        working = false;
        // Same teardown as onStop without the tv_get reset; the loading dialog is then dismissed
        // through EloadingDialog's static call.
        handlerText.removeCallbacksAndMessages(null);
        EloadingDialog.cancle();
    }

    /**
     * 线程更新倒计时60秒
     */
    public class OffThread implements Runnable {
        WeakReference<RegisterActivity> mThreadActivityRef;
        /**
         * Counts down from 60; each pass decrements first, so the first tick shows "59".
         */
        long seconds = 60;

        public OffThread(RegisterActivity activity) {
            mThreadActivityRef = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void run() {
            if (mThreadActivityRef == null) return;
            // Trace: ticks run "59" down to "10", then "09" to "00", one second apart, so tv_get
            // re-enables about 59 seconds after the send. The next pass reaches -1, sends "00"
            // again and clears working, ending the loop. As an inner class it reads the fragment's
            // working and handlerText directly.
            while (working) {
                try {
                    String second = "";
                    seconds--;

                    if (seconds < 0) {
                        second = "00";
                        working = false;
                    } else if (seconds >= 0 && seconds < 10) {
                        second = "0" + seconds;
                    } else if (seconds >= 10 && seconds < 60) {
                        second = seconds + "";
                    }

                    Message message = new Message();
                    message.what = 1;
                    message.obj = second;
                    handlerText.sendMessage(message);
                    // Sleeping after each send spaces the ticks one second apart; the exit test
                    // runs after the sleep, so a cleared flag stops the thread within about a
                    // second.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    // An interrupt or any other exception is printed and the loop goes on while
                    // working holds.
                    e.printStackTrace();
                }
            }
        }
    }
}
