/*
 * Hosts a family of teaching screens inside one container. onCreate reads the launching intent's
 * extras, and loadFragment turns the "fragment" extra into one of twelve fragment classes, placed
 * with replace. The hosted fragments share data through this activity's fields and their getters
 * and setters: books, subject and grade ids, filters, group ids and display settings. Moves
 * between the voice and famous-teacher screens go through switchFragment(int), which hides the
 * current fragment and adds or shows a tagged target, so earlier screens keep their state. The
 * back key maps each of these screens to its parent screen and finishes the activity otherwise.
 */
package com.mireto.teacher.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.fragment.DianDuFragment;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.fragment.teach.DragGridFragment;
import com.mireto.teacher.fragment.teach.GradeBookFragment;
import com.mireto.teacher.fragment.teach.MingShiFragment;
import com.mireto.teacher.fragment.teach.PhotoViewFragment;
import com.mireto.teacher.fragment.teach.RemmandFragment;
import com.mireto.teacher.fragment.teach.ScanFragment;
import com.mireto.teacher.fragment.teach.TeachExpandFragment;
import com.mireto.teacher.fragment.teach.TeachFragment;
import com.mireto.teacher.fragment.teach.TeachWYTFragment;
import com.mireto.teacher.fragment.teach.VacaBookFragment;
import com.mireto.teacher.fragment.teach.VoiceCheckListFragment;
import com.mireto.teacher.fragment.teach.VoiceGroupFragment;
import com.mireto.teacher.fragment.teach.VoiceMainFragment;
import com.mireto.teacher.fragment.teach.WaiYuTFragment;
import com.mireto.teacher.fragment.teach.WeiKeFragment;

import java.util.List;

public class TeachActivity extends BaseActivity {
    /**
     * Starts at 24; hosted fragments read and change it through getDefaultSize and setDefaultSize.
     */
    private int DefaultSize = 24;
    private String title;
    private int backMode = 2;
    private List<BookContent> books;
    private String subId;
    private String graId;
    private int res;
    private String filter;
    private String attrId;
    private String groupId;//播放列表中的播放群组ID
    /**
     * Chooses where back goes from the check-list screen: with fastJump set, back returns straight
     * to the voice main screen; without it, back returns to the voice group screen.
     */
    private boolean fastJump;
    private String type;
    private String frgName;
    private String gradeName;
    private int position;
    private String rawName;
    private String resId;
    /**
     * Holds the fragment built from the intent's name. switchFragment(int) reuses it when its
     * class matches case 1 or 2, so that instance is shown again instead of a second copy being
     * added.
     */
    Fragment changeFragment;
    private RemmandFragment remmandFragment;
    private GradeBookFragment gradeBookFragment;
    private VoiceMainFragment voiceMainFragment;
    private VoiceGroupFragment voiceGroupFragment;
    private VoiceCheckListFragment voiceCheckListFragment;
    private MingShiFragment mingShiFragment;
    /**
     * Tracks the visible fragment. It is hidden on the next tagged switch, and onKeyDown uses its
     * type to choose where back goes.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        // Only these extras are read at start; subId, graId, books and the other shared fields
        // stay unset until a fragment calls their setters.
        frgName = getIntent().getStringExtra("fragment");
        resId = getIntent().getStringExtra("resId");
        position = getIntent().getIntExtra("position", 0);
        rawName = getIntent().getStringExtra("rawName");
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        filter = getIntent().getStringExtra("filter");
        loadFragment();
    }

    /**
     * Used only for the first fragment. replace adds it without a tag, so later tagged switches
     * can find it only through the instance kept in changeFragment.
     */
    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing until loadFragment has set currentFragment, since the tagged switch must hide
     * it. Each case creates its fragment lazily and keeps it in a field, so repeated switches show
     * the same instance. Values outside 1 to 6 are ignored.
     */
    public void switchFragment(int type) {
        if (currentFragment != null) {
            switch (type) {
                case 1:
                    if (voiceMainFragment == null) {
                        // Example: when the activity was launched with "VoiceMainFragment", that
                        // instance is already added. isAdded() is then true, and the tagged switch
                        // shows it rather than adding a new one under tag "A".
                        if (changeFragment instanceof VoiceMainFragment) {
                            voiceMainFragment = (VoiceMainFragment) changeFragment;
                        } else {
                            voiceMainFragment = new VoiceMainFragment();
                        }

                    }
                    switchFragment(voiceMainFragment, "A");
                    break;
                case 2:
                    if (mingShiFragment == null) {
                        if (changeFragment instanceof MingShiFragment) {
                            mingShiFragment = (MingShiFragment) changeFragment;
                        } else {
                            mingShiFragment = new MingShiFragment();
                        }

                    }
                    switchFragment(mingShiFragment, "B");
                    break;
                case 3:
                    // Cases 3 to 6 are only ever reached by switching, so a new instance is
                    // created on the first switch to each and kept after that.
                    if (remmandFragment == null) {
                        remmandFragment = new RemmandFragment();
                    }
                    switchFragment(remmandFragment, "C");
                    break;
                case 4:
                    if (gradeBookFragment == null) {
                        gradeBookFragment = new GradeBookFragment();
                    }
                    switchFragment(gradeBookFragment, "D");
                    break;
                case 5:
                    if (voiceGroupFragment == null) {
                        voiceGroupFragment = new VoiceGroupFragment();
                    }
                    switchFragment(voiceGroupFragment, "E");
                    break;
                case 6:
                    if (voiceCheckListFragment == null) {
                        voiceCheckListFragment = new VoiceCheckListFragment();
                    }
                    switchFragment(voiceCheckListFragment, "F");
                    break;
            }
        }
    }

    /**
     * Gives hosted fragments access to the launching intent, so they can read extras this activity
     * does not store.
     */
    public Intent getDataIntent() {
        return getIntent();
    }

    /**
     * Matching is exact and case-sensitive. The first matching name builds the fragment and also
     * makes it currentFragment, which enables the tagged switches.
     */
    private void loadFragment() {
        if (changeFragment == null) {
            if (TextUtils.equals(frgName, "PhotoViewFragment")) {
                changeFragment = new PhotoViewFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "TeachFragment")) {
                changeFragment = new TeachFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "WeiKeFragment")) {
                changeFragment = new WeiKeFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "WaiYuTFragment")) {
                changeFragment = new WaiYuTFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "TeachExpandFragment")) {
                changeFragment = new TeachExpandFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "TeachWYTFragment")) {
                changeFragment = new TeachWYTFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "DianDuFragment")) {
                changeFragment = new DianDuFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "MingShiFragment")) {
                changeFragment = new MingShiFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "ScanFragment")) {
                changeFragment = new ScanFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "VoiceMainFragment")) {
                changeFragment = new VoiceMainFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "DragGridFragment")) {
                changeFragment = new DragGridFragment();
                currentFragment = changeFragment;
            } else if (TextUtils.equals(frgName, "VacaBookFragment")) {
                changeFragment = new VacaBookFragment();
                currentFragment = changeFragment;
            }
        }
        changeFragment(changeFragment);
    }

    /**
     * Only the back key's ACTION_DOWN is consumed, and always with true, so the default back
     * behaviour never runs; other keys return false. Remmand and GradeBook screens go back to the
     * famous-teacher screen (2), the voice group screen goes back to voice main (1), and every
     * other screen finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (currentFragment instanceof RemmandFragment) {
                switchFragment(2);
            } else if (currentFragment instanceof GradeBookFragment) {
                switchFragment(2);
            } else if (currentFragment instanceof VoiceGroupFragment) {
                switchFragment(1);
            } else if (currentFragment instanceof VoiceCheckListFragment) {
                if (fastJump) switchFragment(1);
                else switchFragment(5);
            } else finish();
            handled = true;
        }
        return handled;
    }

    /**
     * Only request code 2015 is handled. An empty result array, or a first result that was not
     * granted, shows a toast saying the read-along feature cannot be used; further results are not
     * examined.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2015) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShortToast("权限被禁止，无法使用跟读功能！");
            }
        }
    }

    /**
     * The first switch to a tag adds the target alongside the hidden current fragment. Later
     * switches only hide and show, so neither fragment is destroyed and both keep their views and
     * state. Pending transactions are executed before this one is committed, so earlier
     * commitAllowingStateLoss changes are applied first.
     */
    private void switchFragment(Fragment target, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!target.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).add(R.id.edu_content, target, tag).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().executePendingTransactions();
            transaction.hide(currentFragment).show(target).commitAllowingStateLoss();
        }
        // Updated even when the target was already visible, so the next switch hides the right
        // fragment and back-key routing follows this screen.
        currentFragment = target;
    }

    public String getResId() {
        return resId;
    }

    public String getRawName() {
        return rawName;
    }

    public String getFileTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }

    public int getDefaultSize() {
        return DefaultSize;
    }

    public void setDefaultSize(int defaultSize) {
        this.DefaultSize = defaultSize;
    }

    public int getBackMode() {
        return backMode;
    }

    public void setBackMode(int backMode) {
        this.backMode = backMode;
    }

    public List<BookContent> getBooks() {
        return books;
    }

    public void setBooks(List<BookContent> books) {
        this.books = books;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getGraId() {
        return graId;
    }

    public void setGraId(String graId) {
        this.graId = graId;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    /**
     * Returns an empty string until setGradeName is given a non-null value, so callers can use the
     * result without a null check.
     */
    public String getGradeName() {
        return gradeName != null ? gradeName : "";
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getFilter() {
        return filter;
    }

    public String getAttrId() {
        return attrId;
    }

    public void setAttrId(String attrId) {
        this.attrId = attrId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isFastJump() {
        return fastJump;
    }

    public void setFastJump(boolean fastJump) {
        this.fastJump = fastJump;
    }
}
