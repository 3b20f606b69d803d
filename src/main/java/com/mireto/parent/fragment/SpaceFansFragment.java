package com.mireto.parent.fragment;

import com.mireto.common.internet.Urls;

/**
 * A user's fans (screen 3 of SpaceCommonActivity), each with the follow button.
 */
public class SpaceFansFragment extends SpaceAttentionFragment {

    @Override
    protected String title() {
        return "粉丝";
    }

    @Override
    protected String url() {
        return Urls.URL_GET_Fans;
    }
}
