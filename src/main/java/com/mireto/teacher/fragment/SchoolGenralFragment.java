/*
 * Shows the classes a teacher teaches at one school and lets the teacher edit that list and save
 * it. On first creation, and on each pull-to-refresh, a GET fills `model` and `datas`, tells the
 * host activity the school, and leaves a blank `TeaClassInfo` as the last row. The header's right
 * text toggles edit mode. In edit mode, tapping the school opens screen 2, and the adapter's add
 * callback hands `datas` to the activity and opens screen 3. Picks made on those screens come back
 * as `SCManageEvent` over EventBus and are merged into `datas`. Leaving edit mode posts the list
 * through `saveJson`.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.entity.SCManageEvent;
import com.mireto.teacher.activity.SchoolExActivity;
import com.mireto.teacher.adapter.SClassAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.SCFullModel;
import com.mireto.teacher.entity.TeaClassInfo;
import com.mireto.teacher.entity.TestNjChild;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SchoolGenralFragment extends Fragment {

    private Context mContext;
    private SchoolExActivity act;
    private View view;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_right, tv_school;
    private SmartRefreshLayout refresh;
    private RecyclerView rv_class;
    /**
     * Rows for the adapter. The lists built here end with a blank row with no class id. `saveJson`
     * skips that row, and picked classes are inserted before it.
     */
    private List<TeaClassInfo> datas = new ArrayList<>();
    private SClassAdapter adapter;
    /**
     * Flipped only by the header's right text. It gates the school tap, and turning it off
     * triggers a save.
     */
    private boolean isEdit;
    /**
     * Set by a successful load or by a school pick. It stays null until one happens, and
     * `saveJson` sends nothing while it is null.
     */
    private SCFullModel model;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a `SchoolExActivity`; any other host throws
        // `ClassCastException` here.
        act = (SchoolExActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached so a return to this fragment skips `initView`. Running it
        // again would register with EventBus a second time, which EventBus rejects, and would add
        // another placeholder row.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_school_genral, container, false);
            initView();
        }
        return view;
    }

    /**
     * Delivered on the main thread because the handler changes views and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNameEvent(SCManageEvent event) {
        // A new school arrives only when both its id and its name are non-empty. In that case the
        // class choice is reset, leaving just the trailing placeholder row. A school picked before
        // any load has succeeded starts the model.
        boolean newSchool = !TextUtils.isEmpty(event.getSchoolId()) & !TextUtils.isEmpty(event.getSchoolName());
        if (newSchool) {
            if (model == null) {
                model = new SCFullModel();
            }
            model.setSchoolId(event.getSchoolId());
            model.setSchoolName(event.getSchoolName());
            model.setClassId("");
            model.setClassName("");
            datas.clear();
            datas.add(new TeaClassInfo());
            adapter.setDatas(datas);
            tv_school.setText(event.getSchoolName());
        }
        if (event.getChildList() != null) {//选择了班级
            List<TestNjChild> checkList = event.getChildList();
            // Each picked class whose id is not already in `datas` goes in at `size - 1`, just
            // before the last row. For example, `[A, blank]` with picks `[A, B]` becomes `[A, B,
            // blank]`. The `size > 0` check keeps that index from going negative.
            for (TestNjChild target : checkList) {
                boolean hasin = false;
                for (TeaClassInfo child : datas) {
                    if (TextUtils.equals(child.getClassId(), target.getId())) {
                        hasin = true;
                    }
                }
                if (!hasin && datas.size() > 0) {
                    TeaClassInfo info = new TeaClassInfo();
                    info.setClassId(target.getId());
                    info.setClassName(target.getName());
                    datas.add(datas.size() - 1, info);
                }
            }
            adapter.setDatas(datas);
        }
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_school_main_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("学校管理");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_right.setText("编辑");
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        refresh.setEnableLoadmore(false);
        tv_school = view.findViewById(R.id.edu_f_tv_school);
        rv_class = view.findViewById(R.id.edu_f_schaool_class_list);
        rv_class.setLayoutManager(new LinearLayoutManager(mContext));
        rv_class.setHasFixedSize(true);
        rv_class.setNestedScrollingEnabled(false);
        datas.add(new TeaClassInfo());
        adapter = new SClassAdapter(mContext, datas);
        rv_class.setAdapter(adapter);
        // Registration happens together with the one-time view setup, and `onDestroy` removes it.
        EventBus.getDefault().register(this);
        initDatas();
        setClick();
    }

    private void initDatas() {
        // When offline, only a toast is shown and the list stays as it is.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String userId = SharedPreferencesUtil.getString(mContext, "userId");
            // With no stored user id, nothing is requested and no message is shown.
            if (!TextUtils.isEmpty(userId)) {
                String url = Urls.URL_GET_ClassesByTeacherId + "?teacherId=" + userId;
                GetRequest gRequest = OkGo.get(url);
                gRequest.cacheMode(CacheMode.NO_CACHE)
                        .execute(new EduCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json = response.body();
                                // When `checkError` reports an error, this callback does nothing
                                // more.
                                boolean error = ConnectUtil.checkError(mContext, json, "");
                                if (!error) {
                                    // The whole model is replaced, so a refresh also drops a
                                    // school picked but not yet saved.
                                    model = Convert.fromJson(json, SCFullModel.class);
                                    if (model != null) {
                                        CheckEntity entity = new CheckEntity(model.getSchoolId(), model.getSchoolName());
                                        // Passes the loaded school to the activity as a
                                        // `CheckEntity`.
                                        act.setTarget(entity);
                                        tv_school.setText(model.getSchoolName());
                                        datas.clear();
                                        if (model.getTeacherClasses()!=null){
                                            datas.addAll(model.getTeacherClasses());
                                        }
                                        // The blank row is added after the server's classes, so it
                                        // ends up last even when the server returns no classes.
                                        datas.add(new TeaClassInfo());
                                        adapter.setDatas(datas);
                                    } else {
                                        BetterToastUtil.showToast(mContext, "请求失败");
                                    }
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                BetterToastUtil.showToast(mContext, "请求失败");
                            }
                        });
            }
        }
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.finish();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole adapter is redrawn because the edit flag affects every row, not one
                // item.
                isEdit = !isEdit;
                adapter.setEdit(isEdit);
                adapter.notifyDataSetChanged();
                if (isEdit) {
                    tv_right.setText("保存");
                    // The right-hand arrow on the school name appears only while the school is
                    // tappable, which is in edit mode.
                    tv_school.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            ContextCompat.getDrawable(mContext, R.mipmap.edu_arrow_right), null);
                } else {
                    tv_right.setText("编辑");
                    tv_school.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            null, null);
                    // A save happens only on the switch out of edit mode, never on entering it.
                    saveJson();
                }
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                // The refresh indicator closes after a one-second delay whether or not the request
                // has finished.
                refreshlayout.finishRefresh(1000);
            }
        });
        tv_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEdit) {
                    // Outside edit mode, tapping the school does nothing.
                    act.switchFragment(2);
                }
            }
        });
        adapter.setAddCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
               // Passes the live `datas` list itself, not a copy, before switching to screen 3.
               act.setClassList(datas);
                act.switchFragment(3);
            }
        });
        adapter.setDelCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Only `TeaClassInfo` payloads lead to a deletion; any other object is ignored.
                if (o instanceof TeaClassInfo) {
                    TeaClassInfo cInfo = (TeaClassInfo) o;
                    String classId = cInfo.getClassId();
                    delClassList(classId);

                }
            }
        });
    }

    /**
     * Builds one `JsonModel` for each row that has a class id, all with the same fixed subject
     * string. Rows `[A, B, blank]` give two entries. HTML escaping is disabled so characters such
     * as `<`, `>`, `&` and `=` stay literal in the JSON.
     */
    private void saveJson() {
        List<JsonModel> teacherClasses = new ArrayList<>();
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        for (TeaClassInfo child : datas) {
            if (!TextUtils.isEmpty(child.getClassId())) {
                String subject = "语文";
                teacherClasses.add(new JsonModel(child.getClassId(),subject));
            }
        }
        String teacherClassJson = gson.toJson(teacherClasses);


        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            // An empty list still serializes to "[]", so a request is still sent when no class
            // remains. Nothing is sent while no school has been loaded or picked.
            if (!TextUtils.isEmpty(teacherClassJson) && model != null) {
                EloadingDialog.ShowDialog(mContext, true);
                String url = Urls.URL_PUT_UpdateTeacherSchool;
                HttpParams param = new HttpParams();
                param.put("schoolId", model.getSchoolId());
                // The `classId` parameter is taken from the first row. When only the placeholder
                // is left, that is the blank row's id.
                param.put("classId", datas.get(0).getClassId());
                param.put("teacherClassJson",teacherClassJson);
                PostRequest pRequest = OkGo.post(url);
                pRequest.params(param).cacheMode(CacheMode.NO_CACHE)
                        .execute(new EduCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json = response.body();
                                boolean error = ConnectUtil.checkError(mContext, json,"请求失败");
                                if (error) {
                                    EloadingDialog.cancle();
                                } else {
                                    CommonResult info = Convert.fromJson(json, CommonResult.class);
                                    // Only status 200 counts as saved. Only then are the school's
                                    // id and name written to shared preferences.
                                    if (info != null && info.getStatus() == 200) {
                                        ToastUtil.showShortToast("保存成功");
                                        SharedPreferencesUtil.putString(mContext, "CompanyId", model.getSchoolId());
                                        SharedPreferencesUtil.putString(mContext, "meinfo_CompanyName", model.getSchoolName());

                                    }
                                    // The loading dialog is closed on every path: the error check,
                                    // a non-200 status, success, and `onError`.
                                    EloadingDialog.cancle();
                                }

                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                EloadingDialog.cancle();
                            }
                        });
            }
        }
    }

    private void delClassList(String classId){
        // Deletion goes ahead only while more than one class is listed besides the placeholder.
        boolean canDelete=(datas!=null)&(datas.size()>2);
        if (canDelete){
            // Rebuilds the list without every row whose id equals `classId`, so duplicates of that
            // id all go at once.
            List<TeaClassInfo> newList=new ArrayList<>();
            for (TeaClassInfo child:datas){
                if (!TextUtils.equals(child.getClassId(),classId)){
                    newList.add(child);
                }
            }
            datas.clear();
            datas.addAll(newList);
            adapter.setDatas(datas);
        }else {
            BetterToastUtil.showToast(mContext,"不可删除，需至少有一个带课班级");
        }

    }

    /**
     * Gson writes the two fields by name, giving one `{"classId":…,"subject":…}` object for each
     * class.
     */
    class JsonModel implements Serializable {
        private static final long serialVersionUID = 5616667093707813973L;
        private String classId;
        private String subject;

        public JsonModel(String classId, String subject){
            this.classId=classId;
            this.subject=subject;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in `onDestroy` rather than `onDestroyView` to match the cached view, which
        // keeps one registration for the fragment's lifetime.
        EventBus.getDefault().unregister(this);
    }

}
