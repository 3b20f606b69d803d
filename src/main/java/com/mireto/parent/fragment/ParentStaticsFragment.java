package com.mireto.parent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
 * Parent's 学情 tab: the default child's (SP ChildId) challenge count and right percentage, read
 * again each time the tab is shown.
 */
public class ParentStaticsFragment extends Fragment {
    private Context mContext;
    private View view;
    private TextView tv_statics;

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
        if (isVisibleToUser && view != null) {
            initDatas();
        }
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        String url = Urls.URL_GET_ChallengeStatis + "?studentId=" + SharedPreferencesUtil.getString(mContext, "ChildId");
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                StuChallengeStatics statics = ConnectUtil.checkError(mContext, json, "请求失败") ? null
                        : Convert.fromJson(json, StuChallengeStatics.class);
                if (statics != null) {
                    tv_statics.setText("挑战次数：" + statics.getCount() + "\n正确率：" + statics.getRightPercent());
                }
            }
        });
    }
}
