package com.mireto.teacher.callback;

import com.lanvatia.core.OnLaunchProcessListener;

/**
 * A launch listener that remembers the reference text it was started for, so a late result can be
 * matched against the text that is current.
 */
public abstract class MyLaunchProcessListener implements OnLaunchProcessListener {
    private final String tag;

    public MyLaunchProcessListener(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
