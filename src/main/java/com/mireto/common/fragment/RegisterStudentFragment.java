/*
 * A fragment that runs the student sign-up form: login name, password, phone number and SMS code
 * are each checked as the user leaves a field or types, and the save button is enabled only while
 * all four checks hold. The name and the phone are checked locally and then against the server. A
 * confirmed phone unlocks the get-code button, which sends a code and starts a 60-second countdown
 * on a background thread that reports to the UI through a Handler. Once all checks pass, save
 * registers the account, fetches an access token with the same credentials, loads the logged-in
 * user and opens a screen chosen by the user's role.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.activity.RegisterActivity;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.ErrorModel;
import com.mireto.common.model.RegisterStuModel;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.Validator;
import com.mireto.common.view.EditTextWithDel;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TokenCallback;
import com.mireto.teacher.model.LoginUserModel;
import com.mireto.teacher.model.Office;
import com.mireto.teacher.model.TokenModel;

import java.lang.ref.WeakReference;

public class RegisterStudentFragment extends Fragment {

    /**
     * Set in onAttach by casting the host, so the host must be a RegisterActivity. It is used to
     * switch fragments, to finish the screen after login and as the OffThread reference.
     */
    private RegisterActivity act;
    private Context mContext;
    private EditTextWithDel et_phone, et_loginName, et_pwd;
    private View view;
    private EditText et_code;
    private ImageView imv_back;
    private LinearLayout linear;
    private TextView tv_title, tv_get;
    private Button btn_save;
    /**
     * Each flag is true only after its field has passed its local check and, for name, phone and
     * code, the server check too. applyCode reads all four, and any edit to a field clears its
     * flag again.
     */
    private boolean loginCheck, pwdCheck, phoneCheck, codeCheck;
    private ImageView imv_first, imv_second, imv_third, imv_forth;
    /**
     * Set when the registration request returns a model; getToken reads it to decide whether a new
     * token leads to saving credentials and calling loginUser.
     */
    private boolean registerOk = false;
    /**
     * Becomes true on the first tap of the get-code button, so typing four characters before any
     * code was sent starts no check.
     */
    private boolean isSendCode = false;
    /**
     * Holds the phone number the server last confirmed as free, and stays empty until then. The
     * get-code tap and both code requests use this value rather than the current field text.
     */
    private String sendPhone = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (RegisterActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hides the keyboard each time the fragment is hidden or shown again, so a keyboard opened
        // for this form does not stay up over another page.
        SoftInputUtil.hideSoftInput(mContext, et_loginName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so initView and its listeners run once and the
        // flags survive a later onCreateView.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_student, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        linear = (LinearLayout) view.findViewById(R.id.edu_f_me_regester_lin);
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_register_head);
        tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("学生注册");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        btn_save = (Button) view.findViewById(R.id.edu_f_register_pwd_save);
        et_loginName = (EditTextWithDel) view.findViewById(R.id.edu_f_register_loginName);
        et_pwd = (EditTextWithDel) view.findViewById(R.id.edu_f_register_pwd_new);
        et_phone = (EditTextWithDel) view.findViewById(R.id.edu_f_register_phone);
        et_code = (EditText) view.findViewById(R.id.edu_f_register_identify_code);
        tv_get = (TextView) view.findViewById(R.id.edu_f_register_get_code);
        imv_first = (ImageView) view.findViewById(R.id.edu_f_register_first);
        imv_second = (ImageView) view.findViewById(R.id.edu_f_register_second);
        imv_third = (ImageView) view.findViewById(R.id.edu_f_register_third);
        imv_forth = (ImageView) view.findViewById(R.id.edu_f_register_forth);
        // The result markers stay invisible until a check has produced a right or wrong result for
        // their field.
        imv_first.setVisibility(View.INVISIBLE);
        imv_second.setVisibility(View.INVISIBLE);
        imv_third.setVisibility(View.INVISIBLE);
        imv_forth.setVisibility(View.INVISIBLE);
        setClick();
        // Save and get-code start greyed and unclickable; applyCode enables save and a successful
        // phone check enables get-code.
        btn_save.setClickable(false);
        tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
        tv_get.setClickable(false);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(1);
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerYanzheng();
            }
        });
        // The numbers 1, 2 and 3 pick which flag and markers etHideNotice resets for name,
        // password and phone.
        etHideNotice(et_loginName, 1);
        etHideNotice(et_pwd, 2);
        etHideNotice(et_phone, 3);

        et_loginName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checking happens when focus leaves the field. The flag is cleared first, so a
                // failing or still pending check leaves it false. An empty field changes nothing
                // else. A well-formed name goes on to the server check, which sets the flag.
                if (!hasFocus) {
                    loginCheck = false;
                    if (!TextUtils.isEmpty(et_loginName.getText())) {
                        String loginName = et_loginName.getText().toString().trim();
                        if (Validator.isLoginName(loginName)) {
                            hadRegistered(loginName);
                        } else {
                            showNotice("用户名由4-20位字母和数字及\"_\"组成,并且不能以\"_\"结尾");
                            imv_first.setVisibility(View.VISIBLE);
                            imv_first.setImageResource(R.mipmap.edu_ans_wrong2);
                        }
                    }
                }
            }
        });
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    pwdCheck = false;
                    if (!TextUtils.isEmpty(et_pwd.getText())) {
                        String pwd = et_pwd.getText().toString().trim();
                        // The password has only a local check, so a pass sets its flag at once and
                        // reruns applyCode to update the save button.
                        if (Validator.isPassword(pwd)) {
                            pwdCheck = true;
                            applyCode();
                            imv_second.setVisibility(View.VISIBLE);
                            imv_second.setImageResource(R.mipmap.edu_ans_right);
                        } else {
                            showNotice("密码长度为6-20位，请重新输入");
                            imv_second.setVisibility(View.VISIBLE);
                            imv_second.setImageResource(R.mipmap.edu_ans_wrong2);
                        }
                    }
                }
            }
        });
        et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    phoneCheck = false;
                    if (!TextUtils.isEmpty(et_phone.getText())) {
                        String phone = et_phone.getText().toString().trim();
                        // A well-formed number still needs the server to report it unused before
                        // phoneCheck, sendPhone and the get-code button change.
                        if (Validator.isMobile(phone)) {
                            hasMobileUsed(phone);
                        } else {
                            showNotice("手机号输入不正确");
                            imv_third.setVisibility(View.VISIBLE);
                            imv_third.setImageResource(R.mipmap.edu_ans_wrong2);
                        }
                    }
                }
            }
        });
        tv_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a phone has been confirmed. A new code makes any earlier
                // code result void, so codeCheck is cleared and save greyed. working must be true
                // before the thread starts, or its loop would exit at once.
                if (!TextUtils.isEmpty(sendPhone)) {
                    isSendCode = true;
                    codeCheck = false;
                    btn_save.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    btn_save.setClickable(false);
                    tv_get.setClickable(false);
                    working = true;
                    new Thread(new OffThread(act)).start();
                    tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
                    sendVerfiCode();
                }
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
                if (!TextUtils.isEmpty(et_code.getText().toString().trim())) {
                    // Only a length of exactly four starts a server check. Other non-empty lengths
                    // change nothing here.
                    if (et_code.getText().toString().trim().length() == 4) {
                        codeCheck = false;
                        if (isSendCode && !TextUtils.isEmpty(sendPhone)) {

                            checkVerfiCode();
                        }
                    }
                } else {
                    // Clearing the code field hides its marker and greys save.
                    imv_forth.setVisibility(View.INVISIBLE);
                    btn_save.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    btn_save.setClickable(false);
                }
            }
        });
        linear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moving focus to the container takes it from the edited field, which fires that
                // field's onFocusChange check. Returning false leaves the touch unconsumed.
                linear.setFocusable(true);
                linear.setFocusableInTouchMode(true);
                linear.requestFocus();
                SoftInputUtil.hideSoftInput(mContext, et_loginName);
                return false;
            }
        });
    }

    private void showNotice(String s) {
        BetterToastUtil.showToast(mContext, s);
    }


    /**
     * With no network, this shows a toast and returns, so loginCheck stays false. An error body
     * shows the server message with a wrong mark. Status 200 shows a right mark, sets the flag and
     * reruns applyCode. Any other status leaves the field unmarked.
     */
    private void hadRegistered(String loginName) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = Urls.URL_GET_HadRegistered + "?loginName=" + loginName;
        GetRequest<String> request = OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, false);
                if (error) {
                    ErrorModel errorModel = Convert.fromJson(json, ErrorModel.class);
                    showNotice(errorModel.getMessage());
                    imv_first.setVisibility(View.VISIBLE);
                    imv_first.setImageResource(R.mipmap.edu_ans_wrong2);
                } else {
                    CommonResult model = Convert.fromJson(json, CommonResult.class);
                    if (model != null) {
                        if (model.getStatus() == 200) {
                            Log.i("checkVerfiCode", "此用户名尚未被注册");
                            imv_first.setVisibility(View.VISIBLE);
                            imv_first.setImageResource(R.mipmap.edu_ans_right);
                            loginCheck = true;
                            applyCode();
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Every failure that reaches onError is reported as the name being taken, whatever
                // its cause.
                showNotice("此用户名已被注册");
                imv_first.setVisibility(View.VISIBLE);
                imv_first.setImageResource(R.mipmap.edu_ans_wrong2);
            }

        });
    }

    /**
     * Works like hadRegistered for the phone number. Its 200 branch is the only place that sets
     * sendPhone and makes get-code clickable. An error body greys get-code again.
     */
    private void hasMobileUsed(String phone) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = Urls.URL_GET_MobileHadRegistered + "?mobile=" + phone;
        GetRequest<String> request = OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, false);
                if (error) {
                    ErrorModel errorModel = Convert.fromJson(json, ErrorModel.class);
                    showNotice(errorModel.getMessage());
                    imv_third.setVisibility(View.VISIBLE);
                    imv_third.setImageResource(R.mipmap.edu_ans_wrong2);
                    tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
                    tv_get.setClickable(false);
                } else {
                    CommonResult model = Convert.fromJson(json, CommonResult.class);
                    if (model != null) {
                        if (model.getStatus() == 200) {
                            Log.i("checkVerfiCode", "此手机号可以试用");
                            imv_third.setVisibility(View.VISIBLE);
                            imv_third.setImageResource(R.mipmap.edu_ans_right);
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
                            tv_get.setClickable(true);
                            // Kept for sendVerfiCode and checkVerfiCode, which pair the code with
                            // this number.
                            sendPhone = phone;
                            phoneCheck = true;
                            applyCode();
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Every failure that reaches onError is reported as the number being in use.
                showNotice("此手机号已被占用");
                imv_third.setVisibility(View.VISIBLE);
                imv_third.setImageResource(R.mipmap.edu_ans_wrong2);
            }
        });
    }

    /**
     * Posts sendPhone with the typed code. An error body marks the code wrong and greys save.
     * Status 200 sets codeCheck and reruns applyCode, which enables save only if the other three
     * flags are also true.
     */
    private void checkVerfiCode() {
        HttpParams params = new HttpParams();
        params.put("userName", sendPhone);
        params.put("code", et_code.getText().toString().trim());

        String url = Urls.URL_PUT_ComfirmVerificationCode;
        PostRequest<String> request = OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, false);
                if (error) {
                    showNotice("验证码错误");
                    imv_forth.setVisibility(View.VISIBLE);
                    imv_forth.setImageResource(R.mipmap.edu_ans_wrong2);
                    btn_save.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    btn_save.setClickable(false);
                } else {
                    CommonResult model = Convert.fromJson(json, CommonResult.class);
                    if (model != null) {
                        if (model.getStatus() == 200) {
                            Log.i("checkVerfiCode", "验证成功");
                            codeCheck = true;
                            imv_forth.setVisibility(View.VISIBLE);
                            imv_forth.setImageResource(R.mipmap.edu_ans_right);
                            applyCode();
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                showNotice("验证码错误");
                imv_forth.setVisibility(View.VISIBLE);
                imv_forth.setImageResource(R.mipmap.edu_ans_wrong2);
            }

        });
    }

    /**
     * Only reports the outcome: status 200 is logged, 500 shows a toast and other statuses are
     * silent. The countdown started by the tap runs its full time whatever this returns.
     */
    private void sendVerfiCode() {
        HttpParams params = new HttpParams();
        params.put("userName", sendPhone);
        params.put("needChecked", 0);

        String url = Urls.URL_PUT_SendVerificationCode;
        PostRequest<String> request = OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (!error) {
                    CommonResult model = Convert.fromJson(json, CommonResult.class);
                    if (model != null) {
                        if (model.getStatus() == 200) {
                            Log.i("checkVerfiCode", "发送成功");
                        } else if (model.getStatus() == 500) {
                            ToastUtil.showShortToast("验证码发送失败，请稍后重试！");
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                showNotice("验证码发送失败，请稍后重试！");
            }
        });
    }

    /**
     * Derives the save button state from the four flags in one place. For example, if name,
     * password and phone are true but the code is false, save stays greyed and unclickable.
     */
    private void applyCode() {
        if (loginCheck && pwdCheck && phoneCheck && codeCheck) {
            btn_save.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
            btn_save.setClickable(true);
        } else {
            btn_save.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
            btn_save.setClickable(false);
        }
    }

    /**
     * Checks name, password, phone and code in that order. The first failing field gets a wrong
     * mark and the method stops. Registration is sent only when all four pass.
     */
    private void registerYanzheng() {
        if (!loginCheck) {
            imv_first.setVisibility(View.VISIBLE);
            imv_first.setImageResource(R.mipmap.edu_ans_wrong2);
        } else if (!pwdCheck) {
            imv_second.setVisibility(View.VISIBLE);
            imv_second.setImageResource(R.mipmap.edu_ans_wrong2);
        } else if (!phoneCheck) {
            imv_third.setVisibility(View.VISIBLE);
            imv_third.setImageResource(R.mipmap.edu_ans_wrong2);
        } else if (!codeCheck) {
            imv_forth.setVisibility(View.VISIBLE);
            imv_forth.setImageResource(R.mipmap.edu_ans_wrong2);
        } else {
            registerByPWD();
        }
    }

    /**
     * Sends login name, password and phone to the registration endpoint. A returned model leads
     * straight to getToken with the same credentials. A null model or an error makes save
     * clickable again.
     */
    private void registerByPWD() {
        String loginName = et_loginName.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        HttpParams params = new HttpParams();
        String enString = "";
        // If encryption throws or returns an empty string, the plain password is sent instead.
        try {
            enString = AESCipher.aesEncryptString(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(enString)) {
            enString = pwd;
        }
        params.put("loginName", loginName);
        params.put("passwd", enString);
        params.put("trialMobile", et_phone.getText().toString().trim());
        String url = Urls.URL_PUT_RegisterStudent;
        PostRequest<String> request = OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (!error) {
                    RegisterStuModel model = Convert.fromJson(json, RegisterStuModel.class);
                    if (model != null) {
                        // registerOk must be set before getToken, because the token callback reads
                        // it to decide whether to store credentials and load the user.
                        registerOk = true;
                        bxbid = String.valueOf(model.getUid());
                        // getToken gets the plain password and encrypts it again itself.
                        getToken(loginName, pwd);
                    } else {
                        btn_save.setClickable(true);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                btn_save.setClickable(true);
                ToastUtil.showShortToast("注册失败");
            }
        });
    }

    /**
     * Holds the uid from the registration response as a string. It is empty until registration
     * succeeds.
     */
    String bxbid = "";

    /**
     * Exchanges name and password for an access token, with the same network check, empty-field
     * check and encryption fallback as registration. It shows the loading dialog for the request,
     * and every token outcome cancels it.
     */
    public void getToken(String name, String pwd) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The single "|" evaluates both sides, and the result is the same as "||": either field
        // empty stops here.
        if (TextUtils.isEmpty(name) | TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast("账号和密码不允许为空");
            return;
        }
        String enString = "";
        try {
            enString = AESCipher.aesEncryptString(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(enString)) {
            enString = pwd;
        }
        // A final copy is needed so the anonymous callback can store the sent password value in
        // preferences.
        final String pwdString = enString;
        HttpParams params = new HttpParams();
        params.put("username", name);
        params.put("password", enString);
        EloadingDialog.ShowDialog(mContext);
        String url = Urls.URL_GET_TOKEN;
        PostRequest<TokenModel> request = OkGo.<TokenModel>post(url).cacheMode(CacheMode.NO_CACHE).params(params);
        request.execute(new TokenCallback<TokenModel>() {
            @Override
            public void onSuccess(Response<TokenModel> response) {
                TokenModel tokenModel = response.body();
                String token = tokenModel.getAccess_token();
                // A response without a token is treated as a credential error, the same as
                // onError.
                if (TextUtils.isEmpty(token)) {
                    ToastUtil.showShortToast("账号或密码错误");
                    EloadingDialog.cancle();
                } else {
                    MyApplication instance = MyApplication.getInstance();
                    instance.updateAccessToken(token, tokenModel.getRefresh_token());
                    // The bearer header goes into OkGo's common headers, so later requests,
                    // including loginUser, carry the token. It must be set before loginUser is
                    // called.
                    HttpHeaders headers = OkGo.getInstance().getCommonHeaders();
                    headers.put("Authorization", "Bearer " + token);
                    // After registration, the credentials are stored, tokenFor is cleared and the
                    // user is loaded. Otherwise tokenFor is set to forOnce.
                    if (registerOk) {
                        SharedPreferencesUtil.putString(mContext, "userName", name);
                        SharedPreferencesUtil.putString(mContext, "password", pwdString);
                        SharedPreferencesUtil.putString(mContext, "tokenFor", "");
                        loginUser();
                    } else {
                        SharedPreferencesUtil.putString(mContext, "tokenFor", "forOnce");
                    }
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

    /**
     * Fetches the current user with the common bearer header and stores id, login name, role and
     * display uid. A student without an office id goes to ProcessActivity with SetCityFragment. A
     * student with an office has class id, name and type stored and goes to StudentMainActivity. A
     * parent has name and mobile stored and goes to ParentMainActivity. Other roles open nothing,
     * but the host is still finished.
     */
    public void loginUser() {
        String url = Urls.URL_GET_LoginUser;
        PostRequest<String> request = OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LoginUserModel model = Convert.fromJson(json, LoginUserModel.class);
                // Any exception from reading the model, such as a missing user, is caught and
                // printed, and the screen stays as it is.
                try {
                    if (model != null) {
                        LoginUserModel.Principal principal = model.getPrincipal();
                        if (principal != null) {
                            String auth = principal.getRole();
                            LoginUserModel.Principal.User user = principal.getUser();
                            String id = user.getId();
                            String userName = user.getLoginName();
                            SharedPreferencesUtil.putString(mContext, "userId", id);
                            SharedPreferencesUtil.putString(mContext, "LoginName", userName);
                            SharedPreferencesUtil.putString(mContext, "ROLE", auth);
                            SharedPreferencesUtil.putString(mContext
                                    , "meinfo_uid", user.getUid());//对外展示的UID
                            if (TextUtils.equals(auth, "ROLE_STUDENT")) {
                                Office office = user.getOffice();
                                SharedPreferencesUtil.putString(mContext, "expiredDate", user.getExpiredDate());
                                if (office == null || office.getId() == null) {
                                    Intent intent = new Intent(mContext, ProcessActivity.class);
                                    intent.putExtra("fragment", "SetCityFragment");
                                    mContext.startActivity(intent);
                                } else {
                                    SharedPreferencesUtil.putString(mContext, "DefaultClass", office.getId());
                                    SharedPreferencesUtil.putString(mContext, "MyClassName", office.getName());
                                    SharedPreferencesUtil.putString(mContext, "MyOfficeType", office.getType());
                                    Intent intent = new Intent(mContext, StudentMainActivity.class);
                                    startActivity(intent);
                                }
                            } else if (TextUtils.equals(auth, "ROLE_PARENT")) {
                                SharedPreferencesUtil.putString(mContext, "parentName", user.getName());
                                SharedPreferencesUtil.putString(mContext, "userMobile", user.getMobile());
                                Intent intent = new Intent(mContext, ParentMainActivity.class);
                                startActivity(intent);
                            }
                            // Finishing the host removes the registration screen, so back does not
                            // return to it after login.
                            act.finish();
                            EloadingDialog.cancle();
                        }
                    } else {
                        EloadingDialog.cancle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                EloadingDialog.cancle();
            }
        });
    }

    /**
     * Ties a field to its state. When EditTextWithDel fires its callback, the field's flag is
     * cleared and its marker hidden. For the phone, the code flag and marker are cleared too,
     * because the code belongs to the confirmed number.
     */
    private void etHideNotice(EditTextWithDel et, final int field) {
        et.setCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                switch (field) {
                    case 1:
                        loginCheck = false;
                        imv_first.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        pwdCheck = false;
                        imv_second.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        phoneCheck = false;
                        codeCheck = false;
                        imv_third.setVisibility(View.INVISIBLE);
                        imv_forth.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke voids that field's earlier result, and applyCode greys save at
                // once. The check runs again only when focus leaves the field.
                switch (field) {
                    case 1:
                        loginCheck = false;
                        break;
                    case 2:
                        pwdCheck = false;
                        break;
                    case 3:
                        phoneCheck = false;
                        codeCheck = false;
                        break;
                }
                applyCode();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field always leaves save greyed and unclickable.
                if (TextUtils.isEmpty(s)) {
                    btn_save.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    btn_save.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // A countdown cut short here leaves the button ready to send again, as when it runs out.
        if (working) {
            handlerText.handleMessage(handlerText.obtainMessage(1, "00"));
        }
        working = false;
        // Drops countdown messages still queued, so none reach the views after the fragment stops.
        handlerText.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing working ends the countdown loop after its current sleep. The loading dialog is
        // closed in case a token or user request is still pending.
        working = false;
        handlerText.removeCallbacksAndMessages(null);
        EloadingDialog.cancle();
    }

    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread that builds
     * the fragment, and OffThread's messages are handled there. what 1 carries countdown text:
     * "00" turns get-code back into a green, clickable resend button, and any other text is shown
     * as seconds remaining. what 2 enables save.
     */
    private Handler handlerText = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
                    btn_save.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                    btn_save.setClickable(true);
                    break;
            }
        }
    };

    /**
     * Shared by the main thread and OffThread. A get-code tap sets it; the thread clears it when
     * the count goes below zero, and onStop and onDestroy clear it as well.
     */
    private boolean working = false;

    /**
     * Counts down one step per second and posts each step as a what 1 message to handlerText. It
     * reads and clears the fragment's working flag.
     */
    public class OffThread implements Runnable {
        WeakReference<RegisterActivity> mThreadActivityRef;
        /**
         * Decremented before each message, so the first value shown is 59.
         */
        long seconds = 60;

        public OffThread(RegisterActivity activity) {
            mThreadActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // Only the reference field is checked, not the activity it points to.
            if (mThreadActivityRef == null) {
                return;
            }
            while (working) {
                try {
                    String second = "";
                    // Trace: 60 becomes 59 and shows "59"; 10 shows "10"; 9 shows "09". At 0 the
                    // padding branch gives "00", which handlerText already treats as finished. The
                    // next tick reaches -1, sends "00" again and clears working, which ends the
                    // loop.
                    seconds--;
                    if (seconds < 0) {
                        second = "00";
                        working = false;
                    } else if (seconds >= 0 && seconds < 10) {
                        second = "0" + seconds;
                    } else if (seconds >= 10 && seconds < 60) {
                        second = "" + seconds;
                    }
                    Message message = new Message();
                    message.what = 1;
                    message.obj = second;
                    handlerText.sendMessage(message);
                    // The one-second sleep after each message sets the countdown pace. An
                    // interrupt is caught and printed, and the loop continues while working is
                    // true.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
