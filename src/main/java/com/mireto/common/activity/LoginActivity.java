/*
 * Provides the login screen: it restores a saved user name and AES-encrypted password, and sends
 * the entered credentials for a token once the agreement box is ticked and the phone-state
 * permission is granted. The credential request goes through getToken, which stores the access and
 * refresh tokens in MyApplication and then calls loginUser. loginUser reads the principal, saves
 * its fields to shared preferences, and either checks account status or hands over to
 * jumpToByAuth, which opens a main screen chosen by role. The "loginSucess" preference is set to
 * "false" at the start of getToken and set to "true" only on the branches that open a role's main
 * activity. An inactive account leads to showNormalDialog and then to ActiviCode, which activates
 * the account and routes students itself.
 */
package com.mireto.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.BuildConfig;
import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.DeviceUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.AgreementPop;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.KeyboardStateObserver;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.manager.activity.AgentActivity;
import com.mireto.manager.activity.ManagerActivity;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TokenCallback;
import com.mireto.teacher.model.Company;
import com.mireto.teacher.model.LoginUserModel;
import com.mireto.teacher.model.Office;
import com.mireto.teacher.model.TokenModel;

/**
 * Login activity; mContext, used for UI calls and dialogs, comes from BaseActivity, while the
 * context field holds the application context used for most preference writes.
 */
public class LoginActivity extends BaseActivity{
    private ImageView iv_close,  iv_userName,iv_show;
    private EditText et_userName,et_pwd ;
    private TextView tv_submit,tv_register,tv_agree,tv_getpwd;
    /**
     * Whether the password is shown as plain text; flipped on each tap of iv_show and starts
     * hidden.
     */
    private boolean isShow = false;
    private ScrollView scrollview;
    private LinearLayout ll_top,ll_input ;
    private View bottom;
    /**
     * Prompt asking to activate an account whose status is 0; its right-button callback runs
     * ActiviCode.
     */
    private NormalPopuwindow pop;
    /**
     * Agreement popup shown from the agreement text or from a login tap with the box unticked; its
     * callback ticks the box.
     */
    private AgreementPop agreePop;
    private CheckBox tv_check;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setClick, because every listener is attached to a view that
        // initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_login);
        initView();
        setClick();
    }

    private void initView(){
        // Application context, so preference writes made from network callbacks do not hold this
        // activity.
        context = getApplicationContext();
        scrollview = (ScrollView) findViewById(R.id.edu_f_login_main) ;
        ll_top = (LinearLayout) findViewById(R.id.edu_f_ll_top_panel) ;
        ll_input = (LinearLayout) findViewById(R.id.edu_f_ll_input_panel);
        tv_submit =  (TextView) findViewById(R.id.btn_login_btn);
        et_userName =  (EditText) findViewById(R.id.username);
        et_pwd =  (EditText) findViewById(R.id.password);
        iv_userName =  (ImageView) findViewById(R.id.iv_username);
        iv_show =  (ImageView) findViewById(R.id.iv_password);
        iv_close =  (ImageView) findViewById(R.id.edu_f_login_iv_close);
        tv_register = (TextView) findViewById(R.id.tv_register) ;
        tv_register.setClickable(false) ;
        tv_getpwd = (TextView) findViewById(R.id.tv_get_back_pwd) ;
        pop = new NormalPopuwindow(this) ;
        agreePop = new AgreementPop(this) ;

        // The full display height in pixels sizes the top panel below.
        WindowManager manager = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_top.getLayoutParams() ;
        // The top panel takes the screen height minus a fixed dp reserve for the input area, with
        // a larger reserve on devices with a navigation bar. For example, on a 1920-pixel screen
        // where dip2px gives 960 for 320, the top panel gets 960 pixels.
        if(DeviceUtil.checkDeviceHasNavigationBar(mContext)){
            params.height = height - DensityUtil.dip2px(mContext,370) ;
        }else {
            params.height = height - DensityUtil.dip2px(mContext,320) ;
        }

        ll_top.setLayoutParams(params);

        bottom = findViewById(R.id.edu_f_bottom);
        tv_check = (CheckBox) findViewById(R.id.edu_f_tv_check);
        // The agreement box starts ticked, so a login tap goes straight to the permission check
        // unless the user unticks it.
        tv_check.setChecked(true);
        tv_agree = (TextView) findViewById(R.id.edu_f_tv_agreement);

        // Cursors stay hidden until a field gains focus; the focus listeners in setClick turn them
        // on.
        et_userName.setCursorVisible(false);
        et_pwd.setCursorVisible(false);

        // Restores credentials saved by getToken, which stores the password in AES-encrypted form.
        // If decryption throws, the field is left as the layout set it.
        String name = SharedPreferencesUtil.getString(context, "userName");
        String pwd = SharedPreferencesUtil.getString(context, "password");
        if(!TextUtils.isEmpty(name)){
            et_userName.setText(name);
        }
        if(!TextUtils.isEmpty(pwd)){
            try{
                String dePwd = AESCipher.aesDecryptString(pwd);
                et_pwd.setText(dePwd);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else {
            et_pwd.setText("");
        }
        TextView tv_debug = (TextView) findViewById(R.id.edu_f_login_tv_debug);
        // The debug label appears in every build flavor except "prod".
        if(BuildConfig.FLAVOR.equals("prod")){
            tv_debug.setVisibility(View.GONE);
        }else {
            tv_debug.setVisibility(View.VISIBLE);
        }

        // A jumpToPay extra shows the hotline toast and opens the payment screen under request
        // code 9999. When that screen returns RESULT_OK, onActivityResult logs in again.
        Boolean jumpToPay = getIntent().getBooleanExtra("jumpToPay", false);
        if(jumpToPay){
            BetterToastUtil.showLongToast(mContext,"请联系客服热线：4000000000或010-00000000");
            startActivityForResult(new Intent(this, WXPayActivity.class), 9999);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume without the jumpToPay extra, including a return from the register or
        // password-recovery screens, the stored access token is reset, so a fresh getToken is
        // needed.
        Boolean jumpToPay = getIntent().getBooleanExtra("jumpToPay", false);
        if(!jumpToPay){
            MyApplication instance = MyApplication.getInstance();
            instance.resetAccessToken();
        }
    }

    private void setClick() {
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreePop.showAtLocation(getWindow().getDecorView());
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login needs the agreement box ticked. When the permission call returns true,
                // getToken runs at once; otherwise the grant arrives in onRequestPermissionsResult
                // under the same code, 12345.
                if(tv_check.isChecked()){
                    if(PermissionUtil.requestReadPhoneStatePermissions(LoginActivity.this, 12345)){
                        getToken();
                    }
                }else {
                    agreePop.showAtLocation(getWindow().getDecorView());
                }
            }
        });
        agreePop.setSingleCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                tv_check.setChecked(true);
            }
        });
        // The user-name clear icon is visible only while the field holds text.
        et_userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s)){
                    iv_userName.setVisibility(View.VISIBLE);
                }else {
                    iv_userName.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        iv_userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_userName.setText("");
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
                // The eye icon toggles between plain text and masked display, and its image
                // matches the new state.
                isShow = !isShow;
                if(isShow){
                    //显示密码
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_show.setImageResource(R.mipmap.edu_eye_open);
                }else {
                    //隐藏密码
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_show.setImageResource(R.mipmap.edu_eye_close);
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the trimmed text. For "abc " the selection goes to index 3, before the
                // trailing space.
                if(!TextUtils.isEmpty(et_pwd.getText().toString().trim())){
                    et_pwd.setSelection(et_pwd.getText().toString().trim().length());
                }
            }
        });
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The eye and clear icons for the password follow its text: shown when there is
                // any, hidden when it is empty.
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

            }
        });
        et_userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the focused field shows its icons. Focusing the name hides the password
                // icons and shows the name clear icon only when the trimmed name is non-empty.
                if(hasFocus){
                    et_userName.setCursorVisible(true);
                    iv_show.setVisibility(View.GONE);
                    iv_close.setVisibility(View.GONE);
                    if(!TextUtils.isEmpty(et_userName.getText().toString().trim())){
                        iv_userName.setVisibility(View.VISIBLE);
                    }
                }else {
                    iv_userName.setVisibility(View.GONE);
                }
            }
        });
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The password-side counterpart: focus shows the eye and clear icons only for a
                // non-blank password and hides the name clear icon, while losing focus hides both
                // password icons.
                if(hasFocus){
                    et_pwd.setCursorVisible(true);
                    iv_userName.setVisibility(View.GONE);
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
        // Both screens are opened with a "fragment" extra naming the fragment they should show
        // first.
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,RegisterActivity.class) ;
                intent.putExtra("fragment","RegisterGeneralFragment") ;
                startActivity(intent);
            }
        });
        tv_getpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,BackPwdActivity.class) ;
                intent.putExtra("fragment","BackPWDGeneralFragment") ;
                startActivity(intent);
            }
        });
        // While the soft keyboard is up, the bottom spacer is shown and the scroll view is moved
        // 240 dp down. The scroll is posted so that it runs after the layout change from the
        // spacer.
        KeyboardStateObserver.getKeyboardStateObserver(this).setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {

            @Override
            public void onKeyboardShow() {
                bottom.setVisibility(View.VISIBLE);
                scrollview.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollview.scrollTo(0, DensityUtil.dip2px(mContext,240));
                    }
                });
            }

            @Override
            public void onKeyboardHide() {
                bottom.setVisibility(View.GONE);
            }
        }) ;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 12345 from the login button is handled, and only a grant of the first
        // permission continues to getToken; a denial does nothing.
        if(requestCode == 12345){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                getToken();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a successful return from the payment screen started in
        // initView logs in again.
        if(requestCode == 9999 && resultCode == -1){
            getToken();
        }
    }

    /**
     * Checks the network and the fields, encrypts the password, saves it, and posts the user name,
     * password, scope and device id for a token. A non-empty access token is stored and leads to
     * loginUser, while an empty token or an error clears the saved password and closes the loading
     * dialog.
     */
    public void getToken(){
        // Reset first, so the flag reads "true" only after jumpToByAuth reaches a main screen
        // during this attempt.
        SharedPreferencesUtil.putString(context, "loginSucess", "false");
        boolean connect = ConnectUtil.isNetworkConnected(mContext);
        if(!connect){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        }else {
            final String name = et_userName.getText().toString().trim();
            final String pwd = et_pwd.getText().toString().trim();
            // The non-short-circuit | evaluates both checks, and either field empty after trimming
            // stops the request with a toast.
            if(TextUtils.isEmpty(name) | TextUtils.isEmpty(pwd)){
                ToastUtil.showShortToast("账号和密码不允许为空");
            }else {
                String enString = "";
                try{
                    enString = AESCipher.aesEncryptString(pwd);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // If encryption throws or yields an empty string, the plain password is both sent
                // and saved.
                if(TextUtils.isEmpty(enString)){
                    enString = pwd ;
                }
                String deviceId = DeviceUtil.getDeviceId();
                // The password is saved before the request, so both failure paths below must clear
                // it again.
                SharedPreferencesUtil.putString(context, "password", enString);
                HttpParams params = new HttpParams();
                params.put("username",name);
                params.put("password",enString);
                params.put("scope","openid");
                params.put("machineId",deviceId);
                // The loading dialog opened here is closed on every failure path and at the end of
                // routing in jumpToByAuth.
                EloadingDialog.ShowDialog(mContext);
                String url = Urls.URL_GET_TOKEN;
                OkGo.<TokenModel>post(url)
                        .cacheMode(CacheMode.NO_CACHE)
                        .params(params)
                        .execute(new TokenCallback<TokenModel>(){
                            @Override
                            public void onSuccess(Response<TokenModel> response) {
                                TokenModel tokenModel = response.body();
                                String token = tokenModel.getAccess_token();
                                String refresh_token = tokenModel.getRefresh_token();
                                // A response without an access token is treated the same as bad
                                // credentials.
                                if(TextUtils.isEmpty(token)){
                                    ToastUtil.showShortToast("账号或密码错误");
                                    EloadingDialog.cancle();
                                    SharedPreferencesUtil.putString(context,"password", "");
                                }else {
                                    MyApplication instance = MyApplication.getInstance();
                                    // Tokens are stored before loginUser, which posts no
                                    // credentials of its own.
                                    instance.updateAccessToken(token,refresh_token);
                                    // The user name is saved only after a token is obtained, so
                                    // onCreate restores the last name that succeeded.
                                    SharedPreferencesUtil.putString(context, "userName",name);
                                    SharedPreferencesUtil.putString(context,"tokenFor", "") ;
                                    loginUser();
                                }
                            }
                            @Override
                            public void onError(Response<TokenModel> response) {
                                ToastUtil.showShortToast("账号或密码错误，登录失败");
                                SharedPreferencesUtil.putString(context, "password", "");
                                EloadingDialog.cancle();
                            }
                        });
            }
        }
    }

    /**
     * Fetches the logged-in principal as a JSON string and saves its id, login name, role and uid.
     * Accounts with student or teacher roles are gated on user status before routing; all other
     * roles go straight to jumpToByAuth.
     */
    public void loginUser(){
        String url = Urls.URL_GET_LoginUser;
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // Convert.fromJson may give null, and that case, like a null principal,
                        // only closes the dialog.
                        LoginUserModel model = Convert.fromJson(json, LoginUserModel.class);
                        try {
                            if(model!=null){
                                LoginUserModel.Principal principal = model.getPrincipal();
                                if(principal!=null){
                                    String auth = principal.getRole();
                                    LoginUserModel.Principal.User user = principal.getUser();
                                    String id = user.getId();
                                    String loginName = user.getLoginName();
                                    Integer status = user.getStatus();
                                    SharedPreferencesUtil.putString(context,"userId", id);
                                    SharedPreferencesUtil.putString(context,"LoginName", loginName) ;
                                    // "ROLE" stores the principal's role, the one jumpToByAuth
                                    // routes on. The status gate below uses the user's roleEnName,
                                    // and the two values can differ.
                                    SharedPreferencesUtil.putString(context, "ROLE", auth);
                                    SharedPreferencesUtil.putString(context, "meinfo_uid", user.getUid());
                                    String role = user.getRoleEnName();
                                    if(TextUtils.equals(role,"ROLE_STUDENT")|TextUtils.equals(role,"ROLE_TEACHER")){
                                        // A missing status closes the dialog and stops with no
                                        // message.
                                        if(status == null){
                                            EloadingDialog.cancle();
                                            return;
                                        }
                                        // Only status 1 goes on to routing. Any other status
                                        // closes the dialog and falls through to the messages
                                        // below.
                                        if(status!=1){
                                            EloadingDialog.cancle();
                                        }else {
                                            jumpToByAuth(auth,user);
                                            return;
                                        }
                                        // Status 0 offers activation, and status 2 shows an expiry
                                        // toast, plus the hotline toast for students. Status 4
                                        // reports that the activation date has passed, and any
                                        // other value shows nothing. For example, a student with
                                        // status 2 sees both the expiry and hotline toasts and
                                        // stays on this screen.
                                        if(status == 0){
                                            showNormalDialog();
                                        }else if(status == 2){
                                            ToastUtil.showShortToast("账号已过期");
                                            if(TextUtils.equals(role,"ROLE_STUDENT")){
                                                BetterToastUtil.showLongToast(mContext,"请联系客服热线：4000000000或010-00000000");
                                            }
                                        }else if(status == 4){
                                            ToastUtil.showShortToast("已过激活日期");
                                        }
                                    }else {
                                        jumpToByAuth(auth,user);
                                    }
                                }else {
                                    EloadingDialog.cancle();
                                }
                            }else {
                                EloadingDialog.cancle();
                            }
                        }catch (Exception e){
                            // Exceptions in parsing or field access, such as a null user from
                            // getUser, are caught here so the dialog still closes.
                            e.printStackTrace();
                            EloadingDialog.cancle();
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
     * Routes on the principal role: teachers, students, parents, school admins and agents each get
     * their own preferences and target screen. Every known role ends by closing the dialog,
     * finishing this activity and recording the login, while an unknown role stays here with a
     * toast.
     */
    private void jumpToByAuth(String auth,LoginUserModel.Principal.User user){
        Company company = user.getCompany();
        // The company name is saved for every role that has a company, before the role checks.
        if(company!=null){
            SharedPreferencesUtil.putString(mContext,"CompanyName",company.getName());
        }
        if(TextUtils.equals(auth,"ROLE_TEACHER")){
            SharedPreferencesUtil.putString(context,"expiredDate",user.getExpiredDate()) ;
            if(company!=null){
                SharedPreferencesUtil.putString(context,"CompanyId",company.getId());
            }
            Office office = user.getOffice() ;
            // A teacher without an office, or with an office whose id is null, is sent to city
            // setup instead of the main screen, and loginSucess stays "false".
            if(office!=null){
                if(office.getId()!=null){
                    Intent intent = new Intent(LoginActivity.this, TeacherMainActivity.class);
                    startActivity(intent);
                    SharedPreferencesUtil.putString(context, "loginSucess", "true");
                }else {
                    Intent intent = new Intent(LoginActivity.this, ProcessActivity.class);
                    intent.putExtra("fragment", "SetCityFragment");
                    startActivity(intent);
                }
            }else {
                Intent intent = new Intent(LoginActivity.this, ProcessActivity.class);
                intent.putExtra("fragment", "SetCityFragment");
                startActivity(intent);
            }
        }else if(TextUtils.equals(auth,"ROLE_STUDENT")){
            Office office = user.getOffice() ;
            SharedPreferencesUtil.putString(context,"expiredDate",user.getExpiredDate()) ;
            // A student needs an office with a non-empty id, which becomes the default class.
            // Without one, the student goes to city setup and loginSucess stays "false".
            if(office!=null&&!TextUtils.isEmpty(office.getId())){
                SharedPreferencesUtil.putString(context,"DefaultClass",office.getId());
                SharedPreferencesUtil.putString(context,"MyClassName",office.getName());
                SharedPreferencesUtil.putString(context,"MyOfficeType",office.getType());
                Intent intent = new Intent(LoginActivity.this, StudentMainActivity.class);
                startActivity(intent);
                SharedPreferencesUtil.putString(context, "loginSucess", "true");
            }else {
                Intent intent = new Intent(mContext, ProcessActivity.class);
                intent.putExtra("fragment","SetCityFragment");
                mContext.startActivity(intent);
            }
        }else if(TextUtils.equals(auth,"ROLE_PARENT")){
            /* 家长信息 */
            SharedPreferencesUtil.putString(context,"expiredDate","") ;
            SharedPreferencesUtil.putString(context,"parentName",user.getName());
            SharedPreferencesUtil.putString(context,"userMobile",user.getMobile());
            Intent intent = new Intent(LoginActivity.this, ParentMainActivity.class);
            startActivity(intent);
            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
        }else if(TextUtils.equals(auth,"ROLE_ADMIN_SCHOOL")){
            /* 学校管理员 */
            SharedPreferencesUtil.putString(context,"expiredDate","") ;
            if(company!=null){
                SharedPreferencesUtil.putString(context,"CompanyId",company.getId());
            }
            Intent intent = new Intent(LoginActivity.this, ManagerActivity.class);
            startActivity(intent);
            SharedPreferencesUtil.putString(context, "loginSucess", "true");
        }else if(TextUtils.equals(auth,"ROLE_AGENT")){
            /* 机构管理员 */
            SharedPreferencesUtil.putString(context,"expiredDate","") ;
            Intent intent = new Intent(LoginActivity.this, AgentActivity.class);
            startActivity(intent);
            SharedPreferencesUtil.putString(context, "loginSucess", "true");
        }else {
            EloadingDialog.cancle();
            ToastUtil.showShortToast("该账号未分配权限！");
            return;
        }
        // Reached by every known role, including the city-setup branches, so this screen finishes
        // and the login is recorded whether or not loginSucess became "true".
        EloadingDialog.cancle();
        finish();
        PointUtils.recordLogin("login");
    }

    /**
     * Closes the loading dialog and shows the activation prompt. The right-button callback is
     * attached after the popup is shown and starts ActiviCode.
     */
    private void showNormalDialog(){
        EloadingDialog.cancle();
        pop.setTitle("此账号未激活，是否激活账号？");
        pop.showAtLocation(getWindow().getDecorView());
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                ActiviCode();
            }
        });
    }

    /**
     * Activates the account using the current field values, which may differ from those that
     * produced status 0. The password is encrypted with the same fallback to plain text, and user
     * id, login name and role are saved from the returned user.
     */
    private void ActiviCode(){
        final String name = et_userName.getText().toString().trim();
        final String pwd = et_pwd.getText().toString().trim();
        if(TextUtils.isEmpty(name) | TextUtils.isEmpty(pwd)){
            ToastUtil.showShortToast("账号和密码不允许为空");
        }else {
            String enString = "";
            try{
                enString = AESCipher.aesEncryptString(pwd);
            }catch(Exception e){
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(enString)){
                enString = pwd ;
            }
            HttpParams params = new HttpParams();
            params.put("uid",name,new boolean[0]);
            params.put("password",enString,new boolean[0]);
            String url = Urls.URL_PUT_ActiveAccount;
            OkGo.<String>post(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            // When checkError reports an error, nothing further happens and the
                            // user stays on this screen.
                            boolean error = ConnectUtil.checkError(mContext, json,"请求失败");
                            if(error){
                                return;
                            }else {
                                LoginUserModel.Principal.User user = Convert.fromJson(json, LoginUserModel.Principal.User.class);
                                String id = user.getId();
                                String userName = user.getLoginName();
                                SharedPreferencesUtil.putString(context,"userId",id);
                                SharedPreferencesUtil.putString(context,"LoginName",userName);
                                SharedPreferencesUtil.putString(context,"ROLE",user.getRoleEnName());
                                // Only students are routed here: to the main screen when their
                                // office has a non-empty id, otherwise to NoClassActivity rather
                                // than the city setup used by jumpToByAuth.
                                if(TextUtils.equals(user.getRoleEnName(),"ROLE_STUDENT")){
                                    Office office = user.getOffice() ;
                                    if(office!=null){
                                        SharedPreferencesUtil.putString(context,"MyClassName",office.getName());
                                        SharedPreferencesUtil.putString(context,"MyOfficeType",office.getType());
                                    }
                                    // The expiry date is saved whether or not the student has an
                                    // office.
                                    SharedPreferencesUtil.putString(context,"expiredDate",user.getExpiredDate()) ;
                                    if(office!=null&&!TextUtils.isEmpty(office.getId())){
                                        Intent intent = new Intent(LoginActivity.this, StudentMainActivity.class);
                                        startActivity(intent);
                                    }else {
                                        Intent intent = new Intent(LoginActivity.this, NoClassActivity.class);
                                        startActivity(intent);
                                    }
                                }
                                // Every activation response without an error finishes this screen
                                // and records a login, whatever the role, but loginSucess is not
                                // set to "true" on this path.
                                finish();
                                PointUtils.recordLogin("login");
                            }
                        }
                    });
        }
    }
}
