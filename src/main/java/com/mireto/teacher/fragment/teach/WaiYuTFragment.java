package com.mireto.teacher.fragment.teach;

/** The 外语通 app: its title and its content tree (extra tagId). */
public class WaiYuTFragment extends TeachExpandFragment {
}
