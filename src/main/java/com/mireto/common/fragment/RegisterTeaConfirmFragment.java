/*
 * Collects the password in the last step of teacher sign-up, registers the account under the phone
 * number held by the hosting RegisterActivity, then logs straight in. Control runs from the next
 * button to registerByPWD, which posts the password, to getToken, which fetches tokens, installs
 * the shared Authorization header and saves the credentials. It ends in loginUser, which reads the
 * user profile, stores its fields in SharedPreferences and opens the next screen. The calls must
 * run in this order, because loginUser relies on the header that getToken installs.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.activity.RegisterActivity;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.RegisterStuModel;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TokenCallback;
import com.mireto.teacher.model.Company;
import com.mireto.teacher.model.LoginUserModel;
import com.mireto.teacher.model.Office;
import com.mireto.teacher.model.TokenModel;

public class RegisterTeaConfirmFragment extends Fragment {
    /**
     * Whether the password is shown as plain text. The eye icon flips it, and it starts hidden.
     */
    private boolean isShow =false;
    private EditText et_pwd;
    private ImageView iv_show,iv_close,imv_back;
    private TextView tv_next;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated and wired only once.
     */
    private View view;
    /**
     * Host activity, cast in onAttach. It supplies the phone number, fragment switching and
     * finish. Attaching to any other activity throws on the cast.
     */
    private RegisterActivity act;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (RegisterActivity)getActivity();
        mContext=context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Closes the keyboard bound to the password field when the fragment is hidden, so it does
        // not stay open over the next screen.
        if(hidden)
            SoftInputUtil.hideSoftInput(mContext,et_pwd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view skips initView, so the listeners are not added twice to the
        // same widgets.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_teacher_confirm, container, false);
            initView();
        }

        return view;
    }
    private void initView() {
        final LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_register_general_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("老师注册");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext,ll_headview);
        et_pwd = (EditText) view.findViewById(R.id.edu_f_register_parent_password);
        iv_show = (ImageView) view.findViewById(R.id.edu_f_register_parent_iv_password);
        iv_close = (ImageView) view.findViewById(R.id.edu_f_register_parent_iv_close);
        tv_next=(TextView)view.findViewById(R.id.edu_f_btn_register);
        setClick();
        // The next button starts unclickable and stays so until the text watcher sees a password
        // of acceptable length.
        tv_next.setClickable(false);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back hands control to the host's switchFragment with index 8.
                act.switchFragment(8);
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_pwd.setText("");
            }
        });
        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips isShow and swaps both the transformation and the icon to match.
                isShow=!isShow;
                if(isShow){
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
                    iv_show.setImageResource(R.mipmap.edu_eye_open);
                }else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_show.setImageResource(R.mipmap.edu_eye_close);
                }
                // Puts the cursor after the trimmed text, for example at 3 for "abc  ", which is
                // before the trailing spaces. This is skipped when the trimmed text is empty.
                if(!TextUtils.isEmpty(et_pwd.getText().toString().trim()))
                    et_pwd.setSelection(et_pwd.getText().toString().trim().length());
            }
        });
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The show and clear icons appear while the field holds any character, spaces
                // included.
                if(!TextUtils.isEmpty(s)){
                    iv_show.setVisibility(View.VISIBLE);
                    iv_close.setVisibility(View.VISIBLE);
                }else {
                    iv_show.setVisibility(View.GONE);
                    iv_close.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the button for 6 to 49 characters. "abc123" (6 characters) enables it,
                // while "abc12" (5) or any 50-character text disables it. The count uses the
                // untrimmed text, but the click handler trims before sending.
                if (!TextUtils.isEmpty(s.toString())&&s.length()>5&&s.length()<50){
                    tv_next.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_submit_selector));
                    tv_next.setClickable(true);
                }else {
                    tv_next.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_primaryfill_light));
                    tv_next.setClickable(false);
                }

            }
        });
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, the icons reappear only if the trimmed text is non-empty. On
                // losing focus they are always hidden, which the root touch handler triggers.
                if(hasFocus){
                    et_pwd.setCursorVisible(true);

                    if(!TextUtils.isEmpty(et_pwd.getText().toString().trim())){
                        iv_show.setVisibility(View.VISIBLE);
                        iv_close.setVisibility(View.VISIBLE);
                    }
                }else {
                    iv_show.setVisibility(View.GONE);
                    iv_close.setVisibility(View.GONE);
                }
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the trimmed password, and does nothing if the field is empty.
                if(!TextUtils.isEmpty(et_pwd.getText())){
                    final String pwd =et_pwd.getText().toString().trim();
                    registerByPWD(pwd);
                }
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Making the root focusable and giving it focus pulls focus off the password
                // field, which fires that field's focus listener and hides the icons. The keyboard
                // is then closed. Returning false leaves the touch unconsumed.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                SoftInputUtil.hideSoftInput(mContext,et_pwd);
                return false;
            }
        });

    }

    private void registerByPWD(final String pwd) {
        // Registration needs the phone number kept by the host from an earlier step. Without it,
        // only a toast is shown.
        if(TextUtils.isEmpty(act.getPhone())){
            BetterToastUtil.showToast(mContext,"手机号不存在，请返回上一步，重新验证手机号");
        }else {
            String enString = "";
            // If encryption throws or yields an empty string, the raw password is sent instead.
            try {
                enString = AESCipher.aesEncryptString(pwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(enString)){
                enString = pwd;
            }
            HttpParams params = new HttpParams();
            params.put("passwd",enString);
            params.put("userName",act.getPhone());
            // The tch value "y" is sent together with the phone number as userName.
            params.put("tch","y");
            OkGo.<String>post(Urls.URL_PUT_RegisterOfStudent)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            // checkError decides from the body whether the call failed, with
                            // "请求失败" passed as its message. On failure, nothing else runs.
                            boolean error = ConnectUtil.checkError(mContext, json,"请求失败");
                            if (error) return;
                            RegisterStuModel registerStuModel = Convert.fromJson(json,RegisterStuModel.class);
                            if (registerStuModel!=null){
                                Log.i("checkVerfiCode", "注册成功");
                                // The raw password is passed on rather than enString, because
                                // getToken encrypts it itself.
                                getToken(act.getPhone(), pwd);
                            }
                        }
                    });
        }
    }

    public void getToken(final String name, final String pwd) {
        // Checks connectivity first, then that both name and password are non-empty, before
        // sending any request.
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        }else if (TextUtils.isEmpty(name) | TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast("账号和密码不允许为空");
        } else {
            String enString = "";
            try {
                enString = AESCipher.aesEncryptString(pwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(enString)){
                enString = pwd;
            }
            // Final copy of the submitted value, so the callback can save exactly what was sent.
            final String pwdString = enString;
            HttpParams httpParams = new HttpParams();
            httpParams.put("username",name);
            httpParams.put("password",enString);
            // The loading dialog opened here is cancelled on every path of the token callback.
            EloadingDialog.ShowDialog(mContext);
            String url = Urls.URL_GET_TOKEN;
            OkGo.<TokenModel>post(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(httpParams)
                    .execute(new TokenCallback<TokenModel>() {
                        @Override
                        public void onSuccess(Response<TokenModel> response) {
                            TokenModel tokenModel = response.body();
                            // An empty access token is reported as wrong credentials, even though
                            // the request itself succeeded.
                            String token = tokenModel.getAccess_token();
                            if(!TextUtils.isEmpty(token)) {
                                MyApplication myApplication = MyApplication.getInstance();
                                // Stores both tokens in the application and adds a Bearer
                                // Authorization header to OkGo's common headers. loginUser's
                                // request relies on that header.
                                myApplication.updateAccessToken(token, tokenModel.getRefresh_token());
                                HttpHeaders headers = OkGo.getInstance().getCommonHeaders();
                                headers.put("Authorization", "Bearer " + token);
                                SharedPreferencesUtil.putString(mContext, "userName", name);
                                // The saved password is the value sent to the token endpoint,
                                // which is encrypted unless encryption failed. tokenFor is reset
                                // to an empty string.
                                SharedPreferencesUtil.putString(mContext, "password", pwdString);
                                SharedPreferencesUtil.putString(mContext, "tokenFor", "");
                                // loginUser only starts its request here, so the dialog is
                                // cancelled on the next line before the profile arrives.
                                loginUser();
                                EloadingDialog.cancle();
                            }else {
                                ToastUtil.showShortToast("账号或密码错误");
                                EloadingDialog.cancle();
                            }
                        }
                        @Override
                        public void onError(Response<TokenModel> response) {
                            ToastUtil.showShortToast("账号或密码错误，登录失败");
                            EloadingDialog.cancle();

                        }
                    });
        }
    }
    public void loginUser(){
        // Posts without parameters. The user is identified only by the Authorization header set in
        // getToken, so this must run after a token is stored.
        OkGo.<String>post(Urls.URL_GET_LoginUser)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        LoginUserModel loginUserModel = Convert.fromJson(json, LoginUserModel.class);
                        try {
                            // A null model only cancels the dialog. A null principal leads to
                            // neither navigation nor finish.
                            if (loginUserModel != null) {
                                LoginUserModel.Principal principal = loginUserModel.getPrincipal();
                                if (principal != null) {
                                    String role = principal.getRole();
                                    LoginUserModel.Principal.User user = principal.getUser();
                                    String id = user.getId();
                                    String loginName = user.getLoginName();
                                    SharedPreferencesUtil.putString(mContext, "userId", id);
                                    SharedPreferencesUtil.putString(mContext, "LoginName", loginName);
                                    SharedPreferencesUtil.putString(mContext, "ROLE", role);
                                    SharedPreferencesUtil.putString(mContext, "meinfo_uid", user.getUid());
                                    // Only the teacher role leads to a new screen. Any other role
                                    // just saves the shared fields and finishes the host activity.
                                    if (TextUtils.equals(role, "ROLE_TEACHER")) {
                                        Company company = user.getCompany();
                                        if (company != null) {
                                            SharedPreferencesUtil.putString(mContext, "CompanyId", company.getId());
                                            SharedPreferencesUtil.putString(mContext, "CompanyName", company.getName());
                                        }
                                        Office office = user.getOffice();
                                        SharedPreferencesUtil.putString(mContext, "expiredDate", user.getExpiredDate());
                                        // A teacher with an office id goes to TeacherMainActivity
                                        // and is marked as logged in. One without an office id
                                        // goes to ProcessActivity with the SetCityFragment extra,
                                        // and loginSucess is left unset.
                                        if (office != null && office.getId() != null) {
                                            Intent intent = new Intent(mContext, TeacherMainActivity.class);
                                            mContext.startActivity(intent);
                                            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
                                        } else {
                                            Intent intent = new Intent(mContext, ProcessActivity.class);
                                            intent.putExtra("fragment", "SetCityFragment");
                                            mContext.startActivity(intent);
                                        }
                                    }
                                    // The host activity closes whatever the role, ending the
                                    // sign-up flow.
                                    act.finish();
                                    EloadingDialog.cancle();
                                }
                            } else {
                                EloadingDialog.cancle();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Closes the dialog after the base callback has handled the error.
                        EloadingDialog.cancle();
                    }
                });
    }
}
