/*
 * Builds the 关于 screen inside MeSettingActivity: a version row filled from
 * UpdateManager.getVersionName, and an update row whose text shows the newest version name
 * UpdateManager has recorded and whose tap starts a new check through
 * UpdateManager.getInstance().restart. The update text is refreshed each time the view is handed
 * out and each time the fragment is unhidden, so a check that ends while the screen is hidden
 * shows on return.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpdateManager;
import com.mireto.teacher.activity.MeSettingActivity;

/**
 * 关于: the version, the new-version mark of the last check, and a new check. The host forwards
 * the result of the install-permission settings (20000) here.
 */
public class SettingAboutFragment extends Fragment {
    private Context mContext;
    private MeSettingActivity act;
    private View view;
    private TextView tv_update;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast once here, and both the back arrow and the update check use it, so
        // attaching to any other activity fails at this line.
        act = (MeSettingActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, so the rows are set up only once and later
        // calls just reuse it.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_setting_about, container, false);
            View head = view.findViewById(R.id.tea_f_about_head);
            PlainPage.head(head, "关于", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.switchFragment(1);
                }
            });
            View version = view.findViewById(R.id.tea_f_about_version);
            ((TextView) version.findViewById(R.id.edu_v_tv_left)).setText("当前版本");
            ((TextView) version.findViewById(R.id.edu_v_tv_content)).setText(UpdateManager.getVersionName(mContext));
            // The version row has no action, so its arrow is hidden.
            version.findViewById(R.id.edu_v_imv_arrowright).setVisibility(View.GONE);
            View update = view.findViewById(R.id.tea_f_about_update);
            ((TextView) update.findViewById(R.id.edu_v_tv_left)).setText("检查更新");
            tv_update = update.findViewById(R.id.edu_v_tv_content);
            update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateManager.getInstance().restart(act);
                }
            });
        }
        showNewVersion();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showNewVersion();
        }
    }

    private void showNewVersion() {
        String newest = UpdateManager.getNewestVersionName(mContext);
        // A null or empty name shows 已是最新版本; any other name is appended after 发现新版本.
        tv_update.setText(TextUtils.isEmpty(newest) ? "已是最新版本" : "发现新版本 " + newest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 20000 is handled: installApk is tried again, and a result of -1 shows
        // the long toast instead.
        if (requestCode == 20000 && UpdateManager.getInstance().installApk(act) == -1) {
            ToastUtil.showLongToast(UpdateManager.ANDROID_8_PERMISSION_REQUIRED_LONG);
        }
    }
}
