/*
 * Container screen for the "space" features: the intent extra "fragment" picks the first fragment
 * to show. Intent extras are copied into fields that hosted fragments read through the getters at
 * the end. loadFragment puts the first fragment in with replace. switchFragment(int) then moves
 * between fragments by hiding the current one and adding or showing the target under a fixed tag.
 * Fragments matching the first-loaded type are reused. currentFragment records which one is
 * visible, and the back key uses it to choose between going to another fragment, letting the video
 * player handle back, or finishing.
 */
package com.mireto.parent.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.jzvd.JZVideoPlayer;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.parent.entity.SpaceCommentModel;
import com.mireto.parent.fragment.MyPublicFragment;
import com.mireto.parent.fragment.MySpaceFragment;
import com.mireto.parent.fragment.QuestionFragment;
import com.mireto.parent.fragment.ShareFragment;
import com.mireto.parent.fragment.SpaceAttentionFragment;
import com.mireto.parent.fragment.SpaceCreateFragment;
import com.mireto.parent.fragment.SpaceDetailFragment;
import com.mireto.parent.fragment.SpaceFansFragment;
import com.mireto.parent.fragment.SpacePictureFragment;
import com.mireto.parent.fragment.SpacePuFansFragment;
import com.mireto.parent.fragment.SpacePublicFragment;
import com.mireto.parent.fragment.SpaceReplyFragment;
import com.mireto.parent.fragment.SpaceSearchDetailFragment;
import com.mireto.parent.fragment.SpaceSearchFragment;

import java.util.ArrayList;

public class SpaceCommonActivity extends BaseActivity {
    /**
     * The visible fragment; switchFragment hides it before showing the next and then updates it,
     * and onKeyDown branches on its type.
     */
    private Fragment currentFragment;
    private MySpaceFragment mySpaceFragment;
    private SpaceAttentionFragment spaceAttentionFragment;
    private SpaceFansFragment spaceFansFragment;
    private SpaceDetailFragment spaceDetailFragment;
    private SpaceReplyFragment spaceReplyFragment;
    private SpaceSearchFragment spaceSearchFragment;
    private SpaceSearchDetailFragment spaceSearchDetailFragment;
    private SpacePublicFragment spacePublicFragment;
    private MyPublicFragment myPublicFragment;
    private SpacePuFansFragment spacePuFansFragment;
    private String frgName;
    private String spaceId;
    private String visitorId;
    private String publicId;
    /**
     * 以下为点击的图片放大时需要传入的参数
     * urlList：图片集合  position：点击位置
     */
    private ArrayList<String> urlList;
    /**
     * Index within urlList of the picture that was tapped; 0 when the extra is missing.
     */
    private int position;
    /**
     * 1.公开空间
     * 2.我的空间
     * 3.我的公众
     */
    private int scopeType;
    /**
     * Held only here, set and read through setSpaceCommentModel and getSpaceCommentModel.
     */
    private SpaceCommentModel spaceCommentModel;
    /**
     * 这个参数是专为从首页返回
     * 1：代表刚“我的空间”主页进入详情  2：代表“公开空间”主页进入详情
     */
    private int type;
    /**
     * 这个参数是专为从搜索详情返回
     */
    private String queryContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        spaceId = getIntent().getStringExtra("SpaceId");
        visitorId = getIntent().getStringExtra("visitorId");
        publicId = getIntent().getStringExtra("publicId");
        scopeType = getIntent().getIntExtra("scopeType",0);
        urlList = getIntent().getStringArrayListExtra("urlList");
        position = getIntent().getIntExtra("position",0);
        loadFragment();
    }

    /**
     * The fragment built by loadFragment; switchFragment(int) reuses it for indices 1, 4 and 6
     * when its type matches, instead of making a second instance.
     */
    Fragment changeFragment;

    /**
     * Does nothing until loadFragment has set currentFragment, and does nothing for an index
     * outside 1 to 8. Each target is created once and kept in its field, so later switches show
     * the same instance.
     */
    public void switchFragment(int index) {
        if (currentFragment != null) {
            switch (index) {

                case 1:
                    if (mySpaceFragment == null) {
                        // Example: opened with "MySpaceFragment", then index 2 adds the attention
                        // fragment under "B". Back then calls index 1, which takes the
                        // first-loaded instance from changeFragment; it is already added, so it is
                        // just shown again.
                        if (changeFragment instanceof MySpaceFragment) {
                            mySpaceFragment = (MySpaceFragment) changeFragment;
                        } else {
                            mySpaceFragment = new MySpaceFragment();
                        }
                    }
                    // Each index has its own tag ("A" to "H"), which switchFragment(Fragment,
                    // String) uses to tell whether the fragment is already in the manager.
                    switchFragment(mySpaceFragment, "A");
                    break;
                case 2:
                    if (spaceAttentionFragment == null) {
                        spaceAttentionFragment = new SpaceAttentionFragment();
                    }
                    switchFragment(spaceAttentionFragment, "B");
                    break;
                case 3:
                    if (spaceFansFragment == null) {
                        spaceFansFragment = new SpaceFansFragment();
                    }
                    switchFragment(spaceFansFragment, "C");
                    break;

                case 4:
                    if (spaceDetailFragment == null) {
                        if (changeFragment instanceof SpaceDetailFragment) {
                            spaceDetailFragment = (SpaceDetailFragment) changeFragment;
                        } else {
                            spaceDetailFragment = new SpaceDetailFragment();
                        }
                    }
                    switchFragment(spaceDetailFragment, "D");
                    break;

                case 5:
                    if (spaceReplyFragment == null) {
                        spaceReplyFragment = new SpaceReplyFragment();
                    }
                    switchFragment(spaceReplyFragment, "E");
                    break;

                case 6:
                    if (spaceSearchFragment == null) {
                        if (changeFragment instanceof SpaceSearchFragment) {
                            spaceSearchFragment = (SpaceSearchFragment) changeFragment;
                        } else {
                            spaceSearchFragment = new SpaceSearchFragment();
                        }
                    }
                    switchFragment(spaceSearchFragment, "F");
                    break;

                case 7:
                    if (spaceSearchDetailFragment == null) {
                        spaceSearchDetailFragment = new SpaceSearchDetailFragment();
                    }
                    switchFragment(spaceSearchDetailFragment, "G");
                    break;

                case 8:
                    if (spacePublicFragment == null) {
                        spacePublicFragment = new SpacePublicFragment();
                    }
                    switchFragment(spacePublicFragment, "H");
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean dealed = false;
        // Only ACTION_DOWN of the back key is handled here; every other key returns false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Attention and fans return to my space (index 1), and search detail returns to search
            // (index 6).
            if (currentFragment instanceof SpaceAttentionFragment) {
                switchFragment(1);
                dealed = true;
            } else if (currentFragment instanceof SpaceFansFragment) {
                switchFragment(1);
                dealed = true;
            } else if (currentFragment instanceof SpacePuFansFragment) {
                finish();
                dealed = true;
            } else if (currentFragment instanceof SpaceSearchDetailFragment) {
                switchFragment(6);
                dealed = true;
            } else if (currentFragment instanceof MySpaceFragment) {
                // These fragments may host video, so back goes through backPress first.
                backPress();
                dealed = true;
            } else if (currentFragment instanceof MyPublicFragment) {
                backPress();
                dealed = true;
            } else if (currentFragment instanceof SpaceDetailFragment) {
                backPress();
                dealed = true;
            } else {
                finish();
                dealed = true;
            }

        } else {
            dealed = false;
        }
        return dealed;
    }

    public void backPress() {
        // Finishes only when JZVideoPlayer.backPress() returns false, i.e. the player did not take
        // the back press itself.
        if (!JZVideoPlayer.backPress()) {
            finish();
        }
    }

    private void loadFragment() {
        // frgName is matched against these exact class names; the check on changeFragment means
        // the choice is made only once per activity instance.
        if (changeFragment == null) {
            if (TextUtils.equals(frgName, "SpaceDetailFragment")) {
                changeFragment = new SpaceDetailFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "SpacePictureFragment")) {
                changeFragment = new SpacePictureFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "SpaceSearchFragment")) {
                changeFragment = new SpaceSearchFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "SpaceCreateFragment")) {
                changeFragment = new SpaceCreateFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "ShareFragment")) {
                changeFragment = new ShareFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "QuestionFragment")) {
                changeFragment = new QuestionFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "SpacePuFansFragment")) {
                changeFragment = new SpacePuFansFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "MySpaceFragment")) {
                changeFragment = new MySpaceFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "MyPublicFragment")) {
                changeFragment = new MyPublicFragment();
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);
    }

    private void changeFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace swaps in the fragment without a tag, so a later switchFragment on the same
        // instance finds it already added and takes the show branch.
        transaction.replace(R.id.edu_content, fragment);
        // commitAllowingStateLoss lets the commit go through even after the activity state was
        // saved, at the cost of that transaction not being restored.
        transaction.commitAllowingStateLoss();
    }

    private void switchFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A fragment is added only when it is neither attached nor present under its tag;
        // otherwise the current one is hidden and the target shown, which keeps each fragment's
        // state.
        if (!fragment.isAdded()
                && fm.findFragmentByTag(tag) == null) {
            // Runs earlier queued commits so the manager is up to date before this transaction is
            // committed.
            fm.executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content, fragment, tag).commitAllowingStateLoss();
        } else {
            fm.executePendingTransactions();
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        }
        // Updated right after commit, so onKeyDown and the next switch see the new fragment even
        // though the transaction runs later.
        currentFragment = fragment;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public ArrayList<String> getUrlList() {
        return urlList;
    }

    public int getPosition() {
        return position;
    }

    public SpaceCommentModel getSpaceCommentModel() {
        return spaceCommentModel;
    }

    public void setSpaceCommentModel(SpaceCommentModel spaceCommentModel) {
        this.spaceCommentModel = spaceCommentModel;
    }

    public int getScopeType() {
        return scopeType;
    }

    /**
     * Holds the value set by setType: 1 when the detail view was entered from "my space", 2 when
     * from "public space".
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Holds the search text set by setQueryContent, for use when returning from search detail.
     */
    public String getQueryContent() {
        return queryContent;
    }

    public void setQueryContent(String queryContent) {
        this.queryContent = queryContent;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public String getPublicId() {
        return publicId;
    }
}
