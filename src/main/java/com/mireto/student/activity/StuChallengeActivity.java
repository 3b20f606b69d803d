/*
 * Hosts a single Questions fragment, added only on a fresh create, so a recreated activity keeps
 * the fragment already restored. Questions works as a small state machine driven by each server
 * response in onLoaded. The first response is the challenge with its questions. Each later
 * response follows an answered question and moves to the next one. Once past the last question,
 * the challenge is committed, and the commit response is shown as the result.
 */
package com.mireto.student.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.lzy.okgo.model.HttpParams;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.internet.Urls;
import com.mireto.teacher.fragment.TeaListFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 闯关: 所选章节（bookIds）的新挑战，或要继续的挑战（recordId）；逐题作答，答完提交并显示结果
 */
public class StuChallengeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.edu_content, new Questions()).commit();
        }
    }

    /** The challenge's questions one at a time from the first unanswered one; a tap on an option commits it. */
    public static class Questions extends TeaListFragment {
        /**
         * challengeId comes from the first response and is sent with every answer and with the
         * commit.
         */
        private String challengeId;
        private JSONArray questions;
        /**
         * Index of the question on screen. When it equals the question count, all questions are
         * answered.
         */
        private int position;

        @Override
        protected void initView() {
            tv_title.setText("闯关");
            String recordId = getActivity().getIntent().getStringExtra("recordId");
            // With no recordId, a new random challenge is built from the bookIds extra. Otherwise
            // recordId is sent as the challengeId to resume that challenge.
            request(TextUtils.isEmpty(recordId) ? Urls.URL_GET_RandomQuestions + "?bookIds=" + getActivity().getIntent().getStringExtra("bookIds")
                    : Urls.URL_GET_QuestionByChallenge + "?challengeId=" + recordId, null);
        }

        @Override
        protected void onLoaded(String json) throws Exception {
            // Questions not yet loaded means this response is the challenge itself.
            if (questions == null) {
                JSONObject challenge = new JSONObject(json);
                challengeId = challenge.getString("id");
                questions = challenge.getJSONArray("questions");
                // Skips questions that already carry an answer. With 10 questions and the first 3
                // answered, position becomes 3 and the title reads "第4题/共10题".
                while (position < questions.length() && questions.getJSONObject(position).has("answer")) {
                    position++;
                }
            } else if (position < questions.length()) {
                position++;
            } else {
                // Otherwise position already equals the count, so this is the commit's response
                // with the totals.
                JSONObject result = new JSONObject(json);
                tv_title.setText("挑战结果");
                show(Arrays.asList("答对 " + result.getInt("rightCount") + " 题，共 " + result.getInt("count") + " 题",
                        "正确率：" + result.getString("rightPercent")), android.R.layout.simple_list_item_1);
                return;
            }
            if (position < questions.length()) {
                JSONObject question = questions.getJSONObject(position);
                tv_title.setText("第" + (position + 1) + "题/共" + questions.length() + "题");
                List<String> rows = new ArrayList<>();
                // Strips HTML markup from the question text, which fills row 0.
                rows.add(Html.fromHtml(question.optString("content")).toString().trim());
                JSONArray options = question.getJSONArray("options");
                for (int i = 0; i < options.length(); i++) {
                    // Options are labelled from 'A' in order, so the third option becomes "C. …".
                    rows.add((char) ('A' + i) + ". " + options.getString(i));
                }
                show(rows, android.R.layout.simple_list_item_1);
            } else {
                HttpParams params = new HttpParams();
                params.put("challengeId", challengeId);
                // Also reached straight from the first load when every question already has an
                // answer.
                request(Urls.URL_PUT_CommitChallenge, params);
            }
        }

        @Override
        protected void onItem(int row) {
            // Row 0 is the question text. Taps before loading or after the last question are also
            // ignored.
            if (row == 0 || questions == null || position >= questions.length()) {
                return;
            }
            HttpParams params = new HttpParams();
            params.put("challengeId", challengeId);
            params.put("questionId", questions.optJSONObject(position).optString("id"));
            // The row maps back to its letter: row 1 is "A" and row 3 is "C".
            params.put("answer", String.valueOf((char) ('A' + row - 1)));
            request(Urls.URL_PUT_CommitCQuestion, params);
        }
    }
}
