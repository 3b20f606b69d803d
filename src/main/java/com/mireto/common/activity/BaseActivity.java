/*
 * Base for the app's activities: it registers each one with AppManager, stores the visible screen
 * size once, loads a per-user theme value and makes the status bar transparent. onStop and onStart
 * work as a pair to record logout and login events when the app leaves and comes back to the
 * foreground, skipping LoginActivity and EduActMainActivity. WordSentPred also records a page stop
 * or start. onStart reads the foreground flag that onStop set on the same instance, so a start
 * counts as a login only after a stop found the app in the background.
 */
package com.mireto.common.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import cn.jzvd.JZVideoPlayer;

import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.utils.AppManager;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;

import java.lang.reflect.Field;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    public Context mContext;
    /**
     * Starts true so the first onStart records nothing; each onStop sets it again.
     */
    private boolean isCurrentRunningForeground = true;

    public String getTag(BaseActivity context) {
        return context.getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AppManager.getAppManager().addActivity(this); // 添加到activity堆栈中

        //软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        //全局保存屏幕可见尺寸
        if (MyApplication.size == null) {
            MyApplication.size = ScreenUtil.getScreenVisiable(this);
        }

        //设置theme
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // The key is the stored user id plus a suffix; a value of -1 leaves MyApplication's theme
        // unchanged.
        int theme = SharedPreferencesUtil.getInt(mContext, userId +"_EduTheme");
        MyApplication myApplication = (MyApplication) getApplication();
        if (theme != -1){
            myApplication.theme = theme;
        }
        // The same style is applied whatever the stored value; the value only reaches the
        // MyApplication field.
        setTheme(R.style.BaseAppThemeRight);

        //初始化statuBar
        initStatuBar();
    }

    private void initStatuBar(){
    	
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //透明状态栏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Fullscreen layout lets content draw under the status bar, which the next line makes
            // transparent.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	        //利用反射来做7.0的状态栏透明
	        try {
	            // The hidden field is looked up by name on the decor view class; if any step
	            // throws, the exception is swallowed and the default tint stays.
	            Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
	            Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
	
	            field.setAccessible(true);
	            // 设置状态栏颜色
	            field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);
	        } catch (Exception e) {
	
	        }
		}
	}

	@Override
    protected void onStop() {
        super.onStop();
        // A false result means the app has left the foreground; this instance's next onStart then
        // records a login.
        isCurrentRunningForeground = isRunningForeground();
        if (!isCurrentRunningForeground && !(TextUtils.equals(getClass().getSimpleName(), "LoginActivity") | TextUtils.equals(getClass().getSimpleName(), "EduActMainActivity"))) {
            if (TextUtils.equals(getClass().getSimpleName(), "WordSentPred")) {
                PointUtils.recordPage("speechevaluation","stop");
                PointUtils.recordLogin("logout");
            }else{
                PointUtils.recordLogin("logout");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isCurrentRunningForeground && !(TextUtils.equals(getClass().getSimpleName(), "LoginActivity") | TextUtils.equals(getClass().getSimpleName(), "EduActMainActivity"))) {
            if (TextUtils.equals(getClass().getSimpleName(), "WordSentPred")) {
                PointUtils.recordPage("speechevaluation","start");
                PointUtils.recordLogin("login");
            }else{
                PointUtils.recordLogin("login");
            }
        }
    }

    /**
     * Looks for a running process that has IMPORTANCE_FOREGROUND and the same name as this app's
     * process; any exception during the scan yields false.
     */
    public boolean isRunningForeground () {
        try{
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcessInfo.processName.equals(getApplicationInfo().processName)) {
                return true;
            }
        }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onResume() {
        // Fade animations are set on every resume, before the superclass resumes.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onResume();
    }

    /*返回键先交给Jzvd处理（如退出全屏）*/
    @Override
    public void onBackPressed() {
        // A true result means the video player used the press, so the activity neither finishes
        // nor runs the default back handling.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
