/*
 * Builds the parent's personal page: it inflates the layout once and reuses it, configures the
 * menu rows, shows the user name and company name read from shared preferences, and routes each
 * row tap to another activity by naming a fragment in the "fragment" extra. An EventBus
 * subscription swaps the avatar bitmap when a PhotoEvent arrives; it is registered while the view
 * is first built and unregistered in onDestroy.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.parent.entity.PhotoEvent;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.view.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人主页
 */

public class ParentMeFragment extends Fragment {

    private Context mContext;
    /**
     * Set by casting the host in onAttach, so the fragment can only be attached to a
     * ParentMainActivity; any other host throws ClassCastException there.
     */
    private ParentMainActivity act;

    private LinearLayout ll_header, ll_bind, ll_message, ll_collect, ll_setting, ll_choice, ll_manage;
    private TextView tv_name, tv_school;
    private CircleImageView imv_photo;
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        act = (ParentMainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a later onCreateView on the same instance
        // returns the same tree and skips initView, which keeps the EventBus registration to one
        // per instance.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_me, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_header = (LinearLayout) view.findViewById(R.id.edu_f_me_ll_header);
        //设置非沉浸式状态栏高度
        StatusBarUtil.setPaddingSmart(mContext, ll_header);
        // The last argument picks the divider background: true for the bind and settings rows,
        // false for the others.
        ll_bind = initLinearLayout(R.id.edu_f_me_bind, "绑定学生", R.mipmap.edu_me_icon11, true);
        ll_message = initLinearLayout(R.id.edu_f_me_message, "我的动态", R.mipmap.edu_me_icon10, false);
        // The message row is still built and given a listener, but stays hidden.
        ll_message.setVisibility(View.GONE);
        ll_collect = initLinearLayout(R.id.edu_f_me_collect, "收藏", R.mipmap.edu_me_icon7, false);
        ll_setting = initLinearLayout(R.id.edu_f_me_set, "设置", R.mipmap.edu_me_icon9, true);

        // Registered before the avatar view is looked up; a PhotoEvent posted in that short gap
        // would reach onMessageEvent while imv_photo is still null.
        EventBus.getDefault().register(this);

        tv_name = (TextView) view.findViewById(R.id.edu_i_me_tv_name);
        tv_school = (TextView) view.findViewById(R.id.edu_i_me_tv_school);
        imv_photo = (CircleImageView) view.findViewById(R.id.edu_i_imv_photo);

        setPhoto();

        setClick();
    }


    /**
     * MAIN thread mode delivers the event on the UI thread, whatever thread posted it, so
     * setImageBitmap can touch the view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhotoEvent event) {
        Bitmap bitmap = event.getMessage();
        imv_photo.setImageBitmap(bitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setPhoto(){
        // Both values come from preferences saved elsewhere; setInfo shows whatever is stored
        // under these keys.
        String userName = SharedPreferencesUtil.getString(mContext,"meinfo_userName");
        String CompanyName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName");
        // 先从SP文件中获取信息
        setInfo(userName, CompanyName);
    }

    private void setClick() {
        ll_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MeCommonActivity.class);
                intent.putExtra("fragment", "MeInfoFragment");
                // Started through the activity rather than the fragment, so the result for request
                // code 15 arrives in ParentMainActivity's onActivityResult.
                act.startActivityForResult(intent, 15);
            }
        });
        ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo("MeMessageFragment");
            }
        });
        ll_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo("MeCollectFragment");
            }
        });
        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MeSettingActivity.class);
                intent.putExtra("fragment", "MeSettingFragment");
                mContext.startActivity(intent);
            }
        });
        ll_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext,MeSettingActivity.class);
                // Opens the child list inside MeSettingActivity with request code 13, again
                // handled by the host activity.
                intent.putExtra("fragment", "ChildListFragment");
                ((ParentMainActivity)mContext).startActivityForResult(intent, 13);
            }
        });

    }

    private void jumpTo(String name) {
        Intent intent = new Intent();
        intent.setClass(mContext, MeCommonActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        // NEW_TASK lets the start work even when mContext is not an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragment", name);
        mContext.startActivity(intent);
    }

    /**
     * 初始化item主体部分
     */
    private LinearLayout initLinearLayout(int source, String desc, int icon, boolean isLine) {
        // source must name a row that contains edu_v_me_text and edu_v_me_image; otherwise the
        // lookups return null and setText fails.
        LinearLayout ll = (LinearLayout) view.findViewById(source);
        if (isLine) {
            ll.setBackground(ContextCompat.getDrawable(mContext,R.mipmap.edu_line_14));
        } else {
            ll.setBackground(null);
        }
        TextView tv_detail = (TextView) ll.findViewById(R.id.edu_v_me_text);
        ImageView imv_detail = (ImageView) ll.findViewById(R.id.edu_v_me_image);
        tv_detail.setText(desc);
        imv_detail.setImageResource(icon);
        return ll;
    }

    public void setInfo(String name, String department) {
        // Skips the update when the text views are not yet bound, for example when called before
        // onCreateView; the single & evaluates both checks but gives the same result as &&.
        if (tv_name != null & tv_school != null) {
            tv_name.setText(name);
            tv_school.setText(department);
        }
    }
}
