/*
 * All three entry points differ only in where the context comes from and in the duration, and each
 * passes to show. The one-argument showToast uses the application's context, so it can be called
 * where no activity is at hand.
 */
package com.mireto.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mireto.common.application.MyApplication;

/**
 * One toast at a time: a new message replaces the one still showing instead of queueing behind it.
 */
public class BetterToastUtil {
    private static Toast toast;

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(String msg) {
        show(MyApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String msg, final int duration) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                // The application context keeps the static toast from holding a reference to an
                // activity that has closed.
                toast = Toast.makeText(context.getApplicationContext(), msg, duration);
                toast.show();
            }
        };
        // Toasts need a looper thread. Calls from other threads are posted to the main thread, so
        // the static toast is only ever read and replaced there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
