/*
 * Loads the join requests of the class whose id the host holds as its type and shows each as name
 * and reason. A tap sends that request's id for approval. The approving flag routes the approval
 * reply to a toast and a reload instead of the list parser.
 */
package com.mireto.teacher.fragment;

import com.lzy.okgo.model.HttpParams;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.MeCommonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 入班审核: the students asking to join the class; tapping one lets the student in.
 */
public class ClassApproveFragment extends TeaListFragment {
    /**
     * Request ids in row order, so a tapped position maps straight to its id.
     */
    private List<String> ids = new ArrayList<>();
    private boolean approving;

    @Override
    protected void initView() {
        tv_title.setText("入班审核");
    }

    @Override
    protected void onShow() {
        approving = false;
        request(Urls.URL_GET_GetToApprovalsByTeacher + "?classId=" + ((MeCommonActivity) getActivity()).getType(), null);
    }

    @Override
    protected void onLoaded(String json) throws Exception {
        // onShow clears approving, so the reload that follows parses as a list again.
        if (approving) {
            ToastUtil.showShortToast("已同意入班");
            onShow();
            return;
        }
        JSONArray array = new JSONArray(json);
        ids.clear();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject apply = array.getJSONObject(i);
            ids.add(apply.optString("id"));
            // Each row is name, a full-width colon, then reason; a missing field shows as an empty
            // string through optString.
            names.add(apply.optString("name") + "：" + apply.optString("reason"));
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        approving = true;
        HttpParams params = new HttpParams();
        params.put("id", ids.get(position));
        request(Urls.URL_GET_ApprovalStudent, params);
    }

    @Override
    protected void onBack() {
        ((MeCommonActivity) getActivity()).switchFragment(8);
    }
}
