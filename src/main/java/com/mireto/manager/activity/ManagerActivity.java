/*
 * Hosts the manager's main screen: a two-page swipe pager (statistics and profile) kept in step
 * with a bottom tab bar, plus loading the user's profile and checking for updates at startup.
 * onCreate builds the views first, then initData sends a profile request whose callback fills
 * MaMeFragment and caches the name, company and uid in SharedPreferences for later reads. The
 * update check starts either at once or after the install-permission result arrives in
 * onRequestPermissionsResult. onActivityResult relays results from the profile editor (request
 * code 15) and from the unknown-apps permission screen, and back presses go through a two-press
 * exit.
 */
package com.mireto.manager.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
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
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.utils.UpdateManager;
import com.mireto.common.view.JazzyViewPager;
import com.mireto.common.view.TbSelector;
import com.mireto.manager.fragment.MaMeFragment;
import com.mireto.manager.fragment.StatisticsFragment;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.MeInfo;

import java.util.ArrayList;
import java.util.List;

public class ManagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private JazzyViewPager vpMain;
    private TbSelector ntbMain;

    private FViewPagerAdapter adapter;
    private List<Fragment> views;
    private StatisticsFragment statisFragment;
    private MaMeFragment mefragment;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint.
     */
    private long mExitTime;

    /**
     * Lets finishToPoint run at most once, even if back is pressed again while the activity is
     * closing.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tea_act_main);
        // initView must run before initData, because the profile callback writes into mefragment,
        // which is created inside initView.
        initView();
        initData();
    }

    private void initView() {
        vpMain = (JazzyViewPager) findViewById(R.id.vp_main);
        ntbMain = (TbSelector) findViewById(R.id.ntb_main);
        // Fragments are created before the pager is set up, since inItJazzView hands the views
        // list to the adapter; the list order (0 statistics, 1 profile) must match the tab order
        // built in inItSelectBar.
        initFragment();
        inItSelectBar();
        inItJazzView();
    }

    private void initFragment() {
        views = new ArrayList<Fragment>();
        statisFragment = new StatisticsFragment();
        mefragment = new MaMeFragment();
        views.add(statisFragment);
        views.add(mefragment);
    }

    private void inItSelectBar() {
        ArrayList<TbSelecterInfo> tbSelecterInfos = new ArrayList<TbSelecterInfo>();
        // Unselected tabs use a fixed color resource. The selected color is read from the theme
        // attribute colorPrimary and falls back to green if the theme does not define it. The
        // TypedArray is recycled right after the read.
        int defColor = ContextCompat.getColor(mContext, R.color.fontcolors4);
        int[] colors = {R.attr.colorPrimary, R.attr.appbglight};
        TypedArray arr = obtainStyledAttributes(colors);
        int pressColor = arr.getColor(0, Color.GREEN);
        arr.recycle();
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_count), defColor, pressColor, R.mipmap.edu_count_nor, R.mipmap.edu_count_sel));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_me), defColor, pressColor, R.mipmap.edu_me_nor, R.mipmap.edu_me_sel));
        ntbMain.inItTabS(tbSelecterInfos);
        // A tab click moves the pager without animation; the other direction, a swipe updating the
        // tab, goes through onPageSelected.
        ntbMain.setOnTbSelectListener(new TbSelector.onTbSelectListener() {
            @Override
            public void onSelectChange(int position) {
                vpMain.setCurrentItem(position, false);
            }
        });
    }

    private void inItJazzView() {
        vpMain.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        adapter = new FViewPagerAdapter(getSupportFragmentManager(), views);
        vpMain.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate their views.
        vpMain.setOffscreenPageLimit(2);
        vpMain.addOnPageChangeListener(this);
        vpMain.setPageMargin(0);
        vpMain.setCurrentItem(0, false);
    }

    private void initData() {

        // With no network only a toast is shown and neither the profile request nor the update
        // check runs; both also need a stored, non-empty userId.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String userId = SharedPreferencesUtil.getString(mContext, "userId");
            if (!TextUtils.isEmpty(userId)) {
                String url = Urls.URL_ME_INFO + "?id=" + userId;
                OkGo.<String>get(url)
                        .cacheKey("StudentMainActivity_meinfo" + SharedPreferencesUtil.getString(mContext, "userId"))
                        .cacheMode(CacheMode.NO_CACHE)
                        .execute(new EduCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json = response.body();
                                // checkError reports whether the body is an error response; only a
                                // body without an error is parsed into MeInfo.
                                boolean error = ConnectUtil.checkError(mContext, json, "");
                                if (!error) {
                                    MeInfo meInfo = Convert.fromJson(json, MeInfo.class);
                                    if (meInfo != null && mefragment != null) {
                                        // The fragment's views may not exist yet, and setInfo
                                        // ignores the call in that case; the values saved to
                                        // SharedPreferences below are what MaMeFragment.setPhoto
                                        // shows once its view is built.
                                        mefragment.setInfo(meInfo.getName(), meInfo.getCompanyName());
                                        SharedPreferencesUtil.putString(mContext, "meinfo_userName", meInfo.getName());
                                        SharedPreferencesUtil.putString(mContext, "meinfo_CompanyName", meInfo.getCompanyName());
                                        SharedPreferencesUtil.putString(mContext, "meinfo_uid", meInfo.getUid());
                                        String resId = meInfo.getPhoto();
                                        // The photo is fetched only for a non-empty id that does
                                        // not contain "static".
                                        if (!TextUtils.isEmpty(resId) && !resId.contains("static")) {
                                            UpLoadUtil.getUserPhoto(mContext, resId);
                                        }
                                    }
                                }
                            }
                        });

                //检查版本更新
                if (PermissionUtil.requestInstallApkPermissions(this, 20001)) {
                    // If requestInstallApkPermissions returns true, the check starts here;
                    // otherwise the outcome arrives in onRequestPermissionsResult under the same
                    // code 20001.
                    UpdateManager.getInstance().startCheck(mContext);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 20001) {
            // An empty grantResults array, as when the request is cancelled, is handled like a
            // denial and shows the toast.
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
            case 20000://安卓8.0 ，及以上版本，申请安装未知应用权限返回
                // A result of -1 from installApk shows the permission toast; other results need no
                // handling here.
                int result = UpdateManager.getInstance().installApk(mContext);
                if (-1 == result) {
                    ToastUtil.showLongToast("安卓8.0以上的机型更新本应用需要相关权限。目前检测未被允许，请下次重新检测版本后再重试");
                }
                break;
            case 15:
                // Code 15 is the request MaMeFragment starts for the profile detail screen. Only
                // result code 104 with the "ischange" extra set to true makes the fragment re-read
                // its cached name and company.
                if (resultCode == 104) {
                    boolean ischange = data.getBooleanExtra("ischange", false);
                    if (ischange && mefragment != null) {
                        mefragment.setPhoto();
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any outstanding OkGo requests when the activity goes away.
        OkGo.getInstance().cancelAll();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab bar in step when the page changes, whether by a swipe or by
        // setCurrentItem.
        ntbMain.setCurrItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The tab bar is rebuilt so its theme colors and strings are read again for the new
        // configuration. The pager's current page is saved first and reapplied, so the rebuilt
        // tabs show the page the pager is on.
        int positon = vpMain.getCurrentItem();
        inItSelectBar();
        ntbMain.setCurrItem(positon);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event triggers the exit logic; auto-repeats while the key is
        // held fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // Two presses within 2000 ms exit. For example, a first press at t = 10000 shows the hint
        // and sets mExitTime = 10000. A press at 11500 gives 1500 ≤ 2000 and exits; one at 12500
        // gives 2500 and shows the hint again, which restarts the window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtil.showShortToast("再按一次退出" + getResources().getString(R.string.app_name));
            mExitTime = System.currentTimeMillis();
        } else {
            if (isFirst) {
                PointUtils.finishToPoint(mContext, this);
                isFirst = false;
            }
        }
    }

}
