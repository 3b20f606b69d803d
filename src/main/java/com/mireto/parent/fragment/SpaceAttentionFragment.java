/*
 * Loads the people linked to a user's page and fills the inherited adapter with one
 * AttentionEntity per person. initDatas builds a GET url from url() and userId(), fetches without
 * cache, and maps the response's list once ConnectUtil.checkError lets it through. A subclass can
 * override title() and url() to reuse the same loading for another list.
 */
package com.mireto.parent.fragment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.parent.entity.AttentionEntity;
import com.mireto.parent.entity.AttentionPerson;
import com.mireto.teacher.callback.PageCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The people a user follows (screen 2 of SpaceCommonActivity), each with its follow button.
 */
public class SpaceAttentionFragment extends SpacePublicFragment {

    @Override
    protected String title() {
        return "关注";
    }

    /**
     * initDatas reads the endpoint from here, so overriding it changes which list is fetched.
     */
    protected String url() {
        return Urls.URL_GET_MyAttention;
    }

    @Override
    protected void initDatas() {
        // Only page 1 with at most 100 entries is requested, so people past the hundredth are not
        // shown.
        String url = url() + "?userId=" + userId() + "&pageNo=1&pageSize=100";
        OkGo.<PageModel<List<AttentionPerson>>>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<AttentionPerson>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<AttentionPerson>>> response) {
                        // The list is rebuilt only when checkError returns false; otherwise the
                        // adapter keeps what it had.
                        if (!ConnectUtil.checkError(mContext, response.body(), "请求失败")) {
                            List<AttentionEntity> datas = new ArrayList<>();
                            for (AttentionPerson person : response.body().getList()) {
                                // A person without an office gets an empty office name, and every
                                // entry is labelled "校内用户".
                                datas.add(new AttentionEntity(person.getId(), person.getName(), person.getFllowState(),
                                        person.getRoleNames(), person.getOffice() == null ? "" : person.getOffice().getName(), "校内用户"));
                            }
                            adapter.setDatas(datas);
                        }
                    }
                });
    }
}
