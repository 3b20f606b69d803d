/*
 * Shows one row per question with its answer state, and sends the hand-in request on 交卷. The host
 * is read as a StuHWHost for the homework id, the status and navigation. The committing flag tells
 * onLoaded whether a reply is the question list or the hand-in result.
 */
package com.mireto.teacher.fragment.shouke;

import android.text.TextUtils;
import android.view.View;

import com.lzy.okgo.model.HttpParams;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.fragment.TeaListFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡 (step 2): each question of the homework, answered or not; a tap answers it (step 4),
 * 交卷 hands the homework in and returns to the list. A handed-in homework shows the student's own
 * answers (the intent's studentId, for a parent, else the user's).
 */
public class StuAnsCardFragment extends TeaListFragment {
    private StuHWHost act;
    private boolean committing;

    @Override
    protected void initView() {
        act = (StuHWHost) mContext;
        tv_title.setText("答题卡");
        tv_right.setText("交卷");
        // A handed-in homework (status 1) hides 交卷, but INVISIBLE keeps its space in the header.
        tv_right.setVisibility(act.getStatus() == 1 ? View.INVISIBLE : View.VISIBLE);
        String student = getActivity().getIntent().getStringExtra("studentId");
        // Status 1 loads the homework with the student's answers; otherwise the plain question
        // list is loaded.
        request(act.getStatus() == 1 ? Urls.URL_GET_StudentHomework + "?homeworkId=" + act.getHid() + "&studentId="
                + (student != null ? student : SharedPreferencesUtil.getString(mContext, "userId"))
                : Urls.URL_GET_QuestionListById + "?id=" + act.getHid(), null);
    }

    @Override
    protected void onLoaded(String json) throws Exception {
        // After 交卷, a reply is taken as the hand-in result: status becomes 1 and the host goes
        // back to the homework list (step 1).
        if (committing) {
            ToastUtil.showShortToast("提交成功");
            act.setStatus(1);
            act.showStep(1);
            return;
        }
        JSONArray questions = new JSONObject(json).getJSONArray("questions");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < questions.length(); i++) {
            String answer = questions.getJSONObject(i).optString("answer");
            // Rows count from 1: question 0 with answer B reads 第1题    已答 B, and one with no
            // answer reads 未答.
            names.add("第" + (i + 1) + "题    " + (TextUtils.isEmpty(answer) ? "未答" : "已答 " + answer));
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        // The tapped row is the question index, which the one-question screen reads back through
        // getNum.
        act.setNum(position);
        act.showStep(4);
    }

    @Override
    protected void onRight() {
        committing = true;
        HttpParams params = new HttpParams();
        params.put("homeworkId", act.getHid());
        request(Urls.URL_PUT_CommitHomework, params);
    }

    @Override
    protected void onBack() {
        act.showStep(3);
    }
}
