/*
 * Keeps one floating label over other apps through a process-wide singleton: startMonkServer
 * builds a TextView that shows the app name and adds it to the window manager, and stopMonkServer
 * removes it again. floatView is the only state the two calls share, and it is non-null exactly
 * while the label is attached, so a repeated start adds nothing and a stop without a start does
 * nothing.
 */
package com.mireto.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mireto.R;

/**
 * The small floating button shown over other apps while a lesson runs; started once the overlay
 * permission is granted, removed when the screen that owns it goes.
 */
public class FloatActionController {
    private static FloatActionController instance;
    private View floatView;

    public static synchronized FloatActionController getInstance() {
        if (instance == null) {
            instance = new FloatActionController();
        }
        return instance;
    }

    public void startMonkServer(Context context) {
        if (floatView != null) {
            return;
        }
        Context app = context.getApplicationContext();
        TextView view = new TextView(app);
        view.setText(R.string.app_name);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(0xCC2BB673);
        view.setPadding(24, 12, 24, 12);
        // The overlay type is used on API 26 and up and TYPE_PHONE below it; FLAG_NOT_FOCUSABLE
        // lets key input reach the windows underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(view, lp);
        // floatView is set only after addView returns, so a failing add leaves it null and a later
        // start can try again.
        floatView = view;
    }

    public void stopMonkServer(Context context) {
        if (floatView != null) {
            ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(floatView);
            floatView = null;
        }
    }
}
