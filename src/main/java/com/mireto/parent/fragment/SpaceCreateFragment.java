/*
 * Shows a name and description form and posts it to create a public space, closing the screen once
 * the server answers with status 200. The click handler checks the name and sends both trimmed
 * fields. The callback parses the reply with the same checkError and CommonResult steps used by
 * the other forms in this package.
 */
package com.mireto.parent.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.mireto.teacher.callback.EduCallback;

/**
 * 创建人人通: a new public space by name and description (space/public/add); the creator manages it.
 */
public class SpaceCreateFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Held in a final local so the reply callback, which runs after the request returns, can
        // report errors against it and finish it.
        final Activity act = getActivity();
        View view = inflater.inflate(R.layout.parent_f_form, container, false);
        View head = view.findViewById(R.id.edu_f_form_head);
        PlainPage.head(head, "创建人人通", PlainPage.finish(act));
        final EditText et_name = (EditText) view.findViewById(R.id.edu_f_form_first);
        et_name.setHint("名称");
        et_name.setVisibility(View.VISIBLE);
        final EditText et_desc = (EditText) view.findViewById(R.id.edu_f_form_second);
        et_desc.setHint("介绍");
        et_desc.setVisibility(View.VISIBLE);
        // The header's right-hand text serves as the create button.
        TextView tv_create = (TextView) head.findViewById(R.id.edu_v_headview_right);
        tv_create.setText("创建");
        tv_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required; a name of only spaces trims to "" and is rejected,
                // while an empty description is still sent.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    ToastUtil.showShortToast("名称不能为空");
                    return;
                }
                HttpParams params = new HttpParams();
                params.put("name", et_name.getText().toString().trim());
                params.put("description", et_desc.getText().toString().trim());
                OkGo.<String>post(Urls.URL_PUT_CreatePublic).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // Parsing happens only when checkError returns false; a parsed status
                        // other than 200 keeps the form open with its input.
                        if (!ConnectUtil.checkError(act, json, "创建失败")) {
                            CommonResult result = Convert.fromJson(json, CommonResult.class);
                            if (result != null && result.getStatus() == 200) {
                                ToastUtil.showShortToast("创建成功");
                                // No event is posted here; success only shows a toast and closes
                                // the screen.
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
