/*
 * Builds the settings menu from labelled rows in a layout that is inflated only once, and wires
 * each row to navigation on the host MeSettingActivity. The account, notice, about and theme rows
 * switch fragments inside that activity by number (2, 4, 5, 6). The feedback row starts
 * ManagerComActivity, and the exit text calls PointUtils.backToPoint. The expiry date and the
 * new-version marker are read from shared preferences only when the view is first built.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.teacher.activity.MeSettingActivity;

/**
 * @function: 设置
 */
public class MeSettingFragment extends Fragment {
    /* Activity控制类 */
    private MeSettingActivity act;
    /* 关闭当前窗口 */
    private ImageView imv_back;
    private LinearLayout ll_account;
    private LinearLayout ll_expire;
    private LinearLayout ll_suggest;
    private LinearLayout ll_about;
    private TextView tv_exit;
    private LinearLayout ll_notice;
    private LinearLayout ll_theme;
    private Context mContext;
    // 最新版本提示
    private TextView tv_new;
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MeSettingActivity or this cast throws; act handles the back button
        // and the fragment switches.
        act = (MeSettingActivity)getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so initView and the listener wiring run once per fragment instance,
        // and preference values shown here are not re-read when the view is shown again.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_me_setting, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout)view.findViewById(R.id.edu_f_me_setting_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("设置");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        // The stored expiry string is shown as-is in a read-only row; a missing value leaves the
        // row's value text empty.
        String expiredate = SharedPreferencesUtil.getString(mContext, "expiredDate");
        ll_account = initLinearLayout(R.id.edu_f_me_setting_account, "账号与安全", "");
        ll_notice = initLinearLayout(R.id.edu_f_me_setting_notice, "新消息通知", "");
        ll_theme = initLinearLayout(R.id.edu_f_me_setting_theme, "主题", "");
        ll_expire = initLinearLayout(R.id.edu_f_me_setting_expire, "账号有效期", expiredate, true);
        ll_suggest = initLinearLayout(R.id.edu_f_me_setting_suggest, "意见反馈", "");
        // The about row does not go through initLinearLayout because it has its own TextView for
        // the new-version marker.
        ll_about = (LinearLayout) view.findViewById(R.id.edu_f_me_setting_about);
        tv_new = (TextView) ll_about.findViewById(R.id.edu_v_tv_setting_new);
        String hasNew = SharedPreferencesUtil.getString(mContext, "VersionNew");
        // Only the exact value "hasNew" shows the marker. "currentNew", a missing value and any
        // other string all hide it.
        if (TextUtils.equals(hasNew, "hasNew")) {
            tv_new.setVisibility(View.VISIBLE);
        }else if (TextUtils.equals(hasNew, "currentNew")){
            tv_new.setVisibility(View.GONE);
        }else {
            tv_new.setVisibility(View.GONE);
        }
        // These rows are filled and later given listeners, but they are set GONE here, so their
        // clicks cannot happen while they stay hidden.
        ll_theme.setVisibility(View.GONE);
        ll_notice.setVisibility(View.GONE);
        tv_exit = (TextView) view.findViewById(R.id.edu_f_me_setting_exit);
        setClick();
    }

    private void setClick() {
   // 返回，退出当前界面
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes the activity; unlike the profile screen, it sets no result.
                act.finish();
            }
        });
        ll_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(2);
            }
        });
        ll_expire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        ll_suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent intent = new Intent();
                // mContext is the activity passed to onAttach, so startActivity launches within
                // the current task without a new-task flag. The "fragment" extra names which
                // screen ManagerComActivity should show.
                intent.setClass(mContext, ManagerComActivity.class);
                intent.putExtra("fragment", "MaPBFragment");
                mContext.startActivity(intent);
            }
        });
        ll_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(4);
            }
        });
        ll_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(6);
            }
        });
        ll_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(5);
            }
        });
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               PointUtils.backToPoint(mContext);
            }
        });
    }

    /**
     *  功能： 初始化指定编号的线性布局
     */
    private LinearLayout initLinearLayout(int layout, String left, String right) {
        return initLinearLayout(layout, left, right, false);
    }

    /**
     * The row is returned so setClick can attach listeners. When hidden is true the arrow is
     * removed (GONE) and the value text gets a 15dp right padding, converted to pixels; otherwise
     * the padding is reset to zero and the arrow shows.
     */
    private LinearLayout initLinearLayout(int layout, String left, String right, boolean hidden) {
        LinearLayout ll = (LinearLayout) view.findViewById(layout);
        TextView tv_left = (TextView) ll.findViewById(R.id.edu_v_tv_left);
        TextView tv_right = (TextView) ll.findViewById(R.id.edu_v_tv_content);
        ImageView imv = (ImageView) ll.findViewById(R.id.edu_v_imv_arrowright);
        // Every value text gets the fontHind color, whether the row is read-only or not.
        tv_right.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
        tv_left.setText(left);
        tv_right.setText(right);
        if (hidden){
            imv.setVisibility(View.GONE);
            tv_right.setPadding(0, 0, DensityUtil.dip2px(mContext, 15f), 0);
        }else {
            imv.setVisibility(View.VISIBLE);
            tv_right.setPadding(0, 0, 0, 0);
        }
      return ll;
    }

}
