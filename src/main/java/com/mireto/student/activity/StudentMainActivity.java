/*
 * Student home screen that puts five fragments into a JazzyViewPager and keeps that pager in step
 * with a TbSelector tab bar in both directions. On create it builds the views, then loads the
 * user's profile and personal config over OkGo, stores the results in SharedPreferences and hands
 * them to the fragments. It also starts an update check. Activity results cover exam refresh,
 * photo change, QR-scan follow-up and APK install, and the back key needs two presses within two
 * seconds to leave. initView must run before initData, because initData's callbacks write into
 * fragments that initFragment creates.
 */
package com.mireto.student.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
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
import com.mireto.parent.fragment.SpaceMostFragment;
import com.mireto.student.fragment.StuExamFragment;
import com.mireto.student.fragment.StuHomeWorkFragment;
import com.mireto.student.fragment.StuMeFragment;
import com.mireto.student.fragment.StuMixFragment;
import com.mireto.student.fragment.StuXueQingFragment;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.MeInfo;
import com.mireto.teacher.entity.PersonalConfig;
import com.mireto.teacher.fragment.StudyFragment;
import com.skateboard.zxinglib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StudentMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    private TbSelector ntbMain;
    private JazzyViewPager vpMain;
    /**
     * Page list for the adapter; its order sets each page's index and must match the tab order in
     * inItSelectBar.
     */
    private List<Fragment> views;
    private FViewPagerAdapter adapter;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always count as a first press.
     */
    private long mExitTime;
    private StudyFragment studyFragment;
    private StuMixFragment stuMixFragment;
    private StuXueQingFragment xueQingFragment;
    private SpaceMostFragment spaceFragment;
    private StuMeFragment mefragment;
    /**
     * Homework and exam fragments are created but not put into the pager; other code reaches them
     * only through the getters at the end.
     */
    private StuHomeWorkFragment homeworkfragment;
    private StuExamFragment examfragment;
    /**
     * Makes sure PointUtils.finishToPoint runs at most once, even if back is pressed again while
     * the activity is finishing.
     */
    private boolean isFirst = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stu_act_main);
        // Views first, so mefragment, spaceFragment and studyFragment exist before the network
        // callbacks from initData use them.
        initView();
        initData();
        SpaceUtil.jumpToChild(mContext);
        SpaceUtil.uploadCrash(mContext);
    }

    private void initView() {
        vpMain = (JazzyViewPager) findViewById(R.id.vp_main);
        ntbMain = (TbSelector) findViewById(R.id.ntb_main);

        // Fragments must exist before inItJazzView builds the adapter from views. The tab bar is
        // set up before the pager, because selecting page 0 can reach onPageSelected, which
        // updates ntbMain.
        initFragment();
        inItSelectBar();
        inItJazzView();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 14:
                if (resultCode == 202){
                    boolean refresh = data.getBooleanExtra("refresh", false);
                    if (refresh&&examfragment!=null){
                        // Clears the exam list and loads it again, but only when the returning
                        // screen asked for a refresh.
                        examfragment.clealAll();
                        examfragment.initDatas();
                    }
                }
                break;
            case 15:
                if (resultCode == 104){
                    boolean ischange = data.getBooleanExtra("ischange", false);
                    if (ischange&&mefragment!=null) mefragment.setPhoto();
                }
                break;
            case TeacherMainActivity.REQUEST_CODE_SCAN:
                if (resultCode == RESULT_OK) {
                    if (null != data) {
                        String mUrl = data.getStringExtra(CaptureActivity.KEY_DATA);
                        // query part of the scanned url, starting at '?'
                        String param="";
                        int index = mUrl.indexOf("?");
                        if (index!=-1) param = mUrl.substring(index, mUrl.length());
                        getScanCheck(mUrl,param);
                    }
                }
                break;
            case 20000:
                // Retries the APK install when the install-permission screen returns; a result of
                // -1 shows a long toast instead.
                int mInstallApk = UpdateManager.getInstance().installApk(mContext);
                if (-1 == mInstallApk) {
                    ToastUtil.showLongToast("安卓8.0以上的机型更新本应用需要相关权限。目前检测未被允许，请下次重新检测版本后再重试");
                }
                break;
        }
    }

    private void initFragment() {
        homeworkfragment = new StuHomeWorkFragment();
        examfragment = new StuExamFragment();
        views = new ArrayList<>();
        studyFragment = new StudyFragment();
        stuMixFragment = new StuMixFragment();
        xueQingFragment = new StuXueQingFragment();
        spaceFragment = new SpaceMostFragment();
        mefragment = new StuMeFragment();
        // Adds pages 0 to 4 in the same order as the five tabs: study, mix, status, space, me.
        views.add(studyFragment);
        views.add(stuMixFragment);
        views.add(xueQingFragment);
        views.add(spaceFragment);
        views.add(mefragment);
    }

    private void inItSelectBar() {
        ArrayList<TbSelecterInfo> tbSelecterInfos = new ArrayList<>();
        int defColor = ContextCompat.getColor(mContext, R.color.fontBlack);
        int pressColor = ContextCompat.getColor(mContext, R.color.white);
        // Each tab uses the same mipmap for its normal and pressed states; only the text colour
        // changes, fontBlack versus white.
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_xuexi), defColor, pressColor, R.mipmap.edu_stu_xue, R.mipmap.edu_stu_xue));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_homework), defColor, pressColor, R.mipmap.edu_stu_home_work, R.mipmap.edu_stu_home_work));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_xueqing), defColor, pressColor, R.mipmap.edu_stu_status, R.mipmap.edu_stu_status));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_space), defColor, pressColor, R.mipmap.edu_stu_space, R.mipmap.edu_stu_space));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_me), defColor, pressColor, R.mipmap.edu_stu_me, R.mipmap.edu_stu_me));
        ntbMain.setRole(1);
        ntbMain.inItTabS(tbSelecterInfos);
        // A tab tap jumps the pager without animation. The pager then reports the page through
        // onPageSelected, which sets the same tab again.
        ntbMain.setOnTbSelectListener(new TbSelector.onTbSelectListener() {
            @Override
            public void onSelectChange(int position) {
                vpMain.setCurrentItem(position,false);
            }
        });
    }

    private void inItJazzView() {
        vpMain.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        adapter = new FViewPagerAdapter(getSupportFragmentManager(), views);
        vpMain.setAdapter(adapter);
        // With five pages, a limit of 4 keeps every page alive, so fragments keep their state and
        // stay reachable by the initData callbacks.
        vpMain.setOffscreenPageLimit(4);
        vpMain.addOnPageChangeListener(this);
        vpMain.setPageMargin(0);
        vpMain.setCurrentItem(0,false);
    }



    private void initData() {
        // When offline, only a toast is shown; no profile, config or update check is attempted
        // until the activity is created again.
        if (!ConnectUtil.isNetworkConnected(mContext))
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        else {
            String userId = SharedPreferencesUtil.getString(mContext, "userId");
            // An empty or missing userId skips all three steps: profile, config and update check.
            if (!TextUtils.isEmpty(userId)){
                String url = Urls.URL_ME_INFO + "?id="+userId;
                OkGo.<String>get(url)
                        .cacheKey("StudentMainActivity_meinfo")
                        .cacheMode(CacheMode.NO_CACHE)
                        .execute(new EduCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json = response.body();
                                // checkError returns true when the body holds an error; in that
                                // case nothing is stored or pushed to the fragments.
                                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                                if (!error){
                                    MeInfo meInfo = Convert.fromJson(json, MeInfo.class);
                                    if (meInfo!=null){
                                        SharedPreferencesUtil.putString(mContext,"meinfo_userName",meInfo.getName());
                                        SharedPreferencesUtil.putString(mContext,"meinfo_CompanyName",meInfo.getCompanyName());
                                        SharedPreferencesUtil.putString(mContext,"meinfo_uid",meInfo.getUid());
                                        String resId = meInfo.getPhoto();
                                        // The photo is fetched only when its id is non-empty and
                                        // does not contain "static".
                                        if (!TextUtils.isEmpty(resId)&&!resId.contains("static"))
                                            UpLoadUtil.getUserPhoto(mContext,resId);
                                        // Both fragments get the same name and company shown in
                                        // the profile.
                                        if (mefragment!=null)mefragment.setInfo(meInfo.getName(),meInfo.getCompanyName());
                                        if (spaceFragment!=null)spaceFragment.setInfo(meInfo.getName(),meInfo.getCompanyName());
                                    }
                                }
                            }
                        });


                // Defaults are reset before the config request, so if no valid DefaultBook entry
                // arrives, the prefs keep "please" and an empty name rather than a stale book.
                SharedPreferencesUtil.putString(mContext,"DefaultMaterial","please");
                SharedPreferencesUtil.putString(mContext,"DefaultMaterialName","");
                OkGo.<String>get(Urls.URL_GET_MyMateConfig)
                        .cacheMode(CacheMode.NO_CACHE)
                        .execute(new EduCallback<String>() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            String json = response.body();
                                            boolean error = ConnectUtil.checkError(mContext,json,"请求失败");
                                            if (!error){
                                                List<PersonalConfig> configs = Convert.jsonToList(json, PersonalConfig[].class);
                                                if (configs!=null&&!configs.isEmpty()){
                                                    // Only entries named DefaultBook or attrTree are
                                                    // used; others are ignored. A later duplicate
                                                    // DefaultBook overwrites an earlier one.
                                                    for (PersonalConfig pg:configs){
                                                        if (TextUtils.equals(pg.getEnName(),"DefaultBook")){
                                                            String jsonStr = pg.getValue();
                                                            try {
                                                                // The value must be a JSON object with bookId and
                                                                // bookName. A missing key or bad JSON is caught and
                                                                // printed, leaving the defaults written above.
                                                                JSONObject defaultBook = new JSONObject(jsonStr);
                                                                String bookId = defaultBook.getString("bookId");
                                                                String bookName = defaultBook.getString("bookName");
                                                                SharedPreferencesUtil.putString(mContext,"DefaultMaterial",bookId);
                                                                SharedPreferencesUtil.putString(mContext,"DefaultMaterialName",bookName);
                                                            }catch (Exception e){
                                                                e.printStackTrace();
                                                            }
                                                        }else if (TextUtils.equals(pg.getEnName(),"attrTree")){
                                                            String jsonStr = pg.getValue();
                                                            if (!TextUtils.isEmpty(jsonStr)){
                                                                // For example, "a,b,c" becomes ["a","b","c"] for
                                                                // studyFragment.dealConfig.
                                                                String[] attIds = jsonStr.split(",");
                                                                if (studyFragment!=null){
                                                                    studyFragment.dealConfig(attIds);
                                                                }
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }
                    });

                // If install permission is already granted, the update check starts at once.
                // Otherwise the grant arrives in onRequestPermissionsResult with request code
                // 20001, which starts it there.
                if (PermissionUtil.requestInstallApkPermissions(this, 20001)) {
                    UpdateManager.getInstance().startCheck(mContext);
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 20001) {
            // Only the first result is checked, and an empty array (a cancelled request) counts as
            // denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UpdateManager.getInstance().startCheck(mContext);
            } else {
                ToastUtil.showLongToast("本应用存储权限被禁止，无法正常下载文件。请重新进入并按提示操作或通过手机设置允许此权限");
            }
        } else if (requestCode == 10010) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On camera grant, the scanner opens with REQUEST_CODE_SCAN, so its result comes
                // back through onActivityResult to getScanCheck.
                startActivityForResult(new Intent(mContext, CaptureActivity.class), TeacherMainActivity.REQUEST_CODE_SCAN);
            } else {
                ToastUtil.showLongToast("本应用照相机权限被禁止，无法扫一扫。请重新进入并按提示操作或通过手机设置允许此权限");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending OkGo request, so the callbacks above do not touch fragments after
        // the activity is gone.
        OkGo.getInstance().cancelAll();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Saves the page before inItSelectBar rebuilds the tabs and adds a new listener, then
        // restores the highlight to the page that was showing.
        int positon = vpMain.getCurrentItem();
        inItSelectBar();
        ntbMain.setCurrItem(positon);
    }

    /**
     * Requests the scanned URL exactly as scanned. A parsed CommonResult with status 0 opens
     * TeachActivity on ScanFragment with the query part; any other status does nothing.
     */
    public void getScanCheck(String url, final String param) {
        if (!ConnectUtil.isNetworkConnected(mContext))
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        else {
            OkGo.<String>get(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            // An empty message is passed to checkError here; a failed request is
                            // reported instead in onError below.
                            boolean error = ConnectUtil.checkError(mContext, json, "");
                            if (!error) {
                                CommonResult model = Convert.fromJson(json, CommonResult.class);
                                if (model != null && model.getStatus() == 0) {
                                    // Falls back to the application context if mContext has been
                                    // cleared by the time the response arrives.
                                    if (mContext == null) mContext = MyApplication.getAppContext();
                                    Intent intent = new Intent(mContext, TeachActivity.class);
                                    intent.putExtra("fragment", "ScanFragment");
                                    intent.putExtra("param", param);
                                    mContext.startActivity(intent);
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            ToastUtil.showShortToast("请求失败");
                        }
                    });
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab bar in step when the user swipes between pages.
        ntbMain.setCurrItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        // Only the first back event is handled; repeats from a held key are ignored. Other keys go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            isHandle = true;
        } else
            isHandle = super.onKeyDown(keyCode, event);
        return isHandle;
    }

    public void exit() {
        // Worked case: the first press finds mExitTime at 0, so the gap is over 2000 ms and the
        // toast shows, unless JZVideoPlayer.backPress() takes the press, for example by leaving
        // full-screen video. In that case mExitTime is not updated, and the next press is treated
        // as a first press again. A second press within 2000 ms of the toast finishes the
        // activity.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            if (!JZVideoPlayer.backPress()) {
                ToastUtil.showShortToast("再按一次退出" + getResources().getString(R.string.app_name));
                mExitTime = System.currentTimeMillis();
            }
        } else {
            if (isFirst){
                PointUtils.finishToPoint(mContext,this);
                isFirst=false;
            }
        }
    }

    /**
     * Gives other code access to the homework fragment, which is kept outside the pager.
     */
    public StuHomeWorkFragment getHomeworkfragment() {
        return homeworkfragment;
    }

    /**
     * Returns the exam fragment that onActivityResult refreshes for request code 14.
     */
    public StuExamFragment getExamfragment() {
        return examfragment;
    }
}
