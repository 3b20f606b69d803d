/*
 * Picks one fragment by the "fragment" extra and commits it into edu_content with state loss
 * allowed. An unknown or missing name leaves the screen empty.
 */
package com.mireto.teacher.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.teacher.fragment.shouke.SKFileTxtFragment;
import com.mireto.teacher.fragment.shouke.SKGeneralFragment;

/**
 * Host of the in-class side screens chosen by the "fragment" extra: SKGeneralFragment (start a
 * lesson) and SKFileTxtFragment (attach files, with "classRoomId").
 */
public class SKCommonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        String frgName = getIntent().getStringExtra("fragment");
        // Stays null for unmatched names, and the null check below then skips the transaction
        // instead of calling replace with null.
        Fragment fragment = null;
        if (TextUtils.equals(frgName, "SKGeneralFragment")) {
            fragment = new SKGeneralFragment();
        } else if (TextUtils.equals(frgName, "SKFileTxtFragment")) {
            fragment = new SKFileTxtFragment();
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.edu_content, fragment).commitAllowingStateLoss();
        }
    }
}
