/*
 * Requests the kept resources and lists their original names; a tap hands the resource to
 * TeachUtil.jumpToMedia. listUrl is the hook that CollectChildFragment overrides to filter by
 * type.
 */
package com.mireto.teacher.fragment;

import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.util.TeachUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏: the resources the user keeps; tapping one opens it.
 */
public class MeCollectFragment extends TeaListFragment {
    /**
     * Row order matches this list, so a tapped position picks out its resource.
     */
    private List<EduResource> resources = new ArrayList<>();

    @Override
    protected void initView() {
        tv_title.setText("我的收藏");
    }

    @Override
    protected void onShow() {
        // The request is sent in onShow, so the list is fetched anew every time the screen is
        // shown.
        request(listUrl(), null);
    }

    protected String listUrl() {
        return Urls.URL_GET_ResourceFavorite;
    }

    @Override
    protected void onLoaded(String json) {
        List<EduResource> list = Convert.jsonToList(json, EduResource[].class);
        resources.clear();
        List<String> names = new ArrayList<>();
        // A null parse leaves the list empty.
        if (list != null) {
            resources.addAll(list);
        }
        for (EduResource resource : resources) {
            names.add(resource.getOrigName());
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        TeachUtil.jumpToMedia(mContext, resources.get(position));
    }
}
