/*
 * Loads the question list, shows the question at the host's num as the first row with lettered
 * options below it, and sends the tapped option as the answer. The first reply fills questions.
 * Any later reply can only follow an answer request and moves the host on, so a non-null questions
 * is what tells the two kinds of reply apart.
 */
package com.mireto.teacher.fragment.shouke;

import android.text.Html;

import com.lzy.okgo.model.HttpParams;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.fragment.TeaListFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of the homework (step 4, at the host's num): its text and
 * options; a tap on an option answers it and goes on to the next question, after the last to the
 * answer card.
 */
public class StuHWAnsFragment extends TeaListFragment {
    private StuHWHost act;
    private JSONArray questions;

    @Override
    protected void initView() {
        act = (StuHWHost) mContext;
        tv_title.setText("第" + (act.getNum() + 1) + "题");
        request(Urls.URL_GET_QuestionListById + "?id=" + act.getHid(), null);
    }

    @Override
    protected void onLoaded(String json) throws Exception {
        if (questions != null) {
            // With 5 questions, num 3 moves on to num 4, and at num 4 the host shows the answer
            // card (step 2).
            if (act.getNum() + 1 < questions.length()) {
                act.setNum(act.getNum() + 1);
                act.showStep(4);
            } else {
                act.showStep(2);
            }
            return;
        }
        questions = new JSONObject(json).getJSONArray("questions");
        JSONObject question = questions.getJSONObject(act.getNum());
        List<String> rows = new ArrayList<>();
        // The content is HTML; it is turned into plain text and trimmed for the first row.
        rows.add(Html.fromHtml(question.optString("content")).toString().trim());
        JSONArray options = question.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            // Option i gets the letter A plus i, and the option matching the stored answer gets a
            // tick: with answer B, the second option ends in ✓.
            String letter = String.valueOf((char) ('A' + i));
            rows.add(letter + ". " + options.getString(i) + (letter.equals(question.optString("answer")) ? "  ✓" : ""));
        }
        show(rows, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        // Row 0 is the question text, and taps made before the list arrives are ignored.
        if (position == 0 || questions == null) {
            return;
        }
        if (act.getStatus() == 1) {
            ToastUtil.showShortToast("作业已提交");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("homeworkId", act.getHid());
        params.put("questionId", questions.optJSONObject(act.getNum()).optString("id"));
        // Row 1 sends A and row 2 sends B, matching the letters drawn for the options.
        params.put("answer", String.valueOf((char) ('A' + position - 1)));
        request(Urls.URL_PUT_CommitQuestion, params);
    }

    @Override
    protected void onBack() {
        act.showStep(3);
    }
}
