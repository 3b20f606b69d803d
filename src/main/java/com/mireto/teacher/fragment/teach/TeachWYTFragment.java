package com.mireto.teacher.fragment.teach;

/** The 外研通 app: its title and its content tree (extra tagId). */
public class TeachWYTFragment extends TeachExpandFragment {
}
