/*
 * Lists the names of the homework under the stored userId. It takes the first page of up to 100
 * entries, and the reply must be an object holding a list array.
 */
package com.mireto.teacher.fragment;

import android.view.View;

import com.mireto.R;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's homework list, a tab of MixFragment.
 */
public class HomeWorkFragment extends TeaListFragment {
    private List<String> names = new ArrayList<>();

    @Override
    protected void initView() {
        // The list head is hidden, and the load starts here instead of in onShow.
        view.findViewById(R.id.tea_f_list_head).setVisibility(View.GONE);
        initDatas();
    }

    /**
     * A subclass can point the same paged query at another endpoint.
     */
    protected String listUrl() {
        return Urls.URL_GET_ListByTeacher;
    }

    /**
     * Empties the rows without sending a request; initDatas fills them again.
     */
    public void clealAll() {
        names.clear();
        show(names, android.R.layout.simple_list_item_1);
    }

    public void initDatas() {
        request(listUrl() + "?teacherId=" + SharedPreferencesUtil.getString(mContext, "userId") + "&pageNo=1&pageSize=100", null);
    }

    @Override
    protected void onLoaded(String json) throws Exception {
        JSONArray list = new JSONObject(json).getJSONArray("list");
        names.clear();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).optString("name"));
        }
        show(names, android.R.layout.simple_list_item_1);
    }
}
