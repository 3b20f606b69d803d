/*
 * Lets a user pick a school in an area chosen earlier in ProcessActivity. The area id is read from
 * the activity, and the school list is fetched for it and shown through CityAdapter over the
 * shared datas list. Picking a school, or tapping the trial-school button, stores the choice on
 * the activity and switches to a fragment chosen by the role saved in SharedPreferences. The list
 * reloads on a pull to refresh, or when the fragment is shown again with a different area id.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.adapter.CityAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.manager.entity.AreaModel;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 功能：选择学校
 */
public class SetSchoolFragment extends Fragment {

    private Context mContext;
    private ProcessActivity act;
    private View view;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private SmartRefreshLayout refresh;
    private RecyclerView rv_city;
    private CityAdapter adapter;
    /**
     * Owned by this fragment and handed to the adapter at construction; each successful load
     * clears and refills it in place before setDatas.
     */
    private List<AreaModel> datas = new ArrayList<>();
    /**
     * The area id of the last request, recorded when it is sent; onHiddenChanged compares it with
     * the activity's current id to decide whether to reload.
     */
    private String areaId;
    private TextView tv_test;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any other host type fails here with ClassCastException.
        act = (ProcessActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Example: area A was loaded and the user then picks area B; on showing again A differs
        // from B and the list reloads, while returning with A unchanged keeps the old list. An
        // empty id never triggers a load.
        if (!hidden && !TextUtils.isEmpty(act.getAreaId())) {
            if (!TextUtils.equals(areaId, act.getAreaId())) {
                initDatas();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; later calls return the same tree, so initView and the load it starts run a
        // single time per instance.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_set_city, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_setcity_header);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("选择你的学校");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        ll_headview.setVisibility(View.VISIBLE);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        // Only pull-to-refresh is used; the list is fetched whole in one request.
        refresh.setEnableLoadmore(false);
        rv_city = (RecyclerView) view.findViewById(R.id.edu_f_set_city_list);
        rv_city.setLayoutManager(new LinearLayoutManager(act));
        adapter = new CityAdapter(mContext, datas);
        // The loading state set here is cleared only by a load attempt; with no area id on the
        // activity no request is made and it stays on.
        adapter.setShowLoading(true);
        rv_city.setAdapter(adapter);
        tv_test = (TextView) view.findViewById(R.id.edu_f_set_city_btn);
        tv_test.setText("没有我的学校，选择试用学校");
        initDatas();
        setClick();
    }

    /**
     * 获取学校列表信息
     */
    private void initDatas() {
        //判断网络状态
        if (!ConnectUtil.isNetworkConnected(mContext)) {    //如果没有网络
            // Offline, the toast replaces the request and earlier rows are kept.
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            adapter.setShowLoading(false);
        } else {
            if (!TextUtils.isEmpty(act.getAreaId())) {
                // Recorded before the request completes, so a failed load still counts as done for
                // onHiddenChanged; only a refresh retries it.
                areaId = act.getAreaId();
                String url = Urls.URL_GET_AreaSchoolById + "?id=" + act.getAreaId();
                OkGo.<String>get(url)
                        .cacheMode(CacheMode.NO_CACHE)
                        .execute(new EduCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                adapter.setShowLoading(false);
                                String body = response.body();
                                boolean isError = ConnectUtil.checkError(mContext, body, false);
                                // An error body, as judged by ConnectUtil.checkError, leaves the
                                // old rows in place; a null or empty list clears them and shows an
                                // empty list.
                                if (!isError) {
                                    List<AreaModel> list = Convert.jsonToList(body, AreaModel[].class);
                                    datas.clear();
                                    if (list != null && !list.isEmpty()) {
                                        datas.addAll(list);
                                    }
                                    adapter.setDatas(datas);
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                // A failed request also keeps the earlier rows.
                                ToastUtil.showShortToast("请求失败");
                                adapter.setShowLoading(false);
                            }
                        });
            }
        }
    }

    /**
     * 设置点击事件
     */
    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(1);
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                // finishRefresh(1000) ends the refresh animation after a 1000 ms delay, whether or
                // not the request has answered.
                refreshlayout.finishRefresh(1000);
            }
        });
        tv_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trial path: sets test mode, the chosen flag and an empty school id, then routes
                // by role, "ROLE_STUDENT" to 4 and "ROLE_TEACHER" to 5. Any other or missing role
                // leaves the flags set but stays on this fragment.
                act.setTest(true);
                act.setSet(true);
                act.setSchoolId("");
                String auth = SharedPreferencesUtil.getString(mContext, "ROLE");
                if (TextUtils.equals(auth, "ROLE_STUDENT")) {
                    act.switchFragment(4);
                } else if (TextUtils.equals(auth, "ROLE_TEACHER")) {
                    act.switchFragment(5);
                }
            }
        });
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Objects that are not AreaModel are ignored. The chosen row's id becomes the
                // school id with test mode off, and routing by role matches the trial button.
                if (o instanceof AreaModel) {
                    AreaModel entity = (AreaModel) o;
                    String schoolId = entity.getId();
                    act.setTest(false);
                    act.setSet(true);
                    act.setSchoolId(schoolId);
                    String auth = SharedPreferencesUtil.getString(mContext, "ROLE");
                    if (TextUtils.equals(auth, "ROLE_STUDENT")) {
                        act.switchFragment(4);
                    } else if (TextUtils.equals(auth, "ROLE_TEACHER")) {
                        act.switchFragment(5);
                    }
                }
            }
        });
    }
}
