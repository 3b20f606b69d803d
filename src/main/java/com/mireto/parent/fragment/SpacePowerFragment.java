/*
 * Lets a manager choose who may see one file of the public space and saves the choice. The three
 * radio buttons stand for scopes 1 to 3 by their order in the group. The activity's current scope
 * selects a button, and on save the checked button's index plus one is posted with the file's
 * prids.
 */
package com.mireto.parent.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.teacher.callback.EduCallback;

/**
 * 权限 (screen 4 of SpaceManagerActivity): who may see a file of the public space (prids), scope 1,
 * 2 or 3, saved through space/public/resource/scope/update.
 */
public class SpacePowerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SpaceManagerActivity act = (SpaceManagerActivity) getActivity();
        final View view = inflater.inflate(R.layout.parent_f_form, container, false);
        View head = view.findViewById(R.id.edu_f_form_head);
        PlainPage.head(head, "权限", PlainPage.finish(act));
        final RadioGroup rg_scope = (RadioGroup) view.findViewById(R.id.edu_f_form_radio);
        rg_scope.setVisibility(View.VISIBLE);
        ((RadioButton) view.findViewById(R.id.edu_f_form_radio1)).setText("所有人可见");
        ((RadioButton) view.findViewById(R.id.edu_f_form_radio2)).setText("仅关注者可见");
        ((RadioButton) view.findViewById(R.id.edu_f_form_radio3)).setText("仅管理员可见");
        // Only "2" and "3" are applied here; for "1", null or any other value, the group keeps the
        // state from its layout.
        if ("2".equals(act.getScope()) || "3".equals(act.getScope())) {
            ((RadioButton) rg_scope.getChildAt(Integer.parseInt(act.getScope()) - 1)).setChecked(true);
        }
        TextView tv_save = (TextView) head.findViewById(R.id.edu_v_headview_right);
        tv_save.setText("保存");
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpParams params = new HttpParams();
                // prids from the activity names the file whose scope changes.
                params.put("id", act.getPrids());
                // Turns the checked id back into a child index; for example, the second button is
                // index 1 and sends scope 2.
                params.put("scope", rg_scope.indexOfChild(view.findViewById(rg_scope.getCheckedRadioButtonId())) + 1);
                OkGo.<String>post(Urls.URL_PUT_SpaceResScope).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // The reply is parsed only when checkError returns false; on status 200
                        // the screen closes.
                        if (!ConnectUtil.checkError(act, json, "设置失败")) {
                            CommonResult result = Convert.fromJson(json, CommonResult.class);
                            if (result != null && result.getStatus() == 200) {
                                ToastUtil.showShortToast("设置成功");
                                act.finish();
                            }
                        }
                    }
                });
            }
        });
        return view;
    }
}
