/*
 * Shows two blocks of figures for one student in a single text view. Each block is filled by its
 * own GET request. The two responses can arrive in either order, so each writes only its own slot
 * in parts and the text is rebuilt from both slots every time. The figures load when the view is
 * first built and again whenever the fragment becomes visible to the user.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.student.entity.StuChallengeStatics;
import com.mireto.teacher.callback.EduCallback;

/**
 * Parent's 学情 tab: the default child's (SP ChildId) homework and exam counts and challenge count
 * and right percentage, read again each time the tab is shown.
 */
public class ParentStaticsFragment extends Fragment {
    private Context mContext;
    private View view;
    private TextView tv_statics;
    /**
     * Slot 0 holds the counts text and slot 1 the challenge text. Both start as "", so the first
     * response to arrive shows alone until the other one fills its slot.
     */
    private final String[] parts = {"", ""};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_form, container, false);
            View head = view.findViewById(R.id.edu_f_form_head);
            ((TextView) head.findViewById(R.id.edu_v_headview_title)).setText("学情");
            head.findViewById(R.id.edu_v_headview_back).setVisibility(View.INVISIBLE);
            StatusBarUtil.setPaddingSmart(mContext, head);
            tv_statics = (TextView) view.findViewById(R.id.edu_f_form_text);
            initDatas();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view null check skips calls that come before onCreateView, when tv_statics does not
        // exist yet. The first load then happens in onCreateView.
        if (isVisibleToUser && view != null) {
            initDatas();
        }
    }

    /** Whose figures show: the parent's default child. */
    protected String studentId() {
        // Protected, so a subclass can show another student's figures while the requests and
        // layout stay the same.
        return SharedPreferencesUtil.getString(mContext, "ChildId");
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            // With no network it returns silently, with no toast, leaving the last figures on
            // screen.
            return;
        }
        request(Urls.URL_GET_GetStudentHomeworkAndExamCount + "?studentId=" + studentId(), 0);
        request(Urls.URL_GET_ChallengeStatis + "?studentId=" + studentId(), 1);
    }

    /** Part 0: the homework and exam counts; part 1: the challenge count and right percentage. */
    private void request(String url, final int part) {
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // On a failed response the slot keeps its earlier text, so the figures from the
                // previous load stay on screen.
                if (ConnectUtil.checkError(mContext, json, "请求失败")) {
                    return;
                }
                if (part == 0) {
                    JsonObject counts = Convert.fromJson(json, JsonObject.class);
                    // Example: homeworkCount 3 and examCount 1 give "作业：3\n考试：1\n". The trailing
                    // newline puts the challenge lines underneath.
                    parts[0] = "作业：" + counts.get("homeworkCount") + "\n考试：" + counts.get("examCount") + "\n";
                } else {
                    StuChallengeStatics statics = Convert.fromJson(json, StuChallengeStatics.class);
                    parts[1] = "挑战次数：" + statics.getCount() + "\n正确率：" + statics.getRightPercent();
                }
                // Rebuilt from both slots on each response, so the display is the same whichever
                // request finishes first.
                tv_statics.setText(parts[0] + parts[1]);
            }
        });
    }
}
