/*
 * Shows a paged search result list of one kind, school users or public accounts, picked by the
 * host activity's type (0 or 1) and fed by the query text the activity holds. initDatas picks the
 * request. initUserData or initPublicData builds a GET URL from the keyword and the shared pageNo
 * and pageSize, and the success handlers pass rows to dealUserDatas or dealPublicDatas. Those fill
 * the one datas list the adapter shows. Search, pull-to-refresh and becoming visible again reset
 * pageNo to 1 so the list is replaced, while load-more raises pageNo so the next page is appended.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.mireto.common.internet.Urls;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.adapter.AddAttentionAdapter;
import com.mireto.parent.entity.AttentionEntity;
import com.mireto.parent.entity.AttentionPerson;
import com.mireto.parent.entity.SearchPublicModel;
import com.mireto.teacher.callback.PageCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表
 */

public class SpaceSearchDetailFragment extends Fragment {

    private View view;
    private SpaceCommonActivity act;
    private Context mContext;
    private ListView listView;
    private SmartRefreshLayout refresh;
    /**
     * Backing list handed to the adapter in initView; the deal methods clear it for page 1 and
     * otherwise append to it.
     */
    private List<AttentionEntity> datas = new ArrayList<>();
    private AddAttentionAdapter adapter;
    private EditText searchView;
    /**
     * Page index is 1-based and sent with every request; the callbacks read its current value, not
     * the value that was sent, to tell a first page from a later one.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    private TextView tv_empty;
    private TextView tv_title;
    //头布局
    private ImageView imv_back;
    private LinearLayout ll_headview;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, old rows are dropped and page 1 is reloaded; the
        // empty keyword makes initDatas use the activity's stored query and current type.
        if (!hidden) {
            pageNo = 1;
            datas.clear();
            initDatas("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so later onCreateView calls return it and
        // initView, with its listeners and first load, runs once per instance.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space_search_detail, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_space_search_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        searchView = (EditText) view.findViewById(R.id.edu_f_space_search);
        searchView.setHint("输入姓名/博学号/手机号");
        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        listView = (ListView) view.findViewById(R.id.edu_f_seach_detail_list);
        adapter = new AddAttentionAdapter(mContext, datas);
        listView.setAdapter(adapter);
        tv_empty = (TextView) view.findViewById(R.id.edu_f_search_empty);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        // Prefills the box with the query stored in the activity, which SpaceSearchFragment sets
        // with setQueryContent before searching.
        searchView.setText(act.getQueryContent());

        initDatas("");
        setClick();
    }

    private void initDatas(String keyword) {
        // An empty or null keyword falls back to the stored query, so callers can pass "" to
        // repeat the last search.
        if (TextUtils.isEmpty(keyword)) {
            keyword = act.getQueryContent();
        }
        // Any type other than 0 or 1 sets no title and sends no request. Title and hint are set on
        // every call because the type can change while the cached view is reused.
        if (act.getType() == 0) {
            tv_title.setText("校内用户");
            searchView.setHint("输入姓名/博学号/手机号");
            initUserData(keyword);
        } else if (act.getType() == 1) {
            tv_title.setText("人人通");
            searchView.setHint("输入人人通名称");
            initPublicData(keyword);
        }
    }

    private void initPublicData(String keyword) {
        // Uri.encode escapes the keyword, so a space becomes %20 and an & cannot split the query
        // string.
        String publicUrl = Urls.URL_GET_SearchPublic
                + "?name=" + Uri.encode(keyword)
                + "&pageNo=" + pageNo
                + "&pageSize=" + pageSize;
        OkGo.<PageModel<List<SearchPublicModel>>>get(publicUrl)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<SearchPublicModel>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<SearchPublicModel>>> response) {
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        // Rows are read only when checkError returns false; an error answer leaves
                        // the list as it was.
                        if (!error) {
                            List<SearchPublicModel> data = response.body().getList();
                            // An empty first page means no match, so the empty text replaces the
                            // list; an empty later page only means the end was reached, so loaded
                            // rows stay and a toast says so.
                            if (data == null || data.isEmpty()) {
                                if (pageNo == 1) {
                                    tv_empty.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                } else if (pageNo > 1) {
                                    ToastUtil.showShortToast("没有更多数据...");
                                }
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                tv_empty.setVisibility(View.GONE);
                                dealPublicDatas(data);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<PageModel<List<SearchPublicModel>>> response) {
                        super.onError(response);
                        // Shows the empty text and hides the list whatever pageNo is, so a failed
                        // load-more also hides rows already loaded.
                        tv_empty.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                });

    }

    private void initUserData(String keyword) {
        // Unlike the public search, this one checks connectivity first and, offline, only shows a
        // toast.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String url = Urls.URL_GET_SearchUser
                    + "?key=" + Uri.encode(keyword)
                    + "&pageNo=" + pageNo
                    + "&pageSize=" + pageSize;
            OkGo.<PageModel<List<AttentionPerson>>>get(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new PageCallback<PageModel<List<AttentionPerson>>>() {
                        @Override
                        public void onSuccess(Response<PageModel<List<AttentionPerson>>> response) {
                            boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                            if (!error) {
                                List<AttentionPerson> data = response.body().getList();
                                if (data == null || data.isEmpty()) {
                                    if (pageNo == 1) {
                                        tv_empty.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                    } else if (pageNo > 1) {
                                        ToastUtil.showShortToast("没有更多数据...");
                                    }
                                } else {
                                    tv_empty.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    dealUserDatas(data);
                                }
                            }
                        }

                        @Override
                        public void onError(Response<PageModel<List<AttentionPerson>>> response) {
                            super.onError(response);
                            tv_empty.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    });
        }
    }


    //处理校内用户数据
    private void dealUserDatas(List<AttentionPerson> data){
        // Page 1 replaces the rows and later pages append: with pageSize 20, page 1 gives up to 20
        // rows and loading page 2 brings the total to up to 40.
        if(pageNo == 1){
            datas.clear();
        }
        for (AttentionPerson person : data) {
            // A person without an office gets "" as class name instead of calling getName on null.
            String className = "";
            if(person.getOffice() != null){
                className = person.getOffice().getName();
            }
            datas.add(new AttentionEntity(person.getId(), person.getName(), person.getFllowState()
                    , person.getRoleNames(), className, "校内用户"));
        }
        // setDatas receives the full list of all loaded pages, not only the new rows.
        adapter.setDatas(datas);
        if (pageNo == 1) {
            // Only a new first page scrolls to the top; appended pages keep the scroll position.
            listView.smoothScrollToPosition(0);
        }
    }

    //处理人人通数据
    private void dealPublicDatas(List<SearchPublicModel> data){
        if(pageNo == 1){
            datas.clear();
        }
        for (SearchPublicModel model : data) {
            // Public rows carry no role or class, so the shorter AttentionEntity constructor is
            // used.
            datas.add(new AttentionEntity(model.getId(), model.getName(), model.getFollowState(), "人人通"));
        }
        adapter.setDatas(datas);
        if (pageNo == 1) {
            listView.smoothScrollToPosition(0);
        }
    }

    private void setClick() {
        //返回
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftInput(mContext, searchView);
                // Back switches the activity to fragment 6 rather than closing it.
                act.switchFragment(6);
            }
        });
        //监听回车键
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtil.hideSoftInput(mContext, searchView);
                    // pageNo is reset even for an empty box, but then nothing is sent and the rows
                    // stay.
                    pageNo = 1;
                    if (!TextUtils.isEmpty(searchView.getText())) {
                        String keyword = searchView.getText().toString().trim();
                        initDatas(keyword);
                    }
                    return true;
                }
                return false;
            }
        });
        //加载/刷新
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNo = 1;
                if (!TextUtils.isEmpty(searchView.getText())) {
                    String keyword = searchView.getText().toString().trim();
                    initDatas(keyword);
                }
                // Ends the refresh indicator after 1000 ms rather than when the asynchronous
                // answer arrives.
                refreshlayout.finishRefresh(1000);
            }
        });
        refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Raised before the request so initDatas sends the next page; with an empty box it
                // is raised and nothing is sent.
                pageNo++;
                if (!TextUtils.isEmpty(searchView.getText())) {
                    String keyword = searchView.getText().toString().trim();
                    initDatas(keyword);
                }
                refresh.finishLoadmore();
            }
        });

    }
}
