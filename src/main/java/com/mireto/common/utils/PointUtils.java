/*
 * Collects usage records for the signed-in user and posts them to two trace endpoints with OkGo.
 * Action records from recordPoint are appended to a text buffer in SharedPreferences with a
 * running count, and putPoint sends them once ten have built up; a 200 reply empties the buffer.
 * Login, logout and page-duration records are not buffered: each goes out through loginPoint, with
 * durations worked out from start times kept in preferences. finishToPoint and backToPoint send
 * whatever is still buffered before the app closes or returns to the login screen, and then log
 * the logout. No record is made unless a user id is stored under meinfo_uid.
 */
package com.mireto.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.LoginActivity;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.teacher.callback.EduCallback;

import java.util.Random;

public class PointUtils {
    private static String TAG = "PointUtils";

    /**
     * Builds one action record and adds it to the buffer. The count and the buffer are stored in
     * preferences as strings, so they survive restarts between sends.
     */
    public static void recordPoint(Context mContext, String type, String objType, String objId) {
        // The caller's context is replaced by the application context, and that is the context the
        // async callback in putPoint then holds.
        mContext = MyApplication.getAppContext();

        long timeStamp = System.currentTimeMillis();//时间戳

        int operator = 0;  //运营商

        //联网类型（0：无网络；1：wifi；2：2G；3：3G；4：4G）
        int netType = GetNetworkType(mContext);

        int platform = 1; //系统

        int version = getVersionNum(mContext); //版本号
        String uid =SharedPreferencesUtil.getString(mContext, "meinfo_uid");

        // Without a user id or objId nothing is recorded. Otherwise the line built next joins its
        // nine fields with the two characters backslash and t, not a tab character, and ends with
        // backslash and n. The fields are time, operator, network, platform, version, type,
        // objType, objId and uid.
        if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(objId)){
            return;
        }
        //日志
        String recordString = timeStamp + "\\t" + operator + "\\t" + netType + "\\t" + platform + "\\t" + version + "\\t" + type + "\\t" + objType + "\\t" + objId + "\\t" + uid + "\\n";
        String numString = SharedPreferencesUtil.getString(mContext,"recordPoint_num");
        String pointString = SharedPreferencesUtil.getString(mContext,"recordPoint_total");
        int num = 0;

        // An empty count means the buffer was never filled or was cleared after a 200 reply, so
        // this record starts a new batch.
        if(TextUtils.isEmpty(numString)){
            num = 1;
            SharedPreferencesUtil.putString(mContext,"recordPoint_num", "1");
            SharedPreferencesUtil.putString(mContext,"recordPoint_total", recordString);
        }else{
            // Counts of 2 to 9 only append. The count is never reset here; only a 200 reply in
            // putPoint, finishToPoint or backToPoint resets it.
            num = Integer.parseInt(numString);
            num++;
            String totalString = pointString + recordString;
            if(num < 10){
                SharedPreferencesUtil.putString(mContext,"recordPoint_num", num+"");
                SharedPreferencesUtil.putString(mContext,"recordPoint_total", totalString);
            }else{
                // On the tenth record the nine stored ones plus this one go out together. They are
                // stored first, and cleared only when putPoint gets a 200 reply; until then each
                // later record sends them all again.
                SharedPreferencesUtil.putString(mContext,"recordPoint_num", num+"");
                SharedPreferencesUtil.putString(mContext,"recordPoint_total", totalString);
                putPoint(mContext,totalString);
            }
        }
    }

    /**
     * Convenience overload. The four-argument form uses the application context either way.
     */
    public static void recordPoint(String type, String objType, String objId) {
        Context mContext = MyApplication.getAppContext();
        recordPoint(mContext,type,objType,objId);
    }

    /**
     * Logs a login or logout with an empty object field. Because exit is false, the app keeps
     * running after the send.
     */
    public static void recordLogin(String type){
        recordLogin(type,"",false);
    }
    public static void recordLogin(String type, boolean exit){
        recordLogin(type,"",exit);
    }
    /**
     * Each record is sent at once through loginPoint rather than buffered. The duration field
     * holds milliseconds and is zero for every type except a logout that finds a stored login
     * time.
     */
    public static void recordLogin(String type,String object, boolean exit){
        Context mContext = MyApplication.getAppContext();

        long timeStamp = System.currentTimeMillis();//时间戳

        int operator = 0;  //运营商

        //联网类型（0：无网络；1：wifi；2：2G；3：3G；4：4G）
        int netType = GetNetworkType(mContext);

        int platform = 1; //系统

        int version = getVersionNum(mContext); //版本号
        long duration = 0;
        String uid = SharedPreferencesUtil.getString(mContext, "meinfo_uid");
        if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(type)){
            return;
        }
        // A login stores its time for the matching logout. Any type other than login and logout is
        // sent with duration 0.
        switch (type){
            case "login":
                SharedPreferencesUtil.putString(mContext,"recordPoint_login", timeStamp + "");
                break;
            case "logout":
                String last = SharedPreferencesUtil.getString(mContext,"recordPoint_login");

                if(!TextUtils.isEmpty(last)){
                    // The absolute value keeps the duration positive if the device clock was set
                    // back after login.
                    long lastTime = Long.parseLong(last);
                    duration = Math.abs(timeStamp-lastTime);
                    //大于8小时，设为28800 + 6435
                    if(duration > 28800*1000){
                        duration = (35235 + new Random().nextInt(1000)) * 1000L;
                    }
                }
                // The login time is not cleared here. loginPoint clears it only when exit is set
                // and the server answers 200.
                break;
        }
        //日志
        String recordString = timeStamp + "\\t" + operator + "\\t" + netType + "\\t" + platform + "\\t" + version + "\\t" + type + "\\t" + object + "\\t" + duration + "\\t" +uid +"\\n";

        loginPoint(mContext,recordString,exit);
    }

    /**
     * Sends one login or page record to the TraceAc endpoint. When offline it shows a toast and
     * drops the record, and with exit set the app is then not closed by this method.
     */
    private static void loginPoint(final Context mContext, String recordString, final boolean exit) {
        //联网判断
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String url = Urls.URL_PUT_TraceAc;

        HttpParams params = new HttpParams();

        params.put("params", recordString);

        // Only onSuccess is overridden here, so none of the code below runs for a failed request.
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // When checkError reports a problem the reply is ignored, so an exit request is
                // not carried out.
                boolean error = ConnectUtil.checkError(mContext, json,false);
                if(error) return;

                CommonResult info = Convert.fromJson(json, CommonResult.class);
                if (info!=null && info.getStatus()==200){

                    // The app exits only after a 200 reply. The login time is cleared first, so a
                    // later logout without a new login sends duration 0.
                    if(exit){
                        SharedPreferencesUtil.putString(mContext,"recordPoint_login", "");
                        AppManager.getAppManager().AppExit(mContext);
                    }
                }
            }
        });

    }

    /**
     * Sends the whole buffer as the data parameter to the TraceRs endpoint. When offline it
     * returns after a toast and leaves the buffer and count unchanged, so recordPoint sends them
     * again on its next call.
     */
    public static void putPoint(final Context mContext, String totalString) {

        //联网判断
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String url = Urls.URL_PUT_TraceRs;

        HttpParams params = new HttpParams();

        params.put("data", totalString);

        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json,false);
                if(error) return;

                CommonResult info = Convert.fromJson(json, CommonResult.class);
                // Only a 200 reply empties the buffer. Any other status keeps the records for the
                // next attempt.
                if (info!=null && info.getStatus()==200){
                    SharedPreferencesUtil.putString(mContext,"recordPoint_num", "");
                    SharedPreferencesUtil.putString(mContext,"recordPoint_total", "");
                }
            }
        });

    }

    /**
     * Sends any buffered records, then logs a logout with exit set and finishes act. Every branch,
     * failures included, ends with those two calls, so the user can always leave.
     */
    public static void finishToPoint(final Context mContext, final Activity act) {
        String pointString = SharedPreferencesUtil.getString(mContext,"recordPoint_total");
        if(TextUtils.isEmpty(pointString)){
            recordLogin("logout",true);
            act.finish();
            return;
        }


        //联网判断
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            // The records stay stored for a later send; the user still leaves.
            recordLogin("logout",true);
            act.finish();
            return;
        }

        String url = Urls.URL_PUT_TraceRs;

        HttpParams params = new HttpParams();

        params.put("data", pointString);

        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json,false);
                if(error){
                    recordLogin("logout",true);
                    act.finish();
                    return;
                }

                CommonResult info = Convert.fromJson(json, CommonResult.class);
                // A non-200 status keeps the buffer, but the user still leaves.
                if (info!=null && info.getStatus()==200){
                    SharedPreferencesUtil.putString(mContext,"recordPoint_num", "");
                    SharedPreferencesUtil.putString(mContext,"recordPoint_total", "");
                }
                recordLogin("logout",true);
                act.finish();

            }

            // Network failures reach onError. The superclass handling runs first, then the same
            // logout and finish.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                recordLogin("logout",true);
                act.finish();
            }
        });
    }

    /**
     * Flushes the buffer as finishToPoint does, but ends by opening the login screen and logging a
     * logout without exit, so the app keeps running.
     */
    public static void backToPoint(final Context mContext) {
        String pointString = SharedPreferencesUtil.getString(mContext,"recordPoint_total");
        if(TextUtils.isEmpty(pointString)) {
            // The switch to login runs before the logout record. recordLogin still finds the user
            // id, because backToLogin only changes the loginSucess flag.
            backToLogin(mContext);
            recordLogin("logout");
            return;
        }
        //联网判断
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            // When offline, only the login screen is opened. No logout record is made, and the
            // buffer stays stored.
            backToLogin(mContext);
            return;
        }

        String url = Urls.URL_PUT_TraceRs;

        HttpParams params = new HttpParams();

        params.put("data", pointString);

        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json,false);
                if(error){
                    backToLogin(mContext);
                    recordLogin("logout");
                    return;
                }

                CommonResult info = Convert.fromJson(json, CommonResult.class);
                if (info!=null && info.getStatus()==200){
                    SharedPreferencesUtil.putString(mContext,"recordPoint_num", "");
                    SharedPreferencesUtil.putString(mContext,"recordPoint_total", "");
                }
                backToLogin(mContext);
                recordLogin("logout");
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                backToLogin(mContext);
                recordLogin("logout");
            }
        });
    }

    /**
     * Finishes every activity and opens LoginActivity once. Setting the loginSucess flag to
     * "false" makes later calls return early until something else changes it.
     */
    private static void backToLogin(Context mContext){
        //跳转到登录页面
        try {
            String loginSucess = SharedPreferencesUtil.getString(mContext, "loginSucess");
            if(TextUtils.equals(loginSucess,"false")){
                return ;
            }
            SharedPreferencesUtil.putString(mContext, "loginSucess", "false");
            AppManager.getAppManager().finishAllActivity();
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is required because mContext may be the application context
            // rather than an Activity, and Android needs it to start an activity from a
            // non-Activity context.
            intent.setClass(mContext, LoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Times one page. start stores the current time under a single page_start key, and stop sends
     * a page record with the elapsed milliseconds. A second start before stop overwrites the
     * first, and any other status does nothing.
     */
    public static void recordPage(String object, String status) {
        Context mContext = MyApplication.getAppContext();

        long timeStamp = System.currentTimeMillis();//时间戳

        int operator = 0;  //运营商

        //联网类型（0：无网络；1：wifi；2：2G；3：3G；4：4G）
        int netType = GetNetworkType(mContext);

        int platform = 1; //系统

        int version = getVersionNum(mContext); //版本号
        long duration = 0;
        String uid =SharedPreferencesUtil.getString(mContext, "meinfo_uid");
        if(TextUtils.isEmpty(uid)){
            return;
        }
        if (TextUtils.equals(status, "start")) {
            SharedPreferencesUtil.putString(mContext,"page_start", timeStamp + "");
        } else if (TextUtils.equals(status, "stop")) {
            // A stop with no stored start sends duration 0.
            String last = SharedPreferencesUtil.getString(mContext,"page_start");

            if(!TextUtils.isEmpty(last)){
                long lastTime = Long.parseLong(last);
                duration = Math.abs(timeStamp-lastTime);
                //大于8小时，设为28800 + 6435
                if(duration > 28800*1000){
                    duration = (35235 + new Random().nextInt(1000)) * 1000L;
                }
            }
            //日志
            String recordString = timeStamp + "\\t" + operator + "\\t" + netType + "\\t" + platform + "\\t" + version + "\\t" + "page" + "\\t" + object + "\\t" + duration + "\\t" +uid +"\\n";

            // The send runs asynchronously, so page_start is cleared right after the request is
            // queued, whatever the reply. When offline the record is dropped, but the start time
            // is still cleared.
            loginPoint(mContext,recordString,false);
            SharedPreferencesUtil.putString(mContext,"page_start", "");
        }
    }

    /**
     * A connected network that is neither Wi-Fi nor mobile yields 0, the same as having no
     * connection.
     */
    public static int GetNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subTypeName = networkInfo.getSubtypeName();
                int networkType = networkInfo.getSubtype();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = 4;//LTE
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        netType = 3;//3G
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = 2;//2G
                        break;
                    // Mobile subtypes not listed above are sorted by their name. TD-SCDMA, WCDMA
                    // and CDMA2000 give 3, and anything else gives 0.
                    default:
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                || subTypeName.equalsIgnoreCase("WCDMA")
                                || subTypeName.equalsIgnoreCase("CDMA2000")) {
                            netType = 3;
                        } else {
                            netType = 0;
                        }
                        break;
                }
            }
        }
        return netType;
    }

    /*
    * 获取版本编号（例：1.0.0 保存为10000）
    * */
    public static int getVersionNum(Context mContext){
        // Example: "2.3.15" splits into 2, 03 and 15, giving 20315. A name with fewer than three
        // parts, a part that is not a number, or a null name throws inside the try and leaves 0.
        // Parts after the third are ignored.
        int versionNum = 0;
        String versionName = getVersionName(mContext);
        try {
            String[] versions = versionName.split("\\.");
            String two = appendVersion(versions[1]);
            String three = appendVersion(versions[2]);
            versionNum = Integer.parseInt(versions[0]+two+three);
        }catch (Exception e){
            e.printStackTrace();
        }
        return versionNum;
    }
    /**
     * Pads a part below 10 to two digits, so "7" becomes "07". Parts of 10 or more are kept as
     * they are, so "123" adds three digits. Parse errors reach the catch in getVersionNum.
     */
    private static String appendVersion(String version){
        String padded = "";
        if(Integer.parseInt(version)<10){
            padded = "0"+version;
        }else {
            padded = version;
        }
        return padded;
    }

    /**
     * Returns the installed package's versionName, or an empty string when the package lookup
     * fails.
     */
    public static String getVersionName(Context context){
        String versionName = "";
        try {
            // ---get the package info---
            String pkg = context.getPackageName();
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
