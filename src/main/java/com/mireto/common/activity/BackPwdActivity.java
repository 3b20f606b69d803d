/*
 * Runs the password-recovery flow as one screen whose steps are fragments swapped in a single
 * container. The first step is added in onCreate only when the intent's "fragment" extra names the
 * general step. switchFragment maps a step number to a fragment and hides the current one before
 * showing or adding the next. The back key returns to step 1, or closes the screen from step 1.
 * The phone, account and role fields carry values between steps, which the fragments read through
 * the getters.
 */
package com.mireto.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.fragment.BackPWDAccountFragment;
import com.mireto.common.fragment.BackPWDGeneralFragment;
import com.mireto.common.fragment.BackPWDResetFragment;

/**
 * 找回密码: 1 查找账号, 2 账号及身份, 4 手机验证码重置密码
 */
public class BackPwdActivity extends BaseActivity {

    /**
     * The visible step. It stays null when onCreate added no fragment, and then
     * switchFragment(int) does nothing.
     */
    private Fragment currentFragment;
    private BackPWDGeneralFragment generalFragment;
    private BackPWDAccountFragment accountFragment;
    private BackPWDResetFragment resetFragment;
    private String phone;
    private String childBxId;
    private String roleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        // Only this extra value starts the flow; any other value leaves the container empty and
        // currentFragment null.
        if (TextUtils.equals(getIntent().getStringExtra("fragment"), "BackPWDGeneralFragment")) {
            generalFragment = new BackPWDGeneralFragment();
            currentFragment = generalFragment;
            // Tagged "A" so the private switchFragment can find it by tag; the other steps use "B"
            // and "D".
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.edu_content, generalFragment, "A").commitAllowingStateLoss();
        }
    }

    public void switchFragment(int position) {
        // Guards the hide(currentFragment) calls below, which need a visible step.
        if (currentFragment == null) return;
        switch (position) {
            case 1:
                switchFragment(generalFragment, "A");
                break;
            case 2:
                // Steps 2 and 4 are built on first use and kept, so returning to them shows the
                // same instance.
                if (accountFragment == null) accountFragment = new BackPWDAccountFragment();
                switchFragment(accountFragment, "B");
                break;
            case 4:
                if (resetFragment == null) resetFragment = new BackPWDResetFragment();
                switchFragment(resetFragment, "D");
                break;
        }
    }

    private void switchFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Flushes earlier commits first, so isAdded and findFragmentByTag see fragments whose add
        // is still pending; otherwise a quick second switch could add the same fragment twice.
        getSupportFragmentManager().executePendingTransactions();
        // The fragment is added only the first time, when it is neither added nor its tag taken;
        // after that it is only shown again.
        if (!fragment.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            transaction.hide(currentFragment).add(R.id.edu_content, fragment, tag).commitAllowingStateLoss();
        } else {
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Also true when both are null, so the back key then just closes the screen.
            if (currentFragment == generalFragment) {
                finish();
            } else {
                switchFragment(1);
            }
            // The press is consumed in both branches, so the default back handling never runs
            // here.
            return true;
        }
        return false;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getChildBxId() {
        return childBxId;
    }

    public void setChildBxId(String childBxId) {
        this.childBxId = childBxId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
