/*
 * Writes warning-level log lines under one fixed tag that the whole app shares.
 */
package com.mireto.common.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "mireto";

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
