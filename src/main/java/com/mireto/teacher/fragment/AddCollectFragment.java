package com.mireto.teacher.fragment;

/**
 * Picking the textbook (opened when no textbook is set yet): the textbook list of MateExFragment.
 */
public class AddCollectFragment extends MateExFragment {
}
