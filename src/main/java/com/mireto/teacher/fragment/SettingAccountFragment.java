/*
 * Settings page of `MeSettingActivity` with two rows. One shows the stored user id with no arrow.
 * The other, the password row, opens screen 3 of the activity. The back icon returns to screen 1,
 * and the header is padded for the status bar.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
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
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.teacher.activity.MeSettingActivity;

public class SettingAccountFragment extends Fragment{
    private View view;
    private Context mContext;
    private MeSettingActivity act;
    private ImageView imv_back;
    private LinearLayout ll_account,ll_pwd;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a `MeSettingActivity`.
        act = (MeSettingActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused, so `initView` and its click listeners are set up only one
        // time.
        if (view==null){
            view=inflater.inflate(R.layout.tea_f_setting_account,container,false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview=view.findViewById(R.id.edu_f_set_account_head);
        TextView tv_title=ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("设置");
        imv_back=ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext,ll_headview);
        // The account row shows the value stored under `meinfo_uid`.
        String uid=SharedPreferencesUtil.getString(mContext,"meinfo_uid");
        ll_account=initLinearLayout(R.id.edu_f_me_setting_account,"博学号",uid,true);
        ll_pwd=initLinearLayout(R.id.edu_f_me_setting_pwd,"修改登录密码","",false);
        setClick();
    }

    private void setClick(){
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(1);
            }
        });
        // Only the password row and the back icon get click listeners; the account row does
        // nothing when tapped.
        ll_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(3);
            }
        });

    }

    /**
     * Fills a reusable row layout and sets the right text's color. With `hidden` true, the arrow
     * is gone and the right text gets 15dp of end padding, converted to pixels, in its place. With
     * `hidden` false, the arrow shows and the padding is zero.
     */
    private LinearLayout initLinearLayout(int layout, String left, String right, boolean hidden){
        LinearLayout ll=(LinearLayout)view.findViewById(layout);
        TextView tv_left=ll.findViewById(R.id.edu_v_tv_left);
        TextView tv_right=ll.findViewById(R.id.edu_v_tv_content);
        ImageView imv=ll.findViewById(R.id.edu_v_imv_arrowright);
        tv_right.setTextColor(ContextCompat.getColor(mContext,R.color.fontHind));
        tv_left.setText(left);
        tv_right.setText(right);
        if (hidden){
            imv.setVisibility(View.GONE);
            tv_right.setPadding(0,0, DensityUtil.dip2px(mContext,15),0);
        }else {
            imv.setVisibility(View.VISIBLE);
            tv_right.setPadding(0,0,0,0);
        }
        return ll;
    }
}
