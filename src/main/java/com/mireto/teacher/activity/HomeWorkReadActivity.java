/*
 * Single-pane host: when the "fragment" extra is VideoPlayFragment, it places that fragment in
 * edu_content and then routes the back key to it. Otherwise the screen stays empty and back
 * behaves normally.
 */
package com.mireto.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.teacher.fragment.VideoPlayFragment;

/**
 * Hosts the resource player chosen by the "fragment" extra (TeachUtil.jumpToMedia opens VideoPlayFragment).
 */
public class HomeWorkReadActivity extends BaseActivity {
    private VideoPlayFragment videoPlayFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        if (TextUtils.equals(getIntent().getStringExtra("fragment"), "VideoPlayFragment")) {
            videoPlayFragment = new VideoPlayFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.edu_content, videoPlayFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Lets the hosted fragment read the extras this activity was started with.
     */
    public Intent getIntentData() {
        return getIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed while the player exists, so leaving the screen depends on
        // VideoPlayFragment.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && videoPlayFragment != null) {
            videoPlayFragment.onKeyDown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
