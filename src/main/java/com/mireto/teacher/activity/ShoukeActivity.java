/*
 * Lesson host. In onCreate it reads the classroom, class, textbook and text ids from the intent,
 * builds the four-item menu, registers with EventBus and opens the classroom websocket; onDestroy
 * undoes the last two. SKTeachTypeFragment is added first and toggled by setChangeBookDismiss.
 * switchFragment creates the feedback and homework fragments on first use and swaps them with
 * hide/show, so they keep their state. currentFragment tracks whichever of those two was shown
 * last, and it is what the toggle hides or reveals.
 */
package com.mireto.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.parent.entity.CommentEvent;
import com.mireto.teacher.adapter.ShouHomeAdapter;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.fragment.shouke.SKFeedBackFragment;
import com.mireto.teacher.fragment.shouke.SKHomeWorkFragment;
import com.mireto.teacher.fragment.shouke.SKTeachTypeFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Teacher's lesson screen: the lesson menu, the lesson (SKTeachTypeFragment, shown and dismissed
 * over the content), the class feedback (screen 1) and the lesson's homework (screen 2). It keeps
 * the classroom channel open, hands its commands to the teaching-aids menu, and hands results and
 * permission results on to the feedback screen, which asked for them.
 */
public class ShoukeActivity extends BaseActivity {
    /**
     * Ids read once from the intent extras in onCreate; the textbookId and textId extras are kept
     * as bookId and tagId.
     */
    private String classRoomId, classId, bookId, tagId, fbJson;
    private SKTeachTypeFragment teachTypeFragment;
    private SKFeedBackFragment feedBackFragment;
    private SKHomeWorkFragment homeWorkFragment;
    private Fragment currentFragment;
    private ShouHomeAdapter menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_stu_sk);
        classRoomId = getIntent().getStringExtra("classRoomId");
        classId = getIntent().getStringExtra("classId");
        bookId = getIntent().getStringExtra("textbookId");
        tagId = getIntent().getStringExtra("textId");
        View head = findViewById(R.id.edu_f_shouke_headview);
        PlainPage.head(head, "上课", PlainPage.finish(this));
        findViewById(R.id.edu_f_rl_shouke_view).setVisibility(View.GONE);
        List<CheckEntity> menu = new ArrayList<>();
        menu.add(new CheckEntity("课堂", R.mipmap.edu_classroom));
        menu.add(new CheckEntity("随堂反馈", R.mipmap.edu_comment));
        menu.add(new CheckEntity("教学辅助", R.mipmap.edu_random));
        menu.add(new CheckEntity("课堂作业", R.mipmap.edu_homework_nor));
        RecyclerView rv_menu = (RecyclerView) findViewById(R.id.edu_act_rv_shouke);
        rv_menu.setLayoutManager(new LinearLayoutManager(mContext));
        menuAdapter = new ShouHomeAdapter(this, menu);
        rv_menu.setAdapter(menuAdapter);
        // Registered before connecting and balanced by unregister in onDestroy, so onCommand can
        // receive CommentEvent from the start.
        EventBus.getDefault().register(this);
        // Closed again by SpaceUtil.disconnect in onDestroy.
        SpaceUtil.connectWebsocket(mContext, classRoomId, classId);
        teachTypeFragment = new SKTeachTypeFragment();
        // The lesson fragment is added first and only ever hidden or shown, never removed, so show
        // and setChangeBookDismiss can rely on it being added.
        getSupportFragmentManager().beginTransaction().add(R.id.edu_content, teachTypeFragment).commitAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommand(CommentEvent event) {
        // ThreadMode.MAIN delivers the command on the UI thread. menuAdapter is set before
        // registration in onCreate, so it is non-null here.
        menuAdapter.getPop().setCommand(event.getCommand());
    }

    /** 1 the class feedback, 2 the lesson's homework. */
    public void switchFragment(int type) {
        if (type == 1) {
            if (feedBackFragment == null) {
                feedBackFragment = new SKFeedBackFragment();
            }
            show(feedBackFragment);
        } else if (type == 2) {
            if (homeWorkFragment == null) {
                homeWorkFragment = new SKHomeWorkFragment();
            }
            show(homeWorkFragment);
        }
    }

    private void show(Fragment fragment) {
        // Flushes earlier commits so isAdded is accurate; otherwise a second quick call could add
        // the same fragment twice.
        getSupportFragmentManager().executePendingTransactions();
        // Hides the lesson fragment every time, so switching screens also closes it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(teachTypeFragment);
        // Skips the hide when re-showing the same fragment. For example, feedback then homework
        // hides feedback, while feedback twice just shows it again.
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.edu_content, fragment);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /** Shows the lesson over the current screen, or dismisses it when it is showing. */
    public void setChangeBookDismiss() {
        getSupportFragmentManager().executePendingTransactions();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Toggle: a hidden lesson comes back over currentFragment, and a visible one goes away
        // while currentFragment, if any, reappears. Before the first switchFragment call
        // currentFragment is null, so only the lesson is toggled.
        if (teachTypeFragment.isHidden()) {
            transaction.show(teachTypeFragment);
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
        } else {
            transaction.hide(teachTypeFragment);
            if (currentFragment != null) {
                transaction.show(currentFragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once the feedback screen exists, and it gets every request
        // code to filter itself.
        if (feedBackFragment != null) {
            feedBackFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same rule as for results: nothing is forwarded before switchFragment(1) has created the
        // feedback fragment.
        if (feedBackFragment != null) {
            feedBackFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister and disconnect match the register and connect done in onCreate.
        EventBus.getDefault().unregister(this);
        SpaceUtil.disconnect();
    }

    public String getClassRoomId() {
        return classRoomId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getTagId() {
        return tagId;
    }

    public void setFbJson(String fbJson) {
        this.fbJson = fbJson;
    }
}
