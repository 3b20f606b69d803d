/*
 * Lets a student pick a parent entry or one of its child classes from a list loaded for the school
 * that the host ProcessActivity holds, then submits that choice. initDatas fetches the entries and
 * refills the shared datas list that the adapter shows. The adapter's callback clears every check
 * flag, marks the tapped item and stores it in target. The submit button reads target: a parent
 * goes straight to setDefaultGrade, while a child first triggers bindClass and then
 * setDefaultGrade for the parent that contains it. A successful setDefaultGrade stores values in
 * shared preferences, opens StudentMainActivity and finishes the host activity.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.adapter.StuNjAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.TestNjChild;
import com.mireto.teacher.entity.TestNjClass;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生选择年级和班级
 * */
public class StuNJClassFragment extends Fragment {

    /**
     * Inflated once and kept, so onCreateView returns the same view on later calls and initView
     * runs only once per fragment instance.
     */
    private View view;
    /**
     * Set in onAttach by a cast, so attaching this fragment to any activity other than
     * ProcessActivity throws ClassCastException.
     */
    private ProcessActivity act;
    private Context mContext;
    private ImageView imv_back;
    private SmartRefreshLayout refresh;
    private RecyclerView rv_teach;
    private LinearLayout ll_headview;
    private TextView tv_submit;

    private StuNjAdapter adapter;
    /**
     * Shared by reference with the adapter: initDatas clears and refills this same list, and the
     * selection callback changes the check flags of its items.
     */
    private List<TestNjClass> datas = new ArrayList<>();
    /**
     * School id used by the last load; onHiddenChanged compares it with the activity's current id
     * to decide whether to reload.
     */
    private String schoolId;
    /**
     * Null until the first tap, so the submit button does nothing before a selection is made.
     */
    private Object target;//选中后的对象，在确定的地方取出并执行对应请求

    /**
     * Each flag lets its hint popup appear only on the first tap of that kind during the life of
     * this fragment instance.
     */
    private boolean isClassClick=true;
    private boolean isNJClick=true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ProcessActivity) getActivity();
        mContext=context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads only when the fragment is shown again and the school has changed, e.g. a stored
        // id "A" against a current id "B" calls initDatas. TextUtils.equals treats two nulls as
        // equal, so no reload happens in that case.
        if(!hidden&&!TextUtils.equals(schoolId,act.getSchoolId())){
            initDatas();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view==null){
            view=inflater.inflate(R.layout.edu_f_stu_nj_class,container,false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview=(LinearLayout)view.findViewById(R.id.edu_f_school_search_header);
        TextView textView=(TextView)ll_headview.findViewById(R.id.edu_v_headview_title);
        textView.setText("年级班级");
        imv_back=(ImageView)ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext,ll_headview);

        refresh=(SmartRefreshLayout)view.findViewById(R.id.edu_f_smart_refresh);
        // Only pull-to-refresh is used, so loading more is turned off.
        refresh.setEnableLoadmore(false);
        rv_teach=(RecyclerView)view.findViewById(R.id.edu_f_teach_list);
        rv_teach.setLayoutManager(new LinearLayoutManager(mContext));
        adapter=new StuNjAdapter(mContext,datas);
        rv_teach.setAdapter(adapter);
        tv_submit=(TextView)view.findViewById(R.id.edu_f_nj_sure);

        // Must run after the adapter is created, because the response handler calls
        // adapter.setDatas. setClick also needs adapter, refresh and tv_submit to be assigned
        // first.
        initDatas();
        setClick();

    }

    private void initDatas() {
        // When offline, only a toast is shown and schoolId stays unchanged, so a later show with a
        // different school still reloads.
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        }else {
            schoolId=act.getSchoolId();
            String url;
            // In test mode the url has no query, so schoolId is not sent. Otherwise it asks for
            // the school's entries together with their classes.
            if(act.isTest()){
                url = Urls.URL_GET_NJBySchoolId;
            }else {
                url= Urls.URL_GET_NJBySchoolId+"?schoolId="+schoolId+"&withClass=y";
            }
            OkGo.<String>get(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json=response.body();
                            boolean error=ConnectUtil.checkError(mContext,json,false);
                            if (!error){
                                List<TestNjClass> treeList= Convert.jsonToList(json, TestNjClass[].class);
                                // The list is cleared before adding, so an empty or unparsable
                                // reply leaves an empty list instead of old items. When checkError
                                // reports an error, the old list stays.
                                datas.clear();
                                if(treeList!=null&&!treeList.isEmpty()){
                                    datas.addAll(treeList);
                                }
                                adapter.setDatas(datas);
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                        }
                    });
        }
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back target is chosen by act.isSet(), and the index is passed as it stands
                // to switchFragment.
                if(act.isSet()){
                    act.switchFragment(2);
                }else {
                    act.switchFragment(3);
                }
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(target!=null){
                    // A parent is submitted directly. A child is first bound to its class and then
                    // its parent is set as default.
                    if(target instanceof TestNjClass){
                        TestNjClass parent=(TestNjClass)target;
                        setDefaultGrade(parent.getId(),parent.getName());
                    }else if(target instanceof TestNjChild){
                        TestNjChild child=(TestNjChild)target;
                        bindClass(child.getOid());//申请加入班级
                        // Scans every parent's classlist for a child with the same id and sets
                        // that parent as default. Each match sends its own request.
                        for(TestNjClass njClass:datas){
                            for(TestNjChild cc:njClass.getClasslist()){
                                if(TextUtils.equals(cc.getId(),child.getId())){
                                    setDefaultGrade(njClass.getId(),njClass.getName());
                                }
                            }
                        }
                    }
                }
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                // finishRefresh(1000) ends the spinner after a fixed delay, regardless of when the
                // request returns.
                refreshlayout.finishRefresh(1000);
            }
        });
        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Clearing every flag first keeps at most one item checked across all parents and
                // children.
                for(TestNjClass nj:datas){
                    nj.setCheck(false);
                    for(TestNjChild c:nj.getClasslist()){
                        c.setCheck(false);
                    }
                }
                if(o instanceof TestNjClass){
                    TestNjClass nj=(TestNjClass)o;
                    nj.setCheck(true);
                    target=nj;
                    // The grade hint is shown once, on the first parent tap. A later parent tap
                    // only changes the selection.
                    if(isNJClick){
                        NormalPopuwindow pop=new NormalPopuwindow(act);
                        pop.setTitle("加入年级，可使用年级教学资源，如要使用作业、考试需要加入班级");
                        pop.setSingleText("确定");
                        pop.showAtLocation(act.getWindow().getDecorView());
                        isNJClick=false;
                    }
                }else if(o instanceof TestNjChild){
                    TestNjChild child=(TestNjChild)o;
                    child.setCheck(true);
                    target=child;
                    // The class hint is shown once, on the first child tap, independent of the
                    // parent hint.
                    if(isClassClick){
                        //弹框
                        NormalPopuwindow pop=new NormalPopuwindow(act);
                        pop.setTitle("加入班级，老师审批通过后，会接收老师发布的作业和考试练习");
                        pop.setSingleText("确定");
                        pop.showAtLocation(act.getWindow().getDecorView());
                        isClassClick=false;
                    }
                }
                // Redraws the whole list, because the flags of any item may have changed.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 设置默认班级
     * */
    private void setDefaultGrade(String gradeId, final String gradeName) {
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        }else {
            HttpParams params=new HttpParams();
            // userId is read from preferences, and the chosen parent id is sent as classId.
            params.put("userId",SharedPreferencesUtil.getString(mContext,"userId"));
            params.put("classId",gradeId);
            OkGo.<String>post(Urls.URL_PUT_SetDefaultGrade)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json=response.body();
                            boolean error=ConnectUtil.checkError(mContext,json,"请求失败");
                            if (!error){
                                CommonResult result= Convert.fromJson(json,CommonResult.class);
                                // The flow continues only on status 200. The name and type "2" are
                                // stored only when gradeName is non-empty, but the main screen
                                // opens either way.
                                if(result!=null&&result.getStatus()==200){
                                    if(!TextUtils.isEmpty(gradeName)){
                                        SharedPreferencesUtil.putString(
                                                mContext,"MyClassName",gradeName);
                                        SharedPreferencesUtil.putString(mContext,"MyOfficeType","2");
                                    }
                                    Intent intent = new Intent(mContext, StudentMainActivity.class);
                                    mContext.startActivity(intent);
                                    // The login flag is written after the main screen starts and
                                    // before the host finishes, so the process activity closes
                                    // behind it.
                                    SharedPreferencesUtil.putString(mContext,"loginSucess","true");
                                    act.finish();

                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // A toast is added after the base error handling of EduCallback.
                            ToastUtil.showShortToast("请求失败");
                        }
                    });
        }
    }

    /**
     * 申请加入班级
     * */
    private void bindClass(int code) {
        // Posts the stored account uid and password with the child's oid as classNo. A status of
        // 200 shows a pending-approval toast, and other replies show nothing here.
        String bxbid=SharedPreferencesUtil.getString(mContext,"meinfo_uid");
        String pwd=SharedPreferencesUtil.getString(mContext,"password");

        HttpParams params=new HttpParams();
        params.put("userName",bxbid);
        params.put("passwd",pwd);
        params.put("reason","");
        params.put("classNo",code);
        OkGo.<String>post(Urls.URL_PUT_BindClassOfStudent)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json=response.body();
                        boolean error=ConnectUtil.checkError(mContext,json,"");
                        if (!error){
                            CommonResult model=Convert.fromJson(json,CommonResult.class);
                            if(model!=null&&model.getStatus()==200){
                                ToastUtil.showShortToast("加入班级待审批");
                            }
                        }
                    }
                });

    }
}
