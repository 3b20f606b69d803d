/*
 * Lists homework names, marking handed-in ones with （已提交）. A tap passes the homework's id and
 * hand-in state to the StuHWHost, then shows its questions (step 3). Subclasses change url() and
 * shows(), and the default url needs a StuSkActivity host. The list is reloaded each time the
 * fragment is shown or refreshData is called.
 */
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

/**
 * 答题 (step 1): the lesson's homework; a tap opens its questions (step 3). The homework tab's lists
 * take their rows from another url and keep those that shows() accepts.
 */
public class StuHWListlFragment extends TeaListFragment {
    protected JSONArray list = new JSONArray();

    @Override
    protected void initView() {
        view.findViewById(R.id.tea_f_list_head).setVisibility(View.GONE);
    }

    public void refreshData() {
        onShow();
    }

    @Override
    protected void onShow() {
        request(url(), null);
    }

    protected String url() {
        return Urls.URL_GET_ClassRoomHWByStudent + "?classroomId=" + ((StuSkActivity) mContext).getClassRoomId()
                + "&studentId=" + SharedPreferencesUtil.getString(mContext, "userId") + "&pageNo=1&pageSize=100";
    }

    protected boolean shows(JSONObject homework) {
        return true;
    }

    @Override
    protected void onLoaded(String json) throws Exception {
        JSONArray all = new JSONObject(json).getJSONArray("list");
        // list is rebuilt with the same filter as the rows, so row i is list item i: if shows
        // rejects the second of three, row 1 is the third.
        list = new JSONArray();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject homework = all.getJSONObject(i);
            if (!shows(homework)) {
                continue;
            }
            list.put(homework);
            names.add(homework.optString("name") + (homework.optBoolean("commit") ? "（已提交）" : ""));
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        StuHWHost act = (StuHWHost) mContext;
        act.setHid(list.optJSONObject(position).optString("id"));
        // A homework with commit true gets status 1, which hides 交卷 on the answer card and turns
        // option taps into a toast.
        act.setStatus(list.optJSONObject(position).optBoolean("commit") ? 1 : 0);
        act.showStep(3);
    }
}
