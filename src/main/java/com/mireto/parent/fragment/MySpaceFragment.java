/*
 * Shows a user's personal space: a header with name, signature, avatar, follow/published/fan
 * counts and a follow button, above a two-page ViewPager (dynamics feed and the answer page)
 * inside a scroll view with a fading toolbar title. initView works out whose space this is, then
 * initDatas fetches the profile and one page of dynamics. dealTop fills the header and starts an
 * avatar lookup, and dealDatas shortens long texts before handing the shared datas list to
 * SpaceRecyAdapter. Pull-to-refresh, load-more and the follow calls all change shared fields
 * (pageNo, datas, state). onAttach must run before onCreateView because initView reads act and
 * mContext.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.DeviceUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.JudgeNestedScrollView;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.adapter.SpaceRecyAdapter;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.entity.SpaceDynamicModel;
import com.mireto.parent.entity.SpaceUserModel;
import com.mireto.parent.view.SharePop;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.MeInfo;
import com.mireto.teacher.view.CircleImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MySpaceFragment extends Fragment{
    private View view;
    private FrameLayout framelayout;
    private SmartRefreshLayout refreshLayout;
    private Toolbar toolbar;
    private TextView tv_title,tv_right;
    private ImageView imv_back;
    private JudgeNestedScrollView scrollView;
    private View bottom;

    private CircleImageView imv_photo;
    private TextView tv_name,tv_school;
    private TextView tv_Attention;
    private LinearLayout ll_attention,ll_public,ll_fans;
    private TextView tv_AttNum,tv_PubNum,tv_FanNum;
    private int rawWidth;

    private Context mContext;
    private SpaceCommonActivity act;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FViewPagerAdapter reAdapter;
    private List<Fragment> fragmentList = new ArrayList<>();

    private TabLayout tabLayoutTitle;

    /**
     * Scroll offset clamped to the range 0..h (82dp), from which the title alpha is derived.
     */
    private int mScrollY = 0;//toolbar渐现渐隐
    /**
     * Set to 68dp in initView; used both as the screen-y threshold for pinning the tabs and as a
     * deduction in the pager height.
     */
    int toolBarPositionY = 0;//获取toolbar距离屏幕顶端的距离

    private SpaceRecyAdapter adapter;
    /**
     * Starts at 1; refresh resets it to 1 and load-more increments it before the request. Page 1
     * replaces datas, later pages append to it.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private String name;
    /**
     * Passed to the adapter and changed in place by initDatas, dealDatas and getHeadToRefresh, so
     * all three act on the same list.
     */
    private List<SpaceDynamicModel> datas = new ArrayList<>();
    private int state;//1,表示已关注，0表示未关注，2表示互相关注,3表示粉丝
    /**
     * Set in initView; it is 1 only when the host supplies a non-empty visitor id that differs
     * from the stored userId.
     */
    private int visitype;//0,自己，1,他人
    private String visitorId;

    private PublicAnswerFragment answerFragment;

    private SharePop sharePop;//分享

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SpaceCommonActivity, otherwise this cast throws ClassCastException.
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initView and its listener setup run only once per
        // fragment instance even if onCreateView is called again.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_my_space, container, false);
            initView();
        }
        return view;
    }

    private void initView(){
        framelayout = (FrameLayout) view.findViewById(R.id.fl_activity);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);

        //toolbar
        toolbar = view.findViewById(R.id.edu_v_space_header);
        tv_title = toolbar.findViewById(R.id.edu_v_headview_title);
        // The title stays empty until profile data arrives, and the share button checks for this
        // empty title to tell whether the profile has loaded.
        tv_title.setText("");//刚开始名字隐藏
        imv_back = toolbar.findViewById(R.id.edu_v_headview_back);

        tv_right = toolbar.findViewById(R.id.edu_v_headview_right);
        tv_right.setText("分享");

        imv_photo = view.findViewById(R.id.edu_i_imv_photo);
        tv_name = view.findViewById(R.id.edu_i_me_tv_name);
        tv_school = view.findViewById(R.id.edu_i_me_tv_school);
        //关注
        tv_Attention = view.findViewById(R.id.edu_f_space_tv_attention);
        //关注、发布、粉丝
        ll_attention= view.findViewById(R.id.edu_f_user_ll_attention);
        ll_public= view.findViewById(R.id.edu_f_user_ll_public);
        ll_fans = view.findViewById(R.id.edu_f_user_ll_fans);
        tv_AttNum = view.findViewById(R.id.edu_f_user_tv_attention_num);
        tv_PubNum = view.findViewById(R.id.edu_f_user_tv_public_num);
        tv_FanNum = view.findViewById(R.id.edu_f_user_tv_fans_num);

        //toolbar渐现渐隐的临界position
        toolBarPositionY = DensityUtil.dip2px(mContext,68);

        //标签
        tabLayout = (TabLayout) view.findViewById(R.id.edu_f_stu_tablayout);
        tabLayoutTitle = view.findViewById(R.id.edu_f_stu_tablayout_title);
        scrollView = view.findViewById(R.id.edu_f_stu_mix_scrollview);
        viewPager = view.findViewById(R.id.edu_f_stu_mix_viewpager);

        // The adapter keeps the fragmentList reference, which initTab fills before calling
        // setAdapter.
        reAdapter = new FViewPagerAdapter(getChildFragmentManager(), fragmentList);
        adapter = new SpaceRecyAdapter(mContext,datas);
        adapter.setShowLoading(true);
        bottom = view.findViewById(R.id.edu_f_stu_bottom_space);

        sharePop = new SharePop(act);//初始化分享

        // Runs after the adapter exists so the computed item width reaches it.
        initGridView();

        visitorId = act.getVisitorId();
        String userId = SharedPreferencesUtil.getString(mContext,"userId");
        // An empty visitor id means the user is viewing their own space, so the stored userId is
        // used and visitype is 0. Otherwise the follow button is shown only when the id belongs to
        // someone else.
        if (TextUtils.isEmpty(visitorId)){
            visitorId = userId;
            visitype = 0;
            initDatas(visitorId);
        }else {
            if (TextUtils.equals(visitorId,userId)){
                visitype = 0;
            }else {
                visitype = 1;
                //关注
                tv_Attention.setVisibility(View.VISIBLE);
            }
            initDatas(visitorId);
        }
        initScroll();
        setClick();
    }

    private void initScroll(){
        //监听华为虚拟按键显隐
        if (DeviceUtil.isHUAWEI() && DeviceUtil.checkDeviceHasNavigationBar(mContext)) {
            // Watches the Settings.System key navigationbar_is_min; each change calls
            // dealWithHuaWei, which recomputes the pager height after the next layout.
            act.getContentResolver().registerContentObserver(Settings.System.getUriFor
                            ("navigationbar_is_min"), true,
                    mNavigationStatusObserver);
        }
        // The single & evaluates both checks; the bottom spacer is shown only when both are true.
        if (TextUtils.equals(DeviceUtil.getSystem(),"sys_miui") & DeviceUtil.checkDeviceHasNavigationBar2(mContext))//小米的情况
            bottom.setVisibility(View.VISIBLE);

        // Deferred through the toolbar's message queue so the pager height is applied after the
        // current setup pass.
        toolbar.post(new Runnable(){
            @Override
            public void run() {
                dealWithViewPager();
            }
        });

        //ScrollView滑动监听
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            int lastScrollY = 0;
            int h = DensityUtil.dip2px(mContext,82);

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Reads the inline tab bar's y position on screen on every scroll event.
                int[] location = new int[2] ;
                tabLayout.getLocationOnScreen(location);
                int yPosition = location[1] ;

                // Once the inline tabs reach the toolbar threshold (plus 10px), the pinned copy is
                // shown and false is passed to setNeedScroll. Scrolling back down hides the copy
                // and passes true again.
                if(yPosition<=toolBarPositionY+10){
                    //出现第二行tab
                    tabLayoutTitle.setVisibility(View.VISIBLE);
                    //停止上滑
                    scrollView.setNeedScroll(false);
                }else{
                    //隐藏第二行tab
                    tabLayoutTitle.setVisibility(View.GONE);
                    scrollView.setNeedScroll(true);
                }

                //记录Y轴的滚动距离
                if (lastScrollY < h) {
                    scrollY = Math.min(h, scrollY);
                    mScrollY = scrollY > h ? h : scrollY;
                    //根据Y轴滚动距离设置标题栏的透明度
                    tv_title.setAlpha(1f * mScrollY / h);
                }
                // When the branch runs, the clamped value is stored here, and it can equal h. The
                // next event then skips the alpha update, and updates resume one event after the
                // offset drops back below h.
                lastScrollY = scrollY;
            }
        });

        tv_title.setAlpha(0f);
        // initTab must run first because it installs the pager adapter that both
        // setupWithViewPager calls rely on.
        initTab();
        initTabTitle();
    }

    //初始化上方标签
    private void initTab(){
        // Clearing the list keeps fragmentList at exactly the two pages added below.
        fragmentList.clear();

        tabLayout.addTab(tabLayout.newTab().setText("动态"), true);
        tabLayout.addTab(tabLayout.newTab().setText("我的提问"), false);
        MyDynamicFragment publicFragment = new MyDynamicFragment();
        // The dynamics page shares this fragment's adapter, so lists loaded by initDatas appear on
        // that page.
        publicFragment.setAdapter(adapter);
        answerFragment = new PublicAnswerFragment();
        // Refresh and load-more on page 1 delegate to this fragment's initDatas, so it needs the
        // visitor id.
        answerFragment.setVisitorId(visitorId);

        fragmentList.add(publicFragment);
        fragmentList.add(answerFragment);

        viewPager.setAdapter(reAdapter);
        //设置预加载，总共两个界面
        viewPager.setOffscreenPageLimit(2);
        // The posted runnable runs after setupWithViewPager below, so the reflection in
        // setIndicator sees the rebuilt tab views.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 20, 20);
            }
        });
        // setupWithViewPager rebuilds the tabs from the pager adapter, so the titles are set again
        // afterwards.
        tabLayout.setupWithViewPager(viewPager);
        //设置标签对应的title
        tabLayout.getTabAt(0).setText("动态");
        tabLayout.getTabAt(1).setText("我的提问");
    }

    private void initTabTitle(){
        tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("动态"), true);
        tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("我的提问"), false);

        tabLayoutTitle.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayoutTitle, 20, 20);
            }
        });
            // Both tab bars are bound to the same pager, so a selection in either one moves the
            // pager and the other bar follows.
            tabLayoutTitle.setupWithViewPager(viewPager);

        //设置标签对应的title
        tabLayoutTitle.getTabAt(0).setText("动态");
        tabLayoutTitle.getTabAt(1).setText("我的提问");
    }

    //获取头像、名字、签名及动态列表
    private void initDatas(String userId){
        // When offline, no request is made and the adapter keeps the loading flag set in initView.
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        }else {
            // For example, userId 42 on the first page builds "?userId=42&pageNo=1&pageSize=10".
            String url = Urls.URL_GET_PersonDynamic + "?userId="+userId+"&pageNo="+pageNo+"&pageSize="+pageSize;
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    adapter.setShowLoading(false);

                    String json = response.body();
                    boolean error = ConnectUtil.checkError(mContext,json,"");
                    // A reported error clears the whole list, whatever the page number.
                    if (error){
                        datas.clear();
                        adapter.setDatas(datas);
                    }else {
                        SpaceUserModel model = Convert.fromJson(json, SpaceUserModel.class);
                        if (model!=null){
                            // The header is updated only when the response carries a user, and
                            // dealTop runs before dealDatas so that name is set before the entries
                            // use it.
                            if (model.getUser()!=null){
                                dealTop(model);
                            }
                            List<SpaceDynamicModel> list = model.getList();
                            // An empty page after the first leaves the existing list untouched,
                            // while pageNo stays incremented.
                            if (list==null||list.isEmpty()){
                                if (pageNo == 1){
                                    datas.clear();
                                    adapter.setDatas(datas);
                                }
                            } else {
                                if (pageNo == 1){
                                    datas.clear();
                                }
                                // dealDatas then reprocesses the whole list, so on each load-more
                                // earlier entries are truncated again and any expanded entry
                                // collapses.
                                datas.addAll(list);
                                dealDatas();
                            }
                        }else {
                            datas.clear();
                            adapter.setDatas(datas);
                        }

                    }
                }

                @Override
                public void onError(Response<String> response) {
                    // Any failure empties the list, including a failed load-more of a later page.
                    super.onError(response);
                    adapter.setShowLoading(false);
                    datas.clear();
                    adapter.setDatas(datas);
                }
            });
        }
    }

    private void dealTop(SpaceUserModel model){
        MeInfo info = model.getUser();
        // Stored for dealDatas, which copies it onto every entry.
        name = info.getName();
        //姓名
        SpaceUtil.initText(tv_name,info.getName());
        SpaceUtil.initText(tv_title,info.getName());
        //签名
        if (TextUtils.isEmpty(info.getSignature())){
            tv_school.setText("签名：暂无");
        }else {
            tv_school.setText("签名："+info.getSignature());
        }
        //头像
        if (!TextUtils.isEmpty(info.getPhoto())){
            // The photo value is a resource id; getHeadToRefresh resolves it to a URL with a
            // second request.
            getHeadToRefresh(info.getPhoto());
        }
        //关注
        state = model.getFollowState();//1,表示已关注，0表示未关注，2表示互相关注,3粉丝
        // For the own space (visitype 0) the button is hidden whatever state the server reports.
        if (visitype!=0){
            tv_Attention.setVisibility(View.VISIBLE);
            if (state == 0){
                tv_Attention.setText("关注");
            }else if (state == 1){
                tv_Attention.setText("已关注");
            }else if (state == 2){
                tv_Attention.setText("互相关注");
            }else if (state == 3){
                tv_Attention.setText("关注");
            }
        }else {
            tv_Attention.setVisibility(View.GONE);
        }

        // Concatenating with "" turns the numeric counts into text.
        tv_AttNum.setText(""+model.getFollowCount());
        tv_PubNum.setText(""+model.getFollowPublicCount());
        tv_FanNum.setText(""+model.getFollowedCount());
    }

    private void dealDatas(){
        for (SpaceDynamicModel entity:datas){
            entity.setDirecteName(name);

            SpannableString content = new SpannableString(entity.getMsgText());
            // Texts longer than 50 chars are cut to 50 chars plus "...全文". For an 80-char text,
            // newCon has length 55 and the span covers positions 53 to 55, the "全文" marker. The
            // span keeps the full text so a click can restore it.
            if (!TextUtils.isEmpty(content)&&content.length()>50){
                CharSequence newCon = content.subSequence(0,50)+"...全文";
                SpannableString newStr = new SpannableString(newCon);
                TextClickableSpan span = new TextClickableSpan(content,entity);
                newStr.setSpan(span,newCon.length()-2, newCon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                entity.setContent(newStr);
            }

            SpaceUtil.dealModel(entity,adapter);
        }
        adapter.setDatas(datas);
    }

    /**
     * resId is the avatar resource id; the request sends the stored userId, not the visitor id.
     */
    private void getHeadToRefresh(String resId){
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        }else {
            String url = Urls.URL_GET_ResDetailInfo + "?ids="+resId+"&userId="+ SharedPreferencesUtil.getString(mContext,"userId");
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    boolean error  = ConnectUtil.checkError(mContext,json,false);
                    if (!error){
                        // The first resource's fullPath is written onto every loaded entry. Each
                        // initDatas success that carries a user repeats this request, so entries
                        // appended by later pages also get it.
                        List<EduResource> resList = Convert.jsonToList(json,EduResource[].class);
                        if (resList==null||resList.isEmpty()){
                            ToastUtil.showShortToast("请求失败");
                        }else {
                            String fullPath = resList.get(0).getFullPath();
                            for (SpaceDynamicModel entity:datas){
                                entity.setHeadUrl(fullPath);
                            }
                            adapter.setDatas(datas);
                            // An empty path skips loading the image, so the avatar view keeps
                            // whatever it already showed.
                            if (!TextUtils.isEmpty(fullPath)){
                                GlideLoadUtils.getInstance().glideLoad(mContext,fullPath,imv_photo);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Waits for the next global layout after a navigation-bar change, resizes the pager once, and
     * then removes the listener.
     */
    private void dealWithHuaWei(){
        framelayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        dealWithViewPager();
                        framelayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }


    private void dealWithViewPager(){
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The pager fills the screen minus 68dp and another 48dp. For example, a 1920px screen at
        // density 3 gives 1920 - 204 - 144 = 1572px.
        params.height = ScreenUtil.getScreenHeightPx(mContext) - toolBarPositionY - DensityUtil.dip2px(mContext,48);
        viewPager.setLayoutParams(params);
    }

    private void initGridView(){
        // The single | evaluates both null checks; if either context or activity is missing, no
        // width is computed.
        if (mContext == null|act==null){

        }else {
            WindowManager manager = act.getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;
            if (ScreenUtil.isPortrait(mContext)&&!ScreenUtil.isPadOnly(mContext)) {
                // A portrait phone fits three items: 1080px at density 3 gives (1080 - 120) / 3 =
                // 320px. Landscape or tablet fits five, with 50dp of spacing.
                rawWidth = (width - DensityUtil.dip2px(mContext, 40)) / 3;
                if (adapter!=null){
                    adapter.setRawWidth(rawWidth);
                    adapter.notifyDataSetChanged();
                }
            }else {
                rawWidth = (width - DensityUtil.dip2px(mContext, 50)) / 5;
                if (adapter!=null){
                    adapter.setRawWidth(rawWidth);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setClick(){
        // On the dynamics page the list reloads from page 1; on page 1 the answer fragment reloads
        // with true. The header closes on a 1000 ms delay without waiting for the request.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                int position = viewPager.getCurrentItem();
                if (position == 0){
                    pageNo = 1;
                    initDatas(visitorId);
                }else if (position == 1){
                    answerFragment.initDatas(true);
                }
                refreshlayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                int position = viewPager.getCurrentItem();
                if (position == 0){
                    // The page number is incremented before the request and is not rolled back if
                    // the request fails. finishLoadmore is called at once.
                    pageNo = pageNo+1;
                    initDatas(visitorId);
                }else if (position == 1){
                    answerFragment.initDatas(false);
                }
                refreshLayout.finishLoadmore();
            }
        });
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is allowed only after the profile has filled the title, which then also
                // supplies the share title.
                if (!TextUtils.isEmpty(tv_title.getText())){
                    //分享
                    ShareEntity entity = new ShareEntity();
                    entity.setAttType("personZone");
                    entity.setTitle(tv_title.getText().toString()+"的个人空间");
                    entity.setUserId(visitorId);
                    sharePop.setTarget(entity);
                    sharePop.showAtLocation(act.getWindow().getDecorView());
                }
            }
        });
        // The three count blocks open other screens of the host activity through switchFragment.
        ll_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(2);
            }
        });
        ll_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(8);
            }
        });
        ll_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(3);
            }
        });

        adapter.setCommentCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Only dynamic entries are handled; they open a detail screen for that entry's id
                // with scopeType 1. Other objects are ignored.
                if (o instanceof SpaceDynamicModel){
                    SpaceDynamicModel entity = (SpaceDynamicModel) o;
                    Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                    intent.putExtra("fragment", "SpaceDetailFragment");
                    intent.putExtra("SpaceId", entity.getId());
                    intent.putExtra("scopeType",1);
                    mContext.startActivity(intent);
                }
            }
        });
        tv_Attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only visitors can act: states 0 and 3 follow, states 1 and 2 unfollow.
                if (visitype == 1){
                    if (state == 0){
                        addAttention();//关注
                    }else if (state == 1){
                        delAttention();//取消关注
                    }else if (state == 2){
                        delAttention();//取消关注
                    }else if (state == 3){
                        addAttention();//关注
                    }
                }
            }
        });
    }

    //关注
    private void addAttention(){
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        }else {
            // The loading dialog is shown before the request, and every callback path below
            // cancels it.
            EloadingDialog.ShowDialog(mContext);
            String url = Urls.URL_PUT_AddAttention;
            HttpParams params = new HttpParams();
            params.put("toUserId",visitorId);
            params.put("type","follow");
            OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    boolean error = ConnectUtil.checkError(mContext,json,"关注失败");
                    if (error){
                        EloadingDialog.cancle();
                    }else {
                        CommonResult info = Convert.fromJson(json,CommonResult.class);
                        if (info!=null){
                            // A parsed result with a status other than 200 shows no toast and
                            // leaves state unchanged.
                            if (info.getStatus() == 200){
                                ToastUtil.showShortToast("关注成功");
                                // A successful follow moves state 0 to 1 (followed) and state 3 to
                                // 2 (mutual).
                                if (state == 0){
                                    state = 1;
                                    tv_Attention.setText("已关注");
                                }else if (state == 3){
                                    state = 2;
                                    tv_Attention.setText("互相关注");
                                }
                            }
                        }else {
                            ToastUtil.showShortToast("关注失败");
                        }
                        EloadingDialog.cancle();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    ToastUtil.showShortToast("关注失败");
                    EloadingDialog.cancle();
                }
            });
        }
    }

    //取消关注
    private void delAttention(){
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        }else {
            EloadingDialog.ShowDialog(mContext);
            String url = Urls.URL_PUT_DelAttention;
            HttpParams params = new HttpParams();
            params.put("toUserId",visitorId);
            params.put("type","follow");
            OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    boolean error = ConnectUtil.checkError(mContext,json,"取消关注失败");
                    if (error){
                        EloadingDialog.cancle();
                    }else {
                        CommonResult info = Convert.fromJson(json,CommonResult.class);
                        if (info!=null){
                            if (info.getStatus() == 200){
                                ToastUtil.showShortToast("取消关注成功");
                                // A successful unfollow moves state 1 to 0 and state 2 to 3; both
                                // show "关注" again.
                                if (state == 1){
                                    state = 0;
                                    tv_Attention.setText("关注");
                                }else if (state == 2){
                                    state = 3;
                                    tv_Attention.setText("关注");
                                }
                            }
                        }else {
                            ToastUtil.showShortToast("取消关注失败");
                        }
                        EloadingDialog.cancle();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    ToastUtil.showShortToast("取消关注失败");
                    EloadingDialog.cancle();
                }
            });
        }
    }

    /**
     * 改变tablayout的lineWidth
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reads TabLayout's private mTabStrip field by reflection to reach the tab views. The code
        // goes on to use the field without a null check, so the field must exist in the TabLayout
        // version in use.
        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The dip values are converted with the system display metrics; for example, 20dp at
        // density 3 gives 60px per side.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Zero width with weight 1 splits the strip equally. The margins then narrow each tab
            // view, and the selection indicator narrows with it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * new Handler() binds to the looper of the thread that constructs the fragment, and onChange
     * is delivered there.
     */
    private ContentObserver mNavigationStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            dealWithHuaWei();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Releases every video player whenever the fragment pauses, so playback does not continue
        // off screen.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Spans the "全文" marker of a shortened text and holds the full text and its entry; a click
     * puts the full text back on the entry and refreshes the adapter.
     */
    public class TextClickableSpan extends ClickableSpan {

        private SpannableString text;
        private SpaceDynamicModel entity;

        public TextClickableSpan(SpannableString text,SpaceDynamicModel entity) {
            this.text = text;
            this.entity = entity;
        }

        @Override
        public void onClick(View view) {
            entity.setContent(text);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the marker in the primary color with no underline on every draw.
            int DefaultColor = ContextCompat.getColor(mContext, R.color.primaryColor);//"全文"的字体颜色
            ds.setColor(DefaultColor);
            ds.setUnderlineText(false);//去掉下划线
        }
    }
}
