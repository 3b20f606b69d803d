/*
 * Implements the first step of password recovery: the user types an account, the fragment asks the
 * server whether it exists, and the reply decides which step the host BackPwdActivity shows next.
 * The next button stays unclickable until the field holds text, and its click calls searchUser
 * directly. getToken logs in with a name and password, stores the returned tokens, puts the token
 * into OkGo's shared headers and then runs the same lookup. Both network calls report back through
 * the activity cached in onAttach, so the fragment must be attached before any click or callback.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.BackPwdActivity;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.RegisterStuModel;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.Validator;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TokenCallback;
import com.mireto.teacher.model.TokenModel;

public class BackPWDGeneralFragment extends Fragment {

    /**
     * Host activity, cast in onAttach; attaching this fragment to any other activity type throws
     * ClassCastException there.
     */
    private BackPwdActivity act;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated and wired only once and
     * a later call returns the same view with its listeners and typed text.
     */
    private View view;
    private EditText et_account;
    private TextView tv_next;
    private ImageView imv_back;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (BackPwdActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_backpwd_general, container, false);
            initView();
        }
        return view;
    }

    /**
     * Every lookup goes through view, so this must run only after view has been inflated.
     */
    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_register_general_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("找回密码");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        et_account = (EditText) view.findViewById(R.id.edu_f_backpwd_general_et);
        tv_next = (TextView) view.findViewById(R.id.edu_f_backpwd_general_next);

        // setOnClickListener makes a view clickable, so the button is made unclickable after
        // setClick, not before; the empty field starts it disabled and afterTextChanged takes over
        // from then on.
        setClick();
        tv_next.setClickable(false);

    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                act.finish();
            }
        });

        et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even only spaces, enables the button, and clearing the field
                // disables it again; background and clickability always change together so the
                // look matches whether clicks are accepted.
                if (!TextUtils.isEmpty(s.toString())) {
                    tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                    tv_next.setClickable(true);
                } else {
                    tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    tv_next.setClickable(false);
                }
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check uses the untrimmed text. Input of only spaces passes it and
                // reaches searchUser as an empty string.
                if (!TextUtils.isEmpty(et_account.getText().toString())) {
                    final String account = et_account.getText().toString().trim();
                    // The account lookup needs no token (Urls.isAccessTokenLessRequest), so no
                    // account logs in here and the shared headers keep the user's own token.
                    searchUser(account);
                }
            }
        });
    }

    //登录获取token
    public void getToken(final String name, final String pwd, final String account) {
        // Without a network only a toast is shown and no login request is made.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            // 判断本地网络是否可用
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String url = Urls.URL_GET_TOKEN;

            String enString = "";
            try {
                enString = AESCipher.aesEncryptString(pwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(enString)) {
                enString = pwd;
            }
            HttpParams params = new HttpParams();
            params.put("username", name);
            params.put("password", enString);

            OkGo.<TokenModel>post(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(new TokenCallback<TokenModel>() {
                        @Override
                        public void onSuccess(Response<TokenModel> response) {
                            TokenModel tokenModel = response.body();
                            String token = tokenModel.getAccess_token();
                            // The request itself succeeded here, but an empty access token is
                            // still reported as a wrong account or password and no lookup follows.
                            if (TextUtils.isEmpty(token)) {
                                ToastUtil.showShortToast("账号或密码错误");
                            } else {
                                //本地存储
                                MyApplication app = MyApplication.getInstance();
                                // The tokens are stored before the lookup starts, so they are in
                                // place before the account lookup request is sent.
                                app.updateAccessToken(token, tokenModel.getRefresh_token());
                                SharedPreferencesUtil.putString(mContext, "password", "");

                                // This changes the shared OkGo headers, so every later request
                                // carries this token.
                                HttpHeaders headers = OkGo.getInstance().getCommonHeaders();
                                headers.put("Authorization", "Bearer " + token);

                                //检查用户
                                searchUser(account);
                            }
                        }

                        @Override
                        public void onError(Response<TokenModel> response) {
                            ToastUtil.showShortToast("账号或密码错误，登录失败");
                        }
                    });
        }
    }

    /**
     * Posts the account as userName and routes on the reply: a mobile number or e-mail address
     * goes to step 4 with the account saved as the phone, while any other account is saved as the
     * child id, together with the role name from the reply, and goes to step 2. Nothing happens
     * when checkError flags the body or the body does not parse into a model.
     */
    private void searchUser(final String account) {
        String url = Urls.URL_PUT_GetUserWithRoles;
        HttpParams params = new HttpParams();
        params.put("userName", account);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "查无此账号");
                        if (!error) {
                            RegisterStuModel model = Convert.fromJson(json, RegisterStuModel.class);
                            if (model != null) {
                                if (Validator.isMobile(account) || Validator.isEmail(account)) {
                                    act.switchFragment(4);
                                    act.setPhone(account);
                                } else {
                                    act.setChildBxId(account);
                                    act.setRoleName(model.getRoleName());
                                    act.switchFragment(2);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failed request shows the same message as an unknown account, so the
                        // user cannot tell the two apart.
                        ToastUtil.showShortToast("查无此账号");
                    }
                });
    }
}
