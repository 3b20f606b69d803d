/*
 * Hosts a group of settings fragments in one container. It picks the first screen from the
 * "fragment" intent extra and then moves between screens by integer code. The first screen goes in
 * with a replace; later switches hide the current fragment and add or show the target under a
 * fixed tag, so visited screens stay alive. The back key follows a fixed parent map instead of a
 * back stack, and activity results are forwarded to SettingAboutFragment.
 */
package com.mireto.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.parent.fragment.BindChildFragment;
import com.mireto.parent.fragment.ChildListFragment;
import com.mireto.teacher.fragment.MeSettingFragment;
import com.mireto.teacher.fragment.ModifyPwdFragment;
import com.mireto.teacher.fragment.SettingAboutFragment;
import com.mireto.teacher.fragment.SettingAccountFragment;
import com.mireto.teacher.fragment.SettingNoticeFragment;
import com.mireto.teacher.fragment.SettingThemeFragment;

public class MeSettingActivity extends BaseActivity{
    /**
     * Each screen is created by switchFragment on first use and then reused. loadFragment also
     * fills meSettingFragment, childListFragment or bindChildFragment when that one is the first
     * screen.
     */
    private MeSettingFragment meSettingFragment;
    private SettingAccountFragment settingAccountFragment;
    private ModifyPwdFragment modifyPwdFragment;
    private SettingNoticeFragment settingNoticeFragment;
    private SettingAboutFragment settingAboutFragment;
    private SettingThemeFragment settingThemeFragment;
    private BindChildFragment bindChildFragment;
    private ChildListFragment childListFragment;

    Fragment changeFragment;
    /**
     * Fragment on screen now. It is null when the extra named no known screen, and then
     * switchFragment(int) does nothing.
     */
    private Fragment currentFragment;
    private String frgName;
    private boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        loadFragment();
    }
    /**
     * Codes 1 to 8 each map to one fragment and tag, and any other code does nothing. Because
     * loadFragment stores the first screen in its field, starting on ChildListFragment and then
     * calling switchFragment(8) shows that same instance rather than adding a new one.
     */
    public void switchFragment(int type){
        if (currentFragment != null){
            switch (type){
                case 1:
                    if (null == meSettingFragment){
                        meSettingFragment = new MeSettingFragment();
                    }
                    switchFragment(meSettingFragment,"A");
                    break;
                case 2:
                    if (null == settingAccountFragment){
                        settingAccountFragment = new SettingAccountFragment();
                    }
                    switchFragment(settingAccountFragment,"B");
                    break;
                case 3:
                   if (null == modifyPwdFragment){
                       modifyPwdFragment = new ModifyPwdFragment();
                   }
                    switchFragment(modifyPwdFragment,"C");
                    break;
                case 4:
                    if (null == settingNoticeFragment){
                        settingNoticeFragment = new SettingNoticeFragment();
                    }
                    switchFragment(settingNoticeFragment,"D");
                    break;
                case 5:
                    if (null == settingAboutFragment){
                        settingAboutFragment = new SettingAboutFragment();
                    }
                    switchFragment(settingAboutFragment,"E");
                    break;
                case 6:
                    if (null == settingThemeFragment){
                        settingThemeFragment = new SettingThemeFragment();
                    }
                    switchFragment(settingThemeFragment,"F");
                    break;
                case 7:
                    if(null == bindChildFragment){
                        bindChildFragment = new BindChildFragment();
                    }
                    switchFragment(bindChildFragment,"G");
                    break;
                case 8:
                    if(null == childListFragment){
                        childListFragment = new ChildListFragment();
                    }
                    switchFragment(childListFragment,"H");
                    break;

            }
        }
    }
    /**
     * Only MeSettingFragment, ChildListFragment and BindChildFragment can be the first screen. Any
     * other name leaves changeFragment and currentFragment unset. The first screen is kept in its
     * field too, so switching back to it shows it again rather than adding a second copy.
     */
    private void loadFragment() {
        if (null == changeFragment) {
            if (TextUtils.equals(frgName, "MeSettingFragment")) {
                changeFragment = meSettingFragment = new MeSettingFragment();
                currentFragment = changeFragment;
            } else if(TextUtils.equals(frgName,"ChildListFragment")){
                changeFragment = childListFragment = new ChildListFragment();
                currentFragment = changeFragment;
            }else if(TextUtils.equals(frgName,"BindChildFragment")){
                changeFragment = bindChildFragment = new BindChildFragment();
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);
    }
    /**
     * Puts the first screen in place of whatever edu_content holds, with no tag.
     * commitAllowingStateLoss lets this run after state is saved, and the change may then be lost
     * on restore.
     */
    private void changeFragment(Fragment targetFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.edu_content, targetFragment);
        transaction.commitAllowingStateLoss();
    }
    private void switchFragment(Fragment targetFragment,String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // isAdded catches a fragment that loadFragment added without a tag, and the tag lookup
        // catches one added earlier under this tag. The target is added only when both miss;
        // otherwise it is only shown.
        if (!targetFragment.isAdded()&&getSupportFragmentManager().findFragmentByTag(tag)==null) {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content, targetFragment,tag).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(targetFragment).commitAllowingStateLoss();
        }
        // Set at once, so the next switch hides the right fragment and onKeyDown sees the new
        // screen.
        currentFragment = targetFragment;
    }

    /**
     * ModifyPwdFragment goes back to the account screen (code 2) and BindChildFragment to the
     * child list (code 8). MeSettingFragment and ChildListFragment finish the activity. A back
     * key-down returns true so the default handling is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentFragment instanceof MeSettingFragment) {
                finish();
            }else if(currentFragment instanceof ModifyPwdFragment){
                switchFragment(2);
            }else if(currentFragment instanceof ChildListFragment){
                finish();
            }else if(currentFragment instanceof BindChildFragment){
                switchFragment(8);
            }else{
                // Back from the account, notice, about or theme screen returns to
                // MeSettingFragment. It is created here if the activity started on a child screen.
                switchFragment(1);
            }
            handled = true;
        }
        return handled;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * Every result, whatever its request code, is forwarded to SettingAboutFragment once code 5
     * has created it. Until then nothing is forwarded beyond the super call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(settingAboutFragment!=null) {
            settingAboutFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
