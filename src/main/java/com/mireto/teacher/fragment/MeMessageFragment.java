/*
 * Fetches the user's notices once, when the view is set up, and shows each one as its title above
 * its content.
 */
package com.mireto.teacher.fragment;

import com.mireto.common.internet.Urls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息: the user's notices.
 */
public class MeMessageFragment extends TeaListFragment {

    @Override
    protected void initView() {
        tv_title.setText("消息");
        request(Urls.URL_GET_Message, null);
    }

    @Override
    protected void onLoaded(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject notice = array.getJSONObject(i);
            // A newline splits title from content within one row; a missing field becomes empty
            // text.
            texts.add(notice.optString("title") + "\n" + notice.optString("content"));
        }
        show(texts, android.R.layout.simple_list_item_1);
    }
}
