package com.mireto.student.fragment;

import android.support.v4.app.Fragment;

/**
 * 学生作业，由学生首页持有
 */
public class StuHomeWorkFragment extends Fragment {
}
