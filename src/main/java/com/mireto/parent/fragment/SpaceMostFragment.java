/*
 * Shows a space screen with a header (avatar, name, school) over four SpaceFragment pages in a
 * ViewPager, all inside a pull-to-refresh layout. onCreateView inflates the layout once and calls
 * initView, which finds the views, registers with EventBus, trims the add menu by role, then runs
 * initScroll (toolbar fading, pinned tabs, pager sizing, tabs) and setListener (refresh and
 * load-more sent to the current page, plus menu actions). Scrolling fades in an opaque toolbar
 * over the first 142dp and shows a second, pinned TabLayout once the inline tabs reach the
 * toolbar. Both tab rows are bound to the same pager. onDestroy undoes the EventBus and
 * settings-observer registrations.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.DeviceUtil;
import com.mireto.common.utils.LogUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.view.DrowTopPop;
import com.mireto.common.view.JudgeNestedScrollView;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.activity.SpaceGeralActivity;
import com.mireto.parent.entity.PhotoEvent;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.view.CircleImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.skateboard.zxinglib.CaptureActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpaceMostFragment extends Fragment {
  private BaseActivity act;
  private Context mContext;
  private ImageView imv_add;
  private CircleImageView imv_photo;
  private TextView tv_name,tv_school;
  private TextView tv_title;
  private TabLayout tabLayout;
  private TabLayout tabLayoutTitle;
  /**
   * Shared with reAdapter; list order sets page positions 0 to 3, which the refresh listeners rely
   * on.
   */
  private List<Fragment> fragmentList = new ArrayList<>();
  private FViewPagerAdapter reAdapter;
  private ViewPager viewPager;
  private JudgeNestedScrollView scrollView;
  private Toolbar toolbar;
  /**
   * Kept across view re-creation, so a later onCreateView returns the same hierarchy and initView
   * runs only once per fragment instance.
   */
  private View view;
  private SmartRefreshLayout refreshLayout;
  private DrowTopPop drowPop;
  /**
   * Held directly so refresh and load-more can call the page that matches the pager position.
   */
  private SpaceFragment publicFragment,personFragment,classFragment,schoolFragment;
  private FrameLayout framelayout;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException if the host activity is not a BaseActivity.
    act = (BaseActivity) getActivity();
    mContext = context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if(view==null){
      view = inflater.inflate(R.layout.edu_f_space_most, container, false);
      initView();
    }
    return view;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Reloads the header text from preferences each time the page becomes visible; setInfo
    // null-checks the views because this can run before onCreateView.
    if(isVisibleToUser){
      String userName = SharedPreferencesUtil.getString(mContext, "meinfo_userName");
      String CompanyName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName");
      setInfo(userName,CompanyName);
    }
  }

  /**
   * 刷新头像
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(PhotoEvent event) {
    // Delivered on the main thread, so the ImageView can be updated directly; the subscription
    // starts in initView.
    Bitmap bitmap = event.getMessage();
    imv_photo.setImageBitmap(bitmap);
  }

  private void initView() {
    framelayout = (FrameLayout) view.findViewById(R.id.fl_activity);
    refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
    toolbar = (Toolbar) view.findViewById(R.id.edu_v_space_header);
    tv_title = (TextView) toolbar.findViewById(R.id.edu_v_headview_title);
    imv_add = (ImageView) toolbar.findViewById(R.id.edu_f_headview_add);
    imv_photo = (CircleImageView) view.findViewById(R.id.edu_i_imv_photo);
    tv_name = (TextView) view.findViewById(R.id.edu_i_me_tv_name);
    tv_school = (TextView) view.findViewById(R.id.edu_i_me_tv_school);
    tabLayout = (TabLayout) view.findViewById(R.id.edu_f_stu_tablayout);
    tabLayoutTitle = (TabLayout) view.findViewById(R.id.edu_f_stu_tablayout_title);
    scrollView = (JudgeNestedScrollView) view.findViewById(R.id.edu_f_stu_mix_scrollview);
    viewPager = (ViewPager) view.findViewById(R.id.edu_f_stu_mix_viewpager);
    reAdapter = new FViewPagerAdapter(getChildFragmentManager(),fragmentList);
    drowPop = new DrowTopPop(act);
    // 原本的位置
    toolBarPositionY = DensityUtil.dip2px(mContext,68);
    StatusBarUtil.setPaddingSmart(mContext, toolbar);
    // Registered only once because initView runs once; onDestroy unregisters.
    EventBus.getDefault().register(this);
    String auth = SharedPreferencesUtil.getString(mContext, "ROLE");
    // Students lose the create entry and parents lose the scan entry; any other role keeps every
    // entry.
    if(TextUtils.equals(auth, "ROLE_STUDENT")){
      drowPop.hiddenCreate();
    }else if(TextUtils.equals(auth, "ROLE_PARENT")){
      drowPop.hiddenScan();
    }
    initScroll();
    setListener();
  }

  private void initScroll() {
    refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
      @Override
      public void onHeaderPulling(RefreshHeader header, float percent, int offset, int bottomHeight, int extendHeight) {
        // Fades the toolbar while pulling: percent 0 gives alpha 1, 0.5 gives 0.5, and 1 or more
        // hides it fully.
        toolbar.setAlpha(1 - Math.min(percent, 1));
      }

      @Override
      public void onHeaderReleasing(RefreshHeader header, float percent, int offset, int bottomHeight, int extendHeight) {
        toolbar.setAlpha(1 - Math.min(percent, 1));
      }
    });
    // Only on Huawei devices with a navigation bar, the pager height is recomputed whenever that
    // system setting changes.
    if(DeviceUtil.isHUAWEI()&&DeviceUtil.checkDeviceHasNavigationBar(mContext)){
      act.getContentResolver()
         .registerContentObserver(Settings.System.getUriFor("navigationbar_is_min"), true,
                                  mNavigationStatusObserver);
    }
    // Posted to the toolbar's queue, so the first pager height is applied after the current setup
    // work.
    toolbar.post(new Runnable() {
      @Override
      public void run() {
        dealWithViewPager();
      }
    });
    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      // lastScrollY is the previous offset, h the fade distance of 142dp, and color the theme
      // color with its alpha byte cleared so an alpha can be ORed in.
      int lastScrollY = 0;
      int h = DensityUtil.dip2px(mContext, 142);
      int color = ContextCompat.getColor(mContext, R.color.primaryGrass) & 0x00ffffff;

      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int[] location = new int[2];
        tabLayout.getLocationOnScreen(location);
        int yPosition = location[1];
        //yPosition 为tablayout在屏幕中Y方向的真实位置
        LogUtil.w("yPosition   "+yPosition+"  toolBarPositionY  "+toolBarPositionY+"10");
        // When the inline tabs come within 10px of the toolbar line, the pinned copy appears and
        // the scroll view stops scrolling itself, leaving the scroll to the pager content.
        if (yPosition <= toolBarPositionY+10) {
          tabLayoutTitle.setVisibility(View.VISIBLE);
          scrollView.setNeedScroll(false);
        } else {
          tabLayoutTitle.setVisibility(View.GONE);
          scrollView.setNeedScroll(true);
        }
        // The fade only updates while the previous offset was under h. Example with h = 426px and
        // scrollY = 213: title alpha 0.5 and background alpha 255*213/426 = 127, so the color
        // becomes 0x7F000000 | color.
        if (lastScrollY < h) {
          scrollY = Math.min(h, scrollY);
          mScrollY = scrollY > h ? h : scrollY;
          tv_title.setAlpha(1f * mScrollY / h);
          toolbar.setBackgroundColor(((255 * mScrollY / h) << 24) | color);
        }
        lastScrollY = scrollY;
      }
    });
    // The header starts with a transparent toolbar and a hidden title until the user scrolls.
    tv_title.setAlpha(0);
    toolbar.setBackgroundColor(0);
    // Both tab rows follow one pager, so picking a tab in either keeps them in sync.
    initTab();
    initTabTitle();
  }
  private void setListener() {
    imv_photo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //到个人空间页面
        Intent intent = new Intent(mContext, SpaceCommonActivity.class);
        intent.putExtra("fragment","MySpaceFragment");
        startActivity(intent);
      }
    });
    // 刷新
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshlayout) {
        // A refresh resets the toolbar to its unscrolled, transparent look.
        tv_title.setAlpha(0);
        toolbar.setBackgroundColor(0);
        // Positions 0 to 3 match the four pages; true asks the page to reload from the start.
        int position = viewPager.getCurrentItem();
        if(position==0){
          publicFragment.initDatas(position,true);
        }else if(position==1){
          personFragment.initDatas(position,true);
        }else if(position==2){
          classFragment.initDatas(position,true);
        }else if(position==3){
          schoolFragment.initDatas(position,true);
        }
        // The refresh animation ends after 1000ms no matter how the page load turns out.
        refreshlayout.finishRefresh(1000);
      }
    });
    refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
      @Override
      public void onLoadmore(RefreshLayout refreshlayout) {
        // Same routing as refresh, with false so the page loads more data.
        int position = viewPager.getCurrentItem();
        if(position==0){
          publicFragment.initDatas(position,false);
        }else if(position==1){
          personFragment.initDatas(position,false);
        }else if(position==2){
          classFragment.initDatas(position,false);
        }else if(position==3){
          schoolFragment.initDatas(position,false);
        }
        // Load-more ends at once, without waiting for the page's data.
        refreshLayout.finishLoadmore();
      }
    });
    imv_add.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        drowPop.showAsDropDown(v);
      }
    });
    // The popup's four callbacks open, in order: SpaceGeralActivity, search, create share, and QR
    // scanning.
    drowPop.setCallback(new PopCallBack() {
      @Override
      public void onSuccess() {
        Intent intent = new Intent(mContext, SpaceGeralActivity.class);
        startActivity(intent);
      }
    });
    drowPop.setCallback2(new PopCallBack() {
      @Override
      public void onSuccess() {
        // 搜索
        Intent intent = new Intent(mContext, SpaceCommonActivity.class);
        intent.putExtra("fragment","SpaceSearchFragment");
        startActivity(intent);
      }
    });
    drowPop.setCallback3(new PopCallBack() {
      @Override
      public void onSuccess() {
        // 创建分享
        drowPop.dismiss();
        Intent intent = new Intent(mContext, SpaceCommonActivity.class);
        intent.putExtra("fragment","SpaceCreateFragment");
        startActivity(intent);
      }
    });
    drowPop.setCallback4(new PopCallBack() {
      @Override
      public void onSuccess() {
        // 扫描二维码
        if (!PermissionUtil.requestScanPermissions(act, 10010))
          return;
        drowPop.dismiss();
        Intent intent = new Intent(mContext, CaptureActivity.class);
        // Started through the activity, so result 10086 goes to the activity's onActivityResult,
        // not to this fragment.
        act.startActivityForResult(intent, 10086);
      }
    });
  }
  private void initTab() {
    // Cleared before filling so the adapter sees exactly four pages.
    fragmentList.clear();
    tabLayout.addTab(tabLayout.newTab().setText("人人通"), true);
    tabLayout.addTab(tabLayout.newTab().setText("个人空间"), false);
    tabLayout.addTab(tabLayout.newTab().setText("班级空间"), false);
    tabLayout.addTab(tabLayout.newTab().setText("学校空间"), false);

    publicFragment = new SpaceFragment();
    publicFragment.setType(0);
    personFragment = new SpaceFragment();
    personFragment.setType(1);
    classFragment = new SpaceFragment();
    classFragment.setType(2);
    schoolFragment = new SpaceFragment();
    schoolFragment.setType(3);
    fragmentList.add(publicFragment);
    fragmentList.add(personFragment);
    fragmentList.add(classFragment);
    fragmentList.add(schoolFragment);
    viewPager.setAdapter(reAdapter);
    // A limit of 3 keeps all four pages alive while the user moves between them.
    viewPager.setOffscreenPageLimit(3);
    // Posted so the tab views exist before their margins are adjusted.
    tabLayout.post(new Runnable() {
      @Override
      public void run() {
        setIndicator(tabLayout,10,10);
      }
    });
    // setupWithViewPager replaces the tabs added above with tabs built from the adapter, so the
    // titles are set again after it.
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.getTabAt(0).setText("人人通");
    tabLayout.getTabAt(1).setText("个人空间");
    tabLayout.getTabAt(2).setText("班级空间");
    tabLayout.getTabAt(3).setText("学校空间");
  }

  private void initTabTitle() {
    tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("人人通"), true);
    tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("个人空间"), false);
    tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("班级空间"), false);
    tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("学校空间"), false);
    tabLayoutTitle.post(new Runnable() {
      @Override
      public void run() {
        setIndicator(tabLayoutTitle,10,10);
      }
    });
    tabLayoutTitle.setupWithViewPager(viewPager);
    tabLayoutTitle.getTabAt(0).setText("人人通");
    tabLayoutTitle.getTabAt(1).setText("个人空间");
    tabLayoutTitle.getTabAt(2).setText("班级空间");
    tabLayoutTitle.getTabAt(3).setText("学校空间");
  }

  /**
   * Set in initView; read by the scroll listener and dealWithViewPager.
   */
  int toolBarPositionY = 0;
  /**
   * The Handler is created when the fragment instance is built, so onChange runs on that thread's
   * looper.
   */
  private ContentObserver mNavigationStatusObserver = new ContentObserver(new Handler()) {
    @Override
    public void onChange(boolean selfChange) {
      dealWithHuaWei();
    }
  };
  private void dealWithHuaWei() {
    // Waits for the next layout after the setting change, recomputes once, then removes itself so
    // later layouts do not repeat it.
    framelayout.getViewTreeObserver()
               .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                 @Override
                 public void onGlobalLayout() {
                   dealWithViewPager();
                   framelayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                 }
               });
  }

  private void dealWithViewPager() {
    ViewGroup.LayoutParams params = viewPager.getLayoutParams();
    // Example on a 1920px screen at 3x density: 1920 - 204 - 144 = 1572px.
    params.height =
        ScreenUtil.getScreenHeightPx(mContext) - toolBarPositionY -DensityUtil.dip2px(mContext,48);
    viewPager.setLayoutParams(params);
  }
  private int mScrollY = 0;

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // Unregistered here even when the Huawei branch never registered it.
    act.getContentResolver().unregisterContentObserver(mNavigationStatusObserver);
  }

  /**
   * Reaches the support TabLayout's private mTabStrip by reflection and gives each tab view zero
   * padding, an equal-weight width and the given side margins. At 3x density, 10dp becomes 30px.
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
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
      params.leftMargin = left;
      params.rightMargin = right;
      child.setLayoutParams(params);
      child.invalidate();
    }
  }
  /**
   * The title gets the name as well, so it is what fades in on the toolbar while scrolling.
   */
  public void setInfo(String name, String school){
    if(tv_name!=null) {
      tv_name.setText(name);
    }
    if(tv_school!=null) {
      tv_school.setText(school);
    }
    if(tv_title!=null) {
      tv_title.setText(name);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops any video playing in the pages when this screen pauses.
    JZVideoPlayer.releaseAllVideos();
  }
}
