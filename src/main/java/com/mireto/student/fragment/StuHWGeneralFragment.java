package com.mireto.student.fragment;

import com.mireto.common.internet.Urls;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.teacher.fragment.shouke.StuHWListlFragment;

import org.json.JSONObject;

/**
 * 老师布置的作业: the homework of the student's class not yet handed in; a tap answers it question
 * by question in StuHWGeneralActivity (the in-class answering screens).
 */
public class StuHWGeneralFragment extends StuHWListlFragment {

    @Override
    protected void initView() {
        tv_title.setText("老师布置");
    }

    @Override
    protected String url() {
        return Urls.URL_GET_ListByStudent + "?studentId=" + SharedPreferencesUtil.getString(mContext, "userId") + "&pageNo=1&pageSize=100";
    }

    @Override
    protected boolean shows(JSONObject homework) {
        return !homework.optBoolean("commit");
    }
}
