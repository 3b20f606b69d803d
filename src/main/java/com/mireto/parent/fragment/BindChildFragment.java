/*
 * Builds a bind form from the shared form layout: an account field, three relation radio buttons
 * and a bind button. Pressing bind validates the account and checks connectivity. It then posts
 * the parent's user name, the child account and the relation code, and on status 200 it clears the
 * form and returns the host to screen 8. The fragment depends on being hosted by
 * MeSettingActivity.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.callback.EduCallback;

/**
 * Binds another child to the parent (bindChildOfParent) by the child's account and the relation;
 * on success the home screen is told to reload (result 201, refresh) and the child list shows.
 */
public class BindChildFragment extends Fragment {
    /**
     * Picked by the checked button's position inside rg_relation. The mapping holds only if the
     * three radio buttons are the group's children at positions 0 to 2, in this order.
     */
    private static final String[] RELATIONS = {"father", "mother", "other"};
    private MeSettingActivity act;
    private Context mContext;
    private View view;
    private EditText et_account;
    private RadioGroup rg_relation;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        // act is used for navigation and for setResult.
        act = (MeSettingActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and then reused each time onCreateView runs
        // again, so the typed account and the checked radio survive a switch back to this screen.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_form, container, false);
            View head = view.findViewById(R.id.edu_f_form_head);
            PlainPage.head(head, "绑定学生", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The head's back action returns to screen 8 without sending anything.
                    act.switchFragment(8);
                }
            });
            et_account = (EditText) view.findViewById(R.id.edu_f_form_first);
            et_account.setHint("学生账号");
            et_account.setVisibility(View.VISIBLE);
            rg_relation = (RadioGroup) view.findViewById(R.id.edu_f_form_radio);
            rg_relation.setVisibility(View.VISIBLE);
            ((RadioButton) view.findViewById(R.id.edu_f_form_radio1)).setText("爸爸");
            ((RadioButton) view.findViewById(R.id.edu_f_form_radio2)).setText("妈妈");
            ((RadioButton) view.findViewById(R.id.edu_f_form_radio3)).setText("其他");
            TextView tv_bind = (TextView) view.findViewById(R.id.edu_f_form_action);
            tv_bind.setText("绑定");
            tv_bind.setVisibility(View.VISIBLE);
            tv_bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindChild();
                }
            });
        }
        return view;
    }

    private void bindChild() {
        String account = et_account.getText().toString().trim();
        // The account is trimmed first, so input made only of spaces counts as empty and gets the
        // prompt toast.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showShortToast("请输入学生账号");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        HttpParams params = new HttpParams();
        // The parent is identified by the user name saved under SharedPreferences key "userName",
        // not by anything typed here.
        params.put("userName", SharedPreferencesUtil.getString(mContext, "userName"));
        params.put("childName", account);
        // Example: with the second button (妈妈) checked, indexOfChild returns 1 and the request
        // sends relation "mother".
        params.put("relation", RELATIONS[rg_relation.indexOfChild(view.findViewById(rg_relation.getCheckedRadioButtonId()))]);
        OkGo.<String>post(Urls.URL_PUT_BindChildOfParent).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // checkError returns true when it has already reported a failure with the given
                // message. Only bodies that pass this check are parsed.
                if (!ConnectUtil.checkError(mContext, json, "绑定失败")) {
                    CommonResult result = Convert.fromJson(json, CommonResult.class);
                    if (result != null && result.getStatus() == 200) {
                        ToastUtil.showShortToast("绑定成功");
                        // The field is cleared because the view is cached, so the next visit
                        // starts with an empty account.
                        et_account.setText("");
                        act.setResult(201, new Intent().putExtra("refresh", true));
                        act.switchFragment(8);
                    }
                }
            }
        });
    }
}
