/*
 * Edits a public space's name and description and lists its admins. The view is built only once;
 * at that point initInfo fills the fields and initManagers loads the admins. After that, showing
 * the fragment again reloads only the admins. The save button posts the current fields, and
 * "添加管理员" asks the activity for screen 3. Every request reads publicId from the activity captured
 * in onAttach.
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
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.adapter.SpaceManageListAdapter;
import com.mireto.parent.entity.EduUser;
import com.mireto.parent.entity.SpacePublicModel;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 人人通信息 (screen 2 of SpaceManagerActivity): the space's name and description, saved through
 * space/public/edit, and its admins; "添加管理员" opens screen 3, and the admins reload on return.
 */
public class SpaceManageFragment extends Fragment {
    private SpaceManagerActivity act;
    private Context mContext;
    private View view;
    private EditText et_name;
    private EditText et_desc;
    private SpaceManageListAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires SpaceManagerActivity, which supplies publicId to every request and
        // switchFragment for the add button.
        act = (SpaceManagerActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept, so coming back keeps any typed text; the first loads of
        // info and admins run only here.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_form, container, false);
            View head = view.findViewById(R.id.edu_f_form_head);
            PlainPage.head(head, "人人通信息", PlainPage.finish(act));
            TextView tv_save = (TextView) head.findViewById(R.id.edu_v_headview_right);
            tv_save.setText("保存");
            tv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
            et_name = (EditText) view.findViewById(R.id.edu_f_form_first);
            et_name.setHint("名称");
            et_name.setVisibility(View.VISIBLE);
            et_desc = (EditText) view.findViewById(R.id.edu_f_form_second);
            et_desc.setHint("介绍");
            et_desc.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.edu_f_form_text)).setText("管理员");
            TextView tv_add = (TextView) view.findViewById(R.id.edu_f_form_action);
            tv_add.setText("添加管理员");
            tv_add.setVisibility(View.VISIBLE);
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands control to the activity's screen 3; the admin list reloads through
                    // onHiddenChanged when this fragment is shown again.
                    act.switchFragment(3);
                }
            });
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.edu_f_form_list);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            // Starts empty; initManagers replaces its rows once the admin list arrives.
            adapter = new SpaceManageListAdapter(mContext, new ArrayList<EduUser>());
            recyclerView.setAdapter(adapter);
            initInfo();
            initManagers();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the admin list reloads; name and description keep whatever the user has typed.
        if (!hidden) {
            initManagers();
        }
    }

    private void initInfo() {
        // Asks for a single record (pageSize 1) for this publicId and parses the whole body as
        // SpacePublicModel.
        String url = Urls.URL_GET_PersonPublic + "?publicId=" + act.getPublicId() + "&pageNo=1&pageSize=1";
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // When checkError returns true, the model is null and filling the fields is
                // skipped.
                SpacePublicModel model = ConnectUtil.checkError(mContext, json, "请求失败") ? null
                        : Convert.fromJson(json, SpacePublicModel.class);
                if (model != null) {
                    et_name.setText(model.getName());
                    et_desc.setText(model.getDescription());
                }
            }
        });
    }

    private void initManagers() {
        // Fetches the admins in one page of up to 100.
        String url = Urls.URL_GET_SpaceManageList + "?publicId=" + act.getPublicId() + "&pageNo=1&pageSize=100";
        OkGo.<PageModel<List<EduUser>>>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<EduUser>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<EduUser>>> response) {
                        // On a checkError failure, the adapter keeps its previous admins.
                        if (!ConnectUtil.checkError(mContext, response.body(), "请求失败")) {
                            adapter.setDatas(response.body().getList());
                        }
                    }
                });
    }

    /**
     * Both fields are sent trimmed and without a check, so an empty name is posted as "".
     */
    private void save() {
        HttpParams params = new HttpParams();
        params.put("publicId", act.getPublicId());
        params.put("name", et_name.getText().toString().trim());
        params.put("description", et_desc.getText().toString().trim());
        OkGo.<String>post(Urls.URL_PUT_SpaceInfoEdit).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                if (!ConnectUtil.checkError(mContext, json, "保存失败")) {
                    CommonResult result = Convert.fromJson(json, CommonResult.class);
                    // Success only shows a toast; the screen stays open for more edits.
                    if (result != null && result.getStatus() == 200) {
                        ToastUtil.showShortToast("保存成功");
                    }
                }
            }
        });
    }
}
