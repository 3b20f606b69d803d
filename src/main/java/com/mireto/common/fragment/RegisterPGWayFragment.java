/*
 * First page of parent registration: builds a two-choice layout through
 * RegisterGeneralFragment.inflateWays and keeps it, so coming back reuses the same view.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mireto.common.activity.RegisterActivity;

/**
 * 家长注册: 孩子已有账号时先确认孩子账号（4），否则先注册学生账号（2）
 */
public class RegisterPGWayFragment extends Fragment {

    private RegisterActivity act;
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (RegisterActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Labels and step numbers pair by index: the first choice switches to step 4, the
            // second to step 2.
            view = RegisterGeneralFragment.inflateWays(inflater, container, act, "家长注册", 1,
                    new String[]{"孩子已有账号", "孩子还没有账号，先注册学生账号"}, new int[]{4, 2});
        }
        return view;
    }
}
