/*
 * Main screen for a parent user: a paged view of four fragments (homework, statistics, space, me)
 * kept in step with a bottom tab bar in both directions. Tapping a tab moves the pager, and
 * onPageSelected moves the tab highlight. On creation, if the network is up and a userId is
 * stored, it fetches the user's profile. It passes the name and company to the me fragment, saves
 * name, company and uid in shared preferences, and may download the photo. It then starts the
 * update check once install permission is granted. Back needs two presses within two seconds to
 * leave.
 */
package com.mireto.parent.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.jzvd.JZVideoPlayer;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.TbSelecterInfo;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.utils.UpdateManager;
import com.mireto.common.view.JazzyViewPager;
import com.mireto.common.view.TbSelector;
import com.mireto.parent.fragment.ChildHWFragment;
import com.mireto.parent.fragment.ParentMeFragment;
import com.mireto.parent.fragment.ParentStaticsFragment;
import com.mireto.parent.fragment.SpaceMostFragment;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.MeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：家长主界面activity
 */

public class ParentMainActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {
    private JazzyViewPager vpMain;
    private TbSelector ntbMain;
    private FViewPagerAdapter adapter;
    private ChildHWFragment homeworkfragment;
    private ParentMeFragment mefragment;
    private ParentStaticsFragment staticsfragment;
    private SpaceMostFragment spaceFragment;
    /**
     * Page order here sets the pager indices (0 homework, 1 statistics, 2 space, 3 me) and must
     * match the tab order built in inItSelectBar.
     */
    private List<Fragment> views;
    /**
     * Time in milliseconds of the last "press again to exit" toast; it starts at 0, so the first
     * press is always far more than 2000 ms later.
     */
    private long mExitTime;
    /**
     * Guards PointUtils.finishToPoint so repeated quick presses call it only once.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tea_act_main);
        // Views are built before initData because the profile callback writes into mefragment,
        // which initFragment creates.
        initView();
        initData();
        SpaceUtil.jumpToChild(mContext);
        SpaceUtil.uploadCrash(mContext);

    }

    private void initView() {
        vpMain = (JazzyViewPager) findViewById(R.id.vp_main);
        ntbMain = (TbSelector) findViewById(R.id.ntb_main);
        // initFragment must run before inItJazzView, since the pager adapter is built from the
        // views list.
        initFragment();
        inItSelectBar();
        inItJazzView();
    }

    private void initFragment() {
        views = new ArrayList<>();
        homeworkfragment = new ChildHWFragment();
        staticsfragment = new ParentStaticsFragment();
        spaceFragment = new SpaceMostFragment();
        mefragment = new ParentMeFragment();
        views.add(homeworkfragment);
        views.add(staticsfragment);
        views.add(spaceFragment);
        views.add(mefragment);
    }

    private void inItSelectBar() {
        ArrayList<TbSelecterInfo> tbSelecterInfos = new ArrayList<>();
        int defColor = ContextCompat.getColor(mContext, R.color.fontcolors4);
        // Reads theme attributes; index 0 (colorPrimary) becomes the selected tab color.
        TypedArray typedArray = obtainStyledAttributes(
                new int[]{R.attr.colorPrimary, R.attr.appbglight});
        // Falls back to opaque green when the theme has no colorPrimary.
        int pressColor = typedArray.getColor(0,
                0xff00ff00);
        // A TypedArray from obtainStyledAttributes must be recycled once read.
        typedArray.recycle();
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(
                R.string.tea_homework), defColor, pressColor,
                R.mipmap.edu_homework_nor, R.mipmap.edu_homework_sel));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(
                R.string.tea_xueqing), defColor, pressColor,
                R.mipmap.edu_status_nor, R.mipmap.edu_status_sel));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(
                R.string.tea_space), defColor, pressColor,
                R.mipmap.edu_space_nor, R.mipmap.edu_space_sel));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(
                R.string.tea_me), defColor, pressColor, R.mipmap.edu_me_nor,
                R.mipmap.edu_me_sel));
        ntbMain.inItTabS(tbSelecterInfos);
        // Tab taps move the pager without animation; the pager's onPageSelected then sets the tab
        // again, which keeps the two in step.
        ntbMain.setOnTbSelectListener(new TbSelector.onTbSelectListener() {
            @Override
            public void onSelectChange(int position) {
                vpMain.setCurrentItem(position, false);
            }
        });
    }

    private void inItJazzView() {
        vpMain.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        adapter = new FViewPagerAdapter(getSupportFragmentManager(),
                views);
        vpMain.setAdapter(adapter);
        // With four pages, a limit of 3 keeps every fragment alive whichever page is showing, so
        // none is recreated on tab switches.
        vpMain.setOffscreenPageLimit(3);
        vpMain.addOnPageChangeListener(this);
        vpMain.setPageMargin(0);
        vpMain.setCurrentItem(0, false);
    }

    private void initData() {
        // With no network only a toast is shown; no profile request and no update check happen.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(
                    R.string.edu_connect_wrong));
        } else {
            //用户信息
            String userId = SharedPreferencesUtil.getString(mContext, "userId");
            // Both the profile request and the update check are skipped when no userId is stored.
            if (!TextUtils.isEmpty(userId)) {
                String url = Urls.URL_ME_INFO + "?id=" + userId;

                // The cache key is built from the stored userId, but the request is sent with
                // OkGo's NO_CACHE mode.
                GetRequest<String> userInforequst = OkGo.<String>get(url).cacheKey(
                        "StudentMainActivity_meinfo" + SharedPreferencesUtil.getString(mContext, "userId"))
                        .cacheMode(CacheMode.NO_CACHE);
                userInforequst.execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // The profile is parsed only when checkError reports no error in the
                        // returned JSON.
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (!error) {
                            MeInfo meInfo = Convert.fromJson(json, MeInfo.class);
                            // The name and company are shown and stored only when parsing gave a
                            // MeInfo.
                            if (meInfo != null && mefragment != null) {
                                mefragment.setInfo(meInfo.getName(), meInfo.getCompanyName());
                                SharedPreferencesUtil.putString(mContext, "meinfo_userName", meInfo.getName());
                                SharedPreferencesUtil.putString(mContext, "meinfo_CompanyName", meInfo.getCompanyName());
                                SharedPreferencesUtil.putString(mContext, "meinfo_uid", meInfo.getUid());
                                String resId = meInfo.getPhoto();
                                // The photo is fetched only for a non-empty id that does not
                                // contain "static".
                                if (!TextUtils.isEmpty(resId) && !resId.contains("static")) {
                                    UpLoadUtil.getUserPhoto(mContext, resId);
                                }
                            }
                        }
                    }
                });
                // When this returns true the update check starts at once; otherwise it waits for
                // onRequestPermissionsResult with the same code 20001.
                if (PermissionUtil.requestInstallApkPermissions(this, 20001)) {
                    UpdateManager.getInstance().startCheck(mContext);
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 20001 is the code passed to requestInstallApkPermissions in initData.
        if (requestCode == 20001) {
            // Only the first grant result is checked; an empty result counts as denied and shows
            // the storage warning.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UpdateManager.getInstance().startCheck(mContext);
            } else {
                ToastUtil.showLongToast("本应用存储权限被禁止，无法正常下载文件。请重新进入并按提示操作或通过手机设置允许此权限");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 13:
                // Request 13 with result 201 and a true "refresh" extra clears and reloads the
                // homework list, then returns to page 0.
                if (resultCode == 201) {
                    boolean refresh = data.getBooleanExtra("refresh", false);
                    if (refresh && homeworkfragment != null) {
                        homeworkfragment.clealAll();
                        homeworkfragment.getDatas();
                        vpMain.setCurrentItem(0, false);
                    }
                }
                break;
            case 15:
                if (resultCode == 104) {
                    boolean ischange = data.getBooleanExtra("ischange", false);
                    if (ischange && mefragment != null) {
                    }
                }
                break;
            case 20000:
                //检测是否有向系统应用安装APK权限
                int result = UpdateManager.getInstance().installApk(mContext);
                if (-1 == result) {
                    ToastUtil.showLongToast("安卓8.0以上的机型更新本应用需要相关权限。目前检测未被允许，请下次重新检测版本后再重试");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending OkGo request, including the profile request started in initData.
        OkGo.getInstance().cancelAll();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int positon = vpMain.getCurrentItem();
        // Rebuilding the tab bar re-reads theme colors, and then the selection is restored from
        // the pager's current page.
        inItSelectBar();
        ntbMain.setCurrItem(positon);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight on the page reached by swiping.
        ntbMain.setCurrItem(position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean dealed = false;
        // Only the first event of a held back key is handled, so auto-repeat cannot count as the
        // second press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            dealed = true;
        } else {
            dealed = super.onKeyDown(keyCode, event);
        }
        return dealed;
    }

    /**
     * 描述：两次退出
     */
    public void exit() {
        // Example: a press at t=10000 sets mExitTime. A press at 11500 (1500 ≤ 2000) exits, while
        // one at 12500 (2500 > 2000) shows the toast again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            // When the video player consumes back, no toast is shown and mExitTime is not updated,
            // so the next press again takes this branch.
            if (!JZVideoPlayer.backPress()) {
                ToastUtil.showShortToast("再按一次退出"
                        + getResources().getString(R.string.app_name));
                mExitTime = System.currentTimeMillis();
            }
        } else {
            if (isFirst) {
                PointUtils.finishToPoint(mContext, this);
                isFirst = false;
            }
        }
    }
}
