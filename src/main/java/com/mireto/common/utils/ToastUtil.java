/*
 * Shows short or long toasts on the application context from any thread by running the toast on
 * the main looper.
 */
package com.mireto.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mireto.common.application.MyApplication;

/**
 * Toasts on the application context; callable from any thread.
 */
public class ToastUtil {

    public static void showShortToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getAppContext(), msg, duration).show();
            }
        };
        // Toast needs a thread with a Looper: on the main thread it runs at once, and from any
        // other thread it is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
