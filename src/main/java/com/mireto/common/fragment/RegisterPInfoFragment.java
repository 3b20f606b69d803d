/*
 * Collects a parent's name and their relation to a child during registration, binds the child to
 * that parent account on the server, then logs in and opens the main screen for the returned role.
 * The complete button becomes clickable only once both the name and the relation are filled, and
 * the text watcher and the drop-down callback each recheck this. Pressing it starts a chain in
 * which bindChild posts the binding and, on status 200, getToken fetches a token with the
 * encrypted password and installs it. loginUser then reads the profile, caches it and starts the
 * role's activity before finishing the host. Phone, password and child id all come from the
 * RegisterActivity host.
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
import android.util.Log;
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
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.activity.RegisterActivity;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TokenCallback;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.model.LoginUserModel;
import com.mireto.teacher.model.Office;
import com.mireto.teacher.model.TokenModel;
import com.mireto.teacher.view.DropDownPop;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册信息页面
 */

public class RegisterPInfoFragment extends Fragment {
    /**
     * Inflated root kept across onCreateView calls, so the layout and its listeners are built only
     * once per fragment instance.
     */
    private View view;
    private RegisterActivity act;
    private Context mContext;
    private ImageView imv_back;
    private EditText et_userName;
    private TextView tv_relation, tv_complete;
    private List<CheckEntity> dropData = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to RegisterActivity; any other host makes onAttach throw
        // ClassCastException.
        act = (RegisterActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires both when the fragment is hidden and when it is shown, so the
        // keyboard for the name field is closed in either case.
        SoftInputUtil.hideSoftInput(mContext, et_userName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the same view is returned without inflating again, so initView and its
        // listener setup run only the first time.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_parent_info, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.edu_f_register_general_head);
        TextView tv_headTitle = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_headTitle.setText("完善个人信息");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        et_userName = view.findViewById(R.id.edu_f_register_name);
        tv_relation = view.findViewById(R.id.edu_f_register_relation);
        tv_complete = view.findViewById(R.id.edu_f_register_parent_login);

        setClick();

        // setOnClickListener in setClick marks the view clickable, so this must come after
        // setClick to leave the button disabled until both fields are filled.
        tv_complete.setClickable(false);

        initDatas();
    }

    private void initDatas() {
        dropData.clear();
        dropData.add(new CheckEntity("爸爸"));
        dropData.add(new CheckEntity("妈妈"));
        dropData.add(new CheckEntity("其他"));

    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back asks the host to switch to its fragment with index 6.
                act.switchFragment(6);
            }
        });
        et_userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both the name and the chosen relation must be non-empty; a name of only spaces
                // still counts here, although bindChild trims it before sending.
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(tv_relation.getText().toString())) {
                    tv_complete.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                    tv_complete.setClickable(true);
                } else {
                    tv_complete.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    tv_complete.setClickable(false);
                }
            }
        });

        tv_relation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every option's check flag is cleared first, so the popup opens with nothing
                // marked even after an earlier choice.
                initdropData();
                DropDownPop pop = new DropDownPop(act, dropData);
                pop.setWidth(0.9);
                pop.showAsDropDown(v);
                pop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {
                        // An empty picked name is ignored; this path only ever enables the button,
                        // since a selection cannot leave the relation empty.
                        if (!TextUtils.isEmpty(entity.getName())) {
                            tv_relation.setText(entity.getName());
                            if (!TextUtils.isEmpty(et_userName.getText().toString())) {
                                tv_complete.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                                tv_complete.setClickable(true);
                            }
                        }
                    }
                });

            }
        });
        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindChild();
            }
        });

    }

    private void bindChild() {
        // Without a network connection a toast is shown and no request is sent.
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String relation = "";
        // The displayed label is turned into the value the server expects; any other text, such as
        // an empty label, leaves relation as "".
        switch (tv_relation.getText().toString()){
            case "爸爸":
                relation = "father";
                break;
            case "妈妈":
                relation = "mother";
                break;
            case "其他":
                relation = "other";
                break;
        }
        HttpParams params = new HttpParams();
        // The phone number from the host is sent as the user name, and childName carries the child
        // id that the host holds.
        params.put("userName", act.getPhone());
        params.put("parentName", et_userName.getText().toString().trim());
        params.put("childName", act.getChildBxId());
        params.put("relation", relation);

        String url = Urls.URL_PUT_BindChildOfParent;

        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE)
                .params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // When checkError reports a problem the chain stops here and no token is
                // requested.
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (!error) {
                    CommonResult model = Convert.fromJson(json, CommonResult.class);
                    if (model != null) {
                        // Only status 200 moves on to login; another status or JSON that fails to
                        // convert ends the flow without a message.
                        if (model.getStatus() == 200) {
                            Log.i("checkVerfiCode", "绑定小孩成功");
                            getToken();
                        }
                    }

                }
            }
        });
    }
    public void getToken() {
        String name = act.getPhone();
        String pwd = act.getParentPwd();
        // If either the phone or the password is empty, a toast is shown and no token request is
        // made.
        if (TextUtils.isEmpty(name)|TextUtils.isEmpty(pwd)) {
            ToastUtil.showShortToast("账号和密码不允许为空");
            return;
        }
        String enString = "";
        try {
            enString = AESCipher.aesEncryptString(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If encryption throws or yields an empty string, the plain password is sent instead, and
        // pwdString later caches whichever value was sent.
        if (TextUtils.isEmpty(enString)) {
            enString = pwd;
        }
        final String pwdString = enString;

        HttpParams params = new HttpParams();
        params.put("username", name);
        params.put("password", enString);

        String url = Urls.URL_GET_TOKEN;
        OkGo.<TokenModel>post(url).cacheMode(CacheMode.NO_CACHE)
                .params(params).execute(new TokenCallback<TokenModel>() {
            @Override
            public void onSuccess(Response<TokenModel> response) {
                TokenModel tokenModel = response.body();
                String token = tokenModel.getAccess_token();
                // An empty access token is treated as wrong credentials, and nothing is cached.
                if (TextUtils.isEmpty(token)) {
                    ToastUtil.showShortToast("账号或密码错误");
                } else {
                    //token缓存在application中
                    MyApplication app = MyApplication.getInstance();
                    app.updateAccessToken(token, tokenModel.getRefresh_token());
                    HttpHeaders headers = OkGo.getInstance().getCommonHeaders();
                    // The bearer header goes into OkGo's common headers; loginUser sends no
                    // parameters and depends on this header, so it must be set before loginUser
                    // runs.
                    headers.put("Authorization", "Bearer " + token);

                    //缓存账号和加密后的密码
                    SharedPreferencesUtil.putString(mContext, "userName", name);
                    SharedPreferencesUtil.putString(mContext, "password", pwdString);

                    // loginUser is called only after the token, the header and the credentials are
                    // in place.
                    loginUser();
                }
            }

            @Override
            public void onError(Response<TokenModel> response) {
                // A failed token request shows a login failure toast and leaves the user on this
                // page.
                ToastUtil.showShortToast("账号或密码错误，登录失败");
            }
        });
    }




    public void loginUser() {
        String url = Urls.URL_GET_LoginUser;
        // No parameters are sent; the server identifies the user from the Authorization header set
        // in getToken.
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LoginUserModel model = Convert.fromJson(json, LoginUserModel.class);
                try {
                    // A missing model or principal returns quietly, so no screen is opened and the
                    // host stays open.
                    if (model == null) return;

                    LoginUserModel.Principal principal = model.getPrincipal();
                    if (principal == null) return;

                    String auth = principal.getRole();
                    LoginUserModel.Principal.User user = principal.getUser();
                    // If the principal has no user, this throws inside the try; the catch prints
                    // it, and nothing else happens.
                    String id = user.getId();
                    String userName = user.getLoginName();
                    //缓存用户基础信息
                    SharedPreferencesUtil.putString(mContext, "userId", id);
                    SharedPreferencesUtil.putString(mContext, "LoginName", userName);
                    SharedPreferencesUtil.putString(mContext, "ROLE", auth);
                    SharedPreferencesUtil.putString(mContext, "meinfo_uid", user.getUid());

                    // Students and parents each get their own activity; any other role still has
                    // its basic info cached and the host finished, but no new screen is started.
                    if (TextUtils.equals(auth, "ROLE_STUDENT")) {
                        Office office = user.getOffice();
                        SharedPreferencesUtil.putString(mContext, "expiredDate", user.getExpiredDate());
                        // A student without an office id is sent to ProcessActivity with a
                        // "SetCityFragment" extra, started through the context rather than through
                        // the fragment.
                        if (office == null || office.getId() == null) {
                            //跳转到设置城市页面
                            Intent intent = new Intent(mContext, ProcessActivity.class);
                            intent.putExtra("fragment", "SetCityFragment");
                            mContext.startActivity(intent);
                        } else {
                            SharedPreferencesUtil.putString(mContext, "DefaultClass", office.getId());//特别注意，此处的DefaultClass为office的id
                            SharedPreferencesUtil.putString(mContext, "MyClassName", office.getName());
                            SharedPreferencesUtil.putString(mContext, "MyOfficeType", office.getType());
                            //学生
                            Intent intent = new Intent(mContext, StudentMainActivity.class);
                            startActivity(intent);
                        }
                    } else if (TextUtils.equals(auth, "ROLE_PARENT")) {
                        // For parents, the name and mobile number from the profile are cached
                        // before ParentMainActivity opens.
                        SharedPreferencesUtil.putString(mContext, "parentName", user.getName());
                        SharedPreferencesUtil.putString(mContext, "userMobile", user.getMobile());
                        //家长
                        Intent intent = new Intent(mContext, ParentMainActivity.class);
                        startActivity(intent);
                    }
                    // Runs after every role branch, including unknown roles, so the registration
                    // host closes once the profile has been read.
                    act.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets the check state in place on the same entity objects that the popup receives.
     */
    private void initdropData() {
        for (CheckEntity entity : dropData) {
            entity.setCheck(false);
        }
    }
}
