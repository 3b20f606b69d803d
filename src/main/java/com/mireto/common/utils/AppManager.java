/*
 * Holds one shared stack to which activities are added. finishAllActivity finishes every activity
 * not already finishing and empties the stack. AppExit does the same and then kills the process.
 */
package com.mireto.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.Stack;

/**
 * The stack of open activities, so that logout, a deep link or exit can close them all.
 */
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    /**
     * Synchronized, so two threads asking at the same moment cannot each create an instance.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing after the loop drops the references, so finished activities are not kept alive
        // by the singleton.
        activityStack.clear();
    }

    public void AppExit(Context context) {
        finishAllActivity();
        Process.killProcess(Process.myPid());
    }
}
