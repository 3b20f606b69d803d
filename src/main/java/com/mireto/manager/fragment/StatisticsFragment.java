/*
 * Builds one text of statistics for an office from three independent server lists: user counts per
 * role, active users and usage duration. A school admin's office comes from the stored CompanyName
 * and CompanyId. Under AgentActivity the area list is fetched first and only its first entry is
 * used. The text is kept in four parts, with slot 0 holding the office name and slots 1 to 3 one
 * figure list each, and every answer rewrites the whole text from all four.
 */
package com.mireto.manager.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.manager.activity.AgentActivity;
import com.mireto.manager.entity.AreaModel;
import com.mireto.manager.entity.StatCount;
import com.mireto.teacher.callback.EduCallback;

import java.util.List;

/**
 * 统计页: 学校管理员看本校（CompanyId），区域代理看所在区域的各校：各角色用户数、活跃用户、使用时长
 */
public class StatisticsFragment extends Fragment {

    private TextView tv_text;
    /**
     * Slots stay empty until their answer arrives, so a failed request leaves its block out while
     * the others still show.
     */
    private final String[] parts = {"", "", "", ""};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edu_f_plain, container, false);
        tv_text = PlainPage.init(view, "统计", null, null);
        if (getActivity() instanceof AgentActivity) {
            OkGo.<String>get(Urls.URL_GET_AgentArea).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    List<AreaModel> areas = Convert.jsonToList(response.body(), AreaModel[].class);
                    // An empty or failed area list loads nothing, which leaves the page without
                    // figures.
                    if (!ConnectUtil.checkError(getContext(), response.body(), "") && areas != null && !areas.isEmpty()) {
                        load(areas.get(0).getName(), areas.get(0).getId());
                    }
                }
            });
        } else {
            load(SharedPreferencesUtil.getString(getContext(), "CompanyName"), SharedPreferencesUtil.getString(getContext(), "CompanyId"));
        }
        return view;
    }

    private void load(String name, String officeId) {
        // Slot 0 is not drawn here; the name appears together with the first figure list that
        // arrives.
        parts[0] = name + "\n";
        get(Urls.URL_GET_AgentRoleCount, officeId, 1, "用户数\n", " 人");
        get(Urls.URL_GET_AgentRank, officeId, 2, "活跃用户\n", " 人");
        get(Urls.URL_GET_ActiveDuration, officeId, 3, "使用时长\n", " 秒");
    }

    /** Fetches one figure list and shows it as lines "name count unit" under head. */
    private void get(String url, String officeId, final int part, final String head, final String unit) {
        OkGo.<String>get(url + "?officeId=" + officeId).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                List<StatCount> list = Convert.jsonToList(response.body(), StatCount[].class);
                if (ConnectUtil.checkError(getContext(), response.body(), "") || list == null || tv_text == null) {
                    return;
                }
                // Each block starts with a blank line: for example, head 活跃用户 and one entry A with
                // count 12 give "\n活跃用户\nA 12 人\n".
                StringBuilder sb = new StringBuilder("\n").append(head);
                for (StatCount c : list) {
                    sb.append(c.getName()).append(' ').append(c.getCount()).append(unit).append('\n');
                }
                parts[part] = sb.toString();
                tv_text.setText(TextUtils.join("", parts));
            }
        });
    }
}
