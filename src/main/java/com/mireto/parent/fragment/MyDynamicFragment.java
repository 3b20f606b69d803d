package com.mireto.parent.fragment;

/**
 * The 动态 tab of a personal space: shows the posts the page loads into the adapter it hands over.
 */
public class MyDynamicFragment extends PublicDynamicFragment {
}
