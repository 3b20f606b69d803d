/*
 * Keeps three school-management fragments in one container. It switches between them by hiding the
 * current one and then adding or showing the next, so each keeps its state. The general fragment
 * is created only when the "fragment" extra asks for it; without it, currentFragment stays null
 * and switchFragment does nothing. target and classList are held here with getters and setters, so
 * they persist across fragment switches.
 */
package com.mireto.teacher.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.TeaClassInfo;
import com.mireto.teacher.fragment.SchoolChoseFragment;
import com.mireto.teacher.fragment.SchoolClassFragment;
import com.mireto.teacher.fragment.SchoolGenralFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * School management host: 1 the school and its classes, 2 change school, 3 add classes.
 */
public class SchoolExActivity extends BaseActivity {
    private SchoolGenralFragment genralFragment;
    private SchoolChoseFragment choseFragment;
    private SchoolClassFragment classFragment;
    private Fragment currentFragment;
    private CheckEntity target;
    /**
     * Starts empty rather than null. setClassList stores a new ArrayList, so later changes to the
     * caller's list do not show here.
     */
    private List<TeaClassInfo> classList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        if (TextUtils.equals(getIntent().getStringExtra("fragment"), "SchoolGenralFragment")) {
            genralFragment = new SchoolGenralFragment();
            currentFragment = genralFragment;
            getSupportFragmentManager().beginTransaction().add(R.id.edu_content, genralFragment, "A").commitAllowingStateLoss();
        }
    }

    public void switchFragment(int type) {
        // Without an initial fragment there is nothing to hide, so every switch is ignored.
        if (currentFragment == null) {
            return;
        }
        switch (type) {
            case 1:
                switchFragment(genralFragment, "A");
                break;
            case 2:
                // Created on first use and reused afterwards, so it keeps its state across
                // switches.
                if (choseFragment == null) {
                    choseFragment = new SchoolChoseFragment();
                }
                switchFragment(choseFragment, "B");
                break;
            case 3:
                if (classFragment == null) {
                    classFragment = new SchoolClassFragment();
                }
                switchFragment(classFragment, "C");
                break;
        }
    }

    private void switchFragment(Fragment fragment, String tag) {
        // Flushes pending commits so isAdded and findFragmentByTag reflect earlier switches;
        // otherwise two quick switches to 2 could add B twice.
        getSupportFragmentManager().executePendingTransactions();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(currentFragment);
        // Adds only when neither the instance nor the tag is known; otherwise it shows the
        // fragment, which also covers case 1 returning to A.
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            transaction.add(R.id.edu_content, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /** The pickers go back to the school screen; the school screen closes. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment != null && currentFragment != genralFragment) {
            switchFragment(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public CheckEntity getTarget() {
        return target;
    }

    public void setTarget(CheckEntity target) {
        this.target = target;
    }

    public List<TeaClassInfo> getClassList() {
        return classList;
    }

    public void setClassList(List<TeaClassInfo> classList) {
        this.classList = new ArrayList<>(classList);
    }
}
