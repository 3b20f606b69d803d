/*
 * Drill-down area picker for ProcessActivity. It first loads the top level by sending no id, then
 * each tapped area loads its children. An area with no children is the final choice: its id is
 * stored with the set flag true and the activity switches to step 2. path holds the areas whose
 * children were opened. onkeydown pops one level and reloads, and finishes the activity at the
 * top. The search button clears the set flag and goes to step 3.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mireto.common.utils.ToastUtil;
import com.mireto.manager.entity.AreaModel;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区: 逐级选择，最末一级进入该地区的学校列表（2）；也可按名称搜索学校（3）
 */
public class SetCityFragment extends Fragment {

    private Context mContext;
    private ProcessActivity act;
    private View view;
    private CityAdapter adapter;
    /* 已选的上级地区，末尾为当前列表的上级 */
    private List<AreaModel> path = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ProcessActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_set_city, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        PlainPage.head(view.findViewById(R.id.edu_f_setcity_header), "选择地区", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onkeydown();
            }
        });
        ((SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh)).setEnableLoadmore(false);
        RecyclerView rv_city = (RecyclerView) view.findViewById(R.id.edu_f_set_city_list);
        rv_city.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new CityAdapter(mContext, new ArrayList<AreaModel>());
        // The loading state stays on until the first answer; every exit of loadAreas, including no
        // network and errors, turns it off.
        adapter.setShowLoading(true);
        rv_city.setAdapter(adapter);
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // A tap always asks for the tapped area's children; whether the area is a leaf is
                // known only from the reply.
                loadAreas((AreaModel) o);
            }
        });
        TextView tv_search = (TextView) view.findViewById(R.id.edu_f_set_city_btn);
        tv_search.setText("搜索学校");
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.setSet(false);
                act.switchFragment(3);
            }
        });
        // The first load passes no parent, which means the top level.
        loadAreas(null);
    }

    /**
     * 加载 parent 的下级地区；没有下级时 parent 即所选地区，进入其学校列表
     */
    private void loadAreas(final AreaModel parent) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            adapter.setShowLoading(false);
            return;
        }
        // A null parent sends the id parameter with no value, for the top level; otherwise the
        // tapped area's id follows id=.
        String url = Urls.URL_GET_AreaById + "?id=" + (parent == null ? "" : parent.getId());
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        adapter.setShowLoading(false);
                        String body = response.body();
                        // On a reported error the list stays as it was and path is unchanged.
                        if (ConnectUtil.checkError(mContext, body, false)) return;
                        List<AreaModel> list = Convert.jsonToList(body, AreaModel[].class);
                        if (list != null && !list.isEmpty()) {
                            // A parent is pushed only once its children arrive, so a failed load
                            // never deepens path; the contains check stops the reload done by
                            // onkeydown from pushing the current top a second time.
                            if (parent != null && !path.contains(parent)) path.add(parent);
                            adapter.setDatas(list);
                        } else if (parent != null) {
                            act.setSet(true);
                            act.setAreaId(parent.getId());
                            act.switchFragment(2);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                        adapter.setShowLoading(false);
                    }
                });
    }

    /**
     * 返回上一级地区，已在最上级时关闭
     */
    public void onkeydown() {
        if (path.isEmpty()) {
            act.finish();
        } else {
            // Trace: path is [P, C] while C's children are shown; back removes C and reloads P's
            // children, leaving [P]; back again removes P and loads the top level; one more back
            // finishes the activity.
            path.remove(path.size() - 1);
            loadAreas(path.isEmpty() ? null : path.get(path.size() - 1));
        }
    }
}
