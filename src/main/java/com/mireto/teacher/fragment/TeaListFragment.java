/*
 * Serves as the base for list screens: onCreateView inflates tea_f_list once, wires the header
 * back arrow to onBack, the right text to onRight and row taps to onItem, then calls initView and
 * onShow. Subclasses set the title and right text in initView, start loading with request, and
 * draw rows from onLoaded through show. onShow runs again whenever the fragment is unhidden, so
 * subclasses that load there reload on each return.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.EduCallback;

import java.util.List;

/**
 * The plain list screens (layout tea_f_list): a header, a list, and a request whose error-free
 * reply goes to onLoaded.
 */
public abstract class TeaListFragment extends Fragment {
    protected Context mContext;
    protected View view;
    protected TextView tv_title, tv_right;
    protected ListView lv;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything in this block runs once per fragment instance; a later onCreateView returns
        // the same view without calling initView or onShow again.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_list, container, false);
            View head = view.findViewById(R.id.tea_f_list_head);
            // The title is left empty here and set by each subclass through tv_title.
            PlainPage.head(head, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
            tv_title = head.findViewById(R.id.edu_v_headview_title);
            tv_right = head.findViewById(R.id.edu_v_headview_right);
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRight();
                }
            });
            lv = view.findViewById(R.id.tea_f_list_view);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    onItem(position);
                }
            });
            initView();
            onShow();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onShow();
        }
    }

    protected abstract void initView();

    /** Runs when the screen is made and each time it is shown again. */
    protected void onShow() {
    }

    protected void onBack() {
        // By default back closes the whole host activity; screens that move between steps override
        // it.
        getActivity().finish();
    }

    protected void onRight() {
    }

    protected void onItem(int position) {
    }

    protected void onLoaded(String json) throws Exception {
    }

    protected void show(List<String> names, int itemLayout) {
        // Each call replaces the adapter, so the rows always match the names given, and an empty
        // list clears the screen.
        lv.setAdapter(new ArrayAdapter<>(mContext, itemLayout, names));
    }

    /** GET url, or POST it with params when they are given. */
    protected void request(String url, HttpParams params) {
        // Without a connection only a toast is shown and onLoaded is not called, so the screen
        // keeps its old rows.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        EduCallback<String> callback = new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                if (!ConnectUtil.checkError(mContext, response.body(), "请求失败")) {
                    // A reply that onLoaded cannot parse is only printed, and the screen keeps
                    // what it showed before.
                    try {
                        onLoaded(response.body());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // NO_CACHE sends every call to the network, so a repeated onShow gets fresh data.
        if (params == null) {
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(callback);
        } else {
            OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
        }
    }
}
