package com.mireto.teacher.fragment.teach;

/** The 微课 app: its title and its content tree (extra tagId). */
public class WeiKeFragment extends TeachExpandFragment {
}
