/*
 * Hosts a multi-step registration or password-recovery flow as fragments swapped inside one
 * container, starting from the fragment named by the "fragment" intent extra. Each step fragment
 * is created lazily, kept in its own field and shown or hidden rather than recreated. Steps are
 * reached by number through the public switchFragment(int), with currentFragment tracking which
 * one is visible. The back key walks backwards along a fixed step graph and closes the screen from
 * the first step. Phone, parent password and child id are stored on the activity, which outlives
 * the individual fragments.
 */
package com.mireto.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.fragment.BackPWDGeneralFragment;
import com.mireto.common.fragment.RegisterGeneralFragment;
import com.mireto.common.fragment.RegisterLoginFragment;
import com.mireto.common.fragment.RegisterPGFragment;
import com.mireto.common.fragment.RegisterPGIdentifyFragment;
import com.mireto.common.fragment.RegisterPGWayFragment;
import com.mireto.common.fragment.RegisterPInfoFragment;
import com.mireto.common.fragment.RegisterStudentFragment;
import com.mireto.common.fragment.RegisterTeaConfirmFragment;
import com.mireto.common.fragment.RegisterTeaPhoneFragment;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

    /**
     * The fragment first installed by loadFragment; case 1 of switchFragment reuses it so the
     * general step is not instantiated twice.
     */
    Fragment changeFragment;
    /**
     * The fragment currently visible; switchFragment hides it before showing the next one, and
     * onKeyDown uses its type to pick the previous step.
     */
    private Fragment currentFragment;
    /**
     * Values collected during registration, kept here rather than in a fragment and exposed
     * through the getters and setters at the end of the class.
     */
    private String phone;
    private String parentPwd;
    private String childBxId;
    /**
     * Name of the starting fragment; only "RegisterGeneralFragment" and "BackPWDGeneralFragment"
     * are recognised by loadFragment.
     */
    private String frgName;

    /**
     * Lazily created step fragments, one per switchFragment position; once created they are reused
     * for every later visit.
     */
    private RegisterGeneralFragment registerGeneralFragment;
    private RegisterStudentFragment registerStudentFragment;
    private RegisterPGWayFragment registerPGWayFragment;

    private RegisterLoginFragment registerLoginFragment;
    private RegisterPGFragment registerPGFragment;
    private RegisterPGIdentifyFragment registerPGIdentifyFragment;
    private RegisterPInfoFragment registerPInfoFragment;

    private RegisterTeaPhoneFragment registerTeaPhoneFragment;
    private RegisterTeaConfirmFragment registerTeaConfirmFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        loadFragment();
    }

    /**
     * Installs the first fragment with replace and no tag, so later calls to
     * switchFragment(Fragment, String) find it through isAdded() rather than by tag.
     */
    private void changeFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Maps positions 1 to 9 onto the step fragments and tags "A" to "I"; for example position 3
     * shows RegisterPGWayFragment under tag "C". Any other number does nothing.
     */
    public void switchFragment(int position) {
        // Before loadFragment has set currentFragment there is nothing to hide, so the whole call
        // is skipped.
        if (currentFragment != null) {

            switch (position) {
                case 1:
                    if (registerGeneralFragment == null) {
                        // The initial general fragment is already added without a tag; reusing it
                        // makes switchFragment take its show branch instead of adding a second
                        // copy.
                        if (changeFragment instanceof RegisterGeneralFragment) {
                            registerGeneralFragment = (RegisterGeneralFragment) changeFragment;
                        } else {
                            registerGeneralFragment = new RegisterGeneralFragment();
                        }
                    }
                    switchFragment(registerGeneralFragment, "A");

                    break;

                case 2:
                    if (registerStudentFragment == null) {
                        registerStudentFragment = new RegisterStudentFragment();
                    }
                    switchFragment(registerStudentFragment, "B");
                    break;
                case 3:
                    if (registerPGWayFragment == null) {
                        registerPGWayFragment = new RegisterPGWayFragment();
                    }
                    switchFragment(registerPGWayFragment, "C");
                    break;
                case 4:
                    if (registerLoginFragment == null) {
                        registerLoginFragment = new RegisterLoginFragment();
                    }
                    switchFragment(registerLoginFragment, "D");
                    break;
                case 5:
                    if (registerPGFragment == null) {
                        registerPGFragment = new RegisterPGFragment();
                    }
                    switchFragment(registerPGFragment, "E");
                    break;
                case 6:
                    if (registerPGIdentifyFragment == null) {
                        registerPGIdentifyFragment = new RegisterPGIdentifyFragment();
                    }
                    switchFragment(registerPGIdentifyFragment, "F");
                    break;
                case 7:
                    if (registerPInfoFragment == null) {
                        registerPInfoFragment = new RegisterPInfoFragment();
                    }
                    switchFragment(registerPInfoFragment, "G");
                    break;
                case 8:
                    if (registerTeaPhoneFragment == null) {
                        registerTeaPhoneFragment = new RegisterTeaPhoneFragment();
                    }
                    switchFragment(registerTeaPhoneFragment, "H");
                    break;
                case 9:
                    if (registerTeaConfirmFragment == null) {
                        registerTeaConfirmFragment = new RegisterTeaConfirmFragment();
                    }
                    switchFragment(registerTeaConfirmFragment, "I");
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Creates the starting fragment from frgName, records it as both changeFragment and
     * currentFragment, then puts it in the container.
     */
    private void loadFragment() {
        if (changeFragment == null) {
            if(TextUtils.equals(frgName,"RegisterGeneralFragment")){
                changeFragment = new RegisterGeneralFragment();
                currentFragment = changeFragment;
            }else if(TextUtils.equals(frgName,"BackPWDGeneralFragment")){
                changeFragment = new BackPWDGeneralFragment();
                currentFragment = changeFragment;
            }

        }
        changeFragment(changeFragment);
    }

    /**
     * Hides the current fragment and either adds the target under the given tag (first visit) or
     * shows it again (later visits), so earlier steps keep their views and entered data.
     */
    private void switchFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // A fragment counts as new only if it is not added and no fragment already holds the tag;
        // both checks are needed because the initial fragment was added without a tag.
        if (!fragment.isAdded()
                && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            // Flushes queued transactions before this one is committed.
            getSupportFragmentManager().executePendingTransactions();
            // commitAllowingStateLoss lets the switch happen even after the activity state was
            // saved, at the cost of the change possibly being dropped on restore.
            fragmentTransaction.hide(currentFragment)
                    .add(R.id.edu_content, fragment, tag).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            fragmentTransaction.hide(currentFragment).show(fragment)
                    .commitAllowingStateLoss();
        }
        // Updated on both branches so the next switch and the back key see the newly shown step.
        currentFragment = fragment;
    }

    /**
     * Consumes the back key on ACTION_DOWN; any other key returns false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 重写返回键实现Fragment切换
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Back map: student, PG-way and teacher-phone steps return to step 1; login goes to 3,
            // PG to 4, PG-identify to 5, personal info to 6, teacher-confirm to 8.
            if (currentFragment instanceof RegisterGeneralFragment) {
                finish();
            } else if (currentFragment instanceof RegisterStudentFragment) {
                switchFragment(1);
            } else if (currentFragment instanceof RegisterPGWayFragment) {
                switchFragment(1);
            }else if (currentFragment instanceof RegisterTeaPhoneFragment){
                switchFragment(1);
            }else if (currentFragment instanceof  RegisterLoginFragment){
                switchFragment(3);
            }else if (currentFragment instanceof  RegisterPGFragment){
                switchFragment(4);
            }else if (currentFragment instanceof  RegisterPGIdentifyFragment){
                switchFragment(5);
            }else if (currentFragment instanceof  RegisterPInfoFragment){
                switchFragment(6);
            }else if (currentFragment instanceof  RegisterTeaConfirmFragment){
                switchFragment(8);
            }else {
                // Reached for BackPWDGeneralFragment and any unlisted fragment, so the recovery
                // flow closes on back.
                finish();
            }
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

    public String getParentPwd() {
        return parentPwd;
    }

    public void setParentPwd(String parentPwd) {
        this.parentPwd = parentPwd;
    }

    public String getChildBxId() {
        return childBxId;
    }

    public void setChildBxId(String childBxId) {
        this.childBxId = childBxId;
    }
}
