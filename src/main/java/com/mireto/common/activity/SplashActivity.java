/*
 * Splash screen that optionally shows an advert image, counts down three seconds and then resolves
 * the saved session to route the user. A Timer ticks on a background thread and posts to a
 * main-thread Handler, which updates the skip button or triggers loginUser; the skip button and an
 * advert click trigger the same path. loginUser asks the server for the current user, stores
 * identity fields in SharedPreferences, checks account status for students and teachers and hands
 * valid sessions to jumpToByAuth, which opens the role's main screen. Every failure path falls
 * back to LoginActivity. Inactive accounts get a popup whose confirm action posts saved
 * credentials to an activation endpoint.
 */
package com.mireto.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.ActiveAds;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.manager.activity.AgentActivity;
import com.mireto.manager.activity.ManagerActivity;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.parent.entity.StudyTreeEntity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.model.Company;
import com.mireto.teacher.model.LoginUserModel;
import com.mireto.teacher.model.Office;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

    /**
     * Advert passed in the intent extra "ads"; may be null, in which case no image is loaded and
     * image clicks are ignored.
     */
    private ActiveAds ads;
    private Button btn_skip;
    /**
     * Seconds left on the countdown; not reset in onResume, so a pause and resume continues from
     * the remaining value.
     */
    private int time = 3;
    /**
     * Recreated in every onResume and cancelled in onPause and at the start of loginUser.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_splash);

        ads = (ActiveAds) getIntent().getSerializableExtra("ads");
        initView();
    }

    private void initView() {
        ImageView image = findViewById(R.id.edu_act_image);
        btn_skip = findViewById(R.id.button);
        if(ads!=null){
            EduResource resource=ads.getResource();
            if(resource!=null){
                GlideLoadUtils.getInstance().glideLoad(mContext,resource.getFullPath(),image);
            }
        }
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashActivity.this.handler.sendEmptyMessage(1);
            }
        });
        // Clicking the advert saves a jump target under "jumpChild" in SharedPreferences and then
        // follows the normal login route.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ads!=null){
                    String url =ads.getUrl();
                    // An attached attribute item takes precedence over the URL; the item becomes a
                    // "childApp" target with id, name and alias, the URL a "url" target with the
                    // advert id.
                    if (ads.getAttrItem()!=null){
                        StudyTreeEntity entity=ads.getAttrItem();
                        JumpModel model = new JumpModel("childApp",entity.getId(),entity.getName(),entity.getAlias());
                        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
                        String json = gs.toJson(model);
                        SharedPreferencesUtil.putString(mContext,"jumpChild",json);
                    }else if (!TextUtils.isEmpty(ads.getUrl())){
                        JumpModel model = new JumpModel("url", url, ads.getName());
                        model.setId(ads.getId());
                        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
                        String json = gs.toJson(model);
                        SharedPreferencesUtil.putString(mContext,"jumpChild",json);
                    }
                    loginUser();
                }
            }
        });
    }

    /**
     * Daemon timer firing every second after a one-second delay; from time 3 the ticks give 2 and
     * 1 (message 0, label update) and then 0 (message 1, login).
     */
    @Override
    protected void onResume() {
        //后台线程，启动定时器
        timer= new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                time--;
                // Clamping at 0 means any tick after the countdown ends keeps sending message 1.
                if (time <0){
                    time=0;
                }
                handler.sendEmptyMessage(time==0?1:0);

            }
        },1000,1000);
        super.onResume();
    }

    @Override
    protected void onPause() {
        //取消定时器
        timer.cancel();
        super.onPause();
    }

    /**
     * Created on the main thread, so timer ticks are delivered here on the UI thread where the
     * button may be touched; message 0 refreshes the label, message 1 starts login.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    btn_skip.setText("跳过("+time+")");
                    break;
                case 1:
                    //进入新的Activity
                    SplashActivity.this.loginUser();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Fallback route used by every failure or rejection: open LoginActivity and close the splash.
     */
    private void enterHomeActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        this.finish();
    }


    /**
     * Cancels the countdown first so no further ticks re-enter this method while the request runs.
     * Without network it shows a toast and goes straight to the login screen.
     */
    public void loginUser() {
        timer.cancel();
        boolean netConected = ConnectUtil.isNetworkConnected(mContext);
        if (!netConected) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            enterHomeActivity();
            return;
        }
        PostRequest<String> request = OkGo.<String>post(Urls.URL_GET_LoginUser).cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // Any null along userModel, principal or the parsed fields ends in the login
                // screen, either through the else branches or the catch below.
                LoginUserModel userModel = Convert.fromJson(json, LoginUserModel.class);
                try {
                    if (userModel != null) {
                        LoginUserModel.Principal userMain = userModel.getPrincipal();
                        if (userMain != null) {
                            // The routing role comes from the principal, while the status check
                            // below uses the user's roleEnName.
                            String auth = userMain.getRole();

                            LoginUserModel.Principal.User user = userMain.getUser();

                            String id = user.getId();
                            String loginName = user.getLoginName();
                            Integer status = user.getStatus();
                            SharedPreferencesUtil.putString(mContext, "userId", id);
                            SharedPreferencesUtil.putString(mContext, "LoginName", loginName);
                            SharedPreferencesUtil.putString(mContext, "ROLE", auth);
                            SharedPreferencesUtil.putString(mContext, "meinfo_uid", user.getUid());
                            String role = user.getRoleEnName();
                            // Account status is checked only for student and teacher users; other
                            // roles go directly to jumpToByAuth.
                            if(TextUtils.equals(role,"ROLE_STUDENT")|TextUtils.equals(role,"ROLE_TEACHER")){
                                // Status 1 continues to routing. Null sends the user to login, 0
                                // opens the activation popup, 2 reports expiry (students are sent
                                // to login with "jumpToPay" set), 4 reports a passed activation
                                // date; any other value stops here without navigating.
                                if (status==null) {
                                    EloadingDialog.cancle();
                                    enterHomeActivity();
                                    return;
                                }else if (status != 1){
                                    EloadingDialog.cancle();
                                    if(status==0){
                                        showNormalDialog();
                                        return;
                                    }else if(status==2){
                                        ToastUtil.showShortToast("账号已过期");
                                        if (TextUtils.equals(role,"ROLE_STUDENT")){
                                            Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
                                            intent.putExtra("jumpToPay",true);
                                            startActivity(intent);
                                            finish();
                                            return;
                                        }else {
                                            enterHomeActivity();
                                            return;
                                        }
                                    }else if (status==4){
                                        ToastUtil.showShortToast("已过激活日期");
                                        enterHomeActivity();
                                        return;
                                    }
                                    return;
                                }
                            }
                            // Only reached for a non-null principal and, for students and
                            // teachers, status 1.
                            jumpToByAuth(auth, user);
                        }else{
                            EloadingDialog.cancle();
                            enterHomeActivity();
                            return;
                        }
                    }else{
                        EloadingDialog.cancle();
                        enterHomeActivity();
                        return;
                    }
                } catch (Exception e) {
                    // Parsing or field errors are swallowed and treated like a failed request.
                    e.printStackTrace();
                    EloadingDialog.cancle();
                    enterHomeActivity();
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                EloadingDialog.cancle();
                enterHomeActivity();
            }
        });
    }

    /**
     * Saves the company name, then opens the main screen for the given role and marks
     * "loginSucess" as "true"; teachers and students without an office are sent to ProcessActivity
     * with "SetCityFragment" instead and the flag is not set.
     */
    private void jumpToByAuth(String auth, LoginUserModel.Principal.User user) {
        Company company = user.getCompany();
        if (company != null) {
            SharedPreferencesUtil.putString(mContext, "CompanyName", company.getName());
        }
        Intent intent;
        if (TextUtils.equals(auth, "ROLE_TEACHER")) {
            SharedPreferencesUtil.putString(mContext, "expiredDate", user.getExpiredDate());
            if (company != null) {
                SharedPreferencesUtil.putString(mContext, "CompanyId", company.getId());
            }
            Office office = user.getOffice();
            // Teachers need only a non-null office id, while students below need a non-empty one.
            if (office != null && office.getId() != null) {
                intent = new Intent(this, TeacherMainActivity.class);
                startActivity(intent);
                //记录是否登陆
                SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
            } else {
                intent = new Intent(this, ProcessActivity.class);
                intent.putExtra("fragment", "SetCityFragment");
                startActivity(intent);
            }

        } else if (TextUtils.equals(auth, "ROLE_STUDENT")) {
            Office office = user.getOffice();
            SharedPreferencesUtil.putString(mContext, "expiredDate", user.getExpiredDate());
            // The student's office becomes the default class, with its name and type cached for
            // later screens.
            if (office != null && !TextUtils.isEmpty(office.getId())) {
                SharedPreferencesUtil.putString(mContext, "DefaultClass", office.getId());
                SharedPreferencesUtil.putString(mContext, "MyClassName", office.getName());
                SharedPreferencesUtil.putString(mContext, "MyOfficeType", office.getType());
                intent = new Intent(this, StudentMainActivity.class);
                startActivity(intent);
                //记录是否登陆
                SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
            } else {
                intent = new Intent(mContext, ProcessActivity.class);
                intent.putExtra("fragment", "SetCityFragment");
                mContext.startActivity(intent);
            }
        } else if (TextUtils.equals(auth, "ROLE_PARENT")) {
            SharedPreferencesUtil.putString(mContext, "parentName", user.getName());
            SharedPreferencesUtil.putString(mContext, "userMobile", user.getMobile());

            intent = new Intent(this, ParentMainActivity.class);
            startActivity(intent);
            //记录是否登陆
            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
        } else if (TextUtils.equals(auth, "ROLE_ADMIN_SCHOOL")) {
            if (company != null) {
                SharedPreferencesUtil.putString(mContext, "CompanyId", company.getId());
            }
            intent = new Intent(this, ManagerActivity.class);
            startActivity(intent);
            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
        }else if (TextUtils.equals(auth, "ROLE_AGENT")) {
            intent = new Intent(this, AgentActivity.class);
            startActivity(intent);
            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
        } else {
            // Unrecognised roles are refused and leave before the finish and login record below.
            EloadingDialog.cancle();
            ToastUtil.showShortToast("该账号无权限登录");
            enterHomeActivity();
            return;
        }
        // Shared tail for every recognised role: dismiss the loading dialog, close the splash and
        // record a login event.
        EloadingDialog.cancle();
        finish();

        PointUtils.recordLogin("login");
    }


    /**
     * Asks whether to activate the account; only the right-hand button's callback starts
     * ActiviCode.
     */
    private void showNormalDialog() {
        NormalPopuwindow pop = new NormalPopuwindow(SplashActivity.this);
        EloadingDialog.cancle();
        pop.setTitle("此账号未激活，是否激活账号？");
        pop.showAtLocation(getWindow().getDecorView());
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                //激活账号
                ActiviCode();
            }
        });
    }

    /**
     * Posts the saved "userName" and "password" as uid and password to the activation endpoint;
     * either value missing shows a toast and sends nothing.
     */
    private void ActiviCode(){
        String name= SharedPreferencesUtil.getString(mContext,"userName");
        String pwd=SharedPreferencesUtil.getString(mContext,"password");
        if (TextUtils.isEmpty(name) | TextUtils.isEmpty(pwd)){
            ToastUtil.showShortToast("账号和密码不允许为空");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("uid",name,new boolean[0]);
        params.put("password",pwd,new boolean[0]);
        String localUrl=Urls.URL_PUT_ActiveAccount;
        PostRequest<String> request = OkGo.<String>post(localUrl).cacheMode(CacheMode.NO_CACHE);
        request.params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();

                // checkError returns true when the response reports a failure, which leads back to
                // the login screen.
                boolean hasError = ConnectUtil.checkError(mContext, json, "请求失败");
                if (!hasError) {
                    // The activation response is parsed as a bare user, not wrapped in a principal
                    // as in loginUser.
                    LoginUserModel.Principal.User user = Convert.fromJson(json, LoginUserModel.Principal.User.class);
                    String id = user.getId();
                    String userName = user.getLoginName();
                    SharedPreferencesUtil.putString(mContext, "userId", id);
                    SharedPreferencesUtil.putString(mContext, "LoginName", userName);
                    SharedPreferencesUtil.putString(mContext, "ROLE", user.getRoleEnName());
                    // Students are routed here directly: to StudentMainActivity with a non-empty
                    // office id, otherwise to NoClassActivity; no "loginSucess" flag is written on
                    // this path.
                    if(TextUtils.equals(user.getRoleEnName(),"ROLE_STUDENT")){
                        Intent intent ;
                        Office office = user.getOffice();
                        if (office != null) {
                            SharedPreferencesUtil.putString(mContext, "MyClassName", office.getName());
                            SharedPreferencesUtil.putString(mContext, "MyOfficeType", office.getType());
                        }
                        SharedPreferencesUtil.putString(mContext, "expiredDate", user.getExpiredDate());
                        if (office != null && !TextUtils.isEmpty(office.getId())) {
                            intent = new Intent(SplashActivity.this, StudentMainActivity.class);
                            startActivity(intent);
                        }else{
                            intent = new Intent(SplashActivity.this, NoClassActivity.class);
                            startActivity(intent);
                        }
                    }else{
                        // Other roles use jumpToByAuth, which finishes and records the login
                        // itself, so returning avoids doing both twice.
                        jumpToByAuth(user.getRoleEnName(), user);
                        return;
                    }
                    finish();

                    PointUtils.recordLogin("login");
                }else{
                    enterHomeActivity();
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                enterHomeActivity();
            }
        });
    }

    /**
     * Jump target serialised to JSON by Gson from its fields; id is set only for "url" targets and
     * alias only for "childApp" targets, so the other stays null.
     */
    class JumpModel implements Serializable {
        private String id;
        private String attType;
        private String content;
        private String title;
        private String alias;

        public JumpModel(String attType, String content, String title) {
            this.attType = attType;
            this.content = content;
            this.title = title;
        }

        public void setId(String id) {
            this.id = id;
        }

        public JumpModel(String attType, String content, String title, String alias) {
            this.attType = attType;
            this.content = content;
            this.title = title;
            this.alias = alias;
        }
    }

}
