/*
 * Shows one of four management screens for a public space in edu_content, switching between them
 * by hide and show so each keeps its state. Fragments are made on first use and kept in fragments
 * at the index used by NAMES, which also gives each one its tag, and currentFragment is the one
 * visible. publicId, prids and scope come from the intent and are read by the screens through the
 * getters. Activity and permission results go only to the upload screen.
 */
package com.mireto.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.parent.fragment.SpaceFileAddFragment;
import com.mireto.parent.fragment.SpaceManageAddFragment;
import com.mireto.parent.fragment.SpaceManageFragment;
import com.mireto.parent.fragment.SpacePowerFragment;

/**
 * Management of a public space (publicId): 1 upload a file (SpaceFileAddFragment), 2 its info and
 * admins (SpaceManageFragment), 3 add an admin (SpaceManageAddFragment), 4 a file's permission
 * (SpacePowerFragment, with prids and scope). The "fragment" extra names the first screen.
 */
public class SpaceManagerActivity extends BaseActivity {
    /**
     * Slot 0 is empty so that indices 1 to 4 match the screen numbers, and the onCreate loop
     * starts at 1.
     */
    private static final String[] NAMES = {"", "SpaceFileAddFragment", "SpaceManageFragment",
            "SpaceManageAddFragment", "SpacePowerFragment"};
    private Fragment[] fragments = new Fragment[NAMES.length];
    private Fragment currentFragment;
    private String publicId;
    private String prids;
    private String scope;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        publicId = getIntent().getStringExtra("publicId");
        prids = getIntent().getStringExtra("prids");
        scope = getIntent().getStringExtra("scope");
        for (int i = 1; i < NAMES.length; i++) {
            // A fragment extra that names none of the four screens leaves the page empty.
            if (NAMES[i].equals(getIntent().getStringExtra("fragment"))) {
                switchFragment(i);
            }
        }
    }

    public void switchFragment(int index) {
        if (fragments[index] == null) {
            // Any index other than 1, 2 or 3 yields a SpacePowerFragment.
            fragments[index] = index == 1 ? new SpaceFileAddFragment() : index == 2 ? new SpaceManageFragment()
                    : index == 3 ? new SpaceManageAddFragment() : new SpacePowerFragment();
        }
        FragmentManager fm = getSupportFragmentManager();
        // Earlier commits run first so that isAdded is accurate; otherwise a fragment committed
        // just before could be added a second time.
        fm.executePendingTransactions();
        FragmentTransaction transaction = fm.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.edu_content, fragments[index], NAMES[index]);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragments[index];
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from the add-admin screen returns to screen 2 instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment instanceof SpaceManageAddFragment) {
            switchFragment(2);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once the upload screen has been created.
        if (fragments[1] != null) {
            fragments[1].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (fragments[1] != null) {
            fragments[1].onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public String getPublicId() {
        return publicId;
    }

    public String getPrids() {
        return prids;
    }

    public String getScope() {
        return scope;
    }
}
