package com.mireto.student.fragment;

import com.mireto.teacher.fragment.shouke.StuHWHost;

import org.json.JSONObject;

/**
 * 已完成的作业: the handed-in homework; a tap shows the student's own answers on the answer card.
 * Opened on one homework (the intent's hid, as the parent's 作业 tab does), it shows that card at once.
 */
public class StuAlreadyParentFragment extends StuHWGeneralFragment {

    @Override
    protected void initView() {
        tv_title.setText("已完成");
        if (getActivity().getIntent().hasExtra("hid")) {
            ((StuHWHost) mContext).setStatus(1);
            ((StuHWHost) mContext).showStep(2);
        }
    }

    @Override
    protected boolean shows(JSONObject homework) {
        return homework.optBoolean("commit");
    }

    @Override
    protected void onItem(int position) {
        StuHWHost act = (StuHWHost) mContext;
        act.setHid(list.optJSONObject(position).optString("id"));
        act.setStatus(1);
        act.showStep(2);
    }
}
