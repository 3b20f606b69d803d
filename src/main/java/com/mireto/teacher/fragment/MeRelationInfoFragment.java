/*
 * Lists the parents bound to the student the host holds from getInfo, fetched on each show, with
 * name, relation and mobile per row. The host's back key (onKeyDown) and the head's back both go
 * to screen 5.
 */
package com.mireto.teacher.fragment;

import com.mireto.common.internet.Urls;
import com.mireto.teacher.activity.MeCommonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 家长信息: the parents bound to the student of MemberInfoFragment.
 */
public class MeRelationInfoFragment extends TeaListFragment {

    @Override
    protected void initView() {
        tv_title.setText("家长信息");
    }

    @Override
    protected void onShow() {
        request(Urls.URL_GET_AllParentsOfStudent + "?studentId=" + ((MeCommonActivity) getActivity()).getInfo().getId(), null);
    }

    @Override
    protected void onLoaded(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject parent = array.getJSONObject(i);
            // Each row reads name（relation） followed by a space and the mobile.
            names.add(parent.optString("name") + "（" + parent.optString("relation") + "） " + parent.optString("mobile"));
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    /** The host's back key: back to the student. */
    public void onKeyDown() {
        ((MeCommonActivity) getActivity()).switchFragment(5);
    }

    @Override
    protected void onBack() {
        // Delegating keeps both back paths on the same target.
        onKeyDown();
    }
}
