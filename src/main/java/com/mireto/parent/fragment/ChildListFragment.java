/*
 * Lists the parent's children as text rows showing name, relation and a default mark. The bind
 * button switches the host to screen 7. The list is requested when the view is first built and
 * again whenever the fragment becomes unhidden, so a bind made on the other screen appears after
 * switching back.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.callback.EduCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定学生: the parent's children (getAllChildrenOfParent) with their relation; "绑定学生" opens
 * BindChildFragment (screen 7 of MeSettingActivity), and the list reloads when shown again.
 */
public class ChildListFragment extends Fragment {
    private MeSettingActivity act;
    private Context mContext;
    private View view;
    private List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment must be hosted by MeSettingActivity, or this cast throws.
        act = (MeSettingActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_list, container, false);
            View head = view.findViewById(R.id.edu_f_list_head);
            PlainPage.head(head, "绑定学生", PlainPage.finish(act));
            adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, rows);
            ((ListView) view.findViewById(R.id.edu_f_list_view)).setAdapter(adapter);
            TextView tv_bind = (TextView) view.findViewById(R.id.edu_f_list_action);
            tv_bind.setText("绑定学生");
            tv_bind.setVisibility(View.VISIBLE);
            tv_bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.switchFragment(7);
                }
            });
            initDatas();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show switching does not recreate the view, so this is the only point where the
        // list refreshes after returning from the bind screen.
        if (!hidden) {
            initDatas();
        }
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        OkGo.<String>post(Urls.URL_PUT_GetAllChildrenOfParent).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                JsonArray children = ConnectUtil.checkError(mContext, json, "请求失败") ? null : Convert.fromJson(json, JsonArray.class);
                // A failed request keeps the old rows. A successful empty array clears the list.
                if (children != null) {
                    rows.clear();
                    for (JsonElement e : children) {
                        JsonObject child = e.getAsJsonObject();
                        String relation = child.has("relation") ? child.get("relation").getAsString() : "";
                        // Only "father" and "mother" get their own labels. A missing, empty or
                        // unknown relation shows as 其他.
                        relation = "father".equals(relation) ? "爸爸" : "mother".equals(relation) ? "妈妈" : "其他";
                        // Here ifDefault is read as a JSON boolean. A missing key counts as not
                        // default.
                        boolean isDefault = child.has("ifDefault") && child.get("ifDefault").getAsBoolean();
                        // Example: name "小明", relation "mother" and ifDefault true give the row
                        // "小明（妈妈） 默认". The name field must be present, since it is read without a
                        // has check.
                        rows.add(child.get("name").getAsString() + "（" + relation + "）" + (isDefault ? " 默认" : ""));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
