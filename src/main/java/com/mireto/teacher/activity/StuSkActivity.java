/*
 * Runs a student's in-class session screen. It reads the classroom, class, textbook, text and
 * subject ids from the launching intent and builds the header and a one-item menu list. It
 * registers on the EventBus, opens a websocket through SpaceUtil and puts the homework list
 * fragment into edu_content. Hosted fragments move between steps 1 to 4 through showStep or
 * switchFragment. They read the ids and the shared status, position and hid values through this
 * activity's getters and setters. onDestroy undoes the bus registration and the socket connection
 * made in initView.
 */
package com.mireto.teacher.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.utils.ChenJingET;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.CommentEvent;
import com.mireto.teacher.adapter.StuSkHomeAdapter;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.fragment.shouke.Command;
import com.mireto.teacher.fragment.shouke.StuAnsCardFragment;
import com.mireto.teacher.fragment.shouke.StuHWAnsFragment;
import com.mireto.teacher.fragment.shouke.StuHWHost;
import com.mireto.teacher.fragment.shouke.StuHWListlFragment;
import com.mireto.teacher.fragment.shouke.StuHWQueListFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StuSkActivity extends BaseActivity implements StuHWHost {
    private ImageView imv_back;
    private TextView tv_right;
    private RecyclerView rv_menu;

    private LinearLayout ll_headview;
    /**
     * Backs the menu adapter; initDatas clears it and refills it with a single entry, so calling
     * initDatas again never duplicates rows.
     */
    private List<CheckEntity> datas = new ArrayList<>();
    private StuSkHomeAdapter adapter;
    private View hintView;
    private String subject;
    //班级ID
    private String classId;
    //课堂ID
    private String classRoomId;
    //课本ID
    private String bookId;
    //课文ID
    private String tagId = "";
    private StuHWListlFragment stuHWListlFragment;
    /**
     * Only stored and returned here; hosted fragments write it and read it back through setStatus
     * and getStatus.
     */
    private int status;
    /**
     * Set once, in initDatas, to the list fragment and never reassigned by switchFragment. After
     * startup it is therefore non-null, and switchFragment(1) refreshes the existing list fragment
     * instead of creating one.
     */
    private Fragment currentFragment;
    private StuHWQueListFragment stuHWQueListFragment;
    private String hid = "";
    /**
     * One field serves two accessor pairs: setNum(3) followed by getPosition() returns 3, and
     * setPosition(5) followed by getNum() returns 5.
     */
    private int position;

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_stu_sk);
        ChenJingET.assistActivity(this);
        classRoomId = getIntent().getStringExtra("classRoomId");
        classId = getIntent().getStringExtra("classId");
        bookId = getIntent().getStringExtra("textbookId");
        tagId = getIntent().getStringExtra("textId");
        subject = getIntent().getStringExtra("subject");
        initView();
    }

    /**
     * Delivered on the main thread while the activity is registered, from initView until
     * onDestroy. Only the "callName" command type is handled; every other type falls through the
     * switch and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(CommentEvent event) {
        Command cmd = event.getCommand();
        switch (cmd.getType()){
            case "callName":
                beCalled(cmd);
                break;
        }
    }

    /**
     * A null or empty id list does nothing. The stored userId is compared with each id in turn, so
     * a list that holds the current user twice shows the toast twice.
     */
    private void beCalled(Command cmd) {
        List<String> stuIds = cmd.getStuIds();
        if(stuIds != null && !stuIds.isEmpty()){
            for (String id :stuIds) {
                if(TextUtils.equals(id, SharedPreferencesUtil.getString(mContext,"userId"))){
                    ToastUtil.showShortToast("你被点名了！");
                }
            }
        }
    }

    /**
     * The adapter must exist before getPop() is used to attach hintView. The bus registration and
     * socket connection made here are released in onDestroy.
     */
    private void initView() {
        ll_headview = (LinearLayout) findViewById(R.id.edu_f_shouke_headview);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("上课");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_right.setVisibility(View.INVISIBLE);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        hintView = findViewById(R.id.edu_f_rl_shouke_view);
        hintView.setVisibility(View.GONE);
        rv_menu = (RecyclerView) findViewById(R.id.edu_act_rv_shouke);
        rv_menu.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new StuSkHomeAdapter(this, datas);
        rv_menu.setAdapter(adapter);
        EventBus.getDefault().register(this);
        adapter.getPop().setHintView(hintView);
        SpaceUtil.connectWebsocket(mContext, classRoomId, classId);
        initDatas();
        setClick();
    }

    /**
     * The null check keeps any list fragment that already exists, and changeFragment then replaces
     * whatever is in edu_content with it.
     */
    private void initDatas() {
        datas.clear();
        datas.add(new CheckEntity("答题", R.mipmap.edu_classroom));
        adapter.setDatas(datas);
        if (currentFragment == null) {
            stuHWListlFragment = new StuHWListlFragment();
            currentFragment = stuHWListlFragment;
        }
        changeFragment(stuHWListlFragment);
    }

    /**
     * Cases 1 and 3 reuse their cached fragment and call refreshData on it. Cases 2 and 4 build a
     * new fragment on every call, so they always start empty. Any other value changes nothing.
     */
    public void switchFragment(int type) {
        switch (type) {
            case 1:
                if (currentFragment == null) {
                    stuHWListlFragment = new StuHWListlFragment();
                    currentFragment = stuHWListlFragment;
                } else {
                    stuHWListlFragment.refreshData();
                }
                changeFragment(stuHWListlFragment);
                break;
            case 2:
                StuAnsCardFragment ansCardFragment = new StuAnsCardFragment();
                changeFragment(ansCardFragment);
                break;
            case 3:
                if (stuHWQueListFragment == null) {
                    stuHWQueListFragment = new StuHWQueListFragment();
                } else {
                    stuHWQueListFragment.refreshData();
                }
                changeFragment(stuHWQueListFragment);
                break;
            case 4:
                StuHWAnsFragment stuHWAnsFragment = new StuHWAnsFragment();
                changeFragment(stuHWAnsFragment);
                break;
        }

    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns the same field as getPosition.
     */
    public int getNum() {
        return position;
    }

    public void setNum(int num) {
        position = num;
    }

    /**
     * Alias for switchFragment, so step numbers follow the same 1 to 4 mapping.
     */
    public void showStep(int step) {
        switchFragment(step);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getClassRoomId() {
        return classRoomId;
    }

    public String getClassId() {
        return classId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getTagId() {
        return tagId;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * replace removes the previous fragment in edu_content rather than hiding it.
     * commitAllowingStateLoss lets the switch go through after the activity's state has been
     * saved, but such a change is not restored if the activity is recreated.
     */
    private void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Without unregister, the EventBus would keep its reference to this activity after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SpaceUtil.disconnect();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
