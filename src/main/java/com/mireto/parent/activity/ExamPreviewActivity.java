/*
 * Fetches the child's whole exam record and shows the HTML content of a single question from it.
 * The request combines the stored ChildId with the eid extra, and adds the recordId as index when
 * type is exam_offline. The question items of every group are then joined in order, and position
 * picks one of them.
 */
package com.mireto.parent.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.student.entity.StuExaminationItem;
import com.mireto.student.entity.StuExaminationModel;
import com.mireto.student.entity.StuQueItem;
import com.mireto.teacher.callback.EduCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of a child's exam: the exam (eid, and for an offline exam its recordId) is loaded as
 * PaExamGeneralFragment loads it, and the question at "position" of the flattened list is shown.
 */
public class ExamPreviewActivity extends BaseActivity {
    private TextView tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_f_form);
        // position counts from 0 while the head counts from 1, so position 4 is titled 第5题.
        final int position = getIntent().getIntExtra("position", 0);
        View head = findViewById(R.id.edu_f_form_head);
        PlainPage.head(head, "第" + (position + 1) + "题", PlainPage.finish(this));
        tv_content = (TextView) findViewById(R.id.edu_f_form_text);
        String url = Urls.URL_GET_StudentExamination + "?studentId=" + SharedPreferencesUtil.getString(mContext, "ChildId")
                + "&examinationId=" + getIntent().getStringExtra("eid");
        if (TextUtils.equals(getIntent().getStringExtra("type"), "exam_offline")) {
            url = url + "&index=" + getIntent().getStringExtra("recordId");
        }
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // Parsing starts only after checkError reports nothing wrong with the body.
                if (!ConnectUtil.checkError(mContext, json, "请求失败")) {
                    StuExaminationModel model = Convert.fromJson(json, StuExaminationModel.class);
                    List<StuQueItem> items = new ArrayList<>();
                    // For example, groups holding 3 and 2 items flatten to 5, and position 4
                    // becomes the second item of the second group.
                    for (StuExaminationItem item : model.getQuestionList().getList()) {
                        items.addAll(item.getQuestionItems());
                    }
                    // An out-of-range position or empty content leaves the text view blank instead
                    // of failing.
                    if (position < items.size() && !TextUtils.isEmpty(items.get(position).getContent())) {
                        tv_content.setText(Html.fromHtml(items.get(position).getContent()));
                    }
                }
            }
        });
    }
}
