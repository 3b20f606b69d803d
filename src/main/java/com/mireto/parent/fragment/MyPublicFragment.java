/*
 * Shows a public space page: a header with name, introduction, photo, follow state and fan count,
 * over a three-tab pager of dynamics, files and Q&A, with pull-to-refresh and load-more.
 * onCreateView inflates the layout once, and initView finds the views and starts initPublics. It
 * then calls initScroll, which builds the tabs, and setListener, which wires clicks, paging and
 * pop-up menus. An initPublics response feeds dealTop for the header and follow state, and
 * dealDatas for the dynamics list. dealTop in turn calls getHeadToRefresh to resolve the photo.
 * pageNo, datas, state and name are shared by these callbacks, and onResume re-reads page 1 once
 * name has been set.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.mireto.common.view.DrowTopPop;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.JudgeNestedScrollView;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.adapter.SpaceRecyAdapter;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.entity.SpaceDynamicModel;
import com.mireto.parent.entity.SpacePublicModel;
import com.mireto.parent.view.SharePop;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.view.CircleImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyPublicFragment extends Fragment {

    /**
     * Host activity, cast in onAttach; it supplies publicId and the window used to place the share
     * pop-up, and it is finished by the back button.
     */
    private SpaceCommonActivity act;

    private ImageView imv_back;//返回

    private TextView tv_title;//标题
    private TextView tv_right;//右侧按钮
    private View view;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    /**
     * Shared by reference with reAdapter and filled in initTab; its order (0 dynamics, 1 files, 2
     * Q&A) is the page index that the refresh, load-more and page-change listeners switch on.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private FViewPagerAdapter reAdapter;
    private CircleImageView imv_photo;
    private TextView tv_name;//空间名称
    private TextView tv_school;//介绍

    private SmartRefreshLayout refreshLayout;
    //监听虚拟按键的隐藏与显示状态
    private ContentObserver mNavigationStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            //虚拟键变化，重新获取值
            dealWithHuaWei();
        }
    };

    private JudgeNestedScrollView scrollView;
    private TabLayout tabLayoutTitle;
    private FrameLayout framelayout;

    private PublicAnswerFragment answerFragment;
    private PublicDynamicFragment publicFragment;
    private SpaceManageFileFragment fileFragment;

    /**
     * Scroll offset clamped to 0..h (62dp in px), used to derive the title alpha.
     */
    private int mScrollY = 0;
    /**
     * 68dp converted to px in initView; it is the screen-y threshold for pinning the tab strip,
     * and it is also subtracted from the pager height.
     */
    int toolBarPositionY = 0;
    private Context mContext;
    private SpaceRecyAdapter adapter;
    private View bottom;//华为、小米手机底部留白

    /**
     * 1-based page of the dynamics tab only; page 1 replaces datas and later pages append to it,
     * and refresh and onResume reset it to 1.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Handed to SpaceRecyAdapter and mutated in place by every response handler, so the adapter
     * and this list always refer to the same objects.
     */
    private List<SpaceDynamicModel> datas = new ArrayList<>();
    private DrowTopPop drowPop;

    private String publicId;
    /**
     * Follow state from the server. It decides whether tv_right opens the management menu (4 or
     * more) or the share pop-up, and whether tapping tv_Attention follows (0) or unfollows (1);
     * other values ignore the tap.
     */
    private int state;
    private TextView tv_Attention;//是否关注
    private TextView tv_FanCount;//粉丝数
    /**
     * Null until the first header response; onResume uses it as the "header loaded" flag, and
     * dealDatas stamps it onto each dynamic.
     */
    private String name;
    private SharePop sharePop;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // SpaceCommonActivity.
        this.act = (SpaceCommonActivity) getActivity();
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a later onCreateView returns the same tree and
        // initView runs only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_act_my_public, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        framelayout = view.findViewById(R.id.fl_activity);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        toolbar = view.findViewById(R.id.edu_v_space_header);
        tv_title = toolbar.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("");
        tv_right = toolbar.findViewById(R.id.edu_v_headview_right);
        imv_back = toolbar.findViewById(R.id.edu_v_headview_back);

        imv_photo = view.findViewById(R.id.edu_i_imv_photo);
        tv_name = view.findViewById(R.id.edu_i_me_tv_name);
        tv_school = view.findViewById(R.id.edu_i_me_tv_school);
        tv_Attention = view.findViewById(R.id.edu_f_space_tv_attention);
        tv_FanCount = view.findViewById(R.id.edu_f_space_tv_fansCount);
        // For example, at density 3 this is 68 × 3 = 204 px.
        toolBarPositionY = DensityUtil.dip2px(mContext, 68);

        tabLayout = view.findViewById(R.id.edu_f_stu_tablayout);
        tabLayoutTitle = view.findViewById(R.id.edu_f_stu_tablayout_title);
        scrollView = view.findViewById(R.id.edu_f_stu_mix_scrollview);
        viewPager = view.findViewById(R.id.edu_f_stu_mix_viewpager);
        // The adapter receives fragmentList while it is still empty; initTab fills it before
        // calling viewPager.setAdapter.
        reAdapter = new FViewPagerAdapter(this.getChildFragmentManager(), fragmentList);
        adapter = new SpaceRecyAdapter(mContext, datas);
        // The row list shows a loading state until initPublics gets its first success or error.
        adapter.setShowLoading(true);

        bottom = view.findViewById(R.id.edu_f_stu_bottom_space);
        //右侧弹出框初始化
        drowPop = new DrowTopPop(act);
        // The callbacks set in setListener through setCallback, setCallback2 and setCallback3
        // handle these three entries.
        drowPop.initDatas("人人通信息", "上传文件", "分享");
        sharePop = new SharePop(act);

        // Read once from the host activity; every request and both file and Q&A child fragments
        // use this id.
        publicId = act.getPublicId();
        // Started before initTab creates the child fragments. The response is handled later on the
        // main thread, and dealTop checks the tab fragments for null.
        initPublics(publicId);

        // initScroll also runs initTab, so the child fragments exist before setListener.
        // setListener must run last because it attaches to drowPop, adapter and viewPager.
        initScroll();
        setListener();
    }

    /**
     * 初始化，处理华为、小米手机下面的虚拟按钮
     */
    private void initScroll() {
            /*处理华为*/
        if (DeviceUtil.isHUAWEI() && DeviceUtil.checkDeviceHasNavigationBar(mContext)) {
            // Watches the system setting with descendants included; any change triggers
            // dealWithHuaWei.
            act.getContentResolver().registerContentObserver(Settings.System.getUriFor("navigationbar_is_min"), true, mNavigationStatusObserver);
        }

            /*处理MIUI*/
        if (TextUtils.equals(DeviceUtil.getSystem(), "sys_miui")
                & DeviceUtil.checkDeviceHasNavigationBar2(mContext)) {
            //显示底部留白
            bottom.setVisibility(View.VISIBLE);
        }

        // Posted to the toolbar's queue so the pager's layout params are set once the view has
        // been attached, rather than during inflation.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                dealWithViewPager();
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            int lastScrollY = 0;
            // Title fade distance: 62dp, for example 186 px at density 3.
            int h = DensityUtil.dip2px(mContext, 62);

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The tab strip's absolute screen y is compared with the toolbar threshold plus 10
                // px of slack. Once the strip reaches the toolbar, the duplicate tabLayoutTitle is
                // shown pinned and setNeedScroll is switched off; scrolling back turns both
                // around.
                int[] location = new int[2];
                tabLayout.getLocationOnScreen(location);
                int yPosition = location[1];
                if (yPosition <= toolBarPositionY + 10) {
                    tabLayoutTitle.setVisibility(View.VISIBLE);
                    scrollView.setNeedScroll(false);
                } else {
                    tabLayoutTitle.setVisibility(View.GONE);
                    scrollView.setNeedScroll(true);
                }
                // The alpha is only updated while the previous offset was below h. With h = 186,
                // scrollY 93 gives an alpha of 0.5. A fling from 100 to 400 is clamped to 186,
                // giving 1.0; after that, events are skipped until the offset falls below h again.
                if (lastScrollY < h) {
                    scrollY = Math.min(h, scrollY);
                    mScrollY = scrollY > h ? h : scrollY;
                    tv_title.setAlpha(1f * mScrollY / h);
                }

                lastScrollY = scrollY;
            }
        });
        //标题初始透明
        tv_title.setAlpha(0f);

        // Both strips are later bound to the same viewPager, so selecting a tab in either one
        // changes the page.
        initTab();
        initTabTitle();
    }

    private void setListener() {
        //返回
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.finish();
            }
        });
        //右侧
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Managers (state 4) get the drop-down menu. Other users get sharing, but only
                // after dealTop has put the space name into the title, which initView cleared.
                if (state >= 4) {
                    drowPop.showAsDropDown(view);
                } else {
                    if (!TextUtils.isEmpty(tv_title.getText())) {
                        ShareEntity entity = new ShareEntity();
                        entity.setAttType("publicZone");
                        entity.setTitle(tv_title.getText().toString());
                        entity.setPublicId(publicId);
                        sharePop.setTarget(entity);
                        sharePop.showAtLocation(viewPager);
                    }
                }
            }
        });
        // Both management entries open SpaceManagerActivity, naming the fragment to show and
        // passing publicId.
        drowPop.setCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                //人人通信息
                Intent intent = new Intent(mContext, SpaceManagerActivity.class);
                intent.putExtra("fragment", "SpaceManageFragment");
                intent.putExtra("publicId", publicId);
                startActivity(intent);
            }
        });

        drowPop.setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                //上传文件
                Intent intent = new Intent(mContext, SpaceManagerActivity.class);
                intent.putExtra("fragment", "SpaceFileAddFragment");
                intent.putExtra("publicId", publicId);
                startActivity(intent);
            }
        });
        drowPop.setCallback3(new PopCallBack() {
            @Override
            public void onSuccess() {
                // Sharing from the menu needs the loaded title as well; the menu is closed with
                // dismissBlack before the share pop-up opens, and with dismiss otherwise.
                if (!TextUtils.isEmpty(tv_title.getText())) {
                    drowPop.dismissBlack();
                    ShareEntity entity = new ShareEntity();
                    entity.setAttType("publicZone");
                    entity.setTitle(tv_title.getText().toString());
                    entity.setPublicId(publicId);
                    sharePop.setTarget(entity);
                    sharePop.showAtLocation(act.getWindow().getDecorView());
                } else {
                    drowPop.dismiss();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The index matches fragmentList: position 0 reloads this fragment's own dynamics,
                // while the file and Q&A fragments reload themselves with true here and false on
                // load-more.
                int position = viewPager.getCurrentItem();
                if (position ==0){
                    // Resetting the page makes the response replace datas instead of appending to
                    // it.
                    pageNo = 1;
                    initPublics(publicId);
                }else if (position ==1){
                    fileFragment.initDatas(true);
                }else if (position ==2){
                    answerFragment.initDatas(true);

                }
                // The refresh animation ends after a 1000 ms delay, whether or not the request has
                // returned.
                refreshlayout.finishRefresh(1000);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                int position = viewPager.getCurrentItem();
                // pageNo pages only the dynamics tab; the other tabs page themselves.
                if (position ==0){
                    // The page number advances before the request; the response appends the new
                    // page to datas.
                    pageNo++;
                    initPublics(publicId);
                }else if (position ==1){
                    fileFragment.initDatas(false);
                }else if (position ==2){
                    answerFragment.initDatas(false);
                }
                // Load-more is finished at once, not when the response arrives.
                refreshLayout.finishLoadmore();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the Q&A page (index 2) shows its pop-up; selecting any other page dismisses
                // it.
                switch (position) {
                    case 2:
                        if (answerFragment != null) {
                            answerFragment.setPopShow();
                        }
                        break;
                    default:
                        if (answerFragment != null) {
                            answerFragment.setPopDismiss();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        adapter.setCommentCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Tapping the comment area of a dynamic opens its detail page in a new
                // SpaceCommonActivity, keyed by the dynamic's id, with scopeType 5.
                if (o instanceof SpaceDynamicModel) {
                    SpaceDynamicModel entity = (SpaceDynamicModel) o;
                    Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                    intent.putExtra("fragment", "SpaceDetailFragment");
                    intent.putExtra("SpaceId", entity.getId());
                    intent.putExtra("scopeType", 5);
                    startActivity(intent);
                }
            }
        });

        tv_Attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // States 2, 3 and 4 fall through, so the tap does nothing for them.
                if (state ==0){
                    addPublic();
                }else if (state == 1){
                    delPublic();
                }
            }
        });

        tv_FanCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至人人通粉丝
                Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                intent.putExtra("fragment", "SpacePuFansFragment");
                intent.putExtra("publicId", publicId);
                startActivity(intent);
            }
        });
    }


    /**
     * 获取人人通空间详情及动态
     *
     * @param publicId
     */
    private void initPublics(String publicId) {
        // When offline, only a toast appears; the adapter keeps its loading state.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            // Query built by concatenation, for example "?publicId=…&pageNo=2&pageSize=10" for the
            // second page.
            String url = Urls.URL_GET_PersonPublic + "?publicId=" + publicId + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
            OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(
                    new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            adapter.setShowLoading(false);

                            String json = response.body();
                            // A reported error empties the list on any page.
                            boolean error = ConnectUtil.checkError(mContext, json, "");
                            if (error) {
                                datas.clear();
                                adapter.setDatas(datas);
                            } else {
                                SpacePublicModel model = Convert.fromJson(json, SpacePublicModel.class);
                                if (model != null) {
                                    // The header is refreshed only when the response carries
                                    // getSpPublic, although dealTop reads its fields from the
                                    // model itself.
                                    if (model.getSpPublic() != null) {
                                        dealTop(model);
                                    }
                                    List<SpaceDynamicModel> list = model.getList();
                                    // A non-empty page 1 replaces datas and later pages append to
                                    // it. An empty page 1 clears the list; an empty later page
                                    // leaves it unchanged.
                                    if (list != null && !list.isEmpty()) {
                                        if (pageNo == 1) {
                                            datas.clear();
                                        }
                                        datas.addAll(list);
                                        // dealDatas reprocesses every entry in datas, not just the
                                        // new page.
                                        dealDatas();
                                    } else {
                                        if (pageNo == 1) {
                                            datas.clear();
                                            adapter.setDatas(datas);
                                        }
                                    }
                                } else {
                                    datas.clear();
                                    adapter.setDatas(datas);
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            adapter.setShowLoading(false);

                            // Any failed request clears the whole list, even during load-more.
                            datas.clear();
                            adapter.setDatas(datas);
                        }
                    });
        }

    }

    /**
     * 处理头部信息
     *
     * @param model
     */
    private void dealTop(SpacePublicModel model) {
        // The name goes both to the header and to the toolbar title, which the scroll listener
        // fades in.
        SpaceUtil.initText(tv_name, model.getName());
        SpaceUtil.initText(tv_title, model.getName());
        name = model.getName();
        if (TextUtils.isEmpty(model.getDescription())) {
            tv_school.setText("介绍：暂无");
        }else {
            tv_school.setText("介绍："+model.getDescription());
        }


        // Photo holds a resource id; getHeadToRefresh resolves it to a URL through a second
        // request.
        if (!TextUtils.isEmpty(model.getPhoto())) {
            getHeadToRefresh(model.getPhoto());//刷新头像
        }
        state = model.getFollowState();//0=关注  1=已关注  2=互相关注 3=关注 4=管理
        tv_Attention.setVisibility(View.VISIBLE);
        // tv_right defaults to 分享 and switches to 管理 only for state 4, matching the branch in its
        // click listener.
        tv_right.setText("分享");
        // The Q&A fragment is first reset to non-manager and then set to manager only in the state
        // 4 branch; the file fragment gets the same rule in one call.
        if (answerFragment != null) {
            answerFragment.setManager(false);
            answerFragment.setPublicName(name);
        }
        if (fileFragment != null) {
            fileFragment.setManager(state == 4);
        }
        if (state == 0) {
            tv_Attention.setText("关注");
        } else if (state == 1) {
            tv_Attention.setText("已关注");
        } else if (state == 2) {
            tv_Attention.setText("互相关注");
        } else if (state == 3) {
            tv_Attention.setText("关注");
        }else if (state == 4){
            tv_Attention.setVisibility(View.GONE);
            tv_right.setText("管理");
            if (answerFragment != null){
                answerFragment.setManager(true);
            }
        } else {
            tv_Attention.setText("关注");
        }
        tv_FanCount.setVisibility(View.VISIBLE);
        // For example, fansCount 12 shows "12人关注".
        tv_FanCount.setText(model.getFansCount() + "人关注");
    }

    /**
     * 更新头像
     *
     * @param resId
     */
    private void getHeadToRefresh(String resId) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            // Without a stored userId, no request is sent and the header photo stays unchanged.
            String userId = SharedPreferencesUtil.getString(mContext, "userId");
            if (!TextUtils.isEmpty(userId)) {
                String url = Urls.URL_GET_ResDetailInfo + "?ids=" + resId + "&userId=" + userId;

                OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json,false);
                        if (!error){
                            // The first resource's fullPath is written as the head URL on every
                            // dynamic loaded so far, and it is also loaded into the header photo
                            // when it is not empty.
                            List<EduResource> resList = Convert.jsonToList(json,EduResource[].class);
                            if (resList!=null &&!resList.isEmpty()){
                                String fullPath = resList.get(0).getFullPath();
                                for (SpaceDynamicModel entity:datas){
                                    entity.setHeadUrl(fullPath);
                                }
                                adapter.setDatas(datas);
                                if (!TextUtils.isEmpty(fullPath)) {
                                    GlideLoadUtils.getInstance().glideLoad(mContext, fullPath, imv_photo);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 处理数据
     */
    private void dealDatas() {
        // Every entry gets the space name. Text longer than 50 characters is cut to 50 + "..." +
        // "全文", with a clickable span over the last two characters. For example, an 80-character
        // text becomes 55 characters, and the span covers indices 53 to 55.
        for (SpaceDynamicModel entity:datas){
            entity.setDirecteName(name);
            SpannableString content = new SpannableString(entity.getMsgText());
            if (!TextUtils.isEmpty(content) && content.length() > 50) {
                CharSequence newCon = content.subSequence(0, 50) + "..." + "全文";
                SpannableString newStr = new SpannableString(newCon);
                TextClickableSpan span = new TextClickableSpan(content, entity);
                newStr.setSpan(span, newCon.length() - 2, newCon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                entity.setContent(newStr);
            }
            SpaceUtil.dealModel(entity, adapter);
        }
        // The adapter is refreshed once, after all entries have been processed.
        adapter.setDatas(datas);

    }

    /**
     * 关注圈子
     */
    private void addPublic() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            // The loading dialog is cancelled on every path below: error, success, unparsable body
            // or failed request.
            EloadingDialog.ShowDialog(mContext);
            String url = Urls.URL_PUT_AddPublic;
            HttpParams params = new HttpParams();
            params.put("publicId", publicId);
            params.put("ifFavorite", 0);
            OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params)
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            boolean error = ConnectUtil.checkError(mContext,json,"关注失败");
                            if (error){
                                EloadingDialog.cancle();
                            }else {
                                CommonResult info= Convert.fromJson(json,CommonResult.class);
                                if (info!=null){
                                    // The local state changes only when the status is 200 and the
                                    // current state is 0. Any other status leaves it unchanged and
                                    // shows no toast.
                                    if (info.getStatus()==200){
                                        ToastUtil.showShortToast("关注成功");
                                        if (state ==0){
                                            state =1;
                                            tv_Attention.setText("已关注");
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

    /**
     * Unfollows the space; it mirrors addPublic, moving state from 1 to 0 on a status 200 reply.
     */
    private void delPublic() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            EloadingDialog.ShowDialog(mContext);
            String url = Urls.URL_PUT_DelPublic;
            HttpParams params = new HttpParams();
            params.put("publicId", publicId);
            OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params)
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            boolean error = ConnectUtil.checkError(mContext,json,"取消关注失败");
                            if (error){
                                EloadingDialog.cancle();
                            }else {
                                CommonResult info= Convert.fromJson(json,CommonResult.class);
                                if (info!=null){
                                    if (info.getStatus()==200){
                                        ToastUtil.showShortToast("取消关注成功");
                                        if (state ==1){
                                            state =0;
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
     * 设置tab
     */
    private void initTab() {
        // Leaves the shared list holding exactly these three fragments, in page order.
        fragmentList.clear();
        tabLayout.addTab(tabLayout.newTab().setText("动态"), true);
        tabLayout.addTab(tabLayout.newTab().setText("文件"), false);
        tabLayout.addTab(tabLayout.newTab().setText("问答"), false);

        publicFragment = new PublicDynamicFragment();
        // The dynamics tab shares this fragment's adapter, so initPublics and dealDatas update
        // that tab's list directly.
        publicFragment.setAdapter(adapter);

        fileFragment = new SpaceManageFileFragment();
        fileFragment.setPublicId(publicId);
        answerFragment = new PublicAnswerFragment();
        answerFragment.setPublicId(publicId);

        fragmentList.add(publicFragment);
        fragmentList.add(fileFragment);
        fragmentList.add(answerFragment);

        viewPager.setAdapter(reAdapter);
        // A limit of 2 keeps all three pages alive, so the file and Q&A fragments keep their views
        // while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);

        // Posted so the tab strip's child views exist before their layout params are rewritten.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 20, 20);
            }
        });

        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the texts are
        // set again by index afterwards.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("动态");
        tabLayout.getTabAt(1).setText("文件");
        tabLayout.getTabAt(2).setText("问答");
    }

    /**
     * Builds the pinned strip that the scroll listener shows. It must run after initTab, because
     * getTabAt(2) needs the adapter to already hold three pages.
     */
    private void initTabTitle() {
        tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("动态"), true);
        tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("文件"), false);
        tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("问答"), false);

        tabLayoutTitle.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayoutTitle, 20, 20);
            }
        });

        tabLayoutTitle.setupWithViewPager(viewPager);
        tabLayoutTitle.getTabAt(0).setText("动态");
        tabLayoutTitle.getTabAt(1).setText("文件");
        tabLayoutTitle.getTabAt(2).setText("问答");

    }


    /**
     * The listener removes itself after one layout pass, so each setting change recomputes the
     * pager height exactly once.
     */
    private void dealWithHuaWei() {
        //监听布局高度是否发生变化
        framelayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dealWithViewPager();
                framelayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 处理高度
     */
    private void dealWithViewPager() {
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Pager height = screen height − 68dp − 48dp. For example, 1920 − 204 − 144 = 1572 px at
        // density 3.
        params.height = ScreenUtil.getScreenHeightPx(mContext) - toolBarPositionY - DensityUtil.dip2px(mContext, 48);
        viewPager.setLayoutParams(params);
    }


    /**
     * Reads TabLayout's private "mTabStrip" field by reflection. Each tab view then gets zero
     * padding, an equal-weight width (0 with weight 1) and side margins converted from dip with
     * the system display metrics. For example, 20dip at density 3 gives 60 px, truncated to an
     * int.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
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

        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * 点击“全文”展开完整内容
     */
    public class TextClickableSpan extends ClickableSpan {
        private SpannableString text;
        private SpaceDynamicModel entity;

        public TextClickableSpan(SpannableString text, SpaceDynamicModel entity) {
            super();
            this.text = text;
            this.entity = entity;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View widget) {
            entity.setContent(text);
            // The whole list is redrawn, since the span does not know its row position.
            adapter.notifyDataSetChanged();
        }

        /**
         * 重写父类updateDrawState方法，设置字体颜色并去掉下划线
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            int DefaultColor = ContextCompat.getColor(mContext, R.color.primaryColor);
            ds.setColor(DefaultColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Returns the id read from the host activity in initView; it is null before onCreateView has
     * run.
     */
    public String getPublicId(){
        return publicId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the header has loaded (name is set), coming back, e.g. from 人人通信息 after 保存,
        // reads the space again, so the header shows what was saved.
        if (name != null) {
            pageNo = 1;
            initPublics(publicId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops every JZ video player, including any playing inside the dynamics list, when the
        // page is left.
        JZVideoPlayer.releaseAllVideos();
    }

}
