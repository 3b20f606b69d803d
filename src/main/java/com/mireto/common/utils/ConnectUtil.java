package com.mireto.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.mireto.common.application.MyApplication;
import com.mireto.common.model.PageModel;

import org.json.JSONObject;

/**
 * Network state, and the check of a server answer for an error body. An error body is a JSON
 * object with an "error" field or a status of 400 or more, e.g.
 * {"status":500,"error":"Internal Server Error","message":"验证码错误"}.
 */
public class ConnectUtil {

    public static boolean isNetworkConnected(Context context) {
        // A fragment shown before it is attached passes null: the application's context answers.
        ConnectivityManager cm = (ConnectivityManager) (context == null ? MyApplication.getAppContext() : context)
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 1 WiFi, 2 mobile, 0 none. */
    public static int getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** True on an error body; toasts the server's message, or msg when it has none. */
    public static boolean checkError(Context context, String json, String msg) {
        return check(json, false, true, msg);
    }

    /** True on an error body; toasts the server's message when showToast is set. */
    public static boolean checkError(Context context, String json, boolean showToast) {
        return check(json, false, showToast, "");
    }

    /** True when the page did not arrive (an error body parses to a page without a list). */
    public static boolean checkError(Context context, PageModel<?> page, String msg) {
        boolean error = page == null || page.getList() == null;
        if (error && !TextUtils.isEmpty(msg)) {
            ToastUtil.showShortToast(msg);
        }
        return error;
    }

    /** Like checkError, but any status other than 200 counts as an error too. */
    public static boolean checkStatus(Context context, String json, String msg) {
        return check(json, true, true, msg);
    }

    private static boolean check(String json, boolean only200, boolean showToast, String msg) {
        JSONObject body;
        try {
            body = new JSONObject(json);
        } catch (Exception e) {
            return false;
        }
        int status = body.optInt("status", 200);
        boolean error = body.has("error") || status >= 400 || (only200 && status != 200);
        if (error && showToast) {
            String message = body.optString("message");
            if (TextUtils.isEmpty(message)) {
                message = msg;
            }
            if (!TextUtils.isEmpty(message)) {
                ToastUtil.showShortToast(message);
            }
        }
        return error;
    }
}
