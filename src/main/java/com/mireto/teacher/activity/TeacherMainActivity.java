/*
 * Runs the teacher's main screen: a four-page swipe pager (study, mix, space and me fragments)
 * kept in step with a bottom tab bar, where each one moves the other. On creation it builds the
 * pages and tabs, then starts three separate network requests. These fill the me and space
 * fragments with name and company, store the default class and default textbook in shared
 * preferences, and pass saved attribute ids to the study fragment. It then starts an update check
 * if install permission is already held. Child-screen results refresh the exam, homework or me
 * fragments. A scanned code must point at the server's host before a confirm request opens the
 * scan screen. Back presses need a second press within two seconds to leave.
 */
package com.mireto.teacher.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import com.mireto.floatwindow.FloatActionController;
import com.mireto.parent.fragment.SpaceMostFragment;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.ChangeClassEntity;
import com.mireto.teacher.entity.MeInfo;
import com.mireto.teacher.entity.PersonalConfig;
import com.mireto.teacher.fragment.HomeWorkFragment;
import com.mireto.teacher.fragment.MeFragment;
import com.mireto.teacher.fragment.MixFragment;
import com.mireto.teacher.fragment.StudyFragment;
import com.mireto.teacher.fragment.exam.ExamFragment;
import com.skateboard.zxinglib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeacherMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    // 二维码扫描code
    public static final int REQUEST_CODE_SCAN = 10086;

    /**
     * The pager and the tab bar mirror each other: onPageSelected moves the tab highlight, and a
     * tab tap moves the pager.
     */
    private JazzyViewPager vpMain;
    private TbSelector ntbMain;
    /**
     * The homework and exam fragments are created in initFragment but never added to views, so
     * they are not pager pages; onActivityResult still refreshes them and the getters return them.
     */
    private HomeWorkFragment homeworkfragment;
    private ExamFragment examfragment;
    /**
     * List order is page order: 0 study, 1 mix, 2 space, 3 me. It must match the tab order built
     * in inItSelectBar.
     */
    private List<Fragment> views;
    private FViewPagerAdapter adapter;
    private StudyFragment studyFragment;
    private MixFragment mixFragment;
    private SpaceMostFragment spaceFragment;
    private MeFragment mefragment;
    /**
     * Time of the last "press again" toast; it starts at 0, so the first back press is always
     * outside the two-second window.
     */
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tea_act_main);//设置布局
        // initView runs before initData so the fragments exist when the request callbacks arrive;
        // otherwise their null checks would drop the fetched info.
        initView();
        initData();
        // 满足切换条件时跳转
        SpaceUtil.jumpToChild(mContext);
        // 上传崩溃日志
        SpaceUtil.uploadCrash(mContext);
    }

    private void initView() {
        //初始化
        vpMain = (JazzyViewPager) findViewById(R.id.vp_main);
        ntbMain = (TbSelector) findViewById(R.id.ntb_main);
        // initFragment must fill views before inItJazzView hands that list to the adapter.
        initFragment();
        inItSelectBar();
        inItJazzView();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 11, 12 and 13 expect result codes 102, 103 and 104. A missing boolean
        // extra reads as false, so nothing is refreshed then.
        switch (requestCode) {
            case 11:
                if (resultCode == 102) {
                    boolean republic = data.getBooleanExtra("public", false);
                    if (republic && examfragment != null) {
                        examfragment.clealAll();
                        examfragment.initDatas();
                    }
                }
                break;
            // Case 12 has no break and continues into the case 13 check, so a request 12 result
            // carrying code 104 also refreshes the me photo.
            case 12:
                if (resultCode == 103) {
                    boolean republic = data.getBooleanExtra("public", false);
                    if (republic && homeworkfragment != null) {
                        homeworkfragment.clealAll();
                        homeworkfragment.initDatas();
                    }
                }
                // 继续检查头像是否修改
            case 13:
                if (resultCode == 104) {
                    boolean ischange = data.getBooleanExtra("ischange", false);
                    if (ischange && mefragment != null) {
                        mefragment.setPhoto();
                    }
                }
                break;
            case REQUEST_CODE_SCAN:
                if (resultCode == RESULT_OK) {
                    if (null != data) {
                        String mUrl = data.getStringExtra(CaptureActivity.KEY_DATA);
                        String param = "";
                        // The query part is kept with its leading question mark: for scanned text
                        // like a/b?x=1 the param becomes ?x=1. With no '?' it stays empty. The
                        // full text is still used for the host check and the request.
                        int index = mUrl.indexOf("?");
                        if (index != -1) {
                            param = mUrl.substring(index, mUrl.length());
                        }
                        getScanCheck(mUrl, param);
                    }
                }
                break;
            case 20000:// 如果是安装未知来源
                // Reached on return from the unknown-sources settings screen; a result of -1 shows
                // the toast asking the user to retry later.
                int result = UpdateManager.getInstance().installApk(mContext);
                if (-1 == result) {
                    ToastUtil.showLongToast("安装8.0以上的机型更新本应用需要相关权限。目前检测未被允许，请下次重新检测版本后再重试");
                }
                break;
        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        homeworkfragment = new HomeWorkFragment();
        examfragment = new ExamFragment();
        views = new ArrayList<>();
        studyFragment = new StudyFragment();
        mixFragment = new MixFragment();
        spaceFragment = new SpaceMostFragment();
        mefragment = new MeFragment();
        views.add(studyFragment);
        views.add(mixFragment);
        views.add(spaceFragment);
        views.add(mefragment);
    }

    /**
     * 初始化view
     */
    private void inItJazzView() {
        vpMain.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        adapter = new FViewPagerAdapter(getSupportFragmentManager(), views);
        vpMain.setAdapter(adapter);
        // With four pages, a limit of 3 keeps every page alive, because no page is more than three
        // positions from the current one.
        vpMain.setOffscreenPageLimit(3);
        vpMain.addOnPageChangeListener(this);
        vpMain.setPageMargin(0);
        // Opens on the first page with no transition animation.
        vpMain.setCurrentItem(0, false);
    }

    private void inItSelectBar() {
        ArrayList<TbSelecterInfo> tbSelecterInfos = new ArrayList<>();
        int defColor = ContextCompat.getColor(mContext, R.color.fontcolors4);
        // Only index 0 (colorPrimary) is read for the selected colour, with green as the fallback
        // when the theme lacks it. The array is recycled once the colours are taken.
        TypedArray typedArray = obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        int pressColor = typedArray.getColor(0, Color.GREEN);
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_jiaoxue), defColor, pressColor, R.mipmap.edu_xue_nor, R.mipmap.edu_xue_sel));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_homework), defColor, pressColor, R.mipmap.edu_homework_nor, R.mipmap.edu_homework_sel));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_space), defColor, pressColor, R.mipmap.edu_space_nor, R.mipmap.edu_space_sel));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_me), defColor, pressColor, R.mipmap.edu_me_nor, R.mipmap.edu_me_sel));
        typedArray.recycle();
        ntbMain.inItTabS(tbSelecterInfos);
        ntbMain.setOnTbSelectListener(new TbSelector.onTbSelectListener() {
            @Override
            public void onSelectChange(int position) {
                // Jumps without animation; the pager's onPageSelected then calls setCurrItem back
                // on the tab bar.
                vpMain.setCurrentItem(position, false);
            }
        });
    }

    private void initData() {
        // Both early returns skip all three requests and the update check at the end of this
        // method.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        final String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        //获取个人信息
        String url = Urls.URL_ME_INFO + "?id=" + userId;
        OkGo.<String>get(url)
                .cacheKey("TeacherMainActivity_meinfo" + SharedPreferencesUtil.getString(mContext, "userId"))
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String jsonReader = response.body();
                        boolean error = ConnectUtil.checkError(mContext, jsonReader, "请求失败");
                        if (!error) {
                            MeInfo meInfo = Convert.fromJson(jsonReader, MeInfo.class);
                            if (meInfo != null && mefragment != null) {
                                mefragment.setInfo(meInfo.getName(),meInfo.getCompanyName());
                                SharedPreferencesUtil.putString(mContext, "meinfo_userName", meInfo.getName());
                                SharedPreferencesUtil.putString(mContext, "meinfo_CompanyName", meInfo.getCompanyName());
                                SharedPreferencesUtil.putString(mContext,"meinfo_uid",meInfo.getUid());
                                String resId = meInfo.getPhoto();
                                // The photo is fetched only for a non-empty id that does not
                                // contain "static".
                                if (!TextUtils.isEmpty(resId) && !resId.contains("static")) {
                                    //获取用户头像
                                    UpLoadUtil.getUserPhoto(mContext, resId);
                                }

                                if(spaceFragment!=null) {//关联到space模块
                                    spaceFragment.setInfo(meInfo.getName(), meInfo.getCompanyName());
                                }
                            }
                        }
                    }
                });

        //获取年级和默认班级信息
        String classesUrl = Urls.URL_GET_CLASSES + "?id=" + userId;
        OkGo.<String>get(classesUrl)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (!error) {
                            // The three class keys are cleared before parsing so a stale default
                            // does not survive. An empty list leaves them empty, and if several
                            // entries are flagged default, the last one in the list wins.
                            SharedPreferencesUtil.putString(mContext, "DefaultClass", "");//先初始化为空
                            SharedPreferencesUtil.putString(mContext, "DefaultClassName", "");//先初始化为空
                            SharedPreferencesUtil.putString(mContext, "DefaultClassOid", "");//先初始化为空
                            List<ChangeClassEntity> data = Convert.jsonToList(json, ChangeClassEntity[].class);
                            if (data == null || data.isEmpty()) {
                                return;
                            }
                            for (ChangeClassEntity e : data) {
                                if (e.isIfDefault()) {//获取默认班级id
                                    SharedPreferencesUtil.putString(mContext, "DefaultClass", e.getClassId());
                                    SharedPreferencesUtil.putString(mContext, "DefaultClassName", e.getClassName());
                                    SharedPreferencesUtil.putString(mContext, "DefaultClassOid", e.getOid());
                                }
                            }
                        }
                    }
                });
        //获取用户默认教材id
        SharedPreferencesUtil.putString(mContext, "DefaultMaterial", "please");//先初始化
        SharedPreferencesUtil.putString(mContext, "DefaultMaterialName", "");
        OkGo.<String>get(Urls.URL_GET_MyMateConfig)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (!error) {
                            List<PersonalConfig> data = Convert.jsonToList(json, PersonalConfig[].class);
                            if (data == null || data.isEmpty()) {
                                return;
                            }
                            for (PersonalConfig config : data) {
                                if (TextUtils.equals(config.getEnName(), "DefaultBook")) {
                                    // The value is itself a JSON object string. Both getString
                                    // calls run before either put, so a missing bookId or bookName
                                    // leaves both stored values untouched.
                                    String jsonStr = config.getValue();
                                    JSONObject defaultBook = null;
                                    try {
                                        defaultBook = new JSONObject(jsonStr);
                                        String bookId = defaultBook.getString("bookId");
                                        String bookNamae = defaultBook.getString("bookName");
                                        SharedPreferencesUtil.putString(mContext, "DefaultMaterial", bookId);
                                        SharedPreferencesUtil.putString(mContext, "DefaultMaterialName", bookNamae);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (TextUtils.equals(config.getEnName(), "attrTree")) {
                                    String jsonStr = config.getValue();
                                    // The saved ids, one or more, are split and passed on. An empty
                                    // value is ignored.
                                    if (!TextUtils.isEmpty(jsonStr)) {
                                        // For example, "3,7" gives ["3", "7"] to the study
                                        // fragment.
                                        String[] attIds = jsonStr.split(",");
                                        if (studyFragment != null) {
                                            studyFragment.dealConfig(attIds);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
        //检查更新
        // 请求读写权限,如果拒绝了则不弹出更新界面
        if (PermissionUtil.requestInstallApkPermissions(this, 20001)) {
            UpdateManager.getInstance().startCheck(mContext);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 20001) {//如果是存储权限
            // Only the first grant result is examined.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许权限后需要重新检查出更新
                UpdateManager.getInstance().startCheck(mContext);
            } else {
                ToastUtil.showLongToast("本应用存储权限被禁止，无法正常下载文件。请重新进入并按提示操作或通过手机设置允许此权限");
            }
        } else if (requestCode == 10010) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mContext, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            } else {
                ToastUtil.showLongToast("本应用照相机权限被禁止，无法扫一扫。请重新进入并按提示操作或通过手机设置允许此权限");
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 1024) {
                if (Settings.canDrawOverlays(this)) {
                    FloatActionController.getInstance().startMonkServer(mContext);
                } else {
                    ToastUtil.showLongToast("本应用系统悬浮弹窗权限被禁止，某些提示无法正常显示。请重新进入并按提示操作或通过手机设置允许此权限");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending OkGo requests, including those from initData and getScanCheck, so their
        // callbacks do not run after the screen is gone.
        OkGo.getInstance().cancelAll();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The page is read before the tabs are rebuilt for the new configuration, then used to
        // restore the highlight; the tab listener is set again during the rebuild.
        int positon = vpMain.getCurrentItem();
        inItSelectBar();
        ntbMain.setCurrItem(positon);
    }

    private boolean isServerUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri server = Uri.parse(Urls.URL_GET_ConfirmScan);
        // Only URLs with the server's scheme on exactly its host pass, compared case-insensitively.
        // A null URL, another scheme or a subdomain is rejected.
        return server.getScheme().equalsIgnoreCase(uri.getScheme())
                && server.getHost().equalsIgnoreCase(uri.getHost());
    }

    /**
     * Checks connectivity, then the host, then requests the scanned URL itself. A response with
     * status 0 opens TeachActivity showing ScanFragment, with the query string as its "param"
     * extra.
     */
    public void getScanCheck(String url, final String param) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        if (!isServerUrl(url)) {
            ToastUtil.showShortToast("请求失败");
            return;
        }
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // An empty message is passed for the error check; network failures are
                        // reported separately by onError's toast.
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (!error) {
                            CommonResult model = Convert.fromJson(json, CommonResult.class);
                            if (model != null && model.getStatus() == 0) {
                                // Falls back to the application context if the activity's context
                                // field has been cleared.
                                if (mContext == null) {
                                    mContext = MyApplication.getAppContext();
                                }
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

    // 重写返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // Only the first event of a back press is routed to exit; repeated events from a held back
        // key, and all other keys, go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    /**
     * Makes finishToPoint run at most once, even if more fast presses follow.
     */
    private boolean isFirst = true;

    public void exit() {
        // Trace: a press at 10000 ms is outside the window, so the video player gets it first. If
        // the player does not consume it, the toast shows and the time is recorded. A press at
        // 11500 ms (1500 ms later) finishes; one at 12500 ms would show the toast again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            // 退出视频
            boolean videoHandled = JZVideoPlayer.backPress();
            // When the player consumes the press, the timer is not reset, so the next press is
            // judged against the earlier time.
            if (!videoHandled) {
                String msg = "再按一次退出" + getResources().getString(R.string.app_name);
                ToastUtil.showShortToast(msg);
                mExitTime = System.currentTimeMillis();
            }
        } else {
            if (isFirst) {
                PointUtils.finishToPoint(mContext, this);
                isFirst = false;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight in step with swipes.
        ntbMain.setCurrItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Returns the homework instance made in initFragment, which onActivityResult refreshes for
     * request 12.
     */
    public HomeWorkFragment getHomeworkfragment() {
        return homeworkfragment;
    }

    /**
     * Returns the exam instance made in initFragment, which onActivityResult refreshes for request
     * 11.
     */
    public ExamFragment getExamfragment() {
        return examfragment;
    }
}
