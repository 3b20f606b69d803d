/*
 * Builds the teacher's profile page: a header with name, company and circular photo, and menu rows
 * that each open another screen. Name and company are read from SharedPreferences under the
 * meinfo_ keys when the page becomes visible, when the view is first built, and (company only) on
 * resume. The photo is replaced when a PhotoEvent arrives on EventBus. Most rows start an activity
 * with a "fragment" extra naming the screen to show. The header and scan rows go through the host
 * activity's startActivityForResult, so their results land in TeacherMainActivity.
 */
package com.mireto.teacher.fragment;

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
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.parent.entity.PhotoEvent;
import com.mireto.teacher.activity.MaterialActivity;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.activity.SchoolExActivity;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.view.CircleImageView;
import com.skateboard.zxinglib.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我 页面
 */

public class MeFragment extends Fragment{
    /**
     * The root view is kept across onCreateView calls, so the layout is inflated and initView runs
     * only once per fragment instance.
     */
    private View view;
    private LinearLayout ll_header, ll_material, ll_school, ll_class, ll_message, ll_collect, ll_scan, ll_setting;
    private Context mContext;
    private TextView  tv_name,tv_school;
    private CircleImageView imv_photo;
    /**
     * onAttach casts the host to TeacherMainActivity, so attaching to any other activity throws
     * ClassCastException.
     */
    private TeacherMainActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        act = (TeacherMainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view on later calls keeps the EventBus registration in initView
        // from running twice, which EventBus rejects.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_me, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every visibility change, possibly before onCreateView, and setInfo skips the
        // update while the text views are still null.
        if (isVisibleToUser) {
            String userName = SharedPreferencesUtil.getString(mContext, "meinfo_userName");
            String CompanyName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName");
            setInfo(userName,CompanyName);
        }
    }

    private void initView() {
        ll_header = (LinearLayout) view.findViewById(R.id.edu_f_me_ll_header);
        StatusBarUtil.setPaddingSmart(mContext, ll_header);
        // The last argument decides whether the row gets the edu_line_14 background or none.
        ll_material = initLinearLayout(R.id.edu_f_me_class_choice, "教材管理", R.mipmap.edu_me_icon2, true);
        ll_school = initLinearLayout(R.id.edu_f_me_school_manage, "学校管理", R.mipmap.edu_me_icon3, false);
        ll_class = initLinearLayout(R.id.edu_f_me_class_manage, "班级管理", R.mipmap.edu_me_icon4, true);
        ll_message = initLinearLayout(R.id.edu_f_me_message, "消息", R.mipmap.edu_me_icon10, true);
        // The message row is still built and given a click handler, but it stays hidden.
        ll_message.setVisibility(View.GONE);
        ll_scan = initLinearLayout(R.id.edu_f_me_scan, "扫一扫", R.mipmap.edu_me_icon6, false);
        ll_collect = initLinearLayout(R.id.edu_f_me_collect, "收藏", R.mipmap.edu_me_icon7, true);
        ll_setting = initLinearLayout(R.id.edu_f_me_set, "设置", R.mipmap.edu_me_icon9, false);
        tv_name = (TextView) view.findViewById(R.id.edu_i_me_tv_name);
        tv_school = (TextView) view.findViewById(R.id.edu_i_me_tv_school);
        imv_photo = (CircleImageView) view.findViewById(R.id.edu_i_imv_photo);
        // Fills in name and company as soon as the views exist, which covers the case where the
        // visibility hint fired before they were built.
        setPhoto();
        setClick();
        // Registered once here and unregistered in onDestroy. EventBus throws on register unless
        // this class keeps a public @Subscribe method.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the company line is refreshed on resume; the name is updated through setPhoto and
        // setUserVisibleHint.
        String CompanyName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName");
        if (tv_school!=null) {
            tv_school.setText(CompanyName);
        }
    }

    /**
     * Delivered on the main thread, so the bitmap can be set on the view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhotoEvent event) {
        Bitmap bitmap = event.getMessage();
        imv_photo.setImageBitmap(bitmap);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy rather than in onDestroyView matches the single view kept for
        // the fragment's whole life.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the stored user name and company and shows them through setInfo; the photo view is not
     * touched.
     */
    public void setPhoto() {
        String userName = SharedPreferencesUtil.getString(mContext, "meinfo_userName");
        String CompanyName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName");
        setInfo(userName,CompanyName);
    }
    private void setClick() {
        ll_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MeCommonActivity.class);
                intent.putExtra("fragment", "MeInfoFragment");
                // Started through the activity, so request code 13 is delivered to
                // TeacherMainActivity's onActivityResult, not to this fragment.
                act.startActivityForResult(intent, 13);
            }
        });
        ll_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MaterialActivity.class);
                intent.putExtra("fragment", "MateExFragment");
                mContext.startActivity(intent);
            }
        });
        ll_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(mContext, SchoolExActivity.class);
                intent.putExtra("fragment","SchoolGenralFragment");
                mContext.startActivity(intent);
            }
        });


        ll_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo("ClassManageGeralFragment");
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
        ll_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner opens only when the permission helper returns true. Its result,
                // REQUEST_CODE_SCAN, goes to the host activity.
                if (PermissionUtil.requestScanPermissions(act, 10010)) {
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    act.startActivityForResult(intent, TeacherMainActivity.REQUEST_CODE_SCAN);
                }
            }
        });
        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MeSettingActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("fragment", "MeSettingFragment");
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Shared launcher for the rows that open MeCommonActivity; the fragment extra tells that
     * activity which screen to host.
     */
    private void jumpTo(String fragmentName) {
        Intent intent = new Intent();
        intent.setClass(mContext, MeCommonActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragment", fragmentName);
        mContext.startActivity(intent);

    }

    /**
     * Looks up the row by id, sets or clears its background, and fills its edu_v_me_text and
     * edu_v_me_image children. Each row layout must contain both children, or the setText call
     * throws NullPointerException.
     */
    private LinearLayout initLinearLayout(int layoutId, String text, int iconRes, boolean showBackground) {
        LinearLayout ll = (LinearLayout) view.findViewById(layoutId);
        if (showBackground) {
            ll.setBackground(ContextCompat.getDrawable(mContext, R.mipmap.edu_line_14));
        } else {
            ll.setBackground(null);
        }
        TextView tv_detail = (TextView) ll.findViewById(R.id.edu_v_me_text);
        ImageView imv_detail = (ImageView) ll.findViewById(R.id.edu_v_me_image);
        tv_detail.setText(text);
        imv_detail.setImageResource(iconRes);
        return ll;
    }

    /**
     * Updates only when both text views exist; a null name or school is passed to setText as it is
     * and shows as empty text.
     */
    public void setInfo(String name, String school) {
        if (tv_name!=null&tv_school!=null) {
            tv_name.setText(name);
            tv_school.setText(school);
        }
    }

}
