/*
 * Lets a teacher pick the classes they teach and saves them. initDatas fetches the grades of the
 * activity's school with their classes and shows them in a StuNjAdapter. Tapping a class toggles
 * its check flag on the shared datas objects. The confirm button walks every grade, collects the
 * checked classes, and posts the school, the first class and a JSON list of all of them. A 200
 * status stores the school id and a login flag, opens TeacherMainActivity and finishes the host.
 * Showing the fragment again reloads only when the activity's school id has changed.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.adapter.StuNjAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.TestNjChild;
import com.mireto.teacher.entity.TestNjClass;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 老师选择带课班级（可多选），保存后进入老师首页
 */
public class TeaNJClassFragment extends Fragment {

    private View view;
    private ProcessActivity act;
    private Context mContext;
    private StuNjAdapter adapter;
    /**
     * Shared with the adapter and read by saveClasses; selections live on these objects, so a
     * reload replaces them and clears every check.
     */
    private List<TestNjClass> datas = new ArrayList<>();
    /**
     * School id of the last request sent; onHiddenChanged compares it with the activity's current
     * id.
     */
    private String schoolId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ProcessActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // If the fragment is shown again for the same school, the list and its checks are kept; a
        // different school triggers a reload.
        if (!hidden && !TextUtils.equals(schoolId, act.getSchoolId())) {
            initDatas();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_stu_nj_class, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        PlainPage.head(view.findViewById(R.id.edu_f_school_search_header), "选择带课班级", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSet true means the school was reached through the area picker, which switched
                // to step 2; otherwise it came from search, step 3.
                act.switchFragment(act.isSet() ? 2 : 3);
            }
        });
        ((SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh)).setEnableLoadmore(false);
        RecyclerView rv_class = (RecyclerView) view.findViewById(R.id.edu_f_teach_list);
        rv_class.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new StuNjAdapter(mContext, datas);
        rv_class.setAdapter(adapter);
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Only TestNjChild objects toggle; any other object passed to the callback is
                // ignored.
                if (o instanceof TestNjChild) {
                    TestNjChild child = (TestNjChild) o;
                    child.setCheck(!child.isCheck());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        view.findViewById(R.id.edu_f_nj_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClasses();
            }
        });
        initDatas();
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            // Returns before schoolId is updated, so the stored and current ids still differ the
            // next time the fragment is shown, and the load is retried.
            return;
        }
        schoolId = act.getSchoolId();
        // Test mode sends the bare URL; otherwise schoolId and withClass=y are appended, e.g.
        // school id S1 gives ?schoolId=S1&withClass=y.
        String url = act.isTest() ? Urls.URL_GET_NJBySchoolId
                : Urls.URL_GET_NJBySchoolId + "?schoolId=" + schoolId + "&withClass=y";
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        if (!ConnectUtil.checkError(mContext, json, false)) {
                            List<TestNjClass> list = Convert.jsonToList(json, TestNjClass[].class);
                            // Clearing and refilling the same list keeps the adapter and
                            // saveClasses on one instance; an unparseable body leaves it empty.
                            datas.clear();
                            if (list != null) datas.addAll(list);
                            adapter.setDatas(datas);
                        }
                    }
                });
    }

    /**
     * 保存学校和所选班级，第一个所选班级为默认班级
     */
    private void saveClasses() {
        List<Map<String, String>> classes = new ArrayList<>();
        for (TestNjClass grade : datas) {
            for (TestNjChild child : grade.getClasslist()) {
                if (child.isCheck()) {
                    Map<String, String> selected = new HashMap<>();
                    selected.put("classId", child.getId());
                    // Every selected class is saved with this same fixed subject value.
                    selected.put("subject", "语文");
                    classes.add(selected);
                }
            }
        }
        // With nothing checked, no request is made.
        if (classes.isEmpty()) {
            ToastUtil.showShortToast("请选择班级");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("schoolId", act.getSchoolId());
        // The first checked class, in grade order and then class order, is sent as the default;
        // checks on class b of grade 1 and class a of grade 2 send b.
        params.put("classId", classes.get(0).get("classId"));
        // Serializes the whole selection as an array of objects, each with classId and subject
        // keys.
        params.put("teacherClassJson", new Gson().toJson(classes));
        OkGo.<String>post(Urls.URL_PUT_UpdateTeacherSchool)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        if (ConnectUtil.checkError(mContext, json, "请求失败")) return;
                        CommonResult result = Convert.fromJson(json, CommonResult.class);
                        // Any other status, or an unparseable body, leaves the user on this page
                        // with no message from this code.
                        if (result != null && result.getStatus() == 200) {
                            // Preferences are written before TeacherMainActivity starts, and
                            // finish takes this flow off the back stack.
                            SharedPreferencesUtil.putString(mContext, "CompanyId", act.getSchoolId());
                            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
                            mContext.startActivity(new Intent(mContext, TeacherMainActivity.class));
                            act.finish();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                    }
                });
    }
}
