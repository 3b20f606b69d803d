package com.mireto.teacher.fragment.teach;

/** The 假期读本 app: its title and its content tree (extra tagId). */
public class VacaBookFragment extends TeachExpandFragment {
}
