/*
 * Searches schools by name for ProcessActivity and passes the chosen one on. The search button
 * hides the keyboard, trims the text and calls search. search stops on empty input or no network;
 * otherwise it fetches one page of up to 50 matches into a CityAdapter. Tapping a row resets the
 * activity's test and set flags and stores the school id. It then switches by the saved ROLE
 * value: step 4 for a student, step 5 for a teacher. The header back action returns to step 1.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.adapter.CityAdapter;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.manager.entity.AreaModel;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 按名称搜索学校，选中后进入年级班级（学生 4，老师 5）
 */
public class SearchSchoolFragment extends Fragment {

    private Context mContext;
    private ProcessActivity act;
    private View view;
    private EditText et_name;
    private CityAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ProcessActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept, so the adapter and its results survive the view being recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_search_school, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        PlainPage.head(view.findViewById(R.id.edu_f_school_search_header), "搜索学校", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(1);
            }
        });
        et_name = (EditText) view.findViewById(R.id.edu_f_school_search_et);
        RecyclerView rv_school = (RecyclerView) view.findViewById(R.id.edu_f_school_search_list);
        rv_school.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts empty; only a successful search fills it.
        adapter = new CityAdapter(mContext, new ArrayList<AreaModel>());
        rv_school.setAdapter(adapter);
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // With both flags false, TeaNJClassFragment queries with the school id, and its
                // back action returns here to step 3 instead of to the area picker.
                act.setTest(false);
                act.setSet(false);
                act.setSchoolId(((AreaModel) o).getId());
                // Any other role, or none saved, leaves the user on this page.
                String auth = SharedPreferencesUtil.getString(mContext, "ROLE");
                if (TextUtils.equals(auth, "ROLE_STUDENT")) {
                    act.switchFragment(4);
                } else if (TextUtils.equals(auth, "ROLE_TEACHER")) {
                    act.switchFragment(5);
                }
            }
        });
        view.findViewById(R.id.edu_f_school_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftInput(mContext, et_name);
                search(et_name.getText().toString().trim());
            }
        });
    }

    private void search(String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showShortToast("请输入学校名称");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // Uri.encode escapes the name, so "No 1 School" becomes "No%201%20School"; only the first
        // page of 50 is requested, so later matches are not shown.
        String url = Urls.URL_GET_SearchAreaSchool + "?name=" + Uri.encode(name) + "&pageNo=1&pageSize=50";
        OkGo.<PageModel<List<AreaModel>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<AreaModel>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<AreaModel>>> response) {
                        PageModel<List<AreaModel>> page = response.body();
                        // When checkError reports a problem, the adapter keeps its previous
                        // results.
                        if (!ConnectUtil.checkError(mContext, page, "请求失败")) {
                            adapter.setDatas(page.getList());
                        }
                    }

                    @Override
                    public void onError(Response<PageModel<List<AreaModel>>> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                    }
                });
    }
}
