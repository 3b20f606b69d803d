/*
 * Builds the teaching/study home screen from three parts: a banner and scrolling message strip fed
 * by one activity request, a grid of configured subjects, and a grid of knowledge-tree apps.
 * initView wires the widgets and registers for EventBus. initData then fires three independent GET
 * requests, whose callbacks refill the shared lists and adapters. The subject list always ends
 * with a custom entry and the tree list with an "all apps" entry, and the click handlers rely on
 * those trailing entries. A class-change event reruns all three requests, while a config event
 * only re-filters the cached tree list by the ids it carries.
 */
package com.mireto.teacher.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.ActiveAds;
import com.mireto.common.model.ActiveModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.parent.adapter.GlideImageLoader;
import com.mireto.parent.adapter.StudyGridAdapter;
import com.mireto.parent.entity.ClassNameEvent;
import com.mireto.parent.entity.StudyConfigEvent;
import com.mireto.parent.entity.StudyTagEntity;
import com.mireto.parent.entity.StudyTreeEntity;
import com.mireto.student.activity.ADSActivity;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.student.entity.SubjectTag;
import com.mireto.teacher.activity.SKCommonActivity;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.skateboard.zxinglib.CaptureActivity;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 教学模块
 */

public class StudyFragment extends Fragment {

    /**
     * The inflated root, kept across onCreateView calls so initView and its EventBus registration
     * run only once per fragment instance.
     */
    private View view;
    private Context mContext;
    private Activity act;
    private Banner banner;
    private ImageView imv_scan, imv_top;

    private LinearLayout ll_shouke, ll_tree, ll_msg;//②课堂授课，③+应用树，小喇叭消息
    private TextView tv_title;

    private CustomGridView subGrid, gridview;
    private StudyGridAdapter subAdapter;
    /**
     * Backs subAdapter. The last element is always the "自定义" entry, which the subGrid click
     * handler detects by position.
     */
    private List<StudyTagEntity> subjects = new ArrayList<>();
    /**
     * Backs the tree grid adapter. dealConfiguTree rebuilds it, and it always ends with the "全部应用"
     * entry.
     */
    private List<StudyTagEntity> datas = new ArrayList<>();
    /**
     * Role read from preferences in initView. It decides the title, the icon and which tree URL
     * initConfiguType requests.
     */
    private String auth;
    /**
     * The last tree list received, cached so dealConfig can re-filter it without a new request.
     */
    private List<StudyTreeEntity> treeList;
    /**
     * Tree ids from the latest StudyConfigEvent. When set and non-empty, they choose and order the
     * tree items shown.
     */
    private String[] attIds;
    private StudyGridAdapter adapter;

    private SmartRefreshLayout refresh;
    private ViewFlipper vf;//消息滚动

    /**
     * Banner image paths, filled in step with bannerDatas so one banner position indexes both
     * lists.
     */
    private List<String> images = new ArrayList<>();//banner
    private List<ActiveAds> bannerDatas = new ArrayList<>();
    private List<ActiveAds> msgDatas = new ArrayList<>();//新闻消息

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = getActivity();
        mContext = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view avoids rebuilding the widgets and registering with EventBus a
        // second time.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_study, container, false);
            initView();
        }
        return view;
    }

    /**
     * 接受事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStudyEvent(ClassNameEvent event) {
        //切换班级时重新获取信息
        initData();
    }

    /**
     * 接受事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStudyEvent(StudyConfigEvent event) {
        // Events with null ids are ignored, so the current tree selection stays.
        if (event.getAttIds() != null) {
            dealConfig(event.getAttIds());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rereads the orientation to reset the grid column counts.
        initBack();
    }

    private void initBack() {
        // Portrait uses 4 columns per grid and landscape uses 5. The adapters are notified so
        // items re-lay out with the new count.
        if (ScreenUtil.isPortrait(mContext)) {
            subGrid.setNumColumns(4);
            subAdapter.notifyDataSetChanged();

            gridview.setNumColumns(4);
            adapter.notifyDataSetChanged();
        } else {
            subGrid.setNumColumns(5);
            subAdapter.notifyDataSetChanged();

            gridview.setNumColumns(5);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {

        LinearLayout ll_header = view.findViewById(R.id.edu_f_ll_study_header);
        imv_scan = ll_header.findViewById(R.id.edu_f_exam_filter);
        StatusBarUtil.setPaddingSmart(mContext, ll_header);

        tv_title = view.findViewById(R.id.edu_f_study_title);
        //banner
        banner = view.findViewById(R.id.banner);
        imv_top = view.findViewById(R.id.banner_default);
        ll_shouke = view.findViewById(R.id.edu_f_study_shouke);
        ImageView icon = view.findViewById(R.id.edu_f_study_shouke_icon);
        // ROLE_TEACHER gets the "教学" title and the teacher icon. Any other value, including a
        // missing one, gets the student variant.
        auth = SharedPreferencesUtil.getString(mContext, "ROLE");
        if (TextUtils.equals(auth, "ROLE_TEACHER")) {
            tv_title.setText("教学");
            icon.setImageResource(R.mipmap.edu_tea_shouke);
        } else {
            tv_title.setText("学习");
            icon.setImageResource(R.mipmap.edu_stu_shouke);
        }

        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        // Only pull-to-refresh is used; its listener in setClick reloads all data.
        refresh.setEnableLoadmore(false);
        //配置的科目
        subGrid = view.findViewById(R.id.edu_f_subject_gridview);
        // Placeholder list until initConfigurate returns, so the grid shows the custom entry even
        // without a network.
        subjects.add(new StudyTagEntity("自定义", "", "", R.mipmap.edu_sub_default));
        subAdapter = new StudyGridAdapter(mContext, subjects);
        subGrid.setAdapter(subAdapter);

        //树配置的知识树
        ll_tree = view.findViewById(R.id.edu_f_ll_tree);
        gridview = view.findViewById(R.id.edu_f_public_gridview);
        adapter = new StudyGridAdapter(mContext, datas);
        gridview.setAdapter(adapter);

        //消息
        ll_msg = view.findViewById(R.id.edu_f_ll_message);
        vf = view.findViewById(R.id.tea_f_study_vf);
        // Messages change every 2000 ms once flipping starts.
        vf.setFlipInterval(2000);//间隔
        vf.setInAnimation(act, R.anim.edu_msg_in);
        vf.setOutAnimation(act, R.anim.edu_msg_out);

        //注册事件
        EventBus.getDefault().register(this);
        // Must run after both adapters exist, because initBack notifies them.
        initBack();
        initData();
        setClick();
    }

    /**
     * 获取数据
     */
    private void initData() {
        // The three requests run independently, so their callbacks may finish in any order. Each
        // callback touches only its own lists and views.
        getExistActivity();
        //获取授课班级配置信息
        initConfigurate();
        //获取配置的知识树
        initConfiguType();
    }

    /**
     * 获取现有效的活动
     * 优惠活动和新闻消息
     */
    private void getExistActivity() {
        // With no network a toast is shown, and the current banner and messages stay as they are.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String url = Urls.URL_GET_ActList + "?status=1&withResource=y&pos=banner&plat=android&withMsg=y";
            GetRequest<String> request = OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE);
            request.execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                    if (!error) {
                        List<ActiveModel> data = Convert.jsonToList(json, ActiveModel[].class);
                        // Lists are cleared before refilling so repeated loads, from refresh or a
                        // class change, don't duplicate entries.
                        images.clear();
                        bannerDatas.clear();
                        msgDatas.clear();
                        if (data != null && !data.isEmpty()) {

                            // Only the first returned activity is used, and only when its status
                            // is 1.
                            ActiveModel active = data.get(0);
                            if (active.getStatus() == 1 && active.getAds() != null) {
                                for (ActiveAds ads : active.getAds()) {
                                    // Type "1" ads with a resource go to the banner, type "2" ads
                                    // go to the message strip, and anything else is dropped. For
                                    // example, ads of types 1, 2 and 1, where the second type-1 ad
                                    // has no resource, give one banner image and one message.
                                    if (ads.getResource() != null && TextUtils.equals(ads.getType(), "1")) {
                                        images.add(ads.getResource().getFullPath());
                                        bannerDatas.add(ads);
                                    } else if (TextUtils.equals(ads.getType(), "2")) {
                                        msgDatas.add(ads);
                                    }
                                }
                            }
                            // The message strip is rebuilt only when at least one activity came
                            // back.
                            setFlipping();
                        }
                        // The banner is restarted even when images is empty; in that case the
                        // fallback image is shown in its place.
                        setBanner();
                        if (images.isEmpty()) {
                            imv_top.setVisibility(View.VISIBLE);
                            banner.setVisibility(View.GONE);
                        } else {
                            imv_top.setVisibility(View.GONE);
                            banner.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }
            });
        }
    }

    /**
     * 获取配置科目信息
     */
    private void initConfigurate() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String userId = SharedPreferencesUtil.getString(mContext, "userId");
            // Without a stored userId no request is made, and the subject grid keeps its current
            // entries.
            if (!TextUtils.isEmpty(userId)) {
                String url = Urls.URL_GET_StudyMateDispatch;
                GetRequest<String> request = OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE);
                request.execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // On an error response, subjects is left unchanged.
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (!error) {
                            List<ConfigureBook> bookList = Convert.jsonToList(json, ConfigureBook[].class);
                            if (bookList != null && !bookList.isEmpty()) {
                                dealConfiguration(bookList);
                            } else {
                                // An empty configuration falls back to the lone custom entry.
                                subjects.clear();
                                subjects.add(new StudyTagEntity("自定义", "", "", R.mipmap.edu_sub_default));
                                subAdapter.setDatas(subjects);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
            }
        }
    }

    /**
     * 获取配置的知识树信息
     */
    private void initConfiguType() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String url = "";
            // Students request the tree for their stored default class; teachers request it
            // without a class id.
            if (TextUtils.equals(auth, "ROLE_STUDENT")) {
                url = Urls.URL_GET_DefaultTree + "?platform=android&code=3&classid=" + SharedPreferencesUtil.getString(mContext, "DefaultClass");
            } else if (TextUtils.equals(auth, "ROLE_TEACHER")) {
                url = Urls.URL_GET_DefaultTree + "?platform=android&code=3";
            }
            GetRequest<String> request = OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE);
            request.execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    boolean error = ConnectUtil.checkError(mContext, json, "");
                    // Any failure, or an empty list, hides the whole tree section.
                    if (error) {
                        ll_tree.setVisibility(View.GONE);
                    } else {
                        // Stored in the field so a later StudyConfigEvent can re-filter it.
                        treeList = Convert.jsonToList(json, StudyTreeEntity[].class);
                        if (treeList != null && !treeList.isEmpty()) {
                            dealConfiguTree(treeList);
                        } else {
                            ll_tree.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    ll_tree.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 处理配置的科目
     *
     * @param bookList
     */
    private void dealConfiguration(List<ConfigureBook> bookList) {
        // Rebuilt from scratch: one entry per book in server order, then the custom entry last.
        subjects.clear();
        for (ConfigureBook book : bookList) {
            //标签id
            String bookId = "";
            //科目
            String subjectName = "";
            //科目logo
            String imageUrl = "";
            String subjectTagId = "";

            if (book.getBookTag() != null) {
                bookId = book.getBookTag().getId();
            }
            SubjectTag subjectTag = book.getSubjectTag();
            if (subjectTag != null) {
                subjectTagId = subjectTag.getId();
                if (book.getPublisherTag() != null && book.getClassTag() != null) {
                    // With both publisher and class tags, the label joins them in parentheses:
                    // subject 数学, publisher 人教版 and class 三年级 give "数学(人教版三年级)". If either tag is
                    // missing, only the subject name is used.
                    subjectName = subjectTag.getName() + "(" + book.getPublisherTag().getName() + book.getClassTag().getName() + ")";
                } else {
                    subjectName = subjectTag.getName();
                }
                if (subjectTag.getResource() != null) {
                    imageUrl = subjectTag.getResource().getFullPath();
                }
            }

            // The subject tag id goes in the second constructor slot, which the subGrid click
            // handler reads back through getAlias.
            subjects.add(new StudyTagEntity(subjectName, subjectTagId, bookId, imageUrl));
        }
        subjects.add(new StudyTagEntity("自定义", "", "", R.mipmap.edu_sub_default));
        subAdapter.setDatas(subjects);
    }

    /**
     * 处理配置的知识树
     *
     * @param treeList
     */
    private void dealConfiguTree(List<StudyTreeEntity> treeList) {
        ll_tree.setVisibility(View.VISIBLE);
        datas.clear();
        // size counts the attIds entries examined, not the items added. So only the first seven
        // ids are looked up, in attIds order, and an id with no matching tree still uses one of
        // the seven.
        if (attIds != null && attIds.length > 0) {
            int size = 0;
            for (String id : attIds) {
                if (size < 7) {
                    // Every tree whose id equals the current id is added.
                    for (StudyTreeEntity tree : treeList) {
                        if (TextUtils.equals(id, tree.getId())) {
                            addData(tree);
                        }
                    }
                }
                size++;
            }
        } else {
            // Without configured ids, the first seven trees are shown in server order, giving
            // eight entries with the "全部应用" tile.
            int size = 0;
            for (StudyTreeEntity tree : treeList) {
                if (size < 7) {
                    addData(tree);
                }
                size++;
            }
        }
        //最后添加全部应用
        StudyTagEntity tag = new StudyTagEntity("全部应用", "", "", R.mipmap.edu_sub_all);
        // This tile has an empty book id, so the click handler passes only its title and this
        // alias on.
        tag.setAlias("allApp");
        datas.add(tag);
        adapter.setDatas(datas);
    }

    private void addData(StudyTreeEntity entity) {
        String bookId = entity.getId();
        String subjectName = entity.getName();
        String imageUrl = "";
        String alias = entity.getAlias();

        // The "知识点" tree is shown under the label "黄冈微课"; its id and alias are unchanged.
        if (TextUtils.equals(subjectName, "知识点")) {
            subjectName = "黄冈微课";
        }
        if (entity.getResource() != null) {
            imageUrl = entity.getResource().getFullPath();
        }
        // The tree id goes in the book id slot and the alias in the second slot, matching what the
        // gridview click handler reads back.
        datas.add(new StudyTagEntity(subjectName, alias, bookId, imageUrl));
    }

    /**
     * 处理配置
     *
     * @param attIds
     */
    public void dealConfig(String[] attIds) {
        // Stored even when no tree has loaded yet, so a later tree load through initConfiguType
        // still filters by these ids.
        this.attIds = attIds;
        if (treeList != null && !treeList.isEmpty()) {
            dealConfiguTree(treeList);
        }
    }

    /**
     * 设置滚动消息
     */
    private void setFlipping() {

        // Without messages the strip is hidden.
        if (!msgDatas.isEmpty()) {
            ll_msg.setVisibility(View.VISIBLE);
            // Old message views are removed first so repeated loads don't stack entries.
            vf.removeAllViews();
            for (ActiveAds ads : msgDatas) {

                TextView tv = new TextView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tv.setLayoutParams(layoutParams);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(14f);
                tv.setText(ads.getName());
                tv.setLines(1);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setGravity(Gravity.CENTER_VERTICAL);

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each line captures its own ads, so tapping it opens that message's ad.
                        jumpByAds(ads);
                    }
                });
                vf.addView(tv);
            }

            // A single message is shown but not flipped.
            if (msgDatas.size() > 1) {
                //开始滚动
                vf.startFlipping();
            }
        } else {
            ll_msg.setVisibility(View.GONE);
        }
    }

    /**
     * 设置banner
     */
    private void setBanner() {
        //设置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER);
        //设置是否自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置轮播动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置图片集合
        banner.setImages(images);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }


    /**
     * 设置点击事件
     */
    private void setClick() {

        ll_shouke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SKCommonActivity.class);
                intent.putExtra("fragment", "SKGeneralFragment");
                mContext.startActivity(intent);
            }
        });
        imv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求权限扫描二维码
                if (PermissionUtil.requestScanPermissions(act, 10010)) {
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    // Started through the activity, so the scan result goes to the activity's
                    // onActivityResult under REQUEST_CODE_SCAN rather than to this fragment.
                    act.startActivityForResult(intent, TeacherMainActivity.REQUEST_CODE_SCAN);
                }
            }
        });
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Positions outside bannerDatas are ignored.
                if (!bannerDatas.isEmpty() && position < bannerDatas.size()) {
                    ActiveAds ads = bannerDatas.get(position);
                    jumpByAds(ads);
                }
            }
        });
        subGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is always the custom entry, which opens the general
                // TeachFragment. Every other position opens TeachExpandFragment for that book and
                // subject tag.
                if (position != subjects.size() - 1) {
                    String bookId = subjects.get(position).getBookId();
                    String subjectTagId = subjects.get(position).getAlias();
                    Intent intent = new Intent(mContext, TeachActivity.class);
                    intent.putExtra("fragment", "TeachExpandFragment");
                    intent.putExtra("tagId", bookId);
                    intent.putExtra("subjectTagId", subjectTagId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, TeachActivity.class);
                    intent.putExtra("fragment", "TeachFragment");
                    startActivity(intent);
                }
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The positions include the trailing "全部应用" tile, which is passed on with an empty
                // book id.
                StudyTagEntity entity = datas.get(position);
                String bookId = entity.getBookId();
                String alias = entity.getAlias();
                String title = entity.getSubjectName();
                Intent intent = new Intent(mContext, TeachActivity.class);
                SpaceUtil.setExtra(bookId, title, alias, intent);
                mContext.startActivity(intent);
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
                // The spinner closes after 1000 ms, whether or not the three requests have
                // completed.
                refreshlayout.finishRefresh(1000);
            }
        });
    }

    /**
     * 跳转广告聚焦的事件
     *
     * @param ads
     */
    private void jumpByAds(ActiveAds ads) {
        // A linked tree item takes precedence. Otherwise the ad page opens when there is a url for
        // it to load; without one, nothing happens.
        if (ads.getAttrItem() != null) {
            StudyTreeEntity entity = ads.getAttrItem();
            Intent intent = new Intent(mContext, TeachActivity.class);
            SpaceUtil.setExtra(entity.getId(), entity.getName(), entity.getAlias(), intent);
            mContext.startActivity(intent);
        } else if (!TextUtils.isEmpty(ads.getUrl())) {
            Intent intent = new Intent(mContext, ADSActivity.class);
            intent.putExtra("url", ads.getUrl());
            intent.putExtra("title", ads.getName());
            intent.putExtra("adsId", ads.getId());
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
    }
}
