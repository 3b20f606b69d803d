/*
 * Launch screen that decides where the app goes after startup and leaves once it has routed.
 * initView first tries to pull an encrypted "info=" value out of the launch data string, decrypts
 * it and stores it as "jumpChild", then waits one second and either fetches boot ads (when saved
 * credentials and an earlier login exist) or opens LoginActivity. The ad request hands the first
 * usable ad to SplashActivity; otherwise it falls through to loginUser. loginUser fetches the
 * current user, caches identity fields in shared preferences, gates students and teachers on
 * account status, and routes by role through jumpToByAuth. An inactive account gets a popup whose
 * confirm button calls ActiviCode, which posts the stored name and password and then routes.
 */
package com.mireto.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.ActiveAds;
import com.mireto.common.model.ActiveModel;
import com.mireto.common.utils.AppManager;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.PwdUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.manager.activity.AgentActivity;
import com.mireto.manager.activity.ManagerActivity;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.model.Company;
import com.mireto.teacher.model.LoginUserModel;
import com.mireto.teacher.model.Office;

import java.util.List;

public class EduActMainActivity extends BaseActivity {

    /**
     * Created once in initView and reused by showNormalDialog, whose right-button callback starts
     * activation.
     */
    private NormalPopuwindow pop;
    /**
     * Read from shared preferences in initView; ActiviCode later sends them as the "uid" and
     * "password" parameters.
     */
    private String name, pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_main);
        initView();
    }

    private void initView() {
        // With no launch data, getDataString returns null and split throws, and without "info="
        // the [1] index throws; either way the catch skips closing other activities and saving
        // "jumpChild".
        try {
            Intent intent = getIntent();
            String data = intent.getDataString();
            data = data.split("info=")[1];
            data = data.split("&from")[0];
            data = PwdUtil.decrypt(data);
            AppManager.getAppManager().finishAllActivity();
            SharedPreferencesUtil.putString(mContext, "jumpChild", data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tv_school = (TextView) findViewById(R.id.edu_text_school);
        // "CompanyName" is written by jumpToByAuth on an earlier successful route, so a first
        // launch keeps the layout's default text.
        String companyName = SharedPreferencesUtil.getString(mContext, "CompanyName");
        if (!TextUtils.isEmpty(companyName)) {
            tv_school.setText(companyName);
        }
        pop = new NormalPopuwindow(this);
        // In this class "loginSucess" is set to "true" only by jumpToByAuth after a role screen
        // opens; the class-setup paths and the ActiviCode student path do not set it here.
        String loginyet = SharedPreferencesUtil.getString(mContext, "loginSucess");// 是否曾经登录过成功
        name = SharedPreferencesUtil.getString(mContext, "userName");
        pwd = SharedPreferencesUtil.getString(mContext, "password");
        String once = SharedPreferencesUtil.getString(mContext, "tokenFor");
        // 用户账号密码存在直接登录,否则进入登录界面
        if (TextUtils.equals(loginyet, "true") && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd) && !TextUtils.equals(once, "forOnce")) {
            // Both branches wait 1000 ms on a main-thread Handler, so this screen stays visible
            // for at least one second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getExistActivity();
                }
            }, 1000);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterHomeActivity();
                }
            }, 1000);
        }
    }

    /*
     * 获取开机广告
     */
    private void getExistActivity() {
        // Offline, only a toast is shown and no navigation follows from this method.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            // Asks for active boot-position ads for the android platform, with their resources
            // attached.
            String url = Urls.URL_GET_ActList + "?status=1&withResource=y&pos=boot&plat=android";
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String body = response.body();
                    // When checkError reports an error, the ad step is dropped and login
                    // continues.
                    boolean error = ConnectUtil.checkError(mContext, body, "请求失败");
                    if (error) {
                        loginUser();
                    } else {
                        List<ActiveModel> convert = Convert.jsonToList(body, ActiveModel[].class);
                        // Only the first activity and its first ad are examined: the flag is set
                        // when that activity has status 1, a non-empty ad list, and the ad has a
                        // resource.
                        boolean flag = false;
                        if (convert != null && !convert.isEmpty()) {
                            ActiveModel activeModel = convert.get(0);
                            if (activeModel.getStatus() == 1 && activeModel.getAds() != null && !activeModel.getAds().isEmpty()) {
                                ActiveAds activeAds = activeModel.getAds().get(0);
                                if (activeAds.getResource() != null) {
                                    flag = true;
                                }
                            }
                        }
                        if (flag) {
                            Intent intent = new Intent(EduActMainActivity.this, SplashActivity.class);
                            // The ad is passed as an intent extra, so ActiveAds must be one of the
                            // types putExtra accepts.
                            intent.putExtra("ads", convert.get(0).getAds().get(0));
                            startActivity(intent);
                            finish();
                        } else {
                            loginUser();
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    // A failed ad request never blocks startup; it goes straight on to fetching
                    // the user.
                    super.onError(response);
                    loginUser();
                }

            });
        }
    }

    /**
     * 进入登录页
     */
    private void enterHomeActivity() {
        // finish removes this screen so Back from the login page does not return here.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 缓存用户信息，根据用户角色进入指定页面
     */
    public void loginUser() {
        // Unlike getExistActivity, being offline here falls back to the login page.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            enterHomeActivity();
            return;
        }
        String url = Urls.URL_GET_LoginUser;
        // The request sends no parameters; the user is identified only by what the server already
        // associates with this client.
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // A null model or principal leads to the login page.
                LoginUserModel lum = Convert.fromJson(body, LoginUserModel.class);
                try {
                    if (lum != null) {
                        LoginUserModel.Principal pcp = lum.getPrincipal();
                        if (pcp != null) {
                            String roletype = pcp.getRole();
                            LoginUserModel.Principal.User user = pcp.getUser();
                            // A null user makes getId throw; the catch below cancels the dialog
                            // and opens the login page.
                            String usid = user.getId();
                            String login = user.getLoginName();
                            Integer status = user.getStatus();
                            // 临时缓存用户信息
                            SharedPreferencesUtil.putString(mContext, "userId", usid);
                            SharedPreferencesUtil.putString(mContext, "LoginName", login);
                            SharedPreferencesUtil.putString(mContext, "ROLE", roletype);
                            SharedPreferencesUtil.putString(mContext, "meinfo_uid", user.getUid());
                            String usertype = user.getRoleEnName();

                            // The status gate applies only to students and teachers; the single |
                            // evaluates both comparisons but gives the same result as ||.
                            if (TextUtils.equals(usertype, "ROLE_STUDENT") | TextUtils.equals(usertype, "ROLE_TEACHER")) {
                                if (status == null) {
                                    EloadingDialog.cancle();
                                    enterHomeActivity();
                                    return;
                                }
                                // Status 1 passes. Status 0 opens the activation popup. Status 2
                                // shows a toast and sends students to LoginActivity with
                                // "jumpToPay" true and others to the login page. Status 4 shows a
                                // toast and opens the login page. Any other value returns with no
                                // navigation.
                                if (status.intValue() != 1) {
                                    EloadingDialog.cancle();
                                    if (status.intValue() == 0) {
                                        showNormalDialog();
                                        return;
                                    } else if (status.intValue() == 2) {
                                        ToastUtil.showShortToast("账号已过期");
                                        if (TextUtils.equals(usertype, "ROLE_STUDENT")) {
                                            Intent intent = new Intent(EduActMainActivity.this, LoginActivity.class);
                                            intent.putExtra("jumpToPay", true);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            enterHomeActivity();
                                        }
                                    } else if (status.intValue() == 4) {
                                        ToastUtil.showShortToast("已过激活日期");
                                        enterHomeActivity();
                                    }
                                    return;
                                }
                            }

                            // Routing uses the principal's role, while the status gate above uses
                            // the user's role name.
                            jumpToByAuth(roletype, user);
                        } else {
                            EloadingDialog.cancle();
                            enterHomeActivity();
                        }
                    } else {
                        EloadingDialog.cancle();
                        enterHomeActivity();
                    }
                } catch (Exception e) {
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

    /*
     * 根据权限进入页面 usertype：用户角色
     */
    private void jumpToByAuth(String usertype, LoginUserModel.Principal.User user) {
        // The company name is cached for every role that has a company and shown by initView on
        // the next launch.
        Company company = user.getCompany();
        if (company != null) {
            SharedPreferencesUtil.putString(mContext, "CompanyName", company.getName());// 机构名
        }
        // A teacher with an office id opens the teacher home; one without goes to ProcessActivity
        // at the city step to choose a school and class.
        if (TextUtils.equals(usertype, "ROLE_TEACHER")) {// 老师
            SharedPreferencesUtil.putString(mContext, "expiredDate", user
                    .getExpiredDate());
            if (company != null) {
                SharedPreferencesUtil.putString(mContext, "CompanyId", company.getId());
            }
            Office office = user.getOffice();
            if (office != null && office.getId() != null) {
                Intent intentT = new Intent(EduActMainActivity.this, TeacherMainActivity.class);
                startActivity(intentT);
                SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
            } else {
                // 进入设置年级和班级界面
                Intent intent = new Intent(EduActMainActivity.this, ProcessActivity.class);
                intent.putExtra("fragment", "SetCityFragment");
                startActivity(intent);
            }
        } else if (TextUtils.equals(usertype, "ROLE_STUDENT")) {// 学生
            Office office = user.getOffice();// 获取班级
            SharedPreferencesUtil.putString(mContext, "expiredDate", user
                    .getExpiredDate());
            // For students an empty class id counts as unassigned, unlike the teacher branch,
            // which checks only for null.
            if (office != null && !TextUtils.isEmpty(office.getId())) {// 已分配班级
                // The class id, name and type are saved before the student home is opened.
                SharedPreferencesUtil.putString(mContext, "DefaultClass", office
                        .getId());// 临时保存班级ID
                SharedPreferencesUtil.putString(mContext, "MyClassName", office
                        .getName());
                SharedPreferencesUtil.putString(mContext, "MyOfficeType", office
                        .getType());
                Intent intentS = new Intent(EduActMainActivity.this, StudentMainActivity.class);
                startActivity(intentS);
                SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
            } else {
                // 进入设置年级和班级界面
                Intent intent = new Intent(mContext, ProcessActivity.class);
                intent.putExtra("fragment", "SetCityFragment");
                mContext.startActivity(intent);
            }
        } else if (TextUtils.equals(usertype, "ROLE_PARENT")) {// 家长
            // Parents need no office or company; name and mobile are cached before the parent home
            // opens.
            SharedPreferencesUtil.putString(mContext, "parentName", user.getName());
            SharedPreferencesUtil.putString(mContext, "userMobile", user.getMobile());
            Intent intent = new Intent(EduActMainActivity.this, ParentMainActivity.class);
            startActivity(intent);
            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
        } else if (TextUtils.equals(usertype, "ROLE_ADMIN_SCHOOL")) {//学校管理
            if (company != null) {
                SharedPreferencesUtil.putString(mContext, "CompanyId", company.getId());
            }
            Intent intentManager = new Intent(EduActMainActivity.this, ManagerActivity.class);
            startActivity(intentManager);
            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
        } else if (TextUtils.equals(usertype, "ROLE_AGENT")) {//代理商管理
            Intent intentAgent = new Intent(EduActMainActivity.this, AgentActivity.class);
            startActivity(intentAgent);
            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
        } else {
            EloadingDialog.cancle();
            ToastUtil.showShortToast("该账号无权限登录");
            enterHomeActivity();
            return;
        }
        // Shared tail for every routed role, including the setup paths: close the loading dialog,
        // leave this screen and record a login event.
        EloadingDialog.cancle();
        finish();
        PointUtils.recordLogin("login");
    }

    /**
     * Shown for status 0; confirming the popup triggers account activation.
     */
    private void showNormalDialog() {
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

    private void ActiviCode() {
        // Both fields are checked with a single |, so the toast appears if either is empty.
        if (TextUtils.isEmpty(name) | TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast("账号和密码不允许为空");
        } else {
            HttpParams params = new HttpParams();
            // Each put passes an empty boolean array, so no replace flag is given explicitly.
            params.put("uid", name, new boolean[0]);
            params.put("password", pwd, new boolean[0]);
            String url = Urls.URL_PUT_ActiveAccount;
            OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String body = response.body();
                    boolean errot = ConnectUtil.checkError(mContext, body, "请求失败");
                    if (!errot) {
                        // The activation response is parsed directly as a User, not wrapped in a
                        // principal as in loginUser.
                        LoginUserModel.Principal.User model = Convert.fromJson(body, LoginUserModel.Principal.User.class);
                        String usid = model.getId();
                        String login = model.getLoginName();
                        // 临时缓存用户信息
                        SharedPreferencesUtil.putString(mContext, "userId", usid);
                        SharedPreferencesUtil.putString(mContext, "LoginName", login);
                        SharedPreferencesUtil.putString(mContext, "ROLE", model
                                .getRoleEnName());
                        // Students are routed here, and one without a class id goes to
                        // NoClassActivity instead of the setup flow. Other roles go to
                        // jumpToByAuth, which finishes and records the login itself, hence the
                        // return.
                        if (TextUtils.equals(model.getRoleEnName(), "ROLE_STUDENT")) {
                            Office office = model.getOffice();
                            if (office != null) {
                                SharedPreferencesUtil.putString(mContext, "MyClassName",
                                        office.getName());
                                SharedPreferencesUtil.putString(mContext, "MyOfficeType",
                                        office.getType());
                            }
                            SharedPreferencesUtil.putString(mContext, "expiredDate", model.getExpiredDate());

                            if (office != null && !TextUtils.isEmpty(office.getId())) {
                                Intent intent = new Intent(EduActMainActivity.this, StudentMainActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(EduActMainActivity.this, NoClassActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            jumpToByAuth(model.getRoleEnName(), model);
                            return;
                        }
                        // Reached only on the student path, and it does not set "loginSucess".
                        finish();
                        PointUtils.recordLogin("login");
                    } else {
                        // An error reported by checkError, like a failed request, sends the user
                        // to the login page.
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
    }
}
