/*
 * Lets a parent confirm a child's existing account before the parent's phone number is entered.
 * The next button trims both fields and passes them to confirmChild. confirmChild rejects blanks,
 * AES-encrypts the password through AESCipher and posts userName and passwd to the confirm
 * endpoint. Only a reply that passes ConnectUtil.checkError and parses into a RegisterStuModel
 * records the account as the child id on the host activity and switches to step 5. The header back
 * action returns to step 3.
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

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.RegisterActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.RegisterStuModel;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.EduCallback;

/**
 * 家长注册: 确认孩子的账号和密码，之后填写家长手机号（5）
 */
public class RegisterLoginFragment extends Fragment {

    private RegisterActivity act;
    private Context mContext;
    private View view;
    private EditText et_account;
    private EditText et_pwd;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast in onAttach, so act is set before onCreateView wires listeners that call it; a host
        // other than RegisterActivity throws ClassCastException here.
        act = (RegisterActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and built only once, so when the view is recreated
        // the same widgets, typed text and listeners are reused instead of a fresh layout.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_login, container, false);
            PlainPage.head(view.findViewById(R.id.edu_f_register_general_head), "确认孩子账号", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.switchFragment(3);
                }
            });
            et_account = (EditText) view.findViewById(R.id.edu_f_register_login_account);
            et_pwd = (EditText) view.findViewById(R.id.edu_f_register_login_pwd);
            view.findViewById(R.id.edu_f_register_login_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmChild(et_account.getText().toString().trim(), et_pwd.getText().toString().trim());
                }
            });
        }
        return view;
    }

    /**
     * account is final because the success callback stores it as the child id.
     */
    private void confirmChild(final String account, String pwd) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast("账号和密码不允许为空");
            return;
        }
        // If encryption throws, the trace is printed and the request is still sent with this
        // initial value as passwd.
        String enString = "";
        try {
            enString = AESCipher.aesEncryptString(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpParams params = new HttpParams();
        params.put("userName", account);
        params.put("passwd", enString);
        OkGo.<String>post(Urls.URL_PUT_ComfirmStudentInfo)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // Moves on only when checkError returns false and Gson parses the body;
                        // the model's fields are never read, only whether it parsed.
                        if (!ConnectUtil.checkError(mContext, json, "账号或密码错误")
                                && Convert.fromJson(json, RegisterStuModel.class) != null) {
                            act.setChildBxId(account);
                            act.switchFragment(5);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A transport error shows the same text as a rejected account, so the user
                        // sees one message for both.
                        ToastUtil.showShortToast("账号或密码错误");
                    }
                });
    }
}
