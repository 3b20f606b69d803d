/*
 * Lists questions as text rows, built in code, under an optional "我要提问" button. The host sets the
 * space or user and the role through setters, which may run before or after the view exists.
 * initDatas pages through the questions, replacing the list on refresh and appending otherwise. A
 * RefreshAnswerEvent on the EventBus reloads the first page for as long as the view is alive.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.parent.activity.PublicAnswerActivity;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.PublicAnswerEntity;
import com.mireto.parent.entity.RefreshAnswerEvent;
import com.mireto.teacher.callback.PageCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答: the questions of a public space (publicId), or those a user asked (visitorId, else the
 * user's own), by page. A question opens PublicAnswerActivity with the role; while the tab is
 * shown (setPopShow) a non-manager of the space gets "我要提问".
 */
public class PublicAnswerFragment extends Fragment {
    private Context mContext;
    private String visitorId;
    private String publicId;
    private String publicName;
    /**
     * Passed as "Role" to the answer screen when a row is clicked, and also hides the ask button.
     */
    private boolean manager;
    /**
     * Set and cleared by the host through setPopShow and setPopDismiss. It is one of three
     * conditions for showing the ask button.
     */
    private boolean popShow;
    private int pageNo = 1;
    private List<PublicAnswerEntity> datas = new ArrayList<>();
    private LinearLayout ll_list;
    private TextView tv_ask;

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
        showAsk();
    }

    public void setPopShow() {
        popShow = true;
        showAsk();
    }

    public void setPopDismiss() {
        popShow = false;
        showAsk();
    }

    private void showAsk() {
        if (tv_ask != null) {
            // The button is visible only in a public space (publicId set), while popShow is on,
            // and for a non-manager. The null check allows the setters to run before onCreateView,
            // which calls showAsk again to apply the stored state.
            tv_ask.setVisibility(popShow && !manager && publicId != null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dip2px(mContext, 12);
        tv_ask = new TextView(mContext);
        tv_ask.setText("我要提问");
        tv_ask.setPadding(padding, padding, padding, padding);
        tv_ask.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        tv_ask.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
        tv_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                intent.putExtra("fragment", "QuestionFragment");
                intent.putExtra("publicId", publicId);
                startActivity(intent);
            }
        });
        // Applies the visibility from any setter calls that ran before this view existed.
        showAsk();
        ll_list = new LinearLayout(mContext);
        ll_list.setOrientation(LinearLayout.VERTICAL);
        root.addView(tv_ask);
        root.addView(ll_list);
        // Registered here and unregistered in onDestroyView, so refresh events are received only
        // while ll_list exists to show the results.
        EventBus.getDefault().register(this);
        initDatas(true);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshAnswerEvent event) {
        initDatas(true);
    }

    public void initDatas(final boolean refresh) {
        // Example: refresh false with pageNo 1 requests page 2, and refresh true always goes back
        // to page 1. The counter moves before the request is sent.
        pageNo = refresh ? 1 : pageNo + 1;
        // publicId takes precedence. Without it, the questions are those of visitorId, or of the
        // saved "userId" when visitorId is null or empty.
        String url = Urls.URL_GET_SpaceQaList + (publicId != null ? "?publicId=" + publicId
                : "?userId=" + (TextUtils.isEmpty(visitorId) ? SharedPreferencesUtil.getString(mContext, "userId") : visitorId))
                + "&pageNo=" + pageNo + "&pageSize=20";
        OkGo.<PageModel<List<PublicAnswerEntity>>>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<PublicAnswerEntity>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<PublicAnswerEntity>>> response) {
                        if (!ConnectUtil.checkError(mContext, response.body(), "请求失败")) {
                            // A refresh drops the loaded pages before adding the new one, while a
                            // next page is appended to what is already loaded.
                            if (refresh) {
                                datas.clear();
                            }
                            datas.addAll(response.body().getList());
                            showList();
                        }
                    }
                });
    }

    private void showList() {
        // Every row is rebuilt from all of datas on each load, so the rows always match the list
        // exactly.
        ll_list.removeAllViews();
        int padding = DensityUtil.dip2px(mContext, 12);
        for (final PublicAnswerEntity entity : datas) {
            TextView row = new TextView(mContext);
            row.setPadding(padding, padding, padding, padding);
            row.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
            row.setText(entity.getTitle() + "\n提问者：" + entity.getCreateName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PublicAnswerActivity.class);
                    // The clicked entity is passed whole as the "AnswerEntity" extra. "Role"
                    // carries the manager flag as it stands at the moment of the click.
                    intent.putExtra("AnswerEntity", entity);
                    intent.putExtra("Role", manager);
                    startActivity(intent);
                }
            });
            ll_list.addView(row);
        }
    }
}
