/*
 * Lists the names of the current lesson's homework inside ShoukeActivity. That screen hides this
 * fragment's own header, and the list is fetched again each time the fragment is shown.
 */
package com.mireto.teacher.fragment.shouke;

import android.view.View;

import com.mireto.R;
import com.mireto.common.internet.Urls;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.fragment.TeaListFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂作业 (ShoukeActivity screen 2): the homework of the lesson.
 */
public class SKHomeWorkFragment extends TeaListFragment {

    @Override
    protected void initView() {
        view.findViewById(R.id.tea_f_list_head).setVisibility(View.GONE);
    }

    @Override
    protected void onShow() {
        // The host must be a ShoukeActivity, and only the first page of up to 100 homework is
        // requested.
        String classRoomId = ((ShoukeActivity) getActivity()).getClassRoomId();
        request(Urls.URL_GET_ClassRoomHWByTeacher + "?classroomId=" + classRoomId + "&pageNo=1&pageSize=100", null);
    }

    @Override
    protected void onLoaded(String json) throws Exception {
        // A reply without a list array throws, and request only prints the error, so the old rows
        // stay.
        JSONArray list = new JSONObject(json).getJSONArray("list");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).optString("name"));
        }
        show(names, android.R.layout.simple_list_item_1);
    }
}
