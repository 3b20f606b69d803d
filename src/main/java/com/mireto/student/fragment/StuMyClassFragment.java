package com.mireto.student.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mireto.R;
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.utils.SharedPreferencesUtil;

/**
 * 我的班级
 */
public class StuMyClassFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edu_f_plain, container, false);
        PlainPage.init(view, "我的班级", PlainPage.finish(getActivity()),
                SharedPreferencesUtil.getString(getContext(), "MyClassName"));
        return view;
    }
}
