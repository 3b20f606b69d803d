/*
 * Hosts the student homework screens in R.id.edu_content. onCreate reads the "fragment" and "hid"
 * extras, and loadFragment builds the named fragment, marks it current and replaces the container
 * with it. switchFragment(int) maps tab indexes to lazily created fragments, hiding the current
 * one and then adding or showing the target. showStep, from StuHWHost, swaps in the answering
 * screens by replacement. hid, num, status and the public datas list are kept here for code that
 * holds this activity.
 */
package com.mireto.student.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.student.fragment.StuAlreadyParentFragment;
import com.mireto.student.fragment.StuChallGeralFragment;
import com.mireto.student.fragment.StuChallengeFragment;
import com.mireto.student.fragment.StuHWGeneralFragment;
import com.mireto.student.fragment.StuQuestionExamFragment;
import com.mireto.teacher.entity.QuestionModel;
import com.mireto.teacher.fragment.shouke.StuAnsCardFragment;
import com.mireto.teacher.fragment.shouke.StuHWAnsFragment;
import com.mireto.teacher.fragment.shouke.StuHWHost;
import com.mireto.teacher.fragment.shouke.StuHWQueListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:我的作业页面容器
 */

public class StuHWGeneralActivity extends BaseActivity implements StuHWHost {
    /**
     * Holds the fragment named by the intent; it is added without a tag and is also stored in its
     * per-tab field, so switching to that tab shows it again.
     */
    Fragment changeFragment;
    /**
     * Each tab fragment is created on first use and then reused on later switches.
     */
    private StuHWGeneralFragment stuHWGeneralFragment;//老师布置
    private StuAlreadyParentFragment stuAlreadyParentFragment;//已完成
    private StuQuestionExamFragment stuQuestionExamFragment;//好题试做
    private StuChallengeFragment stuChallengeFragment;//每日闯关
    private StuChallGeralFragment stuChallGeralFragment;//闯关总排行
    /**
     * The visible fragment; tab switches are ignored while it is null, which is the case when the
     * "fragment" extra matched no name.
     */
    private Fragment currentFragment;
    private String frgName;
    private String hid;
    public List<QuestionModel> datas = new ArrayList<>();
    private int num=0;

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        frgName = getIntent().getStringExtra("fragment");
        hid = getIntent().getStringExtra("hid");
        loadFragment();

    }

    /**
     * Only indexes 1, 3, 4, 5 and 6 do anything, with tags "A" to "E"; any other index, such as 2,
     * is ignored.
     */
    public void switchFragment(int selectedindex) {
        if (currentFragment == null) return;
        switch (selectedindex) {
            case 1:
                if (stuHWGeneralFragment == null)
                    stuHWGeneralFragment = new StuHWGeneralFragment();
                switchFragment(stuHWGeneralFragment,"A");
                break;
            case 3:
                if (stuAlreadyParentFragment == null)
                    stuAlreadyParentFragment = new StuAlreadyParentFragment();
                switchFragment(stuAlreadyParentFragment,"B");
                break;
            case 4:
                if (stuQuestionExamFragment == null)
                    stuQuestionExamFragment = new StuQuestionExamFragment();
                switchFragment(stuQuestionExamFragment,"C");
                break;
            case 5:
                if (stuChallengeFragment == null)
                    stuChallengeFragment = new StuChallengeFragment();
                switchFragment(stuChallengeFragment,"D");
                break;
            case 6:
                if (stuChallGeralFragment == null)
                    stuChallGeralFragment = new StuChallGeralFragment();
                switchFragment(stuChallGeralFragment,"E");
                break;
        }
    }


    /**
     * replace drops the fragments added to the container, hidden tabs included.
     * commitAllowingStateLoss lets this commit even after state is saved, at the risk of the
     * change not surviving a restore.
     */
    private void changeFragment(Fragment orginFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.edu_content, orginFragment);
        transaction.commitAllowingStateLoss();
    }

    private void loadFragment() {
        // A set changeFragment is reused and placed again; showStep(1) clears it first so a fresh
        // instance is built.
        if (changeFragment == null) {
            if (TextUtils.equals(frgName, "StuHWGeneralFragment")) {
                changeFragment = stuHWGeneralFragment = new StuHWGeneralFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "StuAlreadyParentFragment")) {
                changeFragment = stuAlreadyParentFragment = new StuAlreadyParentFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "StuQuestionExamFragment")) {
                changeFragment = stuQuestionExamFragment = new StuQuestionExamFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "StuChallengeFragment")) {
                changeFragment = stuChallengeFragment = new StuChallengeFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "StuChallGeralFragment")) {
                changeFragment = stuChallGeralFragment = new StuChallGeralFragment();
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared player is released when the activity is destroyed.
        if (InstancePlayer.getInstance() != null)
            InstancePlayer.getInstance().release();
    }

    private void switchFragment(Fragment targetFragment,String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The target is added under its tag only if it is neither added nor found by that tag;
        // otherwise it is just shown.
        if (!targetFragment.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            // Runs queued transactions before this one is committed.
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content, targetFragment, tag).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(targetFragment).commitAllowingStateLoss();
        }
        // Updated right away even though the commit itself runs later.
        currentFragment = targetFragment;
    }
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The answering screens' steps: 1 brings back, reloaded, the list this screen opened with (a
     * screen opened on one homework closes), 2 the answer card, 3 the questions, 4 one question.
     */
    public void showStep(int step) {
        // A "hid" extra means this screen was opened on one homework, so going back to step 1
        // closes it.
        if (step == 1 && getIntent().hasExtra("hid")) {
            finish();
        } else if (step == 1) {
            changeFragment = null;
            loadFragment();
        } else {
            // Step 2 gives the answer card, step 3 the question list, and any other step the
            // answer screen; each call builds a new instance.
            changeFragment(step == 2 ? new StuAnsCardFragment() : step == 3 ? new StuHWQueListFragment() : new StuHWAnsFragment());
        }
    }
}
