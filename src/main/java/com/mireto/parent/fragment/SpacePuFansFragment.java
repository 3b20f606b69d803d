/*
 * Lists a public space's fans with one request made while the view is created. The list starts
 * empty and is replaced when the reply passes checkError.
 */
package com.mireto.parent.fragment;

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
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.adapter.SpaceManageListAdapter;
import com.mireto.parent.entity.EduUser;
import com.mireto.teacher.callback.PageCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The fans of a public space (publicId).
 */
public class SpacePuFansFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires SpaceCommonActivity, which supplies publicId.
        final SpaceCommonActivity act = (SpaceCommonActivity) getActivity();
        View view = inflater.inflate(R.layout.parent_f_recycler, container, false);
        View head = view.findViewById(R.id.edu_f_list_head);
        PlainPage.head(head, "粉丝", PlainPage.finish(act));
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.edu_f_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(act));
        // Held final so the reply callback can fill it; it starts with no rows.
        final SpaceManageListAdapter adapter = new SpaceManageListAdapter(act, new ArrayList<EduUser>());
        // The text the adapter is given for this list when it has no fans.
        adapter.setEmptyString("暂无粉丝");
        recyclerView.setAdapter(adapter);
        // Requests only the first page of up to 100 fans, so a space with more shows its first
        // 100.
        String url = Urls.URL_GET_PublicFans + "?publicId=" + act.getPublicId() + "&pageNo=1&pageSize=100";
        OkGo.<PageModel<List<EduUser>>>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<EduUser>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<EduUser>>> response) {
                        // A checkError failure leaves the list empty, since no rows were set
                        // before.
                        if (!ConnectUtil.checkError(act, response.body(), "请求失败")) {
                            adapter.setDatas(response.body().getList());
                        }
                    }
                });
        return view;
    }
}
