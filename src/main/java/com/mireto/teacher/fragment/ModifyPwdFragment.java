/*
 * Checks the old password and the new one from three fields, AES-encrypts both with AESCipher and
 * posts them to the modify-password URL. If checkStatus does not flag the reply, it stores the
 * encrypted new password under the password key, clears the fields and returns the host to screen
 * 2. The host must be a MeSettingActivity; it is cast in onAttach and used for all navigation.
 */
package com.mireto.teacher.fragment;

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
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.callback.EduCallback;

/**
 * 修改登录密码: the old password and the new one twice, sent through modifyPassword.
 */
public class ModifyPwdFragment extends Fragment {
    private Context mContext;
    private MeSettingActivity act;
    private View view;
    private EditText et_old, et_new, et_confirm;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Because of this cast, a host of another type fails as soon as the fragment attaches.
        act = (MeSettingActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept across onCreateView calls.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_modify_pwd, container, false);
            View head = view.findViewById(R.id.tea_f_pwd_head);
            PlainPage.head(head, "修改登录密码", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.switchFragment(2);
                }
            });
            et_old = view.findViewById(R.id.tea_f_pwd_old);
            et_new = view.findViewById(R.id.tea_f_pwd_new);
            et_confirm = view.findViewById(R.id.tea_f_pwd_confirm);
            view.findViewById(R.id.tea_f_pwd_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modify();
                }
            });
        }
        return view;
    }

    private void modify() {
        // Input is trimmed first, so a value of only spaces counts as empty.
        String oldPwd = et_old.getText().toString().trim();
        String newPwd = et_new.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            ToastUtil.showShortToast("密码不能为空");
        } else if (newPwd.length() < 6) {
            ToastUtil.showShortToast("新密码至少6位");
        } else if (!TextUtils.equals(newPwd, et_confirm.getText().toString().trim())) {
            ToastUtil.showShortToast("两次输入的新密码不一致");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            // Final so the callback can store the same encrypted string.
            final String enNew;
            HttpParams params = new HttpParams();
            try {
                params.put("oldPasswd", AESCipher.aesEncryptString(oldPwd));
                enNew = AESCipher.aesEncryptString(newPwd);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            params.put("passwd", enNew);
            OkGo.<String>post(Urls.URL_PUT_ModifyPassword).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    // The success steps run only when checkStatus returns false; it is given the
                    // failure text 修改失败.
                    if (!ConnectUtil.checkStatus(mContext, response.body(), "修改失败")) {
                        // What gets stored is the encrypted form, not the typed text.
                        SharedPreferencesUtil.putString(mContext, "password", enNew);
                        ToastUtil.showShortToast("修改成功");
                        et_old.setText("");
                        et_new.setText("");
                        et_confirm.setText("");
                        act.switchFragment(2);
                    }
                }
            });
        }
    }
}
