/*
 * Shows one feed of space posts in a RecyclerView, chosen by a scope type that setType derives
 * from a tab position. A load starts the first time the fragment becomes visible, from an outside
 * call to initDatas, from a matching RefreshEvent on the EventBus, or when saved state is
 * restored. Each request fetches one page into the shared datas list; dealDatas then shortens long
 * texts and collects head resource ids, so getResourceList can fill in head image URLs.
 * initGridView sizes the adapter's cells from the screen width, and the adapter callbacks wired in
 * setClick open SpaceCommonActivity on a profile or on a post's detail. The type field steers the
 * request URL, the empty text, where head ids come from and which page a head tap opens.
 */
package com.mireto.parent.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.jzvd.JZVideoPlayer;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalDecoration;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.adapter.SpaceRecyAdapter;
import com.mireto.parent.entity.RefreshEvent;
import com.mireto.parent.entity.Scope;
import com.mireto.parent.entity.SpaceDynamicModel;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpaceFragment extends Fragment {

    private Context mContext;
    private Activity act;
    private RecyclerView lv_space;
    private SpaceRecyAdapter adapter;
    /**
     * The one list the adapter shows; requests clear or extend it in place and then hand it back
     * to the adapter.
     */
    private List<SpaceDynamicModel> datas = new ArrayList<>();
    private View view;
    /**
     * pageNo is the page last asked for; initDatas moves it before each request, and it steps back
     * when a later page is not loaded.
     */
    private int pageNo = 1, pageSize = 20;
    /**
     * Scope type sent as scopeType; it stays -1 until setType or restored state sets it, and while
     * it is -1 no request is made.
     */
    private int type = -1;
    /**
     * Lets setUserVisibleHint trigger only the first load.
     */
    private boolean isFirst = true;
    /**
     * Cell width in pixels handed to the adapter, set by initGridView.
     */
    private int rawWidth;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        act = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls, so initView, and with it
        // the EventBus registration, runs once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Cell widths are recomputed because the orientation may have changed.
        initGridView();
    }

    private void initGridView() {
        // Before onAttach there is no context or activity to measure with, so nothing is sized.
        if (mContext == null | act == null) {
            return;
        }

        WindowManager manager = act.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);

        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // The shorter screen side is used, so cells do not widen in landscape.
        if (width > height) {
            width = height;
        }

        // Phones in portrait get three cells across with 40dp of margins; every other case gets
        // five with 50dp. For a 1080px side at density 3 that is (1080 - 120) / 3 = 320px, or
        // (1080 - 150) / 5 = 186px.
        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {
            rawWidth = (int) ((width - DensityUtil.dip2px(mContext, 40)) / 3f);
            if (adapter != null) {
                adapter.setRawWidth(rawWidth);
                adapter.notifyDataSetChanged();
            }
        } else {
            rawWidth = (int) ((width - DensityUtil.dip2px(mContext, 50)) / 5f);
            if (adapter != null) {
                adapter.setRawWidth(rawWidth);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {

        lv_space = view.findViewById(R.id.edu_f_space_list);
        lv_space.setLayoutManager(new LinearLayoutManager(act));
        lv_space.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg), (int) act.getResources().getDimension(R.dimen.one)));
        adapter = new SpaceRecyAdapter(mContext, datas);
        // The loading state stays until the first response, success or error, turns it off.
        adapter.setShowLoading(true);
        // The empty text depends on type as it is when the view is first built; types 2 and 3 keep
        // the adapter's own text, and a later setType does not change it.
        if (type == 1) {
            adapter.setEmptyString("关注的人的动态会出现在这里");
        } else if (type == 5) {
            adapter.setEmptyString("关注的人人通的动态会出现在这里");
        }
        lv_space.setAdapter(adapter);
        // Runs after the adapter exists, so the new adapter receives the width.
        initGridView();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setClick();
    }

    /**
     * Public entry point: maps the tab position to a scope type and then loads page 1 when refresh
     * is true, else the next page.
     */
    public void initDatas(int position, boolean refresh) {
        setType(position);
        initDatas(refresh);
    }

    /**
     * A refresh restarts at page 1; otherwise the page number moves on before the request. It steps
     * back when offline or when a later page fails, and moves on when type is -1.
     */
    private void initDatas(boolean refresh) {
        if (refresh) {
            pageNo = 1;
        } else {
            pageNo ++;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast("网络失败");
            if (!refresh) pageNo--;
        } else {
            if (type != -1) {
                // Example: type 5 on its first load asks for scopeType=5&pageNo=1&pageSize=20.
                String url = Urls.URL_GET_Dynamic + "?scopeType=" + type + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
                OkGo.<PageModel<List<SpaceDynamicModel>>>get(url).cacheMode(CacheMode.NO_CACHE).execute(new PageCallback<PageModel<List<SpaceDynamicModel>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<SpaceDynamicModel>>> response) {
                        if (adapter != null) {
                            adapter.setShowLoading(false);
                        }
                        // A server error empties the list on page 1. On a later page the list
                        // stays and the page number steps back, so the same page is asked again.
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error && pageNo > 1) {
                            pageNo--;
                        } else if (error) {
                            if (adapter != null) {
                                datas.clear();
                                adapter.setDatas(datas);
                            }
                        } else {
                            // A null list leaves datas as it is, but the adapter is still given
                            // datas below.
                            List<SpaceDynamicModel> list = response.body().getList();
                            if (list != null) {
                                // Page 1 replaces the list; later pages append to it.
                                if (pageNo == 1) {
                                    datas.clear();
                                }
                                datas.addAll(list);
                                // dealDatas runs over every item in datas, not only the new page.
                                dealDatas();
                            } else if (pageNo == 1) {
                            }

                            if (adapter != null) {
                                adapter.setDatas(datas);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<PageModel<List<SpaceDynamicModel>>> response) {
                        // A failed request is handled just as a server error is.
                        super.onError(response);
                        if (pageNo > 1) {
                            pageNo--;
                        } else if (adapter != null) {
                            adapter.setShowLoading(false);
                            datas.clear();
                            adapter.setDatas(datas);
                        }
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {

        if (event.getType() == type) { // scopeType
            initDatas(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Positions 0 to 3 map to scope types 5, 1, 2 and 3; any other position leaves type as it was.
     */
    public void setType(int position) {
        switch (position) {
            case 0:
                type = 5;
                break;
            case 1:
                type = 1; //我关注的人
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first time the fragment becomes visible triggers a load; later visits keep the
        // loaded list.
        if (isVisibleToUser && isFirst) {
            initDatas(true);
            isFirst = false;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the scope type is saved; the list and page number are rebuilt by reloading after
        // restore.
        outState.putInt("type", type);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored state reloads page 1 for the saved type.
            type = savedInstanceState.getInt("type");
            initDatas(true);
        }
    }

    private void dealDatas() {
        // Collects distinct head resource ids as a comma list, with its trailing comma trimmed
        // before use.
        String ids = "";
        for (SpaceDynamicModel entity : datas) {
            if (!TextUtils.isEmpty(entity.getMsgText())) {
                SpannableString content = new SpannableString(entity.getMsgText());
                // Texts over 50 characters become the first 50 plus the 5-character marker, and
                // the span covers the marker's last 2 characters so tapping them expands the text;
                // a 120-character text gives a 55-character string with the span from 53 to 55.
                if (!TextUtils.isEmpty(content) && content.length() > 50) {
                    CharSequence newCon = content.subSequence(0, 50) + "...全文";
                    SpannableString newStr = new SpannableString(newCon);
                    TextClickableSpan span = new TextClickableSpan(content, entity);
                    newStr.setSpan(span, newCon.length() - 2, newCon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    entity.setContent(newStr);
                }
            }

            String resId = getHeadResId(entity);
            // The first id starts the list; a later id is added only if it is absent, found by
            // wrapping both in commas: with ids "a,b," the resId "b" matches inside ",a,b," and is
            // skipped.
            if (!TextUtils.isEmpty(resId) && TextUtils.isEmpty(ids)) {
                ids += resId + ",";
            } else if (!TextUtils.isEmpty(resId) && !("," + ids).contains("," + resId + ",")) {
                ids += resId + ",";
            }

            // SpaceUtil.dealModel is given the current type and the adapter for each item.
            SpaceUtil.dealModel(entity, type, adapter);
        }

        if (!TextUtils.isEmpty(ids)) {
            ids = ids.substring(0, ids.length() - 1);
        }

        if (!TextUtils.isEmpty(ids)) {
            // No request is made when no item has a head resource id.
            getResourceList(ids);
        }
    }

    /**
     * Fetches the resources for the comma-separated ids along with the stored userId. On success
     * it sets each item's head URL to the full path of the resource whose id equals the item's
     * head id, then redraws the list.
     */
    public void getResourceList(String resIds) {
        String url = Urls.URL_GET_ResDetailInfo + "?ids=" + resIds + "&userId=" + SharedPreferencesUtil.getString(mContext, "userId");
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, false);
                if (!error) {
                    List<EduResource> resList = Convert.jsonToList(json, EduResource[].class);
                    // An error or an empty result leaves the head URLs as they were.
                    if (resList != null && !resList.isEmpty()) {

                        for (SpaceDynamicModel entity : datas) {
                            String resId = getHeadResId(entity);
                            for (EduResource res : resList) {
                                if (TextUtils.equals(resId, res.getId())) {
                                    String fullPath = res.getFullPath();
                                    entity.setHeadUrl(fullPath);
                                }
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * For type 5 the head comes from the photo of the last scope whose type is 5, or is empty if
     * there is none; other types use the post's head id.
     */
    private String getHeadResId(SpaceDynamicModel entity) {
        String resId = "";
        if (type == 5) {
            List<Scope> scopes = entity.getScopes();
            if (scopes != null) {
                for (Scope scope : scopes) {
                    if (scope.getScopeType() == 5) {
                        resId = scope.getScopePhoto();
                    }
                }
            }
        } else {
            resId = entity.getHeadId();
        }
        return resId;
    }

    private void setClick() {

        // A head tap passes a String id: for type 5 it opens the public page with it as publicId,
        // otherwise the person's space with it as visitorId.
        adapter.setHeadCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {

                if (o instanceof String) {
                    String id = String.valueOf(o);
                    if (type != 5) {
                        Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                        intent.putExtra("fragment", "MySpaceFragment");
                        intent.putExtra("visitorId", id);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                        intent.putExtra("fragment", "MyPublicFragment");
                        intent.putExtra("publicId", id);
                        mContext.startActivity(intent);
                    }
                }
            }
        });

        // A comment tap passes the whole post; its id and the current scope type open the detail
        // page.
        adapter.setCommentCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof SpaceDynamicModel) {
                    SpaceDynamicModel entity = (SpaceDynamicModel) o;
                    Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                    intent.putExtra("fragment", "SpaceDetailFragment");
                    intent.putExtra("SpaceId", entity.getId());
                    intent.putExtra("scopeType", type);
                    mContext.startActivity(intent);
                }
            }
        });


    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing video when the fragment leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Expand link on a shortened post; it keeps the full text and the post so that a tap can swap
     * them in.
     */
    public class TextClickableSpan extends ClickableSpan {
        private SpannableString text;
        private SpaceDynamicModel entity;

        public TextClickableSpan(SpannableString text, SpaceDynamicModel entity) {
            this.text = text;
            this.entity = entity;
        }

        @Override
        public void onClick(View view) {
            // Putting the full text back drops the shortened text and its span, and the whole list
            // is redrawn.
            entity.setContent(text);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link in the primary color without an underline.
            int DefaultColor = ContextCompat.getColor(mContext, R.color.primaryColor);
            ds.setColor(DefaultColor);
            ds.setUnderlineText(false);
        }
    }

}
