/*
 * One list screen with two modes chosen by eid. While eid is null it shows the student's exams;
 * once set, it shows that exam's questions with their answers. onShow requests whichever list the
 * mode needs. When posted is set, onLoaded treats the reply as the result of a submission, clears
 * the flag, leaves the exam after a hand-in and reloads. Tapping an exam enters it, tapping a
 * question posts a typed answer, 交卷 posts the hand-in, and back leaves the exam before leaving the
 * screen.
 */
package com.mireto.student.fragment;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.lzy.okgo.model.HttpParams;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.view.SpaceInputPop;
import com.mireto.student.entity.StuExaminationItem;
import com.mireto.student.entity.StuExaminationModel;
import com.mireto.student.entity.StuQueItem;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.fragment.TeaListFragment;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 好题试做: the student's exams (the list StuExamFragment loads); a tap opens an exam's questions, a
 * tap on a question types its answer (URL_PUT_ExamCommitQuestion), 交卷 hands the exam in
 * (URL_PUT_ExamCommitExam) and returns to the list.
 */
public class StuQuestionExamFragment extends TeaListFragment {
    /**
     * The last exam-list reply; onItem reads id and commit by position, so positions match the
     * rows shown.
     */
    private JSONArray exams = new JSONArray();
    /**
     * The open exam's questions, flattened across sections in order, so row i is questions.get(i).
     */
    private List<StuQueItem> questions = new ArrayList<>();
    /** The exam open, or null while the list shows; done once it is handed in. */
    private String eid;
    /**
     * posted marks the next reply as the result of a submission rather than a list. done makes the
     * open exam read-only.
     */
    private boolean posted, done;

    @Override
    protected void initView() {
        tv_title.setText("好题试做");
        tv_right.setText("交卷");
        // Hidden until an exam that is not yet handed in is open.
        tv_right.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onShow() {
        String student = SharedPreferencesUtil.getString(mContext, "userId");
        // The mode decides the request: with eid set, it fetches that exam's questions and the
        // student's answers.
        request(eid == null ? Urls.URL_GET_ExaminationsByStudentId + "?studentId=" + student
                : Urls.URL_GET_StudentExamination + "?studentId=" + student + "&examinationId=" + eid, null);
    }

    @Override
    protected void onLoaded(String json) throws Exception {
        // A submission reply carries no rows. The flag is cleared first so that the reload below
        // is drawn as a list.
        if (posted) {
            posted = false;
            // Answer posts happen only while done is false, so done here means the hand-in from
            // onRight. The screen then returns to the exam list.
            if (done) {
                ToastUtil.showShortToast("提交成功");
                eid = null;
            }
            // Reloads the current mode, so a saved answer shows up in its row.
            onShow();
            return;
        }
        List<String> rows = new ArrayList<>();
        if (eid == null) {
            // List mode expects a JSON array; a parse failure throws out of onLoaded.
            exams = new JSONArray(json);
            for (int i = 0; i < exams.length(); i++) {
                // An exam with commit true shows its name followed by "（已交卷）".
                rows.add(exams.getJSONObject(i).optString("name") + (exams.getJSONObject(i).optBoolean("commit") ? "（已交卷）" : ""));
            }
        } else {
            questions.clear();
            // Sections are flattened: sections of 3 and 2 questions become rows numbered 1 to 5.
            for (StuExaminationItem item : Convert.fromJson(json, StuExaminationModel.class).getQuestionList().getList()) {
                questions.addAll(item.getQuestionItems());
            }
            for (int i = 0; i < questions.size(); i++) {
                String answer = questions.get(i).getAnswer();
                // The HTML content is reduced to plain text. An empty or null answer shows "未答";
                // otherwise the row shows "答：" and the answer.
                rows.add((i + 1) + ". " + Html.fromHtml(questions.get(i).getContent()).toString().trim()
                        + "    " + (TextUtils.isEmpty(answer) ? "未答" : "答：" + answer));
            }
        }
        // 交卷 is visible only while an exam is open and not handed in.
        tv_right.setVisibility(eid == null || done ? View.INVISIBLE : View.VISIBLE);
        show(rows, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        if (eid == null) {
            eid = exams.optJSONObject(position).optString("id");
            // An exam already handed in opens read-only.
            done = exams.optJSONObject(position).optBoolean("commit");
            onShow();
            return;
        }
        if (done) {
            ToastUtil.showShortToast("已交卷");
            return;
        }
        // The id is captured before the pop opens, so the answer is posted for the tapped
        // question.
        final String questionId = questions.get(position).getId();
        SpaceInputPop pop = new SpaceInputPop(getActivity());
        pop.setTarget("第" + (position + 1) + "题");
        pop.setReplyCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object answer) {
                HttpParams params = new HttpParams();
                params.put("examinationId", eid);
                params.put("questionId", questionId);
                params.put("answer", answer.toString());
                // Set before the request, so the reply is handled as a submission.
                posted = true;
                request(Urls.URL_PUT_ExamCommitQuestion, params);
            }
        });
        pop.showAtLocation(view);
    }

    @Override
    protected void onRight() {
        HttpParams params = new HttpParams();
        params.put("examinationId", eid);
        posted = true;
        // Set before the request, so the reply leaves the exam, and the exam is read-only from
        // then on.
        done = true;
        request(Urls.URL_PUT_ExamCommitExam, params);
    }

    @Override
    protected void onBack() {
        // From the question view, back returns to the exam list instead of leaving the screen.
        if (eid == null) {
            super.onBack();
        } else {
            eid = null;
            onShow();
        }
    }
}
