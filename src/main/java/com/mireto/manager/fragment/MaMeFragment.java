/*
 * Shows the manager's profile tab: the name and company read from SharedPreferences, a photo
 * updated through EventBus, and three rows that open profile details, feedback and settings. The
 * view is inflated once and reused. initView registers the fragment with EventBus, and onDestroy
 * undoes that. The profile detail screen is started for result with request code 15 through the
 * host activity, so ManagerActivity's onActivityResult can call setPhoto to refresh the texts
 * after an edit.
 */
package com.mireto.manager.fragment;

import android.app.Activity;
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
import com.mireto.manager.activity.AgentActivity;
import com.mireto.manager.activity.ManagerActivity;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.parent.entity.PhotoEvent;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.view.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaMeFragment extends Fragment {
    private View view;

    /**
     * Host activity captured in onAttach; its concrete type decides which activity starts the
     * detail screen for result.
     */
    private Activity act;

    private Context mContext;

    private LinearLayout ll_detail;
    private LinearLayout ll_suggest;
    private LinearLayout ll_setting;

    private CircleImageView imv_photo;
    private TextView tv_school;
    private TextView tv_name;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        act = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across onCreateView calls, so initView, including the EventBus
        // registration, runs once per fragment instance, matching the single unregister in
        // onDestroy.
        if (view == null) {
            view = inflater.inflate(R.layout.ma_f_me, container, false);
            initView();
        }

        return view;
    }

    private void initView() {

        LinearLayout ll_header = (LinearLayout) view.findViewById(R.id.edu_f_me_ll_header);
        // Pads the header so its content clears the status bar.
        StatusBarUtil.setPaddingSmart(mContext, ll_header);

        // The last argument chooses the row's divider background; of the three rows, only feedback
        // gets none.
        ll_detail = initLinearLayout(R.id.edu_f_me_detail, "个人资料", R.mipmap.edu_me_icon1, true);
        ll_suggest = initLinearLayout(R.id.edu_f_me_collect, "意见反馈", R.mipmap.edu_me_icon8, false);
        ll_setting = initLinearLayout(R.id.edu_f_me_set, "设置", R.mipmap.edu_me_icon9, true);

        EventBus.getDefault().register(this);

        tv_name = (TextView) view.findViewById(R.id.edu_i_me_tv_name);
        tv_school = (TextView) view.findViewById(R.id.edu_i_me_tv_school);
        imv_photo = (CircleImageView) view.findViewById(R.id.edu_i_imv_photo);
        setPhoto();
        setClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhotoEvent info) {
        // Events are delivered on the main thread, so the bitmap from a PhotoEvent can be set on
        // the image view directly.
        Bitmap bitmap = info.getMessage();
        imv_photo.setImageBitmap(bitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Updates only the name and company texts, from the values ManagerActivity cached under
     * "meinfo_userName" and "meinfo_CompanyName"; the image itself arrives through onMessageEvent.
     */
    public void setPhoto() {
        String userName = SharedPreferencesUtil.getString(mContext, "meinfo_userName");
        String CompanyName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName");
        setInfo(userName, CompanyName);
    }

    private void setClick() {

        ll_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MeCommonActivity.class);
                intent.putExtra("fragment", "MeInfoFragment");
                // The host activity starts the request so that the result reaches its
                // onActivityResult with code 15; a host other than ManagerActivity or
                // AgentActivity starts nothing.
                if (act instanceof ManagerActivity) {
                    ((ManagerActivity) act).startActivityForResult(intent, 15);
                } else if (act instanceof AgentActivity) {
                    ((AgentActivity) act).startActivityForResult(intent, 15);
                }
            }
        });

        ll_suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ManagerComActivity.class);
                // ManagerComActivity maps this extra to a MaPBFragment.
                intent.putExtra("fragment", "MaPBFragment");
                mContext.startActivity(intent);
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
    }

    private LinearLayout initLinearLayout(int layout, String title, int res, boolean hasBackground) {
        // Each row layout must contain the children edu_v_me_text and edu_v_me_image; their title
        // and icon are set here, and the row is returned so a click listener can be attached.
        LinearLayout ll = (LinearLayout) view.findViewById(layout);
        if (hasBackground) {
            ll.setBackground(ContextCompat.getDrawable(mContext, R.mipmap.edu_line_14));
        } else {
            ll.setBackground(null);
        }
        TextView tv_detail = (TextView) ll.findViewById(R.id.edu_v_me_text);
        ImageView imv_detail = (ImageView) ll.findViewById(R.id.edu_v_me_image);
        tv_detail.setText(title);
        imv_detail.setImageResource(res);
        return ll;
    }

    public void setInfo(String name, String school) {
        // The text views are null until initView has run, so calls made before the view exists,
        // such as from an early network callback, are ignored.
        if (tv_name != null & tv_school != null) {
            tv_name.setText(name);
            tv_school.setText(school);
        }
    }
}
