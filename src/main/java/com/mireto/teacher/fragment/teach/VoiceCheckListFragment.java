package com.mireto.teacher.fragment.teach;

import android.content.Intent;

import com.mireto.common.activity.WordSentPred;
import com.mireto.common.internet.Urls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The passes of the host's group (TeachActivity screen 6); a tap starts the speech test on the
 * pass, with the ids of all passes in order so that it can go on to the next.
 */
public class VoiceCheckListFragment extends TeachListFragment {
    private JSONArray passes = new JSONArray();
    private final ArrayList<String> ids = new ArrayList<>();

    @Override
    protected void initView() {
        tv_title.setText("关卡");
    }

    @Override
    protected void onShow() {
        request(Urls.URL_GET_VoiceTestList + "?groupId=" + act.getGroupId(), null);
    }

    @Override
    protected void onLoaded(String json) throws Exception {
        passes = new JSONArray(json);
        List<String> names = new ArrayList<>();
        ids.clear();
        for (int i = 0; i < passes.length(); i++) {
            JSONObject pass = passes.getJSONObject(i);
            ids.add(pass.optString("id"));
            names.add("第" + pass.optInt("sort") + "关  " + pass.optString("content"));
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        JSONObject pass = passes.optJSONObject(position);
        Intent intent = new Intent(mContext, WordSentPred.class);
        intent.putExtra("passId", pass.optString("id"));
        intent.putExtra("refText", pass.optString("content"));
        intent.putExtra("sort", pass.optInt("sort"));
        intent.putStringArrayListExtra("infoList", ids);
        startActivity(intent);
    }
}
