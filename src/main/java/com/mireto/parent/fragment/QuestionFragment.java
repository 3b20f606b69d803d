/*
 * Builds a form that posts a new question to a public space's Q&A, then notifies listeners and
 * closes the host screen. onCreateView lays out the shared form layout and wires the header's
 * right-hand text as the submit button. The click handler checks the title and posts both trimmed
 * fields with the activity's publicId. The reply callback runs later, against the activity
 * captured when the view was created.
 */
package com.mireto.parent.fragment;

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
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.RefreshAnswerEvent;
import com.mireto.teacher.callback.EduCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * 提问: a new question (title and description) to a public space's Q&A (publicId); the Q&A list
 * reloads on RefreshAnswerEvent.
 */
public class QuestionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means only SpaceCommonActivity can host this fragment; it supplies publicId and
        // is the activity finished on success.
        final SpaceCommonActivity act = (SpaceCommonActivity) getActivity();
        View view = inflater.inflate(R.layout.parent_f_form, container, false);
        View head = view.findViewById(R.id.edu_f_form_head);
        PlainPage.head(head, "提问", PlainPage.finish(act));
        final EditText et_title = (EditText) view.findViewById(R.id.edu_f_form_first);
        et_title.setHint("问题");
        et_title.setVisibility(View.VISIBLE);
        final EditText et_desc = (EditText) view.findViewById(R.id.edu_f_form_second);
        et_desc.setHint("描述");
        et_desc.setVisibility(View.VISIBLE);
        TextView tv_send = (TextView) head.findViewById(R.id.edu_v_headview_right);
        tv_send.setText("提交");
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is trimmed before the test, so a title of only spaces counts as empty;
                // the description is not checked and may be sent as "".
                if (TextUtils.isEmpty(et_title.getText().toString().trim())) {
                    ToastUtil.showShortToast("内容不能为空");
                    return;
                }
                HttpParams params = new HttpParams();
                params.put("publicId", act.getPublicId());
                params.put("title", et_title.getText().toString().trim());
                params.put("desc", et_desc.getText().toString().trim());
                OkGo.<String>post(Urls.URL_PUT_SpaceQaNew).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // The body is parsed only when checkError returns false, with "提问失败"
                        // handed to it for the failure case; a parsed status other than 200 leaves
                        // the form open with its text.
                        if (!ConnectUtil.checkError(act, json, "提问失败")) {
                            CommonResult result = Convert.fromJson(json, CommonResult.class);
                            if (result != null && result.getStatus() == 200) {
                                ToastUtil.showShortToast("提问成功");
                                // Posted before finish, so the reload request goes out while this
                                // screen is still closing.
                                EventBus.getDefault().post(new RefreshAnswerEvent(0));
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
