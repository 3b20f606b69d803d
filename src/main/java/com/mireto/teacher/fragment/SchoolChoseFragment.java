/*
 * Searches schools by the typed name and lists up to the first 100 results; it also searches once
 * at setup with an empty name. A tap stores the school on the host as the target, which
 * SchoolClassFragment reads to load grades. It then posts SCManageEvent with the school id and
 * name and returns to screen 1.
 */
package com.mireto.teacher.fragment;

import android.view.View;
import android.widget.EditText;

import com.mireto.R;
import com.mireto.common.internet.Urls;
import com.mireto.parent.entity.SCManageEvent;
import com.mireto.teacher.activity.SchoolExActivity;
import com.mireto.teacher.entity.CheckEntity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 学校管理 screen 2: search a school by name; the one tapped becomes the teacher's new school.
 */
public class SchoolChoseFragment extends TeaListFragment {
    private EditText et_name;
    /**
     * Parallel to the rows, so a tapped position gives its school.
     */
    private List<CheckEntity> schools = new ArrayList<>();

    @Override
    protected void initView() {
        tv_title.setText("选择学校");
        tv_right.setText("搜索");
        et_name = view.findViewById(R.id.tea_f_list_edit);
        et_name.setVisibility(View.VISIBLE);
        et_name.setHint("输入学校名称");
        // Runs the search at once, while the name field is still empty.
        onRight();
    }

    @Override
    protected void onRight() {
        // The name is URL-encoded with the platform default charset, so spaces and non-ASCII text
        // stay one query value.
        request(Urls.URL_GET_SearchSchools + "?pageNo=1&pageSize=100&name=" + URLEncoder.encode(et_name.getText().toString().trim()), null);
    }

    @Override
    protected void onLoaded(String json) throws Exception {
        schools.clear();
        List<String> names = new ArrayList<>();
        JSONArray list = new JSONObject(json).getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject school = list.getJSONObject(i);
            // getString throws when id or name is missing, and the exception leaves onLoaded.
            schools.add(new CheckEntity(school.getString("id"), school.getString("name")));
            names.add(school.getString("name"));
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        SchoolExActivity act = (SchoolExActivity) getActivity();
        CheckEntity school = schools.get(position);
        act.setTarget(school);
        EventBus.getDefault().post(new SCManageEvent(school.getId(), school.getName()));
        act.switchFragment(1);
    }

    @Override
    protected void onBack() {
        ((SchoolExActivity) getActivity()).switchFragment(1);
    }
}
