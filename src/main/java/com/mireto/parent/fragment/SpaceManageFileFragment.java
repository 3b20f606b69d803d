/*
 * Shows a public space's files in a RecyclerView built in code, loading them by page and letting a
 * manager delete rows. The host sets publicId and manager, and onResume reloads page one.
 * initDatas replaces or extends one list, which the adapter receives at creation and again after
 * each change. The adapter's callback passes a row to delete, which posts its id and removes the
 * row locally on status 200.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.adapter.SpaceFileAdapter;
import com.mireto.parent.entity.PublicResRelation;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The 文件 tab of a public space (publicId), by page; a manager may change a file's permission or
 * delete it.
 */
public class SpaceManageFileFragment extends Fragment {
    private Context mContext;
    private String publicId;
    private boolean manager;
    private int pageNo = 1;
    /**
     * This list is given to the adapter at creation and passed again in every setDatas call; loads
     * and deletes edit it in place.
     */
    private List<PublicResRelation> datas = new ArrayList<>();
    private SpaceFileAdapter adapter;

    /**
     * Must be set before the fragment resumes, since every load puts it into the query.
     */
    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    /**
     * May be called before the view exists; the value is kept and applied when onCreateView builds
     * the adapter.
     */
    public void setManager(boolean manager) {
        this.manager = manager;
        if (adapter != null) {
            adapter.setCanEdit(manager);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        RecyclerView recyclerView = new RecyclerView(mContext);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new SpaceFileAdapter(mContext, datas);
        adapter.setCanEdit(manager);
        // The loading state stays until the first reply, which clears it whether or not the
        // request failed.
        adapter.setShowLoading(true);
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                delete((PublicResRelation) o);
            }
        });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /** Loads the files on each showing, so that one just uploaded is listed on coming back. */
    @Override
    public void onResume() {
        super.onResume();
        initDatas(true);
    }

    public void initDatas(final boolean refresh) {
        // The page number moves before the request. For example, after a refresh (page 1), two
        // more calls ask for pages 2 and 3, at 20 rows each.
        pageNo = refresh ? 1 : pageNo + 1;
        String url = Urls.URL_GET_SpaceResList + "?publicId=" + publicId + "&pageNo=" + pageNo + "&pageSize=20";
        OkGo.<PageModel<List<PublicResRelation>>>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<PublicResRelation>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<PublicResRelation>>> response) {
                        adapter.setShowLoading(false);
                        if (!ConnectUtil.checkError(mContext, response.body(), "请求失败")) {
                            if (refresh) {
                                // A refresh clears the rows only after a good reply, so on error
                                // the earlier rows stay.
                                datas.clear();
                            }
                            datas.addAll(response.body().getList());
                        }
                        // Called even after a checkError failure, so the adapter is refreshed with
                        // the unchanged list.
                        adapter.setDatas(datas);
                    }
                });
    }

    private void delete(final PublicResRelation model) {
        HttpParams params = new HttpParams();
        params.put("ids", model.getId());
        OkGo.<String>post(Urls.URL_PUT_SpaceDelRes).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                if (!ConnectUtil.checkError(mContext, json, "删除失败")) {
                    CommonResult result = Convert.fromJson(json, CommonResult.class);
                    if (result != null && result.getStatus() == 200) {
                        ToastUtil.showShortToast("删除成功");
                        // Removes the same object the adapter callback handed to delete, and only
                        // after the server returns status 200.
                        datas.remove(model);
                        adapter.setDatas(datas);
                    }
                }
            }
        });
    }
}
