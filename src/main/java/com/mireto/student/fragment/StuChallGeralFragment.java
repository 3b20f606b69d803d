package com.mireto.student.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mireto.R;
import com.mireto.common.fragment.PlainPage;
import com.mireto.student.activity.StuHWGeneralActivity;

/**
 * 闯关总排行，返回到同步练习（5）
 */
public class StuChallGeralFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edu_f_plain, container, false);
        PlainPage.init(view, "闯关总排行", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StuHWGeneralActivity) getActivity()).switchFragment(5);
            }
        }, null);
        return view;
    }
}
