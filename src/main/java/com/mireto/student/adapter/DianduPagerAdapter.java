/*
 * Backs a ViewPager whose pages are vertical RecyclerViews. setDatas builds one child adapter per
 * page entity up front, so a page's paragraphs outlive its view when the pager destroys and
 * recreates it. instantiateItem builds the view and records it by position. If that page's child
 * adapter holds no paragraphs yet, instantiateItem fetches the page from the server using its
 * 1-based page number. The size and mode setters only redraw the child adapters.
 * initVisiblePosition stores a list's visible row range for the getters to return.
 */
package com.mireto.student.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.student.entity.DianDuEvent;
import com.mireto.student.entity.DianduPageEntity;
import com.mireto.student.entity.ReadInfoModel;
import com.mireto.student.entity.ReadInfoP;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 点读的页: each page is a list of paragraphs with its own DianduChildAdapter. A page loads its
 * paragraphs when first shown (sound pages from soundPage, text pages from text.textPage); a loaded
 * sound page posts DianDuEvent with its 1-based number so the screen takes up its audio.
 */
public class DianduPagerAdapter extends PagerAdapter {
    /**
     * The hosting activity, used as the Context for views and the network check, and as the source
     * of the resource id for requests.
     */
    private TeachActivity act;
    private List<DianduPageEntity> mDatas = new ArrayList<>();
    /**
     * Runs parallel to mDatas: index i holds page i's child adapter, and setDatas rebuilds the
     * whole list.
     */
    private List<DianduChildAdapter> adapters = new ArrayList<>();
    /**
     * Holds the live page views by position. instantiateItem fills it and destroyItem empties it,
     * so pages the pager has dropped give null from getChildRecyclerView.
     */
    private SparseArray<RecyclerView> views = new SparseArray<>();
    /**
     * Set only by initVisiblePosition; both stay 0 until it is first called.
     */
    private int firstItemPosition, lastItemPosition;

    public DianduPagerAdapter(TeachActivity activity) {
        act = activity;
    }

    public void setDatas(List<DianduPageEntity> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        adapters.clear();
        // The old views belong to the previous data set and are dropped so that lookups cannot
        // return them.
        views.clear();
        for (int i = 0; i < datas.size(); i++) {
            DianduChildAdapter adapter = new DianduChildAdapter(act);
            // Only the adapter at index 0 is flagged as the first page.
            adapter.setFirstPage(i == 0);
            adapters.add(adapter);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // so after setDatas each page is rebuilt against its new child adapter.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView recyclerView = new RecyclerView(act);
        recyclerView.setLayoutManager(new LinearLayoutManager(act));
        recyclerView.setAdapter(adapters.get(position));
        container.addView(recyclerView);
        views.put(position, recyclerView);
        // A page revisited after a load with paragraphs reuses them. A page whose earlier load
        // failed or came back empty is fetched again.
        if (adapters.get(position).getmDatas().isEmpty()) {
            loadPage(position);
        }
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        views.remove(position);
    }

    private void loadPage(final int position) {
        // With no network the method returns without a request, and the page stays empty until it
        // is next instantiated.
        if (!ConnectUtil.isNetworkConnected(act)) {
            return;
        }
        final DianduChildAdapter adapter = adapters.get(position);
        // Kind "boxue" marks a sound page; any other kind, null included, reads the text page.
        final boolean sound = TextUtils.equals(mDatas.get(position).getKind(), "boxue");
        // The page number is 1-based, so position 2 asks for pageNo=3. pageSize=1000 fetches the
        // page's paragraphs in a single request.
        String url = Urls.URL_GET_ReadDetailInfoPage + "?resourceId=" + act.getResId()
                + "&userId=" + SharedPreferencesUtil.getString(act, "userId")
                + "&pageNo=" + (position + 1) + "&pageSize=1000&html=y";
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // When checkError reports a server error, data is null and the callback returns
                // without touching the adapter.
                ReadInfoModel data = ConnectUtil.checkError(act, json, "") ? null : Convert.fromJson(json, ReadInfoModel.class);
                if (data == null) {
                    return;
                }
                // A missing text block or page list becomes an empty list below, so the page shows
                // the empty message instead of stale rows.
                PageModel<List<ReadInfoP>> page = sound ? data.getSoundPage()
                        : data.getText() != null ? data.getText().getTextPage() : null;
                adapter.setTextModel(data.getText());
                adapter.setEmptyString("本页暂无内容");
                adapter.setDatas(page != null && page.getList() != null ? page.getList() : new ArrayList<ReadInfoP>());
                if (sound) {
                    // Posted after setDatas, so listeners find the adapter already filled;
                    // position 0 posts page 1.
                    EventBus.getDefault().post(new DianDuEvent(position + 1));
                }
            }
        });
    }

    /** Text size and day/night mode are read from the activity when the paragraphs redraw. */
    public void setDefaultSize(int defaultSize) {
        refresh();
    }

    public void setBackMode(int backMode) {
        refresh();
    }

    /**
     * Redraws every child adapter, including those of pages not on screen, so each one picks up
     * the activity's current settings when it is next bound.
     */
    private void refresh() {
        for (DianduChildAdapter adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }

    public DianduChildAdapter getChildAdapter(int position) {
        // Positions at or past the page count give null.
        return position < adapters.size() ? adapters.get(position) : null;
    }

    public RecyclerView getChildRecyclerView(int position) {
        // Null when the pager holds no view for that position.
        return views.get(position);
    }

    public void initVisiblePosition(RecyclerView recyclerView) {
        // Every list built in instantiateItem uses a LinearLayoutManager. Both values are -1
        // (NO_POSITION) when the list has no visible rows.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        firstItemPosition = manager.findFirstVisibleItemPosition();
        lastItemPosition = manager.findLastVisibleItemPosition();
    }

    public int getFirstItemPosition() {
        return firstItemPosition;
    }

    public int getLastItemPosition() {
        return lastItemPosition;
    }
}
