/*
 * Lets the user search for people to add as managers of the public space whose id the host
 * SpaceManagerActivity holds. A keyboard search or a pull-to-refresh restarts at page 1 with an
 * empty list. Load-more asks for the next page of the same keyword, or restarts if the keyword has
 * changed. All three go through searchUser, which appends each page to datas and hands it to the
 * adapter, and they share pageNo and searchText. The back button hides the keyboard and has the
 * activity switch to fragment 2.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalDecoration;
import com.mireto.common.internet.Urls;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.adapter.SpaceManageListAdapter;
import com.mireto.parent.entity.EduUser;
import com.mireto.teacher.callback.PageCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SpaceManageAddFragment extends Fragment {

    /**
     * The host must be a SpaceManagerActivity, since onAttach casts to it; it supplies the
     * publicId and switchFragment.
     */
    private SpaceManagerActivity act;
    private Context mContext;
    private View view;
    private RecyclerView rv_manager;
    private List<EduUser> datas = new ArrayList<>();
    private SmartRefreshLayout refresh;
    private SpaceManageListAdapter adapter;

    private LinearLayout ll_headview;
    private ImageView imv_back;

    /**
     * pageNo is the page last asked for; each page holds up to 10 users.
     */
    private int pageSize = 10, pageNo = 1;
    private EditText searchView;
    /**
     * Keyword of the last search, compared with the box text to tell whether load-more continues
     * or restarts.
     */
    private String searchText = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (SpaceManagerActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the view is kept, initView and the starting empty list run once per instance.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space_manage_group, container, false);
            initView();
        }
        return view;
    }

    private void initView() {

        ll_headview = view.findViewById(R.id.edu_f_space_manage_head);
        ((TextView) ll_headview.findViewById(R.id.edu_v_headview_title)).setText("添加管理员");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        ((LinearLayout) view.findViewById(R.id.edu_f_ll_manage_search)).setVisibility(View.VISIBLE);
        searchView = view.findViewById(R.id.edu_f_space_search);
        searchView.setHint("输入姓名\\博学号\\手机号");

        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        rv_manager = view.findViewById(R.id.edu_f_space_manager_list);
        rv_manager.setLayoutManager(new LinearLayoutManager(act));
        rv_manager.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg), (int) act.getResources().getDimension(R.dimen.one)));
        adapter = new SpaceManageListAdapter(mContext, datas);
        // Adding is turned on for the rows of this list.
        adapter.setCanAdd(true);
        rv_manager.setAdapter(adapter);

        setClick();
        initDatas();
    }

    /**
     * Starts with an empty list and no empty-state text, so nothing shows until a search.
     */
    private void initDatas() {
        datas.clear();
        adapter.setEmptyString("");
        adapter.setDatas(datas);
    }

    private void setClick() {

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftInputUtil.hideSoftInput(mContext, searchView);
                act.switchFragment(2);
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNo = 1;
                // The list is cleared at once, but the adapter sees the change only when results
                // arrive or when the box is empty.
                datas.clear();
                SoftInputUtil.hideSoftInput(mContext, searchView);
                if (!TextUtils.isEmpty(searchView.getText())) {
                    String keyword = searchView.getText().toString().trim();
                    if (!TextUtils.equals(keyword, searchText)) {
                        searchText = keyword;
                    }

                    searchUser(keyword);
                } else {
                    adapter.setEmptyString("");
                    adapter.setDatas(datas);
                }

                // The refresh spinner closes after 1000 ms, not when the response arrives.
                refreshlayout.finishRefresh(1000);
            }
        });

        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                SoftInputUtil.hideSoftInput(mContext, searchView);
                if (!TextUtils.isEmpty(searchView.getText())) {
                    // pageNo moves on first. A keyword that differs from the last search resets it
                    // to 1 and clears the list, so a changed box starts a fresh search rather than
                    // fetching page 2 of it.
                    pageNo++;
                    String keyword = searchView.getText().toString().trim();
                    if (!TextUtils.equals(keyword, searchText)) {
                        pageNo = 1;
                        datas.clear();
                        searchText = keyword;
                    }

                    searchUser(keyword);
                }

                // Load-more finishes at once, before the request returns; with an empty box
                // nothing is requested.
                refresh.finishLoadmore();
            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtil.hideSoftInput(mContext, searchView);
                    if (!TextUtils.isEmpty(searchView.getText())) {
                        String keyword = searchView.getText().toString().trim();
                        // Every search restarts at page 1 with an empty list, as a refresh does.
                        pageNo = 1;
                        datas.clear();
                        if (!TextUtils.equals(keyword, searchText)) {
                            searchText = keyword;
                        }

                        searchUser(keyword);
                    }
                    // The search action is consumed even when the box is empty; other actions are
                    // left to the default handling.
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void searchUser(String keyword) {
        // A page that is not fetched or fails steps pageNo back, so the next load-more asks for it
        // again.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            if (pageNo > 1) pageNo--;
        } else {
            // No request is made without a publicId from the host.
            if (!TextUtils.isEmpty(act.getPublicId())) {
                // the search text is user input, so it is encoded before going into the query
                String key;
                try {
                    key = URLEncoder.encode(keyword, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    key = keyword;
                }
                String url = Urls.URL_GET_SearchManager + "?key=" + key + "&publicId="
                        + act.getPublicId() + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
                OkGo.<PageModel<List<EduUser>>>get(url).cacheMode(CacheMode.NO_CACHE).execute(new PageCallback<PageModel<List<EduUser>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<EduUser>>> response) {
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        // A server error on a later page steps pageNo back; on page 1 the list
                        // stays as it is.
                        if (error && pageNo > 1) pageNo--;
                        if (!error) {
                            List<EduUser> data = response.body().getList();
                            // Results are appended, so callers clear datas first whenever a search
                            // starts over.
                            if (data != null && !data.isEmpty()) {
                                datas.addAll(data);
                                adapter.setDatas(datas);
                            } else if (pageNo == 1) {
                                datas.clear();
                                adapter.setEmptyString("该用户不存在");
                                adapter.setDatas(datas);
                            } else {
                                if (pageNo > 1) {
                                    ToastUtil.showShortToast("没有更多数据...");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<PageModel<List<EduUser>>> response) {
                        // A failed request shows a toast and steps a later page back; the list is
                        // kept.
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                        if (pageNo > 1) pageNo--;
                    }
                });
            }
        }
    }
}
