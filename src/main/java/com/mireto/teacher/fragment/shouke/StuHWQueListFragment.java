/*
 * Every call casts mContext to StuHWHost, so the hosting activity must implement it. The host
 * supplies the homework id and receives the tapped question index and the step changes. The list
 * is rebuilt from the server each time onShow runs.
 */
package com.mireto.teacher.fragment.shouke;

import android.text.Html;

import com.mireto.common.internet.Urls;
import com.mireto.teacher.fragment.TeaListFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of the chosen homework (step 3); a tap answers one (step 4), 答题卡 opens
 * the answer card (step 2).
 */
public class StuHWQueListFragment extends TeaListFragment {

    @Override
    protected void initView() {
        tv_title.setText("题目");
        tv_right.setText("答题卡");
    }

    public void refreshData() {
        // Reruns onShow so the host can reload the list. The homework id is read fresh from the
        // host at that point.
        onShow();
    }

    @Override
    protected void onShow() {
        request(Urls.URL_GET_QuestionListById + "?id=" + ((StuHWHost) mContext).getHid(), null);
    }

    @Override
    protected void onLoaded(String json) throws Exception {
        // optString yields an empty title when the answer has no "name".
        tv_title.setText(new JSONObject(json).optString("name"));
        JSONArray questions = new JSONObject(json).getJSONArray("questions");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < questions.length(); i++) {
            // Html.fromHtml strips the markup and trim drops surrounding blanks. Rows are labelled
            // from 1, so the first question shows as "1. …" while its position is 0.
            names.add((i + 1) + ". " + Html.fromHtml(questions.getJSONObject(i).optString("content")).toString().trim());
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    /**
     * The 0-based position is passed unchanged, so the row labelled "1." sets number 0.
     */
    @Override
    protected void onItem(int position) {
        ((StuHWHost) mContext).setNum(position);
        ((StuHWHost) mContext).showStep(4);
    }

    @Override
    protected void onRight() {
        ((StuHWHost) mContext).showStep(2);
    }

    @Override
    protected void onBack() {
        ((StuHWHost) mContext).showStep(1);
    }
}
