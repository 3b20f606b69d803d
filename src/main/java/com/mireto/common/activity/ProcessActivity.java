/*
 * Hosts a step-by-step setup flow in one container, opened with a "fragment" extra naming the
 * first step. loadFragment places the first SetCityFragment with replace. The public
 * switchFragment(int) then maps step numbers 1 to 5 to the city, school, school-search,
 * student-class and teacher-class fragments. Each fragment is created once, kept in a field, and
 * hidden or shown under a fixed tag. areaId, schoolId, isTest and isSet carry choices between
 * steps, and isSet also picks where Back goes from the class steps.
 */
package com.mireto.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.fragment.SearchSchoolFragment;
import com.mireto.common.fragment.SetCityFragment;
import com.mireto.common.fragment.SetSchoolFragment;
import com.mireto.common.fragment.StuNJClassFragment;
import com.mireto.common.fragment.TeaNJClassFragment;

public class ProcessActivity extends BaseActivity {

    private boolean isTest, isSet;
    private String areaId, schoolId;
    private SetCityFragment setCityFragment;
    private SetSchoolFragment setSchoolFragment;
    private StuNJClassFragment setNJClassFragment;
    private TeaNJClassFragment teaNJClassFragment;
    private SearchSchoolFragment searchSchoolFragment;
    /**
     * Holds the fragment created by loadFragment; step 1 reuses it so that the city fragment
     * already shown is not added a second time.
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

    /**
     * Exposes the launching intent, including its "fragment" extra, to code holding this activity.
     */
    public Intent getDataIntent() {
        return getIntent();
    }

    /**
     * 按序号切换到相应步骤的页面
     */
    public void switchFragment(int type) {
        // When the first step was not set up, currentFragment stays null and every step switch is
        // ignored.
        if (currentFragment != null) {
            switch (type) {
                // Steps and tags: 1 city "A", 2 school "B", 3 school search "C", 4 student class
                // "D", 5 teacher class "E".
                case 1:
                    if (setCityFragment == null) {
                        if (changeFragment instanceof SetCityFragment) {
                            setCityFragment = (SetCityFragment) changeFragment;
                        } else {
                            setCityFragment = new SetCityFragment();
                        }
                    }
                    switchFragment(setCityFragment, "A");
                    break;
                case 2:
                    if (setSchoolFragment == null) {
                        setSchoolFragment = new SetSchoolFragment();
                    }
                    switchFragment(setSchoolFragment, "B");
                    break;
                case 3:
                    if (searchSchoolFragment == null) {
                        searchSchoolFragment = new SearchSchoolFragment();
                    }
                    switchFragment(searchSchoolFragment, "C");
                    break;
                case 4:
                    if (setNJClassFragment == null) {
                        setNJClassFragment = new StuNJClassFragment();
                    }
                    switchFragment(setNJClassFragment, "D");
                    break;
                case 5:
                    if (teaNJClassFragment == null) {
                        teaNJClassFragment = new TeaNJClassFragment();
                    }
                    switchFragment(teaNJClassFragment, "E");
                    break;
            }
        }
    }

    private void loadFragment() {
        // "SetCityFragment" is the only recognised extra value; any other leaves changeFragment
        // null.
        if (changeFragment == null && TextUtils.equals(frgName, "SetCityFragment")) {
            changeFragment = new SetCityFragment();
            currentFragment = changeFragment;
        }
        changeFragment(changeFragment);
    }

    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added with replace and no tag, so the later tag lookup for "A" misses it; step 1 instead
        // finds it added through changeFragment and takes the show branch.
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 填充相应的fragment
     */
    private void switchFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();// 获取FragmentTransaction
        // A fragment is added under its tag only if it is neither added nor found by tag;
        // otherwise the existing one is shown, so going back keeps each step's state.
        if (!fragment.isAdded()
                && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            // Runs any earlier commits still pending before this transaction is committed.
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content,
                    fragment, tag).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        }
        // Updated after committing, so the next switch hides the fragment shown here.
        currentFragment = fragment;
    }

    /**
     * 返回键回到上一步骤
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;
        // On Back, the city step lets its fragment handle the key. School and search go to step 1.
        // The class steps go to step 2 when isSet is true, otherwise to step 3. Back always
        // returns true, so the activity never closes through default Back handling; other keys
        // return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentFragment instanceof SetCityFragment) {
                ((SetCityFragment) currentFragment).onkeydown();
            } else if (currentFragment instanceof SetSchoolFragment) {
                switchFragment(1);
            } else if (currentFragment instanceof SearchSchoolFragment) {
                switchFragment(1);
            } else if (currentFragment instanceof StuNJClassFragment) {
                if (isSet) {
                    switchFragment(2);
                } else {
                    switchFragment(3);
                }
            } else if (currentFragment instanceof TeaNJClassFragment) {
                if (isSet) {
                    switchFragment(2);
                } else {
                    switchFragment(3);
                }
            }
            isDown = true;
        }
        return isDown;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setTest(boolean test) {
        isTest = test;
    }

    /**
     * Chooses the Back target from the class steps: true for the school step, false for the search
     * step.
     */
    public boolean isSet() {
        return isSet;
    }

    public void setSet(boolean set) {
        isSet = set;
    }
}
