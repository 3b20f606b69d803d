/*
 * Each time the page shows, it requests the challenges and lists them as numbered rows of name,
 * right count over total and right percentage, in the order the server returns them. Back switches
 * the host activity to its fragment 5.
 */
package com.mireto.student.fragment;

import com.google.gson.JsonObject;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.teacher.fragment.TeaListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 闯关总排行: 已提交的挑战按正确率排列，返回到同步练习（5）
 */
public class StuChallGeralFragment extends TeaListFragment {

    @Override
    protected void initView() {
        tv_title.setText("闯关总排行");
    }

    @Override
    protected void onShow() {
        // Requested on every show, so returning to the page reloads the list.
        request(Urls.URL_GET_Challenges, null);
    }

    @Override
    protected void onLoaded(String json) {
        List<JsonObject> list = Convert.jsonToList(json, JsonObject[].class);
        List<String> rows = new ArrayList<>();
        // A null parse result leaves the list empty instead of failing.
        for (int i = 0; list != null && i < list.size(); i++) {
            JsonObject challenge = list.get(i);
            // rightCount and count are written through the JsonElement's toString, while name and
            // rightPercent use getAsString. The second challenge, for example, reads "2. name  答对
            // 8/10  正确率 80%".
            rows.add((i + 1) + ". " + challenge.get("name").getAsString() + "  答对 " + challenge.get("rightCount") + "/" + challenge.get("count")
                    + "  正确率 " + challenge.get("rightPercent").getAsString());
        }
        show(rows, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onBack() {
        ((StuHWGeneralActivity) getActivity()).switchFragment(5);
    }
}
