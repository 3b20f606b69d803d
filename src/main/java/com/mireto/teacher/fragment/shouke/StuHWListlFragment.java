package com.mireto.teacher.fragment.shouke;

import android.view.View;

import com.mireto.R;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.teacher.activity.StuSkActivity;
import com.mireto.teacher.fragment.TeaListFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** 答题 (StuSkActivity screen 1): the lesson's homework; a tap opens its questions (screen 3). */
public class StuHWListlFragment extends TeaListFragment {
    private JSONArray list = new JSONArray();

    @Override
    protected void initView() {
        view.findViewById(R.id.tea_f_list_head).setVisibility(View.GONE);
    }

    public void refreshData() {
        onShow();
    }

    @Override
    protected void onShow() {
        request(Urls.URL_GET_ClassRoomHWByStudent + "?classroomId=" + ((StuSkActivity) mContext).getClassRoomId()
                + "&studentId=" + SharedPreferencesUtil.getString(mContext, "userId") + "&pageNo=1&pageSize=100", null);
    }

    @Override
    protected void onLoaded(String json) throws Exception {
        list = new JSONObject(json).getJSONArray("list");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject homework = list.getJSONObject(i);
            names.add(homework.optString("name") + (homework.optBoolean("commit") ? "（已提交）" : ""));
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        StuSkActivity act = (StuSkActivity) mContext;
        act.setHid(list.optJSONObject(position).optString("id"));
        act.setStatus(list.optJSONObject(position).optBoolean("commit") ? 1 : 0);
        act.switchFragment(3);
    }
}
