/*
 * Shows one of two manager fragments in a shared container, chosen by the "fragment" string extra
 * of the starting intent. onCreate reads the extra, and loadFragment creates the matching
 * fragment, puts it into edu_content and records it as currentFragment. The back key finishes the
 * activity when either fragment is showing.
 */
package com.mireto.manager.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.manager.fragment.MaActiveFragment;
import com.mireto.manager.fragment.MaPBFragment;

public class ManagerComActivity extends BaseActivity {
    /**
     * The fragment picked by loadFragment; it is created only while still null.
     */
    Fragment changeFragment;

    private Fragment currentFragment;

    private String frgName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        loadFragment();
    }

    public void switchFragment(int index) {
        if (currentFragment != null) {
            switch (index) {
                default:
                    break;
            }
        }
    }

    private void changeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace takes out whatever edu_content holds first, and commitAllowingStateLoss lets the
        // commit proceed even after the activity's state has been saved.
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    private void loadFragment() {
        if (changeFragment == null) {
            // Names must match exactly, for example "MaPBFragment" as sent by MaMeFragment's
            // feedback row.
            if (TextUtils.equals(frgName, "MaPBFragment")) {
                changeFragment = new MaPBFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "MaActiveFragment")) {

                changeFragment = new MaActiveFragment();
                currentFragment = changeFragment;

            }
        }
        changeFragment(changeFragment);
    }

    private void switchFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment that is neither added nor found by tag is added under that tag; otherwise it
        // is only shown. In both cases currentFragment is hidden rather than removed, so its state
        // is kept.
        if (!fragment.isAdded() && fragmentManager.findFragmentByTag(tag) == null) {
            // 隐藏当前的fragment，add下一个到Activity中
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment)
                    .add(R.id.edu_content, fragment, tag)
                    .commitAllowingStateLoss();
        } else {
            // 隐藏当前的fragment，显示下一个
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment)
                    .show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Every back key-down is consumed (the method returns true), so default back handling
        // never runs; the activity finishes only when the current fragment is a MaPBFragment or a
        // MaActiveFragment.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentFragment instanceof MaPBFragment) {
                finish();
            } else if (currentFragment instanceof MaActiveFragment) {
                finish();
            }
            result = true;
        }
        return result;
    }
}
