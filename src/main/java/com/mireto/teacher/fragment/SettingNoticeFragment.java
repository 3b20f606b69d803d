/*
 * Shows a list page (tea_f_list) with only a header, whose title comes from title(), so a subclass
 * changes just that hook, as SettingThemeFragment does. The view is inflated once and reused, and
 * the back arrow asks the MeSettingActivity host to switch to its fragment 1.
 */
package com.mireto.teacher.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mireto.R;
import com.mireto.common.fragment.PlainPage;
import com.mireto.teacher.activity.MeSettingActivity;

/**
 * 新消息通知 (its row in the settings is hidden): opens plainly.
 */
public class SettingNoticeFragment extends Fragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_list, container, false);
            View head = view.findViewById(R.id.tea_f_list_head);
            PlainPage.head(head, title(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MeSettingActivity) getActivity()).switchFragment(1);
                }
            });
        }
        return view;
    }

    protected String title() {
        return "新消息通知";
    }
}
