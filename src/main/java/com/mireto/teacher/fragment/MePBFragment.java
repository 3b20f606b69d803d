/*
 * Edits one field of the user's personal info at a time (name, username, gender, signature, phone,
 * QQ or email) inside MeCommonActivity, which supplies the field's label and current value.
 * initDatas reads those two strings each time the fragment is shown and picks the visible widgets,
 * hint and length cap; the confirm button appears only once the input differs from the stored
 * value, and setInfo posts whatever getHttpParams builds for that field. A phone change runs in
 * order: a registration check (checkPhone) unlocks sending, sending starts a 60-second countdown
 * thread that reports to handlerText, a 4-character code triggers checkVerfiCode, and only a
 * verified code lets the phone request through. The flags codeVerified, hasRegister and working
 * carry this state between the network callbacks, the watchers and the countdown thread.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.Validator;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.adapter.MeSexAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.CheckEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 个人信息中的修改姓名，用户名，性别，签名，手机号，QQ，邮箱
 */
public class MePBFragment extends Fragment {
    /**
     * Inflated once and kept, so a later onCreateView returns the same view and the widget
     * references set in initView stay valid.
     */
    private View view;
    /**
     * Cast in onAttach, so this fragment can only be attached to a MeCommonActivity; any other
     * host makes the cast throw ClassCastException.
     */
    private MeCommonActivity act;
    private TextView tv_title, tv_right;
    private ImageView imv_back;
    private EditText editText, et_code;
    private TextView tv_notice, tv_get;
    private LinearLayout linear;
    private LinearLayout ll_code;
    private MeSexAdapter adapter;
    private ListView lv_sex;
    /**
     * The three gender rows; list positions index straight into this list, and the adapter is
     * handed the same list after each change.
     */
    private List<CheckEntity> datas = new ArrayList<>();
    private Context mContext;
    /**
     * Field label copied from the activity; it is never null here because a null would make the
     * string switch statements throw NullPointerException.
     */
    private String type = "";
    /**
     * Value the field holds now; the watchers compare against it to decide whether the confirm
     * button shows.
     */
    private String value = "";
    /**
     * Read by getHttpParams to allow or block a phone change; it is cleared on each edit of
     * editText and before each code check.
     */
    public boolean codeVerified = false;//验证码正确

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is kept for field data and navigation, while mContext is used for
        // resources, colors and preferences.
        act = (MeCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The keyboard is dismissed both when the fragment is hidden and when it is shown again,
        // and showing it reloads the field, so one instance serves every field the activity asks
        // to edit.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (!hidden) {
            initDatas();
        } else {
            // 当界面隐藏时，关闭倒计时
            initSend();
        }
    }

    /**
     * Stops the countdown: with working false the thread leaves its loop at the next check, and
     * removing queued messages keeps stale labels from reaching the button. The button goes back
     * to grey and unclickable until a registration check enables it.
     */
    private void initSend() {
        working = false;
        handlerText.removeCallbacksAndMessages(null);
        tv_get.setClickable(false);
        tv_get.setText("发送验证码");
        tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontGrey));
        et_code.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call only, the layout is inflated and wired; later calls skip setup and
        // listeners are not added a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_me_pb, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        linear = (LinearLayout) view.findViewById(R.id.edu_f_me_pb_lin);//布局
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_me_pb_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("修改信息");
        tv_right.setText("确定");
        // INVISIBLE rather than GONE keeps the header layout steady; the watchers show the button
        // once the input differs from value.
        tv_right.setVisibility(View.INVISIBLE);
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        // 设置内边距
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        editText = (EditText) view.findViewById(R.id.edu_f_me_pb_et);//输入文字的控制
        tv_notice = (TextView) view.findViewById(R.id.edu_f_me_pb_notice);
        ll_code = (LinearLayout) view.findViewById(R.id.edu_f_me_pb_ll_code);
        et_code = (EditText) view.findViewById(R.id.edu_f_modify_identify_code);//验证码etext
        tv_get = (TextView) view.findViewById(R.id.edu_f_modify_get_code);//发送验证码
        // Sending a code stays disabled until checkPhone reports the number as unregistered.
        tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontGrey));
        tv_get.setClickable(false);
        // 性别选项
        datas.add(new CheckEntity("男", false));
        datas.add(new CheckEntity("女", false));
        datas.add(new CheckEntity("保密", false));
        lv_sex = (ListView) view.findViewById(R.id.edu_f_me_pb_listview);//性别的listView
        adapter = new MeSexAdapter(mContext, datas);
        lv_sex.setAdapter(adapter);
        // 设置点击监听
        setClick();
        // 初始化其他数据
        initDatas();
    }

    /**
     * 根据修改类型初始化界面
     */
    private void initDatas() {
        // Nulls from the activity become empty strings so the later switch and comparisons can
        // run.
        if (act.getChangeType() == null) {
            type = "";
        } else {
            type = act.getChangeType();
        }
        if (act.getChangeValue() == null) {
            value = "";
        } else {
            value = act.getChangeValue();
        }

        // With an empty type no widgets are touched and the layout's default visibility remains.
        if (!TextUtils.isEmpty(type)) {
            if (TextUtils.equals(type, "性别")) {
                editText.setVisibility(View.GONE);
                tv_notice.setVisibility(View.GONE);
                lv_sex.setVisibility(View.VISIBLE);//----只有性别控制器是可见的
                ll_code.setVisibility(View.GONE);//-------控制验证码是隐藏的
            } else if (TextUtils.equals(type, "手机号码")) {
                editText.setVisibility(View.VISIBLE);
                tv_notice.setVisibility(View.VISIBLE);
                lv_sex.setVisibility(View.GONE);
                ll_code.setVisibility(View.VISIBLE);//---如果是手机号，验证码是可见的
            } else {
                editText.setVisibility(View.VISIBLE);
                tv_notice.setVisibility(View.VISIBLE);
                lv_sex.setVisibility(View.GONE);
                ll_code.setVisibility(View.GONE);
            }

            // A non-empty type that matches no case gets the plain text-field layout but no hint,
            // filter, notice or title.
            switch (type) {
                case "姓名":
                    editText.setHint("输入姓名");
                    // setText fires the afterTextChanged watcher; value is already updated, so the
                    // text equals it, the confirm button hides and codeVerified is cleared.
                    editText.setText(value);
                    // The filter array is replaced on each load because the same EditText is
                    // reused for fields with different caps, for example 20 here against 11 for a
                    // phone number.
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                    tv_notice.setText("支持中文、字符和数字");
                    tv_title.setText("修改姓名");
                    break;
                case "用户名":
                    editText.setHint("输入用户名");
                    editText.setText(value);
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                    tv_notice.setText("4-20位，由字母、数字和'_'组成，不能以'_'结尾");
                    tv_title.setText("修改用户名");
                    break;
                case "性别":
                    setCheck(value);
                    tv_title.setText("修改性别");
                    break;
                case "签名":
                    tv_title.setText("修改签名");
                    editText.setHint("输入签名");//----------输入签名
                    editText.setText(value);
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                    tv_notice.setText("长度30个字符内");
                    break;
                case "手机号码":
                    // Entering the phone field never carries over an earlier verification.
                    codeVerified = false;
                    editText.setHint("输入手机号");
                    editText.setText(value);
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    tv_notice.setText("手机号可用于登录" + getResources().getString(R.string.app_name));
                    tv_title.setText("修改手机号");
                    break;
                case "QQ":
                    editText.setHint("输入QQ号");
                    editText.setText(value);
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                    tv_notice.setText("");
                    tv_title.setText("修改QQ");
                    break;
                case "邮箱":
                    editText.setHint("输入邮箱");
                    editText.setText(value);
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                    tv_notice.setText("");
                    tv_title.setText("修改邮箱");
                    break;
            }
        }
    }

    /**
     * Sets the check of every row to whether its name equals value, for example "女" checks only
     * the second row; the adapter then gets the updated list.
     */
    private void setCheck(String value) {
        for (CheckEntity entity : datas) {
            if (TextUtils.equals(entity.getName(), value)) {
                entity.setCheck(true);
            } else {
                entity.setCheck(false);
            }
        }
        adapter.setDatas(datas);
    }

    private void setClick() {
        // A touch on the background gives focus to the container, so editText loses focus and its
        // focus listener runs the phone check; returning false lets the touch go on to other
        // handlers.
        linear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                linear.setFocusable(true);
                linear.setFocusableInTouchMode(true);
                linear.requestFocus();
                return false;
            }
        });

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to the activity's fragment at index 1 without asking it to refresh,
                // since nothing was saved.
                act.switchFragment(1);
                act.setRefresh(false);
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInfo();//----------请求网络数据的开始
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A code confirmed for one number does not approve another, so any edit clears it.
                codeVerified = false;
                // For example, with value "张三", typing "张三" back in hides the confirm button, and
                // any other text shows it.
                if (TextUtils.equals(s.toString(), value)) {
                    tv_right.setVisibility(View.INVISIBLE);
                } else {
                    tv_right.setVisibility(View.VISIBLE);
                }
            }
        });
        // Losing focus on a phone number is the usual point where the registration check runs,
        // before the user can tap the send button.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //失去焦点
                if (!hasFocus & TextUtils.equals(type, "手机号码")) {
                    //手机号失去焦点的时候，发送验证码为不可点击
                    if (TextUtils.isEmpty(editText.getText())) {
                        tv_get.setClickable(false);
                        tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontGrey));
                    } else {
                        //发送验证码
                        String phone = editText.getText().toString().trim();
                        // A correctly formatted number is sent for a registration check, and the
                        // reply decides whether the send button becomes clickable.
                        if (Validator.isMobile(phone)) {
                            checkPhone();
                        } else {
                            tv_get.setClickable(false);
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontGrey));
                            ToastUtil.showShortToast("手机号码格式不正确");
                        }
                    }
                }
            }
        });

        lv_sex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes datas directly because the adapter shows that same list in
                // order.
                CheckEntity entity = datas.get(position);
                if (TextUtils.equals(value, entity.getName())) {
                    tv_right.setVisibility(View.INVISIBLE);
                } else {
                    tv_right.setVisibility(View.VISIBLE);
                }

                // All rows are cleared before one is set, so exactly one option is checked and
                // getHttpParams sends that single name.
                for (CheckEntity en : datas) {
                    en.setCheck(false);
                }
                entity.setCheck(true);
                adapter.setDatas(datas);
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
                //验证验证码是否正确
                if (!TextUtils.isEmpty(et_code.getText().toString().trim())) {
                    // The check runs only when the trimmed code has exactly 4 characters.
                    // codeVerified is cleared first, so only a 200 reply to this request can set it.
                    if (et_code.getText().toString().trim().length() == 4) {
                        //验证验证码正确
                        codeVerified = false;
                        checkVerfiCode();
                    }
                }
            }
        });

        // The send button is normally clickable only after checkPhone set hasRegister to false; if
        // hasRegister is still true, a tap repeats the check instead of sending.
        tv_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editText.getText())) {
                    tv_get.setClickable(false);
                    tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontGrey));
                } else {
                    //发送验证码
                    String phone = editText.getText().toString().trim();
                    if (Validator.isMobile(phone)) {
                        if (hasRegister) {
                            checkPhone();
                        } else {
                            // The countdown starts as soon as the request is sent, without waiting
                            // for the reply, and the button stays disabled until the countdown
                            // reaches "00".
                            sendVerfiCode();
                            tv_get.setClickable(false);
                            working = true;
                            // Each send starts a new countdown thread; working must be set to true
                            // first or the loop would exit at once.
                            new Thread(new OffThread(act)).start();
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
                        }
                    } else {
                        tv_get.setClickable(false);
                        tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontGrey));
                        ToastUtil.showShortToast("手机号码格式不正确");
                    }
                }
            }
        });
    }

    /**
     * Starts true so no code can be sent until a registration check says the number is free.
     */
    private boolean hasRegister = true;

    /**
     * 判断手机号码是否被注册
     */
    private void checkPhone() {
        // Sends the trimmed phone number as userName to the server's registration check.
        HttpParams httpParams = new HttpParams();
        httpParams.put("userName", editText.getText().toString().trim());
        PostRequest request = OkGo.post(Urls.URL_PUT_HadRegistered).cacheMode(CacheMode.NO_CACHE);
        request.params(httpParams).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                CommonResult model = Convert.fromJson(json, CommonResult.class);
                if (model != null) {
                    // Status 200 means the number is free and sending is enabled, 400 means it is
                    // taken; any other status leaves the button as it was.
                    if (model.getStatus() == 200) {
                        //这个用户没有被注册
                        hasRegister = false;
                        tv_get.setClickable(true);
                        tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
                    } else if (model.getStatus() == 400) {
                        //这个用户已被注册
                        hasRegister = true;
                        tv_get.setClickable(false);
                        tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontGrey));
                        ToastUtil.showShortToast("这个手机号码已被注册");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A failed request is handled like a taken number, so sending stays disabled.
                hasRegister = true;
                tv_get.setClickable(false);
                tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontGrey));
                ToastUtil.showShortToast("这个手机号码已被注册");
            }
        });
    }

    /**
     * 设置修改之后的信息
     */
    private void setInfo() {
        // A stored userId is required; without it nothing is validated and no request is sent.
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (!TextUtils.isEmpty(userId)) {
            HttpParams httpParams = getHttpParams();
            // A null from getHttpParams means validation failed, and that method has already shown
            // the reason.
            if (httpParams != null) {
                if (!ConnectUtil.isNetworkConnected(mContext)) {//---------查看是否有网络
                    // 没有网络连接时
                    ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
                    return;
                } else {
                    String url = Urls.URL_PUT_EditUserInfo;///----------------设置用户信息---------------------
                    PostRequest request = OkGo.post(url).cacheMode(CacheMode.NO_CACHE);//---------post，不缓存
                    request.params(httpParams).execute(new EduCallback<String>() {///------------url + params
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            // The reply is parsed only when checkError reports no error for the
                            // body.
                            boolean error = ConnectUtil.checkError(mContext, json, "");
                            if (!error) {
                                CommonResult model = Convert.fromJson(json, CommonResult.class);
                                if (model != null) {
                                    if (model.getStatus() == 200) {
                                        ToastUtil.showShortToast("修改成功");
                                        // On status 200 the activity goes back to index 1 and is
                                        // asked to refresh; other statuses give no feedback here.
                                        act.switchFragment(1);
                                        act.setRefresh(true);
                                        if (TextUtils.equals(type, "姓名")) {
                                            // The new name is also cached under meinfo_userName,
                                            // and setChange tells the activity that the name
                                            // changed.
                                            SharedPreferencesUtil.putString(mContext, "meinfo_userName", editText.getText().toString().trim());
                                            act.setChange(true);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the request parameters for the current type, or null after showing a toast when the
     * input fails a check.
     */
    @NonNull
    private HttpParams getHttpParams() {/// 参数处理
        HttpParams httpParams = new HttpParams();
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // id is always sent, so the server knows which user to update.
        httpParams.put("id", userId);
        switch (type) {
            case "姓名":
                if (!TextUtils.isEmpty(editText.getText())) {
                    String name = editText.getText().toString().trim();
                    httpParams.put("name", name);
                } else {
                    ToastUtil.showShortToast("姓名不允许为空");
                    httpParams = null;
                }
                break;
            case "用户名":
                if (!TextUtils.isEmpty(editText.getText())) {
                    String userName = editText.getText().toString().trim();
                    // Only the length is checked here: "abc" (3 characters) is refused and "abcd"
                    // passes; the 20-character filter already keeps input from going longer.
                    if (userName.length() < 4 | userName.length() > 20) {
                        ToastUtil.showShortToast("用户名需有4-20位，由字母、数字和'_'组成，不能以'_'结尾");
                        httpParams = null;
                    } else {
                        httpParams.put("loginName", userName);
                    }
                } else {
                    ToastUtil.showShortToast("用户名不允许为空");
                    httpParams = null;
                }
                break;
            case "性别":
                // Sends the name of the checked row; if no row is checked, only id is sent.
                for (CheckEntity entity : datas) {
                    if (entity.isCheck()) {
                        httpParams.put("sex", entity.getName());
                    }
                }
                break;
            case "签名":
                if (!TextUtils.isEmpty(editText.getText())) {
                    String Sign = editText.getText().toString().trim();
                    httpParams.put("signature", Sign);
                } else {//修改签名为空
                    // An empty signature is sent as "", which lets the user clear it.
                    httpParams.put("signature", "");
                }
                break;
            case "手机号码":
                if (!TextUtils.isEmpty(editText.getText())) {
                    if (Validator.isMobile(editText.getText().toString().trim())) {
                        httpParams.put("mobile", editText.getText().toString().trim());
                    } else {
                        ToastUtil.showShortToast("手机号格式不正确");
                        httpParams = null;
                    }
                } else {
                    ToastUtil.showShortToast("手机号码不允许为空");
                    httpParams = null;
                }

                // This is checked even after a phone format error, so both messages can appear.
                // The request is blocked unless checkVerfiCode has set codeVerified for the number
                // as it now stands.
                if (!codeVerified) {
                    ToastUtil.showShortToast("验证码不正确");
                    httpParams = null;
                }
                break;
            case "QQ":
                if (!TextUtils.isEmpty(editText.getText())) {
                    // Must be numeric; an empty QQ is sent as "" to clear it.
                    if (Validator.isNumeric(editText.getText().toString().trim())) {
                        httpParams.put("qq", editText.getText().toString().trim());
                    } else {
                        ToastUtil.showShortToast("QQ格式不正确");
                        httpParams = null;
                    }
                } else {
                    httpParams.put("qq", "");
                }
                break;
            case "邮箱":
                if (!TextUtils.isEmpty(editText.getText())) {
                    if (Validator.isEmail(editText.getText().toString().trim())) {
                        httpParams.put("email", editText.getText().toString().trim());
                    } else {
                        ToastUtil.showShortToast("邮箱格式不正确");
                        httpParams = null;
                    }
                } else {
                    // Unlike QQ, an email cannot be cleared, and an empty field blocks the
                    // request.
                    ToastUtil.showShortToast("邮箱不允许为空");
                    httpParams = null;
                }
                break;
        }
        return httpParams;
    }

    /**
     * 发送验证码
     */
    private void sendVerfiCode() {
        // Asks the server to send a code to the typed number, with needChecked set to 0; success
        // is only logged.
        HttpParams httpParams = new HttpParams();
        httpParams.put("userName", editText.getText().toString().trim());//用户名
        httpParams.put("needChecked", 0);
        String url = Urls.URL_PUT_SendVerificationCode;//老师发送验证码
        PostRequest request = OkGo.post(url).cacheMode(CacheMode.NO_CACHE);
        request.params(httpParams).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkStatus(mContext, json, "");
                if (!error) {
                    CommonResult model = Convert.fromJson(json, CommonResult.class);
                    if (model != null) {
                        if (model.getStatus() == 200) {
                            Log.i("checkVerfiCode", "发送成功");
                        }
                    }
                }
            }
        });
    }

    /**
     * 验证验证码是否正确
     */
    private void checkVerfiCode() {
        // Sends the phone number as it stands together with the trimmed 4-character code; the
        // reply arrives asynchronously.
        HttpParams httpParams = new HttpParams();
        httpParams.put("userName", editText.getText().toString().trim());
        httpParams.put("code", et_code.getText().toString().trim());
        String url = Urls.URL_PUT_ComfirmVerificationCode;
        PostRequest request = OkGo.post(url).cacheMode(CacheMode.NO_CACHE);
        request.params(httpParams).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkStatus(mContext, json, "");
                if (!error) {
                    CommonResult model = Convert.fromJson(json, CommonResult.class);
                    if (model != null) {
                        if (model.getStatus() == 200) {
                            Log.i("checkVerfiCode", "验证成功");
                            ToastUtil.showShortToast("验证成功");
                            // This is the only place codeVerified becomes true, and only for a 200 reply.
                            codeVerified = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * 验证码倒计时
     */
    volatile boolean working = false;

    /**
     * An inner class, so the thread reaches the fragment's handlerText and working; the weak
     * reference to the activity is only checked for null.
     */
    public class OffThread implements Runnable {
        /**
         * Starting value; it drops by one per pass, so the labels run from 59 down to 00.
         */
        long seconds = 60;
        WeakReference<MeCommonActivity> mThreadActivityRef;

        public OffThread(MeCommonActivity activity) {
            mThreadActivityRef = new WeakReference<MeCommonActivity>(activity);
        }

        /**
         * Counts down from 60 once a second on a background thread. seconds is decremented before
         * the first message is sent, so the first label is "59". Values 0 to 9 are zero-padded, so
         * seconds == 0 already produces "00", which the handler treats as finished. The next pass,
         * at seconds == -1, ends this thread alone and sends nothing, since a new countdown may
         * have started.
         */
        @Override
        public void run() {
            if (mThreadActivityRef != null) {
                while (working) {
                    try {
                        String time = "";
                        seconds--;
                        if (seconds < 0) {
                            break;
                        } else if (seconds >= 0 && seconds < 10) {
                            time = "0" + seconds;
                        } else if (seconds >= 10 && seconds < 60) {
                            time = seconds + "";
                        }
                        Message message = new Message();
                        message.what = 1;
                        message.obj = time;
                        // handlerText was created with the looper of the thread that built the
                        // fragment, so the label changes are applied on that thread.
                        handlerText.sendMessage(message);
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Turns countdown messages into button text: "00" makes the button clickable and green again,
     * and any other value shows, for example, "59s 后重新发送".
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
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // A countdown cut short here leaves the button ready to send again, as when it runs out.
        if (working) {
            // Runs the "00" handling at once on this thread, before the queued messages are
            // removed below, so the button is left ready to send.
            handlerText.handleMessage(handlerText.obtainMessage(1, "00"));
        }
        working = false;
        handlerText.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the countdown loop and drops queued labels so no message reaches the views after
        // the fragment is destroyed.
        working = false;
        handlerText.removeCallbacksAndMessages(null);
    }
}
