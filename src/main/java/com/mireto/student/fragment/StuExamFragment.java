/*
 * Keeps the student's exam records in datas. initDatas requests the student's exams and appends
 * the parsed records; clealAll empties the list. Because initDatas appends rather than replaces, a
 * reload must call clealAll first, or the records show up twice.
 */
package com.mireto.student.fragment;

import android.support.v4.app.Fragment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.student.entity.ExamRecord;
import com.mireto.teacher.callback.EduCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生的考试列表，由学生首页持有；考试提交后首页清空并重新加载
 */
public class StuExamFragment extends Fragment {

    private final List<ExamRecord> datas = new ArrayList<>();

    public void clealAll() {
        datas.clear();
    }

    public void initDatas() {
        // The student is identified by the "userId" stored in shared preferences.
        String url = Urls.URL_GET_ExaminationsByStudentId + "?studentId="
                + SharedPreferencesUtil.getString(getContext(), "userId");
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // Only a reply that checkError passes is parsed.
                        if (!ConnectUtil.checkError(getContext(), json, false)) {
                            List<ExamRecord> list = Convert.jsonToList(json, ExamRecord[].class);
                            // A null parse result leaves datas unchanged.
                            if (list != null) datas.addAll(list);
                        }
                    }
                });
    }
}
