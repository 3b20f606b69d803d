/*
 * Drives the code-entry step of a registration flow hosted by a RegisterActivity. It shows the
 * phone number held by the activity, lets the user request a code, and acts once four characters
 * are typed. A typed four-character code is posted for confirmation, and only a 200 status leads
 * to a second post that registers the phone with the activity's stored password; only a parsed
 * reply to that enables the next button. Requesting a code starts a 60-second countdown on a
 * worker thread, which posts ticks to a main-thread Handler that rewrites the request label. The
 * shared working flag starts and stops that loop.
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
import com.mireto.common.model.RegisterStuModel;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.teacher.callback.EduCallback;

import java.lang.ref.WeakReference;

public class RegisterPGIdentifyFragment extends Fragment {

    /**
     * Inflated once and kept across view re-creation, so listeners and field bindings set in
     * initView survive.
     */
    private View view;
    private Context mContext;
    private ImageView imv_back;
    private EditText et_code;
    private TextView tv_get,tv_next,tv_phone;
    /**
     * Source of the phone number and password and the target of every navigation call; set in
     * onAttach, so it is null before attachment.
     */
    private RegisterActivity act;
    public boolean flag = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        act = (RegisterActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show, so the keyboard opened for the code field never stays up
        // across a switch.
        SoftInputUtil.hideSoftInput(mContext,et_code);
        // Reshowing re-reads the phone because the activity's value may have changed while this
        // fragment was hidden.
        if (!hidden){
            initDatas();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the cached view, so a second onCreateView call skips inflation and does not add
        // duplicate listeners.
        if (view == null){
            view = inflater.inflate(R.layout.edu_f_register_identify,container,false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout)view.findViewById(R.id.edu_f_register_general_head);
        ((TextView)ll_headview.findViewById(R.id.edu_v_headview_title)).setText("填写注册码");
        imv_back = (ImageView)ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext,ll_headview);
        et_code = (EditText)view.findViewById(R.id.edu_f_register_identify_code);
        tv_get = (TextView)view.findViewById(R.id.edu_f_register_get_code);
        tv_next = (TextView)view.findViewById(R.id.edu_f_register_parent_login);
        tv_phone = (TextView)view.findViewById(R.id.edu_f_register_identify_phone);
        initDatas();
        setClick();
        // The next button starts disabled; only a successful registration reply turns it on.
        tv_next.setClickable(false);
    }

    private void initDatas() {
        // An empty phone keeps whatever text the layout or an earlier call left in the phone
        // label.
        if (!TextUtils.isEmpty(act.getPhone())){
            tv_phone.setText(act.getPhone());
        }
    }


    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is delegated by index; this fragment does not know what screen index
                // 5 is.
                act.switchFragment(5);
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
            public void afterTextChanged(Editable s) {
                // Trimmed text is checked, so leading or trailing spaces neither count toward the
                // four characters nor stop a check.
                if (!TextUtils.isEmpty(et_code.getText().toString().trim())){
                    // The check fires on every edit that lands on exactly four characters, so
                    // deleting and retyping one character sends another confirmation request.
                    if (et_code.getText().toString().trim().length() == 4) {
                        flag = false;
                        checkVerfiCode();
                    }
                }else {
                    // Clearing the field greys the next button and disables it again, even after
                    // an earlier successful registration.
                    tv_next.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_primaryfill_light));
                    tv_next.setClickable(false);
                }
            }
        });
        tv_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the countdown starts so a second tap cannot start a parallel
                // countdown thread; the Handler re-enables it when the count reaches "00".
                tv_get.setClickable(false);
                working = true;
                // The countdown is started before the request is sent and runs whether or not the
                // send succeeds.
                new Thread(new OffThread(act)).start();
                tv_get.setTextColor(ContextCompat.getColor(mContext,R.color.fontHind));
                sendVerfiCode();    //发送验证码
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(7);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                SoftInputUtil.hideSoftInput(mContext,et_code);
                // Returning false leaves the touch unconsumed, so the view still handles it after
                // focus moves away from the code field.
                return false;
            }
        });
    }


    /**
     * Sends the activity's phone with the trimmed code; any non-200 reply or error is ignored
     * here, leaving the next button as it was.
     */
    private void checkVerfiCode() {
        HttpParams params = new HttpParams();
        params.put("userName", act.getPhone());
        params.put("code",et_code.getText().toString().trim());
        OkGo.<String>post(Urls.URL_PUT_ComfirmVerificationCode)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // checkError decides from the raw body and the fallback message whether
                        // the reply failed; only when it reports no error is the body parsed.
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (!error) {
                            CommonResult model = Convert.fromJson(json, CommonResult.class);
                            if (model != null && model.getStatus() == 200){
                                Log.i("checkVerfiCode","验证成功");
                                // Registration is chained inside this callback so it only happens
                                // after the server accepts the code.
                                registerByPWD();
                            }
                        }
                    }
                });

    }

    /**
     * Encrypts the activity's password with AESCipher before posting it with the phone number.
     */
    private void registerByPWD() {
        String enString = "";
        try {
            enString = AESCipher.aesEncryptString(act.getParentPwd());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(enString)){
            enString = act.getParentPwd();
        }
        HttpParams params = new HttpParams();
        params.put("passwd",enString);
        params.put("userName",act.getPhone());
        OkGo.<String>post(Urls.URL_PUT_RegisterOfStudent)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (!error) {
                            RegisterStuModel model = Convert.fromJson(json, RegisterStuModel.class);
                            if (model != null){
                                Log.i("checkVerfiCode","注册成功");
                                // Any reply that parses, whatever its status, enables the next
                                // button and swaps in the active background.
                                tv_next.setClickable(true);
                                tv_next.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_submit_selector));
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server to send a code to the activity's phone; the outcome is only logged and does
     * not change the countdown.
     */
    private void sendVerfiCode() {
        HttpParams params = new HttpParams();
        params.put("userName", act.getPhone());
        params.put("needChecked",0);
        OkGo.<String>post(Urls.URL_PUT_SendVerificationCode)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (!error) {
                            CommonResult model = Convert.fromJson(json, CommonResult.class);
                            if (model != null && model.getStatus() == 200){
                                Log.i("checkVerfiCode","发送成功");
                            }
                        }
                    }
                });
    }


    /**
     * Ticks once per second while working is true, posting two-digit strings to handlerText
     * instead of touching views from the worker thread.
     */
    public class OffThread implements Runnable {
        /**
         * Decremented before the first post, so the first label shown is "59".
         */
        long seconds = 60;
        WeakReference<RegisterActivity> mThreadActivityRef;

        public OffThread(RegisterActivity activity) {
            mThreadActivityRef = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void run() {
            // The weak reference is only checked for null and never dereferenced, so the countdown
            // runs even if the activity is gone.
            if (mThreadActivityRef == null) {
                return;
            }
            while (working) {
                try {
                    String time = "";
                    seconds--;
                    // Worked trace: at 1 the tick makes 0, which the next branch formats as "00";
                    // the following tick makes -1, sends "00" again and clears working, so "00"
                    // arrives twice.
                    if (seconds < 0) {
                        time = "00";
                        working = false;
                    } else if (seconds >= 0 && seconds < 10) {
                        time = "0" + seconds;
                    } else if (seconds >= 10 && seconds < 60) {
                        time = "" + seconds;
                    }
                    // what = 1 selects the label-update branch of handlerText.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = time;
                    handlerText.sendMessage(message);
                    // The sleep sits inside the try, so an interrupt is only printed and the loop
                    // goes on while working is true.
                    Thread.sleep(1000); // 线程暂停1秒，单位毫秒
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Written by the click listener, the countdown thread and the lifecycle methods; clearing it
     * ends the loop after its current sleep.
     */
    private boolean working = false;
    /**
     * Created on the thread that builds the fragment, so messages from the countdown run there and
     * can safely change the label.
     */
    private Handler handlerText = new Handler() {
        //通过handler监听时间各种状态是否改变
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        // "00" marks the end of the count: the label gets the resend text, the
                        // green colour and clickability back.
                        if (TextUtils.equals(msg.obj.toString(), "00")) {
                            tv_get.setText("重新发送");
                            tv_get.setTextColor(ContextCompat.getColor(mContext,R.color.primaryGreen));
                            tv_get.setClickable(true);
                        } else {
                            // For example "42" becomes "42s 后重新发送".
                            tv_get.setText(msg.obj.toString() + "s" + " " + "后重新发送");
                        }
                    }
                    break;
                // Enables the next button the same way the registration callback does.
                case 2:
                    tv_next.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_submit_selector));
                    tv_next.setClickable(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // A countdown cut short here leaves the button ready to send again, as when it runs out.
        if (working) {
            // Called directly, not posted, so the label is reset at once, before the pending
            // messages are cleared below.
            handlerText.handleMessage(handlerText.obtainMessage(1, "00"));
        }
        working = false;
        handlerText.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the onStop cleanup so no queued tick reaches views after destruction.
        working = false;
        handlerText.removeCallbacksAndMessages(null);
    }

}
