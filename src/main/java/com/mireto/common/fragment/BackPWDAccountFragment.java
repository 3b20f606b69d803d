/*
 * Shows the account and role found during password recovery on the plain page. It reads both
 * values from the hosting BackPwdActivity each time it is created or shown again.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.activity.BackPwdActivity;

/**
 * 找回密码: 查到的账号及其身份
 */
public class BackPWDAccountFragment extends Fragment {

    private BackPwdActivity act;
    private View view;
    private TextView tv_account;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment works only inside BackPwdActivity.
        act = (BackPwdActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, so it is inflated and wired once.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_plain, container, false);
            // The back arrow returns to step 1 of the flow rather than closing the screen.
            tv_account = PlainPage.init(view, "找回密码", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.switchFragment(1);
                }
            }, null);
        }
        // Refreshed here too, because the view is cached and the activity's values may have
        // changed.
        showAccount();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Needed because the activity hides and shows this fragment, so onCreateView does not run
        // again between visits.
        if (!hidden) showAccount();
    }

    private void showAccount() {
        // A value not yet set prints as "null".
        tv_account.setText("账号：" + act.getChildBxId() + "\n身份：" + act.getRoleName());
    }
}
