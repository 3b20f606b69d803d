/*
 * Resets a forgotten password using an SMS code sent to the phone held by BackPwdActivity. "Get
 * code" posts the phone to the verification-code URL. "Sure" first checks the input, then posts
 * phone and code to the validate URL. Only if that succeeds does it encrypt the new password and
 * post phone, code and password to the reset URL, then close the activity. Every request goes
 * through post(), which runs the next step only when ConnectUtil.checkError reports no error.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.BackPwdActivity;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.EduCallback;

/**
 * 找回密码: 向手机发送验证码，验证后设置新密码
 */
public class BackPWDResetFragment extends Fragment {

    private BackPwdActivity act;
    private Context mContext;
    private View view;
    private TextView tv_phone;
    private EditText et_code;
    private EditText et_pwd;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to BackPwdActivity, which supplies the phone and receives
        // the switchFragment and finish calls.
        act = (BackPwdActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once; later onCreateView calls reuse the same view and listeners.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_backpwd_reset, container, false);
            initView();
        }
        // The phone is refreshed on every creation, as it is set by an earlier step.
        tv_phone.setText(act.getPhone());
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Needed because the activity hides and shows this fragment instead of recreating its
        // view.
        if (!hidden) tv_phone.setText(act.getPhone());
    }

    private void initView() {
        // The back arrow returns to step 1 of the flow.
        PlainPage.head(view.findViewById(R.id.edu_f_register_general_head), "重置密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(1);
            }
        });
        tv_phone = (TextView) view.findViewById(R.id.edu_f_backpwd_reset_phone);
        et_code = (EditText) view.findViewById(R.id.edu_f_backpwd_reset_code);
        et_pwd = (EditText) view.findViewById(R.id.edu_f_backpwd_reset_pwd);
        view.findViewById(R.id.edu_f_backpwd_reset_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpParams params = new HttpParams();
                params.put("userName", act.getPhone());
                // Sent as given with the phone number; a success only shows a toast.
                params.put("needChecked", 1);
                post(Urls.URL_PUT_SendVerificationCode, params, "验证码发送失败，请稍后重试！", new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortToast("验证码已发送");
                    }
                });
            }
        });
        view.findViewById(R.id.edu_f_backpwd_reset_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = et_pwd.getText().toString().trim();
                // Both fields are trimmed; a code must be entered and the password must have at
                // least 6 characters, e.g. "abc12" is rejected.
                if (TextUtils.isEmpty(et_code.getText().toString().trim()) || pwd.length() < 6) {
                    ToastUtil.showShortToast("请输入验证码和6位以上的新密码");
                    return;
                }
                validate(pwd);
            }
        });
    }

    /**
     * Runs validate then reset as nested callbacks, so the reset request is sent only after the
     * code validates.
     */
    private void validate(final String pwd) {
        // Final because the inner callback adds the password to these same params, so the reset
        // request also carries userName and code.
        final HttpParams params = new HttpParams();
        params.put("userName", act.getPhone());
        params.put("code", et_code.getText().toString().trim());
        post(Urls.URL_PUT_ForgetPasswordValidate, params, "验证码错误", new Runnable() {
            @Override
            public void run() {
                String enString = "";
                try {
                    // Only the reset request carries the password, and only in encrypted form.
                    enString = AESCipher.aesEncryptString(pwd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("passwd", enString);
                post(Urls.URL_PUT_ResetPassword, params, "密码重置失败", new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortToast("密码重置成功，请重新登录");
                        // Closes the whole recovery screen after a successful reset.
                        act.finish();
                    }
                });
            }
        });
    }

    /**
     * Shared by all three requests. msg is the error text for both a failure reported in the body
     * and a failed request, and next runs only on success.
     */
    private void post(String url, HttpParams params, final String msg, final Runnable next) {
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // next runs only when checkError returns false; msg is passed to
                        // checkError.
                        if (!ConnectUtil.checkError(mContext, response.body(), msg)) {
                            next.run();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The base callback's error handling runs before the toast.
                        super.onError(response);
                        ToastUtil.showShortToast(msg);
                    }
                });
    }
}
