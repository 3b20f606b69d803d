/*
 * Collects a parent's phone number and password for registration and keeps the next button enabled
 * only while both fields are filled and the password is 6 to 49 characters long. On click it
 * requires exactly 11 characters after trimming, stores phone and password on the host
 * RegisterActivity and asks the server whether the number is still free. Clear and show-password
 * icons appear next to whichever field has focus and text; the text watchers and focus listeners
 * all set the visibility of the same three icon views. A 200 status from the check moves the
 * activity to step 6, and back returns it to step 4.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.RegisterActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.EduCallback;

public class RegisterPGFragment extends Fragment {
    private RegisterActivity act;
    private View view;
    private EditText et_userName;
    private EditText et_pwd;
    private ImageView iv_userName;
    private ImageView iv_show;
    private ImageView iv_close;
    /**
     * Whether the password is shown as plain text; it starts false to match the masked field, and
     * each eye-icon click flips it.
     */
    private boolean isShow = false;
    private TextView tv_next;
    private ImageView imv_back;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (RegisterActivity) getActivity();
        mContext = context;
    }

    /**
     * Closes the keyboard both when the fragment is hidden and when it is shown again, so it does
     * not stay open across step switches.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SoftInputUtil.hideSoftInput(mContext, et_pwd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the layout only once; later calls return the same view with its
        // listeners and typed text.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_register_parent, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_register_general_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("家长注册");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        et_userName = (EditText) view.findViewById(R.id.edu_f_register_parent_username);
        et_pwd = (EditText) view.findViewById(R.id.edu_f_register_parent_password);
        iv_userName = (ImageView) view.findViewById(R.id.edu_f_register_parent_iv_username);
        iv_show = (ImageView) view.findViewById(R.id.edu_f_register_parent_iv_password);
        iv_close = (ImageView) view.findViewById(R.id.edu_f_register_parent_iv_close);
        tv_next = (TextView) view.findViewById(R.id.edu_f_register_parent_login);
        setClick();
        // setOnClickListener makes the button clickable, so this must follow setClick to start it
        // disabled while both fields are empty.
        tv_next.setClickable(false);
    }

    private void setClick() {
        // Back switches the activity to step 4 instead of finishing it.
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                act.switchFragment(4);
            }
        });
        et_userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon follows the text on every change; the focus listener hides it
                // again when the field loses focus.
                if (!TextUtils.isEmpty(s)) {
                    iv_userName.setVisibility(View.VISIBLE);
                } else {
                    iv_userName.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing in the username field enables the button only for a password of 6 to 49
                // characters, as the password watcher does.
                if (!TextUtils.isEmpty(s.toString()) && et_pwd.length() > 5 && et_pwd.length() < 50) {
                    tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                    tv_next.setClickable(true);
                } else {
                    tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    tv_next.setClickable(false);
                }
            }
        });

        //清除账号
        iv_userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the username watcher, which hides this clear icon and
                // disables the next button.
                et_userName.setText("");
            }
        });

        //清除密码
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the password watcher, which hides the show and clear
                // icons and disables the next button.
                et_pwd.setText("");
            }
        });

        //显示密码
        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShow = !isShow;
                if (isShow) {
                    // HideReturnsTransformationMethod shows the characters as typed, and
                    // PasswordTransformationMethod masks them again.
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_show.setImageResource(R.mipmap.edu_eye_open);
                } else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_show.setImageResource(R.mipmap.edu_eye_close);
                }
                // Puts the cursor after the trimmed text once the mode changes; a password that is
                // empty or only spaces gets no setSelection call.
                if (!TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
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
                // The show and clear icons appear as soon as the password has any text and
                // disappear when it is empty.
                if (!TextUtils.isEmpty(s)) {
                    iv_show.setVisibility(View.VISIBLE);
                    iv_close.setVisibility(View.VISIBLE);
                } else {
                    iv_show.setVisibility(View.GONE);
                    iv_close.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lengths 6 to 49 enable the button; any other password disables it.
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(et_userName.getText().toString())
                        && s.length() > 5 && s.length() < 50) {
                    tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_submit_selector));
                    tv_next.setClickable(true);
                } else {
                    tv_next.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_primaryfill_light));
                    tv_next.setClickable(false);
                }
            }
        });

        et_userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the username hides the password icons so only the focused field shows
                // its controls; its own clear icon returns only if the trimmed name is not empty.
                if (hasFocus) {
                    et_userName.setCursorVisible(true);
                    iv_show.setVisibility(View.GONE);
                    iv_close.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(et_userName.getText().toString().trim())) {
                        iv_userName.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_userName.setVisibility(View.GONE);
                }
            }
        });

        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the password hides the username clear icon; show and clear return only
                // if the trimmed password is not empty.
                if (hasFocus) {
                    et_pwd.setCursorVisible(true);
                    iv_userName.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
                        iv_show.setVisibility(View.VISIBLE);
                        iv_close.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_show.setVisibility(View.GONE);
                    iv_close.setVisibility(View.GONE);
                }
            }
        });
        //下一步
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only 11 characters after trimming pass; a 10-digit number, for example, shows a
                // toast and nothing is stored or sent.
                if (!TextUtils.isEmpty(et_userName.getText()) && !TextUtils.isEmpty(et_pwd.getText())) {
                    if (et_userName.getText().toString().trim().length() != 11) {
                        ToastUtil.showShortToast("请输入完整电话号码");
                    } else {
                        // Both values are on the activity before checkPhone can switch to step 6.
                        act.setPhone(et_userName.getText().toString());
                        act.setParentPwd(et_pwd.getText().toString().trim());
                        //查询账号是否被注册
                        checkPhone();
                    }
                }
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching blank space moves focus to the root view, which fires the fields'
                // focus-loss listeners and hides their icons, and then closes the keyboard;
                // returning false lets the touch continue to other handlers.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                SoftInputUtil.hideSoftInput(mContext, et_userName);
                return false;
            }
        });
    }

    /**
     * Reads the username again from the field rather than from the activity and posts its trimmed
     * text as userName. Only a parsed reply with status 200 advances to step 6; any other status
     * leaves this screen as it is.
     */
    private void checkPhone() {
        String url = Urls.URL_PUT_HadRegistered;

        HttpParams params = new HttpParams();
        params.put("userName", et_userName.getText().toString().trim());
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (!error) {
                            CommonResult model = Convert.fromJson(json, CommonResult.class);
                            if (model != null) {
                                if (model.getStatus() == 200) {
                                    //切换fragment
                                    act.switchFragment(6);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("这个手机号码已被注册");
                    }
                });
    }
}
